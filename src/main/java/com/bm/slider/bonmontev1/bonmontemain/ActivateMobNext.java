/*
 * Activates a mobile account from an activation code and an email typed on the screen. The
 * activate button starts AttemptValidOAC, which posts both values as JSON to the activation
 * endpoint. If the reply's success value is 1, it passes the returned name, partner id and partner
 * email to global_class, opens MainActivity and returns a success text; otherwise it returns the
 * server's message. The task runs in AsyncTask order: onPreExecute shows the progress dialog,
 * doInBackground makes the request, and onPostExecute dismisses the dialog and toasts the returned
 * text.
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

public class ActivateMobNext extends homeParent implements View.OnClickListener {
	private ProgressDialog pDialog;
	private EditText oacEntered;
	private EditText emailEntered;
	/**
	 * Nothing in this class assigns userName, so setLoginDetails receives the empty string it
	 * starts with.
	 */
	private String userName="";
	private String password="";
	private Button mActivateBtn; 
	private Button mInviteHomeBtn; 
	private int store_id;
	
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	
	/**
	 * The view lookups here must run before any click, because onClick and the task read these
	 * fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activate);

		// Edit Text
		oacEntered = (EditText) findViewById(R.id.regOacEtxt);
		emailEntered = (EditText) findViewById(R.id.regEmailEtxt);

		mActivateBtn = (Button) findViewById(R.id.regActivateBtn);
		mActivateBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.regActivateBtn:
			// A new task is built on every click because an AsyncTask instance can execute only
			// once.
			new AttemptValidOAC().execute();
			break;
	
		}
	}

	/**
	 * Returns the text to toast; "Connection Timed Out" when any exception was caught.
	 */
	class AttemptValidOAC extends AsyncTask<String, String, String> {

		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity field so onPostExecute can dismiss the same
			// instance. Because it is cancelable, the back key hides it while the request keeps
			// running.
			pDialog = new ProgressDialog(ActivateMobNext.this);
			pDialog.setMessage("Validating OTP...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Check for success tag
			int success;
			JSONObject jsonObject = new JSONObject();
			String userOAC = oacEntered.getText().toString();
			String userEmail = emailEntered.getText().toString();
			

			System.out.println("OCA:" + userEmail);
			try {
				String requestURL = "https://www.shop.example/mobileapp/activate.php";

				jsonObject.put("email", userEmail);
				jsonObject.put("activation_code", userOAC);
				jsonObject.put("app", "1");
				String postData = jsonObject.toString();

				HttpURLConnection httpConnection = (HttpURLConnection) new URL(
						requestURL).openConnection();
				// A connect wait over 35 s or a read wait over 30 s throws into the catch, so the
				// user sees the timeout text.
				httpConnection.setConnectTimeout(35000);
				httpConnection.setReadTimeout(30000);
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.connect();

				// The body is written before getInputStream is called, since reading the response
				// completes the request.
				OutputStream os = httpConnection.getOutputStream();
				BufferedWriter br = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				br.write(postData);
				br.flush();
				br.close();
				os.close();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// readLine strips line breaks and each line gets "\n" added back; JSON parsing
				// ignores this whitespace.
				while ((line = in.readLine()) != null) {
					sb.append(line + "\n");
				}
				in.close();
				httpConnection.disconnect();

				String result = sb.toString();
				System.out.println(result);
				JSONObject json = new JSONObject(result);
				// A missing or non-numeric "success" throws and lands in the catch.
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					Log.d("Login Successful!", json.toString());
					global_class.loginOkRAM = 1;
					// The reply must carry name, partnerid and partneremail. A missing key throws
					// into the catch.
					global_class.setPartnerName(json.getString("name"),json.getString("partnerid"));
					global_class.setLoginDetails(getApplicationContext(), true, json.getString("partnerid"),json.getString("name"),userName,json.getString("partneremail"));
					System.out.println(json.getString("partnerid"));
					System.out.println(json.getString("name"));
					System.out.println(global_class.partnerName);

					Intent i = new Intent(ActivateMobNext.this,
							MainActivity.class);
					startActivity(i);
					return "Activation Successfully completed!!";
				} else {
					Log.d("Login Failure!", json.getString(TAG_MESSAGE));
					// An empty server message is replaced by the timeout text, so a failure never
					// shows a blank toast.
					if(json.getString(TAG_MESSAGE).equals("")){
						return "Connection Timed Out";
					}else{
						return json.getString(TAG_MESSAGE);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "Connection Timed Out";
			}
		}

		@Override
		protected void onPostExecute(String message) {
			pDialog.dismiss();
			if (message != null) {
				Toast.makeText(ActivateMobNext.this, message,
						Toast.LENGTH_LONG).show();
			}

		}
	}
	
	
}
