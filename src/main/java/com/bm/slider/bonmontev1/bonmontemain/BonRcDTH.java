/*
 * Collects a DTH subscriber ID, amount, operator and an optional coupon, checks the coupon with a
 * server, then asks a server whether to continue and opens BonRcDTHNext with the entered details.
 * The operator spinner is filled from the "operator_details_pre" array in global_class.result. The
 * same array is searched again at payment time to turn the chosen name into an op_code. Coupon
 * checking and payment run as separate AsyncTasks that share validCoupon, validCouponCode and
 * validAmount: the coupon task writes them and the payment task reads them, so a typed coupon must
 * have been accepted for the current code and amount before payment goes on. Each task returns a
 * message that is shown as a toast.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class BonRcDTH extends homeParent implements View.OnClickListener{
	
	//json
		private static final String TAG_SUCCESS = "success";
		private static final String TAG_MESSAGE = "message";

		//recharge elements
		private EditText dthSubsriberIDEdt;
		private EditText dthAmountEdt;
		private EditText couponCodeEdt;
		private EditText dthOperateNameEdt;

		private Button applyCodeBtn;
		private Button dthPaymentBtn;
		
		private ProgressDialog pDialog;
		private ProgressDialog pDialog1;

		//drop down items
		private Spinner sItems;

		/**
		 * Sent as the postpaid value in the coupon request; nothing in this class changes it from
		 * 0.
		 */
		private int postpaid=0; //make it zero as its DTH prepaid
		
		/**
		 * Written by AttemptCheckCoupon and read by AttemptProceedRecharge; editing the coupon
		 * text does not reset it, so payment also compares the typed code with validCouponCode.
		 */
		private int validCoupon = 0; //0 coupon not checked 1 coupon ckecked valid and 2 coupon checked invalid
		
		/**
		 * Coupon text from the last check the server accepted; it stays empty until a check
		 * succeeds.
		 */
		private String validCouponCode =""; 
		
		/**
		 * Amount sent with the last accepted coupon, which payment compares with the amount
		 * currently entered.
		 */
		private String validAmount =""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_recharge);
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        
      //EditText
        dthSubsriberIDEdt =(EditText) findViewById(R.id.dthSubscribeID);
        dthAmountEdt =(EditText) findViewById(R.id.dthAmount);
        dthPaymentBtn =(Button) findViewById(R.id.dthPayment);
        applyCodeBtn = (Button) findViewById(R.id.rcApplyBtn);
        couponCodeEdt =(EditText) findViewById(R.id.rcCouponCode);
		// Both buttons route to onClick, which dispatches on the view id.
		applyCodeBtn.setOnClickListener(this);
		dthPaymentBtn.setOnClickListener(this);
		sItems = (Spinner) findViewById(R.id.spinnerOperator);
		//fill values in Operator Spinner
		try
		{
			// Any failure here, such as a missing array or a row without "name", is caught and
			// printed and leaves the spinner without an adapter; the payment task then fails the
			// same parse, finds no op_code and asks the user to select an operator.
			JSONObject json = new JSONObject(global_class.result);
			String operDTH = "operator_details_pre";
			JSONArray jArray = json.getJSONArray(operDTH);
			System.out.println("*****JARRAY*****"+jArray.length());
			// Spinner entries keep the order of the JSON array, one per element.
			String array_spinner[] = new String[jArray.length()];
			
			for(int i=0;i < jArray.length();i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);
				array_spinner[i] =	json_data.getString("name");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_spinner);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sItems.setAdapter(adapter);
		}
		catch(Exception e)
		{    e.printStackTrace(); 
		}
	}
	/**
	 * A new task instance is created on every click because an AsyncTask can be executed only
	 * once.
	 */
	public void onClick(View v){
		switch(v.getId())
		{
		case R.id.rcApplyBtn:
			new AttemptCheckCoupon().execute();
			break;
		case R.id.dthPayment:
			new AttemptProceedRecharge().execute();
			break;
		}
	}
	

	/**
	 * Checks the form and the coupon state, resolves the operator code, posts the partner id, and
	 * when success is 1 opens BonRcDTHNext with the form values and the server's
	 * grand_actualized_bonus. The returned string becomes the toast.
	 */
	class AttemptProceedRecharge extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * 
		 */
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(BonRcDTH.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}
		
		protected String doInBackground(String... args) {
			String jMessage = null;
			// check coupon code if applied
			String jRcDTH = dthSubsriberIDEdt.getText().toString();
			String jRcOperatorName = String.valueOf(sItems.getSelectedItem());
			String jRcAmount = dthAmountEdt.getText().toString();
			String jRcCouponCode = couponCodeEdt.getText().toString();
			String opCode="";
			
			// Checks run in order, and the first one that fails returns its message: empty fields,
			// then a rejected coupon, then an unchecked or changed coupon, then a changed amount.
			if(jRcDTH.equals("") || jRcAmount.equals(""))
			{
				jMessage="Please enter DTH Number/Amount";
				return jMessage;
			}
			else if(!jRcCouponCode.equals("") && validCoupon ==2)
			{
				// Reached when a coupon is typed and the last check rejected it (validCoupon 2).
				jMessage="Please Apply coupon code or remove code";
				return jMessage;
			}
			else if(!jRcCouponCode.equals("") && (validCoupon !=1 || !jRcCouponCode.equals(validCouponCode)))
			{
				// Reached when a coupon is typed but no check has succeeded yet (validCoupon 0),
				// or the typed text differs from the accepted one, for example accepted "ABC" and
				// then edited to "ABD".
				jMessage="Please Apply coupon code or remove code";
				return jMessage;
			}
			// Set only after a successful check. Example: coupon accepted with amount 300, then
			// the amount is changed to 350, so a=350 and b=300 and the user is asked to
			// revalidate. parseInt accepts only whole numbers, and this block sits outside the try
			// below.
			if(!validAmount.equals("") )
			{
				int a = Integer.parseInt(jRcAmount);
				int b = Integer.parseInt(validAmount);
				if(!jRcCouponCode.equals("") && a!=b)
				{
					jMessage="Please revalidate coupon code as you have changed the Amount";
					return jMessage;
				}
			}
			//retrive operator Code
			try
			{
				// Linear search in which the first row whose name matches wins, so a repeated name
				// maps to the first op_code.
				JSONObject json = new JSONObject(global_class.result);
				String operDTH = "operator_details_pre";
				JSONArray jArray = json.getJSONArray(operDTH);
				System.out.println("*****JARRAY*****"+jArray.length());
				
				for(int i=0;i < jArray.length();i++)
				{
					JSONObject json_data = jArray.getJSONObject(i);
					if(jRcOperatorName.equals(json_data.getString("name")))
					{
						opCode =	json_data.getString("op_code");
						break;
					}
				}
			}
			catch(Exception e)
			{    e.printStackTrace(); 
			}
			// Still empty if no row matched or the JSON could not be read.
			if(opCode.equals(""))
			{
				return "Please select Operator";
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				// Enter URL address where your php file resides
				
				String requestURL = "https://www.recharge-portal.example/mobile-recharge-pre.php";

				// Only the partner id is posted, as JSON text in the request body.
				jsonObject.put("partnerid",String.valueOf(global_class.partnerId));
				String postData= jsonObject.toString();
				// Defined URL  where to send data
		        URL url = new URL(requestURL);
		        // Send POST data request
		        HttpURLConnection httpConnection =(HttpURLConnection) url.openConnection();
		        // Timeouts are 15 s to connect and 10 s to read. A timeout throws, and like any
		        // other exception in this block it is reported as "Connection Timed Out".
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
		        
		        // getInputStream throws for HTTP error statuses, so those also end in the catch.
		        BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
		        String inputLine;
		        StringBuilder sb = new StringBuilder();
		        // Lines are joined back with "\n" before being parsed as a single JSON object.
		        while ((inputLine = in.readLine()) != null) 
		                sb.append(inputLine+"\n");
		        in.close();
		        httpConnection.disconnect();
		        String result = sb.toString();
				System.out.println(result);
				JSONObject json = new JSONObject(result);
				
				// success == 1 means the request succeeded
				int success = json.getInt(TAG_SUCCESS);
				System.out.println(json.optString("grand_actualized_bonus"));

				// Any value other than 1 returns the server's message instead.
				if (success == 1) {
					Log.d("Successful!", json.toString());
					Intent i = new Intent(BonRcDTH.this,
							BonRcDTHNext.class);
					Bundle bundle = new Bundle();
					//Add your data to bundle

					bundle.putString("DTH_NUM", jRcDTH);
					bundle.putString("OPERATOR_NAME", jRcOperatorName);
		        	bundle.putString("COUPON_CODE", jRcCouponCode);
		        	bundle.putString("RC_AMOUNT", jRcAmount);
		        	bundle.putString("OP_CODE", opCode);
		        	// Always 0 here, matching the postpaid field.
		        	bundle.putInt("POSTPAID", 0);
		        	// getString throws if the key is absent; this happens before startActivity, so
		        	// the next screen does not open and the catch returns its message.
		        	bundle.putString("ACTUALIZED_BONUS", json.getString("grand_actualized_bonus"));
		        	i.putExtras(bundle);
		        	startActivity(i);
		        	// Shown as a toast while the next screen opens.
		        	jMessage="Successful";
					return jMessage;

				} else {
					Log.d("Failure!", json.getString(TAG_MESSAGE));
					return json.getString(TAG_MESSAGE);

				}

			} catch (Exception e) {
				e.printStackTrace();
				return "Connection Timed Out";
			}

		}

		/**
		 * Once the background process is done we need to Dismiss the progress
		 * dialog asap
		 * */
		protected void onPostExecute(String message) {
			// Runs on the UI thread after doInBackground, so the dialog can be touched here.
			pDialog.dismiss();
			if (message != null) {
				Toast.makeText(BonRcDTH.this, message, Toast.LENGTH_LONG).show();
			}

		}
		
	}
	
	/**
	 * Posts the coupon, method type, postpaid value and amount. On success it records the code and
	 * amount as accepted; any other success value marks the coupon invalid. Network or parse
	 * errors leave all three flags as they were.
	 */
	class AttemptCheckCoupon extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * 
		 */
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog1 = new ProgressDialog(BonRcDTH.this);
			pDialog1.setMessage("Processing...");
			pDialog1.setIndeterminate(false);
			// Cancelling only closes the dialog; the task keeps running and still updates the
			// coupon flags.
			pDialog1.setCancelable(true);
			pDialog1.show();
		}
		

		@Override
		protected String doInBackground(String... args) {
			String jMessage = null;
			String jRcCouponCode = couponCodeEdt.getText().toString();
			String jRcAmount = dthAmountEdt.getText().toString();
			
			// The amount is checked before the coupon, since validation is tied to both.
			if(jRcAmount.equals(""))
			{
				jMessage="Please enter Amount";
				return jMessage;
			}
			else if(jRcCouponCode.equals(""))
			{
				jMessage="Please enter Coupon Code";
				return jMessage;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				// Enter URL address where your php file resides
				
				String requestURL = "https://www.recharge-portal.example/validate-couponcode-app.php";
				
				jsonObject.put("couponcode",jRcCouponCode);
				jsonObject.put("methodtype","DTHRecharge");
				jsonObject.put("postpaid",String.valueOf(postpaid));  // always 0 for DTH
				// The amount is sent as typed, and the same text is stored in validAmount on
				// success.
				jsonObject.put("amount",jRcAmount);
				String postData= jsonObject.toString();
				// Defined URL  where to send data
		        URL url = new URL(requestURL);
		        // Send POST data request
		        HttpURLConnection httpConnection =(HttpURLConnection) url.openConnection();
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
		        String inputLine;
		        StringBuilder sb = new StringBuilder();
		        while ((inputLine = in.readLine()) != null) 
		                sb.append(inputLine+"\n");
		        in.close();
		        httpConnection.disconnect();
		        String result = sb.toString();
				System.out.println(result);
				JSONObject json = new JSONObject(result);
				
				// success == 1 means the coupon code is valid
				int success = json.getInt(TAG_SUCCESS);

				// Both branches return the server's message for the toast.
				if (success == 1) {
					Log.d("Successful!", json.toString());
					//Enable Flag
					validCoupon = 1;
					validCouponCode =jRcCouponCode;
					validAmount =jRcAmount;
					return json.getString(TAG_MESSAGE);

				} else {
					// validCouponCode and validAmount keep any earlier accepted values; the
					// payment checks reject on state 2 before they look at them.
					validCoupon = 2;
					Log.d("Failure!", json.getString(TAG_MESSAGE));
					return json.getString(TAG_MESSAGE);

				}

			} catch (Exception e) {
				e.printStackTrace();
				return "Connection Timed Out";
			}

		}

		/**
		 * Once the background process is done we need to Dismiss the progress
		 * dialog asap
		 * */
		protected void onPostExecute(String message) {
			pDialog1.dismiss();
			if (message != null) {
				Toast.makeText(BonRcDTH.this, message, Toast.LENGTH_LONG).show();
			}

		}
		
	}
}
