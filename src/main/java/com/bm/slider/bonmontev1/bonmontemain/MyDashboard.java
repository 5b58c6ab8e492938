/*
 * Loads the partner dashboard. onCreate first checks the login state and may redirect to
 * MainActivity and stop. Otherwise it starts a task that posts global_class.partnerId as JSON to
 * the dashboard endpoint. The task copies seven totals from the reply as string extras for the
 * next screen. Any other success code or error becomes a message that onPostExecute shows in a
 * toast. The progress dialog field is created in onPreExecute and dismissed in onPostExecute.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Shows its layout while it fetches the partner's totals. On success it passes them to
 * MyDashboard1 as extras and finishes; otherwise it stays and toasts the message.
 */
public class MyDashboard extends homeParent implements View.OnClickListener {

	private ProgressDialog pDialog;
	private EditText email;
	private Button mSubmit;
	private EditText user;
	private EditText et;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	private String storeUrl;
	
	static private final String TAG_SUCCESS = "success";
	static private final String TAG_MESSAGE = "message";

	private static final String DASHBOARD_URL = "https://www.shopmate.example/mobileapp/mydashboard.php";


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mydashboard);
		
		// The theme must supply an action bar, because getActionBar returns null otherwise and the
		// next calls would throw.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// A stored login that is not yet in memory is restored, and MainActivity is opened
		// instead.
		if(global_class.loginOkRAM==0){
			boolean loginOk = global_class.checkLogin(this.getApplicationContext());
			
			if (loginOk){
				System.out.println("in"+global_class.checkLogin(this.getApplicationContext()));
				global_class.loginOkRAM = 1;
				System.out.println(global_class.partnerId);
				System.out.println("from_db"+global_class.getPartnerId(this.getApplicationContext()));
				global_class.setPartnerName(global_class.getPartnerName(this.getApplicationContext()), global_class.getPartnerId(this.getApplicationContext()));
				Intent browserIntent = new Intent(this,MainActivity.class);
				startActivity(browserIntent);
	    		finish();
	    		// Returning here keeps a finished instance from starting the dashboard request.
	    		return;
			}
		}
		
		// Reached when the flag was already set, and also when no stored login is found. In the
		// second case partnerId is whatever global_class holds at that moment.
		new AttemptMyDashboard().execute();
		
	}
	
	/**
	 * Clicks are ignored, since this body does nothing.
	 */
	@Override
	public void onClick(View v) {

	}
	
	class AttemptMyDashboard extends AsyncTask <String, String, String> {
		
		boolean failure = false;
		
		protected void onPreExecute(){
			super.onPreExecute();
			pDialog = new ProgressDialog(MyDashboard.this);
			
			pDialog.setMessage("Loading Dashboard...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
				
				JSONObject jsonObject = new JSONObject();

				
					String requestURL = DASHBOARD_URL;
				
					try {
						
						System.out.println("11"+global_class.partnerId);
						
						
						// partnerId is sent as text, and String.valueOf renders a null reference
						// as null.
						jsonObject.put("partnerId", String.valueOf(global_class.partnerId));
						
						String postData= jsonObject.toString();
												
						HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
						// Allows 35 s to connect and 30 s per read. A timeout throws and is
						// reported as Connection Timed Out.
						httpConnection.setConnectTimeout(35000);
						httpConnection.setReadTimeout(30000);
						httpConnection.setRequestMethod("POST");
					    httpConnection.setDoInput(true);
						httpConnection.setDoOutput(true);
						httpConnection.connect();

						OutputStream os = httpConnection.getOutputStream();
						BufferedWriter br = new BufferedWriter ( new OutputStreamWriter(os, "UTF-8"));
						br.write(postData);

						br.flush();
						br.close(); 
						 
						// The body is fully written and closed before the response stream is
						// opened.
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
						
								JSONObject json = new JSONObject(result);
				 
								// json success tag
								int success = json.getInt(TAG_SUCCESS);
									// All seven total keys must be present. A missing one throws
									// into the catch below.
									if (success == 1) {
										
										System.out.println(json.getString("totalPartners"));
				                            Intent i = new Intent(MyDashboard.this, MyDashboard1.class);
											    Bundle bundle = new Bundle();
											    // The extra keys t_partner and t_ipartner differ
											    // from the JSON names, so the receiving screen has
											    // to read these exact keys.
											    bundle.putString("t_partner", json.getString("totalPartners"));
											    bundle.putString("t_ipartner", json.getString("totalInactivePartners"));
											    bundle.putString("totalshoppings", json.getString("totalshoppings"));
											    bundle.putString("totalBonusUploads", json.getString("totalBonusUploads"));
											    bundle.putString("totalBonus", json.getString("totalBonus"));
											    bundle.putString("actualizedBonus", json.getString("actualizedBonus"));
											    bundle.putString("paidBonus", json.getString("paidBonus"));
										    
											    // Starting another activity
											   
											    i.putExtras(bundle);
												    startActivity(i);
												    // finish is called from the worker thread.
												    // onPostExecute still runs afterwards, dismisses the
												    // dialog and shows no toast for the null result.
												    finish();
											// closing this screen
										
										return null; 
									}
			                        else {
			                            Log.d("Request Sent Failure!", json.getString(TAG_MESSAGE));
			                            // getString throws when message is missing, which turns
			                            // the result into Connection Timed Out.
			                            return json.getString(TAG_MESSAGE);     
			                        }
										
						
					}
					
					catch (Exception e) { 
					e.printStackTrace(); 
					// Any exception ends with this message, including JSON and missing-key errors,
					// not only timeouts.
					return "Connection Timed Out";
					}
			}
			
			protected void onPostExecute(String message){
				
				// The dialog is dismissed on every outcome, before any toast is shown.
				pDialog.dismiss();
		
				if(message!=null){
					Toast.makeText(MyDashboard.this, message, Toast.LENGTH_LONG).show();
				}
				
		
			}


	}


	
	

}
