/*
 * Shows how a recharge is split between the user's bonus balance and the amount still to pay, then
 * either hands off to a web view for payment or confirms directly with a server. onCreate reads
 * extras such as those BonRcDTH puts, works out bonus_adjusted and balanceToPay, and shows only
 * one of the two buttons. Proceed, shown when the bonus does not cover the amount, builds a GET
 * URL and opens store_webview. Confirm, shown when it does, posts the values as JSON and passes
 * selected response fields to BonRcConfirmPayU as one query-style string. Both tasks set
 * global_class.operType to 1.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class BonRcDTHNext extends homeParent implements View.OnClickListener{
	
	//json
		private static final String TAG_SUCCESS = "success";
		private static final String TAG_MESSAGE = "message";

		//recharge elements
		private EditText rcAmount;		
		private EditText balance;
		private EditText bonBalance;
		
		private Button rcPaymentProceedBtn;
		private Button rcPaymentConfirmBtn;
		private TextView tv1;
		private ProgressDialog pDialog;
		/**
		 * Part of the recharge covered by bonus; bonus_adjusted plus balanceToPay always equals
		 * rechargeAmount.
		 */
		private double bonus_adjusted = 0.0;
		private double balanceToPay = 0.0;
		double rechargeAmount = 0.0;
		private String operatorName="";
		private String DTHNum="";
		private String opCode = "";
		/**
		 * Read from the "POSTPAID" extra, which BonRcDTH sets to 0.
		 */
		private int postpaid=0;
		private String couponCode="";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_recharge_next);
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        
        //text elements
        rcAmount =(EditText) findViewById(R.id.rechargeAmountDTH);        
        bonBalance =(EditText) findViewById(R.id.bonBalanceDTH);
        balance = (EditText) findViewById(R.id.balanceDTH);
        tv1 =(TextView) findViewById(R.id.DTHTxt);
        Intent intent = getIntent();
    	// The activity expects extras; a null bundle would throw on the next line.
    	Bundle bundle = intent.getExtras();
    	operatorName = bundle.getString("OPERATOR_NAME");
    	couponCode = bundle.getString("COUPON_CODE");
    	DTHNum = bundle.getString("DTH_NUM");
    	opCode = bundle.getString("OP_CODE");
    	postpaid = bundle.getInt("POSTPAID");
    	// A missing or empty amount keeps 0.0, while non-numeric text makes parseDouble throw.
    	if(bundle.getString("RC_AMOUNT") != null && !bundle.getString("RC_AMOUNT").equals(""))
    	rechargeAmount = Double.parseDouble(bundle.getString("RC_AMOUNT"));
    	double userBalance =0;
    	// Bonus available to the user, taken from the server's grand_actualized_bonus; it defaults
    	// to 0.
    	if(bundle.getString("ACTUALIZED_BONUS") != null && !bundle.getString("ACTUALIZED_BONUS").equals(""))
    	userBalance = Double.parseDouble(bundle.getString("ACTUALIZED_BONUS"));
    	
        tv1.setText("Total Recharge for "+DTHNum+":");

        
        
        
        //Button Elements
        rcPaymentProceedBtn =(Button) findViewById(R.id.paymentProceed);
        rcPaymentProceedBtn.setOnClickListener(this);
        rcPaymentConfirmBtn =(Button) findViewById(R.id.paymentConfirm);
        rcPaymentConfirmBtn.setOnClickListener(this);
        
        // Example: amount 500 and bonus 120 give balanceToPay 380 and bonus_adjusted 120, showing
        // Proceed. Amount 200 and bonus 250 give balanceToPay 0 and bonus_adjusted 200, showing
        // Confirm. Equal values take the else branch.
        if ( rechargeAmount > userBalance)
        {
        	balanceToPay = rechargeAmount - userBalance;
        	bonus_adjusted = userBalance;
        	rcPaymentProceedBtn.setVisibility(View.VISIBLE);
        	rcPaymentConfirmBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
        	balanceToPay =0.0;
        	bonus_adjusted = rechargeAmount;
        	rcPaymentProceedBtn.setVisibility(View.INVISIBLE);
        	rcPaymentConfirmBtn.setVisibility(View.VISIBLE);
        }
        // Locale.ENGLISH keeps '.' as the decimal separator, and every value is shown with two
        // decimals.
        rcAmount.setText(String.format(Locale.ENGLISH,"%.2f",rechargeAmount));
        bonBalance.setText(String.format(Locale.ENGLISH,"%.2f",bonus_adjusted));
        balance.setText(String.format(Locale.ENGLISH,"%.2f",balanceToPay));
        
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.paymentProceed:
			new AttemptProceedRecharge().execute();
			break;
		case R.id.paymentConfirm:
			new AttemptConfirmRecharge().execute();
			break;
		}
	}
	
	// encodes a value for use as a query parameter
	private static String encodeParam(String value) {
		// valueOf turns null into "null" before encoding. UTF-8 support is guaranteed in Java, so
		// the fallback only returns the raw text.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Makes no network call itself; it builds the payment URL and opens it in store_webview.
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
			pDialog = new ProgressDialog(BonRcDTHNext.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}
		
		
		protected String doInBackground(String... args) {
			JSONObject jsonObject = new JSONObject();
			Context c = getApplicationContext();

			global_class.operType=1;
			// payment continues in the web view
			String recharge_string ="https://www.recharge-portal.example/mobile-recharge-app.php?"
					+"mobAppFlag=1&"
					+"OperationType=proceed_payment&"
					+"partnerId="+global_class.partnerId
					+"&amount="+rechargeAmount 
					+"&op_code="+encodeParam(opCode)
					+"&stv=0"
					+"&method_type=DTHRecharge"
					+"&customer_number="+encodeParam(DTHNum)
					+"&cashBonus_adjusted="+bonus_adjusted
					+"&balance_payment="+balanceToPay
					+"&postpaid="+postpaid
					+"&couponcode="+encodeParam(couponCode);
					
			// In the URL above, the doubles appear in Java's default form, such as 500.0 or 120.0,
			// without encoding, while opCode, DTHNum and couponCode go through encodeParam.
			Intent i = new Intent(c, store_webview.class);
        	//Create a bundle object
        	Bundle bundle = new Bundle();
        	
        	//Add your data to bundle
        	bundle.putString("STORE_WEB_URL", recharge_string);
        	// Passed as STORE_WEB_URL_FLAG alongside the URL.
        	bundle.putInt("STORE_WEB_URL_FLAG", 1);
        	
        	//Add the bundle to the intent
        	i.putExtras(bundle);
        	
        	//Fire that second activity
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	// An application context is not an activity, so the FLAG_ACTIVITY_NEW_TASK added above
        	// is needed to start an activity from it.
        	c.startActivity(i);
        	
			
			

			// Returning null means onPostExecute shows no toast.
			return null;

		}

		/**
		 * Once the background process is done we need to Dismiss the progress
		 * dialog asap
		 * */
		protected void onPostExecute(String message) {
			pDialog.dismiss();
			if (message != null) {
				Toast.makeText(BonRcDTHNext.this, message, Toast.LENGTH_LONG).show();
			}

		}
		
	}
	
	/**
	 * Posts the full recharge details as JSON and, if the response has all expected keys, opens
	 * BonRcConfirmPayU and closes this screen.
	 */
	class AttemptConfirmRecharge extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * 
		 */
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BonRcDTHNext.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}
		

		@Override
		protected String doInBackground(String... args) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Enter URL address where your php file resides
				// URL
				
				String requestURL = "https://www.recharge-portal.example/mobile-recharge-app.php";
								
				jsonObject.put("mobAppFlag","1");
				jsonObject.put("OperationType","confm_recharge");
				jsonObject.put("partnerId",String.valueOf(global_class.partnerId));
				jsonObject.put("name",String.valueOf(global_class.partnerName));
				// The email comes from global_class.getEmailId using the application context.
				jsonObject.put("email",String.valueOf(global_class.getEmailId(BonRcDTHNext.this.getApplicationContext())));
				// String.valueOf on a double gives text such as "200.0".
				jsonObject.put("amount",String.valueOf(rechargeAmount)); 
				jsonObject.put("operator",String.valueOf(operatorName));
				jsonObject.put("op_code",String.valueOf(opCode));
				jsonObject.put("stv","0");
				jsonObject.put("method_type","DTHRecharge");
				jsonObject.put("customer_number",String.valueOf(DTHNum));
				jsonObject.put("cashBonus_adjusted",String.valueOf(bonus_adjusted));
				jsonObject.put("balance_payment",String.valueOf(balanceToPay));
				jsonObject.put("postpaid",String.valueOf(postpaid));
				jsonObject.put("couponcode",String.valueOf(couponCode));
				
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
				
				// The value is discarded. The call only makes sure "success" exists as an integer,
				// otherwise it throws into the catch, so the next screen opens whatever the value
				// is.
				json.getInt(TAG_SUCCESS);

				Intent i1 = new Intent(BonRcDTHNext.this,BonRcConfirmPayU.class);
				//create bundle object
				Bundle bundle = new Bundle();
				global_class.operType=1;
				// Values are joined without URL encoding. Each getString throws if its key is
				// missing, which skips the rest of the block, so the next screen does not open.
				String urlStr = "param1key="+json.getString("cashback")+"&param2key="+json.getString("success")+"&param3key="
				  +json.getString("OperatorMessage")+"&param4key="+json.getString("OrderId")
				  +"&param5key="+json.getString("customer_no")+"&param6key="+json.getString("OperatorName")
				  +"&param7key="+json.getString("amount")+"&param8key="+json.getString("BonWalletBalance")
				  +"&param9key="+json.getString("OperatorLogo")+"&param10key="+json.getString("TransactionInfo")
				  +"&param11key="+json.getString("OperatorInfo")+"&param12key="+json.getString("OperatorStatus")
				  +"&param13key="+json.getString("storename");
				
				
				//Add your data to bundle
				bundle.putString("URL",urlStr);
				//add bundle in intent
				i1.putExtras(bundle);
				//Fire the intent
				startActivity(i1);
				// Closing this screen means Back from the confirmation does not return to it.
				finish();
				Log.d("Successful!", json.toString());
		        // Null suppresses the toast on success.
		        return null;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including parse errors or missing keys, is shown with this same
				// text.
				return "Connection Timed Out";
			}

		}

		/**
		 * Once the background process is done we need to Dismiss the progress
		 * dialog asap
		 * */
		protected void onPostExecute(String message) {
			pDialog.dismiss();
			if (message != null) {
				Toast.makeText(BonRcDTHNext.this, message, Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
