/*
 * Collects sign-up details and posts them as JSON to a registration endpoint on a background task.
 * A referrer saved earlier pre-fills the reference field, and a newly arrived one also hides the
 * referral question. Pressing register first enables the ReadSMS receiver so an incoming code can
 * be caught, then runs CreateUser. On success, the email, phone, password and the server's
 * activation code go to LoginAuto, the stored referrer is cleared, and this screen finishes. Every
 * outcome ends as a toast showing the returned text.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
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

public class Register extends Activity implements View.OnClickListener {

	private EditText user, pass,emailId,contactNo, referId, cpass;
	private TextView tv;
	private int referIdFlagBool;
	private Button mActivate, mRegister;
	private Spinner s_day, s_month, s_year;
    private RadioGroup radioReferIdGroup;
    private RadioButton radioReferIdButton;
	
	// Progress Dialog
	private ProgressDialog pDialog;

	private static final String LOGIN_URL = "https://www.rewardshop.example/mobileapp/login.php";
	

	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		user = (EditText) findViewById(R.id.username);

		pass = (EditText) findViewById(R.id.password);
		
		emailId = (EditText) findViewById(R.id.email);
		contactNo = (EditText) findViewById(R.id.contact);
		referId = (EditText) findViewById(R.id.refer_id);
		tv = (TextView) findViewById(R.id.referIdTxt);
		radioReferIdGroup = (RadioGroup) findViewById(R.id.referIdRadio);
		mRegister = (Button) findViewById(R.id.register);
		mRegister.setOnClickListener(this);
		
		// Receiver sets refferFlag; it is cleared here after the string is saved. The hiding and
		// saving therefore happen once per received referrer, while the saved value keeps filling
		// the field on later visits.
		if(global_class.refferFlag == 1){
			global_class.setRefferStrDb(getApplicationContext(), global_class.refferStr);
			radioReferIdGroup.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.INVISIBLE);
			global_class.refferFlag = 0;
			referIdFlagBool = 1;
		}
		
		// Reads back the saved referrer, so the field is filled even when no new referrer arrived
		// in this run.
		referId.setText(global_class.getRefferStrDb(this.getApplicationContext()));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:

			// Enable the SMS receiver, then start the registration task
			ComponentName receiver = new ComponentName(getApplicationContext(), ReadSMS.class);
			PackageManager pm = getApplicationContext().getPackageManager();

			// The receiver must be enabled before the request goes out, because ReadSMS disables
			// itself after reading a code.
			pm.setComponentEnabledSetting(receiver,
			        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
			        PackageManager.DONT_KILL_APP);
			new CreateUser().execute();
			break;
		}
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground validates the input and posts it, and
	 * onPostExecute dismisses the dialog and shows the returned text.
	 */
	class CreateUser extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Register.this);
			pDialog.setMessage("Creating User...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String username = user.getText().toString();
			String password = pass.getText().toString();
			String email = emailId.getText().toString();
			String contact_number = contactNo.getText().toString();
			String referenceid = referId.getText().toString();
			
			// The checked button's label text is sent as referIdFlag; only the label "Yes" sets
			// referIdFlagBool to 1.
			int selectedId = radioReferIdGroup.getCheckedRadioButtonId();
	        radioReferIdButton = (RadioButton) findViewById(selectedId);
	        String referIdFlag = radioReferIdButton.getText().toString(); 
	        referIdFlagBool = 0; 
	        if(referIdFlag.equals("Yes")){
	        	referIdFlagBool = 1;
	        }else{
	        	referIdFlagBool = 0;
	        }
	        
	        String dateInString ="";
	        
	        if(email.equals("") && contact_number.equals("")){
	        	return "Please enter email/Contact No.";
	        }else if(!email.equals("") && !email.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$")){
	        	return "Please enter valid email";
	        }
			try {
				// The date field is always sent as "0-0-0".
				String day = "0";
				String month = "0";
				String year = "0";
				dateInString = day+"-"+month+"-"+year;
				String requestURL = "https://www.rewardshop.example/mobileapp/register1.php";

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("username", username);
				jsonObject.put("password", password);
				jsonObject.put("email", email);
				jsonObject.put("contactNumber", contact_number);
				jsonObject.put("referIdFlag", referIdFlag);
				jsonObject.put("referenceId", referenceid);
				jsonObject.put("dateInString", dateInString);
				System.out.println(username);
				System.out.println(email);
				System.out.println(contact_number);
				System.out.println(referenceid);
				System.out.println(dateInString);
				
				String postData = jsonObject.toString();

				URL url = new URL(requestURL);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				// The connect timeout is 25 s and the read timeout 20 s. Hitting either throws and
				// ends in the catch below.
				httpConnection.setConnectTimeout(25000);
				httpConnection.setReadTimeout(20000);
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.connect();
				
				OutputStream os = httpConnection.getOutputStream();
				BufferedWriter br = new BufferedWriter(new OutputStreamWriter(
						os, "UTF-8"));
				br.write(postData);
				br.flush();
				br.close();
				os.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpConnection.getInputStream()));
				System.out.println("i am crashed here -2");
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Lines are joined again with "\n", which the JSON parser treats as whitespace.
				while ((line = in.readLine()) != null) {
					sb.append(line + "\n");
				}
				in.close();
				httpConnection.disconnect();
				System.out.println("i am crashed here -1");
				String result = sb.toString();
				System.out.println(result);
				// try parse the string to a JSON object
				JSONObject json = new JSONObject(result);
				System.out.println(json);
				int success = json.getInt(TAG_SUCCESS);

				System.out.println("i am crashed here -4");
				// Only a success value of 1 counts as registered; any other value returns the
				// server's "message" text.
				if (success == 1) {
					Log.d("Register Successful!", json.toString());
					Intent i1 = new Intent(Register.this,
							LoginAuto.class);
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					// USER_NAME carries the email, not the username that was typed.
					bundle.putString("USER_NAME", email);
					bundle.putString("USER_PHONE", contact_number);
					
					global_class.setRegisterUserNameStr(email);
					global_class.setRegisterPhoneStr(contact_number);
					
					bundle.putString("PASSWORD", password);
					// A reply without "activateCode" throws here, so the user sees the catch
					// message instead of moving on.
					bundle.putString("OAC_CODE", json.getString("activateCode"));
					// The referrer is cleared both in memory and in storage so it is not reused
					// for the next sign-up.
					global_class.setRefferStr("");
					global_class.setRefferStrDb(Register.this.getApplicationContext(), "");
					i1.putExtras(bundle);
					Register.this.startActivity(i1);
					finish();
					return "Registered Successful!";

				} else {
					Log.d("Register Failure!", json.getString(TAG_MESSAGE));
					return json.getString(TAG_MESSAGE);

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
				Toast.makeText(Register.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}
		/**
		 * Maps a three-letter English month name to 1 through 12 and falls back to 1 for anything
		 * else. "Sep" gives 9 but "sep" gives 1, and a null argument throws NullPointerException
		 * from the string switch.
		 */
		public int getMonth(String str){
			int mnt = 1;
			   System.out.println(str);
			   switch(str){
			   case "Jan":
				   mnt = 1;
					break;
			   case "Feb":
				   mnt = 2;
					break;
			   case "Mar":
				   mnt = 3;
					break;
			   case "Apr":
				   mnt = 4;
					break;
			   case "May":
				   mnt = 5;
					break;
			   case "Jun":
				   mnt = 6;
					break;
			   case "Jul":
				   mnt = 7;
					break;
			   case "Aug":
				   mnt = 8;
					break;
			   case "Sep":
				   mnt = 9;
					break;
			   case "Oct":
				   mnt = 10;
					break;
			   case "Nov":
				   mnt = 11;
					break;
			   case "Dec":
				   mnt = 12;
					break;
			   }
			return mnt;
		}
	}

}
