/*
 * Validates the activation code (OTP) that the user received and logs the user in. onCreate reads
 * the user's name and phone either from the intent extras or, when global_class.autoValidateFlag
 * is 1, from global_class, in which case it submits the code at once. Otherwise the activate
 * button starts AttemptValidOAC. On success the task stores the partner's login details in
 * global_class and opens MainActivity.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class registerMobNext extends homeParent implements View.OnClickListener {
	
	private Button mActivateBtn;
	private Button mInviteHomeBtn;
	private int store_id;
	private ProgressDialog pDialog;
	
	private EditText oacEntered;
	
	/**
	 * Blank defaults; onCreate replaces them before any request can run.
	 */
	private String userName = "";
	private String phone = "";
	private String password = "";
	private String validateOAC = "";
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_next);
        Intent intent = getIntent();        
	    
	    Bundle bundle = intent.getExtras();
	    
	    
	    oacEntered = (EditText) findViewById(R.id.oacEtxt);
	    mActivateBtn = (Button)findViewById(R.id.go_to_regMob_activate_btn);
	    mActivateBtn.setOnClickListener(this);
        
	    System.out.println(global_class.registerUserName);
	    // With auto validation the OTP arrives in the extras and is submitted right away
	    if(global_class.autoValidateFlag == 1)
	    {
	    	// On the auto path the extras must contain USER_OAC; a missing Bundle throws here
	    	// before the task starts.
	    	validateOAC = bundle.getString("USER_OAC");
	    	oacEntered.setText(validateOAC);
	    	userName = global_class.registerUserName;
		    phone = global_class.registerPhone;
		    
	    	new AttemptValidOAC().execute();
	    }
	    else
	    {
	        // On the manual path a missing USER_NAME leaves userName null. The task's first equals
	        // call then throws inside its try, and the user sees "Connection Timed Out".
	        userName = bundle.getString("USER_NAME");
	        phone = bundle.getString("USER_PHONE");
	    } 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_regMob_activate_btn:
		
			new AttemptValidOAC().execute();
			break;
		default:
			break;
		} 
	}
	
	/**
	 * Posts the entered code and returns either a success text, the server's message, or a fixed
	 * error text for onPostExecute to show.
	 */
	class AttemptValidOAC extends AsyncTask<String, String, String> {

		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(registerMobNext.this);
			pDialog.setMessage("Validating OTP...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
			@Override
			protected String doInBackground(String... args) {
		
				JSONObject json = null;
				JSONObject j = new JSONObject();  
				String retString = null;
				int success;
				// The code is read from the field when the task runs, so on the auto path it is
				// the value just set from the extras.
				String userOAC = oacEntered.getText().toString();
				
			try {
				
				String url_select = "https://www.rewards-portal.example/mobileapp/activate.php";
				// The server's "email" field carries the user name, or the phone number when the
				// user name is empty.
				if(userName.equals(""))
	      			j.put("email", String.valueOf(phone));
	      		else
	      			j.put("email", String.valueOf(userName));
				
				j.put("activation_code", userOAC);
				j.put("app", "1");
				
				String data = j.toString();
				
				URL url = new URL(url_select);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// These timeouts are longer than in the wallet request: 35 s to connect and 30 s
				// for each read.
				connection.setConnectTimeout(35000);
				connection.setReadTimeout(30000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				connection.connect();
				
				OutputStream os = connection.getOutputStream();
				BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				br.write(data);
				br.flush();
				br.close();
				os.close();
				
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
							
				String inputLine;
				StringBuilder sb = new StringBuilder();
				while ((inputLine = in.readLine()) != null)
				   sb.append(inputLine + "\n");
				in.close();
				connection.disconnect();
				    			     
				String result = sb.toString();
				System.out.println("result"+ result);
				json = new JSONObject(result);
				// A missing "success" field throws and is reported as a timeout.
				success = json.getInt(TAG_SUCCESS);
				
                   if (success == 1) {
						Log.d("Login Successful!", json.toString());
						// Marks the user as logged in for this process; store_details checks this
						// flag before it generates a link.
						global_class.loginOkRAM = 1;
						// The response must carry name, partnerid and partneremail; if any of them
						// is missing, the call throws, the catch runs and MainActivity is not
						// opened.
						global_class.setPartnerName(json.getString("name"), json.getString("partnerid"));
						global_class.setLoginDetails(getApplicationContext(), true, json.getString("partnerid"), 
								json.getString("name"), userName, json.getString("partneremail"));
						System.out.println(json.getString("partnerid"));
						System.out.println(json.getString("name"));
						System.out.println(global_class.partnerName);
		                
		                Intent i = new Intent(registerMobNext.this, MainActivity.class);
		                
		                startActivity(i);
						return "Activation Successfully completed!!";
						
                      }
                      else {
							Log.d("Login Failure!", json.getString(TAG_MESSAGE));
							retString = json.getString(TAG_MESSAGE);
                      
                      }
			} catch (Exception e) {
				e.printStackTrace();
				retString = "Connection Timed Out";
			}
		  	return retString;
		}

		protected void onPostExecute(String message) {
			// dismiss the dialog once done
			pDialog.dismiss();
            // Every path returns a string, so a toast is shown unless the server's message is
            // null.
            if (message != null){
            	Toast.makeText(registerMobNext.this, message, Toast.LENGTH_LONG).show();
            }

		}
		
		
	}
	
}
