/*
 * Shows the coupons passed in the "TRACK_STR" extra. onCreate parses its "coupondetail" array and
 * lists each coupon's code, expiry date and detail, and tapping a row does nothing. The file also
 * holds AttemptTrackOrder, built like the one in BonCheckOffer: it posts the orderId field with
 * the partner id, joins the reply's thirteen param keys into a query string and opens
 * BonRcConfirmPayU with it. Its progress dialog cannot be cancelled, so the screen stays blocked
 * until the task finishes.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BonCouponMain extends homeParent {
	private ProgressDialog pDialog;
	TextView name, api, ver;
	Button Btngetdata;
	ListView list;
	
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	/**
	 * These keys reuse the order key strings; they only have to match the from array below.
	 */
	private static final String COUPON_NUM = "orderNo";
	private static final String COUPON_DATE = "orderDate";
	private static final String COUPON_MSG = "orderMsg";

	private String orderId = "";

	JSONArray android_2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The layout is also used by BonCheckOffer, but this screen looks up its list by
		// R.id.Offerlist.
		setContentView(R.layout.check_offer_main);
		oslist = new ArrayList<HashMap<String, String>>();		
		Intent intent = getIntent();
		String result = intent.getExtras().getString("TRACK_STR");
		System.out.println(result);

		try {
			JSONObject jsonObj = new JSONObject(result); 
			// A missing key in any entry throws and ends the loop, leaving the rows already added
			// on screen. An empty array leaves the list without an adapter.
			JSONArray jArray = jsonObj.getJSONArray("coupondetail");

			System.out.println("*****JARRAY*****" +  jArray.length());
			String[] arr = new String[jArray.length()];
			for (int i=0; i<jArray.length(); i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);
				String offerNo = json_data.getString("promo_code");
				String offerDate = json_data.getString("expiry_date");
				String offerMsg = json_data.getString("detail");
				String offerType = json_data.getString("type");
            

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
            
				// adding each child node to HashMap key => value
				if(offerType.equals("regular")){
					// Coupons of type "regular" show the bare code, while any other type gets a
					// prefix. For example, type "festive" with code "SAVE10" shows "Coupon Code:
					// SAVE10".
					map.put(COUPON_NUM, ""+offerNo);
				}else{
					map.put(COUPON_NUM, "Coupon Code: "+offerNo);
				}
            
				// The expiry value is shown after the fixed "Expiry date: " label, in whatever
				// format the server sends.
				map.put(COUPON_DATE, "Expiry date: "+offerDate);
				map.put(COUPON_MSG, offerMsg);
            
            
				// adding HashMap to ArrayList
				oslist.add(map);
             
				// The adapter and listener are rebuilt on every pass over the same oslist, so the
				// last adapter shows every row.
				list = (ListView) findViewById(R.id.Offerlist);
				// Keys used in Hashmap
				String[] from = { COUPON_NUM, COUPON_DATE, COUPON_MSG };
 						 				
				// Each view id pairs with the from key at the same position.
				int[] to = { R.id.offerNo, R.id.offerDate, R.id.offerMsg};
 		 						
				// Instantiating an adapter to store each items
				// R.layout.check_offer_list defines the layout of each item
				SimpleAdapter adapter = new SimpleAdapter(BonCouponMain.this, oslist,
						R.layout.check_offer_list, from, to);
 		 						
				// Setting the adapter to the listView
				list.setAdapter(adapter);
 		 						
				// The handler body is empty, so tapping a coupon starts nothing.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
											 View view, int position, long id) {
					}
				});
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request reads orderId, so that field must be set before the task runs.
	 */
	class AttemptTrackOrder extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BonCouponMain.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			// With both cancel paths off, the dialog stays until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			JSONObject jsonObject = new JSONObject();
			try {
				String requestURL = "https://www.shop.example/mobile-recharge-track-order-detail.php";

				jsonObject.put("type", "trackOrder");
				jsonObject.put("partnerid",
						String.valueOf(global_class.partnerId));
				jsonObject.put("orderid", orderId);
				System.out.println(orderId);

				String postData = jsonObject.toString();

				HttpURLConnection httpConnection = (HttpURLConnection) new URL(
						requestURL).openConnection();
				// A connect wait over 15 s or a read wait over 10 s throws into the catch and
				// returns the timeout text.
				httpConnection.setConnectTimeout(15000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.connect();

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

				while ((line = in.readLine()) != null) {
					sb.append(line + "\n");
				}
				in.close();
				httpConnection.disconnect();

				String result = sb.toString();
				System.out.println(result);
				JSONObject json = new JSONObject(result);
				Log.d("Successful!", json.toString());

				// Keys param1key to param13key are joined in order as key=value pairs. A missing
				// key throws into the catch, which reports the failure.
				String urlStr = "param1key="
						+ json.getString("param1key") + "&param2key="
						+ json.getString("param2key") + "&param3key="
						+ json.getString("param3key") + "&param4key="
						+ json.getString("param4key") + "&param5key="
						+ json.getString("param5key") + "&param6key="
						+ json.getString("param6key") + "&param7key="
						+ json.getString("param7key") + "&param8key="
						+ json.getString("param8key") + "&param9key="
						+ json.getString("param9key") + "&param10key="
						+ json.getString("param10key") + "&param11key="
						+ json.getString("param11key") + "&param12key="
						+ json.getString("param12key") + "&param13key="
						+ json.getString("param13key");
				// If the reply lacks any param key, the exception is thrown before this point, so
				// no screen opens.
				Intent i = new Intent(BonCouponMain.this,
						BonRcConfirmPayU.class);
				Bundle bundle = new Bundle();
				bundle.putString("URL", urlStr);
				i.putExtras(bundle);
				startActivity(i);
				return "Successful";
			} catch (Exception e) {
				e.printStackTrace();
				return "Connection Timed Out";
			}
		}

		@Override
		protected void onPostExecute(String message) {
			// Every return path gives a non-null text, so the toast always shows after the dialog
			// closes.
			pDialog.dismiss();
			if (message != null) {
				Toast.makeText(BonCouponMain.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
