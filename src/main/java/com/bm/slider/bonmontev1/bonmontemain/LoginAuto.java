/*
 * Logs a user in without any input, using credentials taken from the launching intent. onCreate
 * reads them into fields and starts a background task. The task posts them as JSON to the login
 * endpoint. On success it sets the in-memory login flag, saves the partner details through
 * global_class and opens MainActivity. Otherwise the returned message is shown in a toast. The
 * progress dialog field is shared between the task's pre and post steps, and onClick reruns the
 * same task for the activate button id.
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

public class LoginAuto extends homeParent  implements View.OnClickListener {

	
	private ProgressDialog pDialog;
	private EditText oacEntered;
	private int store_id;
	
	
	private Button mInviteHomeBtn, mInviteMobBtn;
	/**
	 * These defaults are replaced in onCreate by the bundle values, which are null when a key is
	 * absent.
	 */
	private String userName="", phone ="", password ="";
	private String validateOAC = ""; 
	
	static private final String TAG_SUCCESS = "success";
	static private final String TAG_MESSAGE = "message";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_next);

		
		Intent intent = getIntent();
		// The intent must carry extras. If USER_NAME is missing, userName is null, the equals call
		// in the task throws, and the task returns "Connection Timed Out".
		Bundle bundle = intent.getExtras(); 
		// The three keys must match the ones used by the screen that launches this activity.
		userName = bundle.getString("USER_NAME");
		phone = bundle.getString("USER_PHONE");
		password = bundle.getString("PASSWORD");	
		// Login starts without user action.
		new AttemptValidOAC().execute();
    

	}
	

	/**
	 * Only the activate button id starts another attempt. Each click creates a new task object,
	 * since an AsyncTask instance can run only once.
	 */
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
	 * A null result means success. Any other result, the server's failure message or
	 * "Connection Timed Out" after an exception, is shown as a toast.
	 */
	class AttemptValidOAC extends AsyncTask <String, String, String> {
			
			boolean failure = false;
			
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				// A cancelable dialog can be closed with Back while the request keeps running in
				// the background.
				pDialog = new ProgressDialog(LoginAuto.this);
				pDialog.setMessage("Validating OTP...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
			}
			
			@Override
			protected String doInBackground(String... args) {
				
				JSONObject jsonObject = new JSONObject();

				
					String requestURL = "https://www.shopmate.example/mobileapp/login.php";
				
					try {
						
						// log in with the phone number when no user name was given
						if(userName.equals("")){
							jsonObject.put("username", String.valueOf(phone));
						}
						else{
							jsonObject.put("username", String.valueOf(userName));
						}
						// The app field is always sent as the string 1 alongside the credentials.
						jsonObject.put("app", "1");
						jsonObject.put("password", String.valueOf(password));
						
						String postData= jsonObject.toString();
												
						HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
						// Allows 15 s to connect and 10 s per read. Either timeout lands in the
						// catch and shows Connection Timed Out.
						httpConnection.setConnectTimeout(15000);
						httpConnection.setReadTimeout(10000);
						httpConnection.setRequestMethod("POST");
					    httpConnection.setDoInput(true);
						httpConnection.setDoOutput(true);
						httpConnection.connect();

						OutputStream os = httpConnection.getOutputStream();
						BufferedWriter br = new BufferedWriter ( new OutputStreamWriter(os, "UTF-8"));
						br.write(postData);

						br.flush();
						br.close(); 
						 
						// The request body is fully written and closed before the response is
						// read.
						os.close();
						BufferedReader in =new BufferedReader(
						        new InputStreamReader(
						        httpConnection.getInputStream()));
							StringBuilder sb = new StringBuilder();
							String line =null;
							while((line = in.readLine())!= null)
							{
						        sb.append(line+"\n");
						 
							}
							in.close();
							httpConnection.disconnect();
							String result = sb.toString();
							
							System.out.println(result);	
							// A reply that is not JSON, or has no success key, also ends as
							// Connection Timed Out rather than a server message.
							JSONObject json = new JSONObject(result);
			 
							// json success tag
							int success = json.getInt(TAG_SUCCESS);
							System.out.println(json.optString("partnerid"));
								// Any success value other than 1 counts as failure, and the
								// server's message becomes the toast text.
								if (success == 1) {
									
		                            Log.d("Login Successful!", json.toString());
		                            
		                            // The flag is set first, so it is already 1 if a later
		                            // getString throws.
		                            global_class.loginOkRAM = 1;
		                        	// The reply must contain name and partnerid, and partneremail
		                        	// is read on the next call. A missing key throws into the
		                        	// catch.
		                        	global_class.setPartnerName(json.getString("name"), json.getString("partnerid"));
		                  		    
		                  		    // userName is stored as given, even when empty because the
		                  		    // phone was used.
		                  		    global_class.setLoginDetails(LoginAuto.this.getApplicationContext(), true, json.getString("partnerid"), json.getString("name"), userName, json.getString("partneremail"));
		                  		   
		                  		    
									System.out.println(json.getString("partnerid"));
									System.out.println(json.getString("name"));
									System.out.println( global_class.partnerName);
									// MainActivity is started from the worker thread, and this
									// activity is not finished, so Back returns here.
									Intent i = new Intent(LoginAuto.this, MainActivity.class);
								    startActivity(i);
									return null; 
								}
		                        else {
		                            Log.d("Login Failure!", json.getString(TAG_MESSAGE));
		                            // getString throws when message is missing, which turns the
		                            // result into Connection Timed Out.
		                            return json.getString(TAG_MESSAGE);     
		                        }
						
					}

					catch (Exception e) { 
					e.printStackTrace(); 
					return "Connection Timed Out";
					}
			}
			
			protected void onPostExecute(String message){
				
				// The dialog is dismissed on every outcome, before any toast is shown.
				pDialog.dismiss();
		
				if(message!=null){
					Toast.makeText(LoginAuto.this, message, Toast.LENGTH_LONG).show();
				}
			
			}


	}

	



}
