/*
 * Reads the user name and password when the button is tapped and posts them, with "app" set to
 * "1", as JSON. On success 1 it records the login in global_class (the in-memory flag, the partner
 * name and the stored details) and then leaves this screen. AttemptLogin's doInBackground makes
 * every decision and returns the message to toast; onPostExecute only dismisses the dialog and
 * shows that message. Which path runs after success depends on fromStore, which is taken once in
 * onCreate.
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

/**
 * Typed login with a user name (email or phone) and password. On success it opens MainActivity,
 * or, when a store sent the user here (global_class.StoreFlag 1), makes the shopping link for
 * STORE_URL and PROMO_CODE and returns to the store.
 */
public class Login extends homeParent implements View.OnClickListener {

	private ProgressDialog pDialog;
	private EditText userNameEdt, passwordEdt;
	/**
	 * Filled on the main thread in onClick before the task starts, then read by doInBackground.
	 */
	private String userName = "", password = "";
	private boolean fromStore;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		userNameEdt = (EditText) findViewById(R.id.loginUserName);
		passwordEdt = (EditText) findViewById(R.id.loginPassword);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		// taken once: a later login from the menu goes home even if this one is left unused
		fromStore = global_class.StoreFlag == 1;
		global_class.StoreFlag = 0;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginBtn) {
			// Only the user name is trimmed. The password is sent as typed, so leading or trailing
			// spaces count.
			userName = userNameEdt.getText().toString().trim();
			password = passwordEdt.getText().toString();
			// Each tap starts its own task and dialog, even while an earlier one is still running.
			new AttemptLogin().execute();
		}
	}

	/** Returns the text to toast, or null when there is none. */
	class AttemptLogin extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Logging in...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String requestURL = "https://www.shopmate.example/mobileapp/login.php";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("username", userName);
				jsonObject.put("app", "1");
				jsonObject.put("password", password);
				String postData = jsonObject.toString();

				HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
				httpConnection.setConnectTimeout(15000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.connect();

				OutputStream os = httpConnection.getOutputStream();
				BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				br.write(postData);
				br.flush();
				br.close();
				os.close();

				BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(line + "\n");
				}
				in.close();
				httpConnection.disconnect();
				JSONObject json = new JSONObject(sb.toString());

				// On a failure reply nothing is stored and the screen stays open; the server's
				// message is returned and toasted.
				if (json.getInt(TAG_SUCCESS) != 1) {
					Log.d("Login Failure!", json.getString(TAG_MESSAGE));
					return json.getString(TAG_MESSAGE);
				}
				Log.d("Login Successful!", json.toString());
				global_class.loginOkRAM = 1;
				// A missing "name", "partnerid" or "partneremail" throws a JSONException, which
				// ends in the catch below.
				global_class.setPartnerName(json.getString("name"), json.getString("partnerid"));
				global_class.setLoginDetails(getApplicationContext(), true, json.getString("partnerid"),
						json.getString("name"), userName, json.getString("partneremail"));

				if (fromStore) {
					// came from a store's "Go to store": make its link, then go back to it
					Bundle b = getIntent().getExtras();
					// The extras may be absent. A missing STORE_URL is passed on as null, and a
					// missing promo code becomes "".
					String storeUrl = b == null ? null : b.getString("STORE_URL");
					String promoCode = b == null ? null : b.getString("PROMO_CODE");
					// The link result maps "SUCCESS" and "INVALID_PROMO" to their own messages;
					// every other value gives "Failed to connect to Store". This screen finishes
					// on every store path, so the user goes back to the store.
					String retVal = GenerateLink.generateShoppingLink(storeUrl,
							promoCode == null ? "" : promoCode, getApplicationContext());
					finish();
					if (retVal.equals("SUCCESS")) {
						return "Successfully Redirected";
					} else if (retVal.equals("INVALID_PROMO")) {
						return "Invalid Promo code";
					}
					return "Failed to connect to Store";
				}
				// Finishing after starting MainActivity keeps Back from returning to the login. A
				// null return means no toast.
				startActivity(new Intent(Login.this, MainActivity.class));
				finish();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				// Network errors, a reply that is not JSON and missing fields all produce this
				// same message.
				return "Connection Timed Out";
			}
		}

		@Override
		protected void onPostExecute(String message) {
			pDialog.dismiss();
			// Only the plain home path returns null, so every other outcome shows a toast.
			if (message != null) {
				Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
