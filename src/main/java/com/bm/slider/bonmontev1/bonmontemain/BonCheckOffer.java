/*
 * Lists a partner's orders and, when one is tapped, fetches that order's payment parameters and
 * opens BonRcConfirmPayU with them. onCreate parses the JSON in the "TRACK_STR" extra, turns each
 * "orderdetail" entry into a row map and shows the rows through a SimpleAdapter. The tap handler
 * stores the order number in the orderId field, and AttemptTrackOrder reads that field on its
 * background thread. The tap must therefore set orderId before the task starts. The task joins the
 * reply's thirteen param keys into one query string and passes it as the "URL" extra.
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

public class BonCheckOffer extends homeParent {
	private ProgressDialog pDialog;
	TextView name, api, ver;
	Button Btngetdata;
	ListView list;
	
	/**
	 * oslist backs the adapter, so a tapped row's position indexes straight into it.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	/**
	 * Each row map uses these keys, and the adapter's from/to arrays match them to view ids.
	 */
	private static final String ORDER_NUM = "orderNo";
	private static final String ORDER_AMOUNT = "orderAmount";
	private static final String ORDER_DATE = "orderDate";
	private static final String ORDER_MSG = "orderMsg";
	private static final String ORDER_STATUS = "orderStatus";

	/**
	 * The tap handler writes this field and AttemptTrackOrder reads it, which is how the chosen
	 * row reaches the request.
	 */
	private String orderId = "";

	JSONArray android_2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.check_offer_main);

		// Reset here so each onCreate builds its rows from an empty list.
		oslist = new ArrayList<HashMap<String, String>>();

		Intent intent = getIntent();
		// The launching intent must carry extras; this line sits outside the try. A missing
		// "TRACK_STR" key gives null, which the JSONObject constructor below rejects inside the
		// try.
		String result = intent.getExtras().getString("TRACK_STR");
		System.out.println(result);

		try {
			JSONObject jsonObj = new JSONObject(result);
			// Any missing key in an entry throws and ends the loop. Rows added before that point
			// stay visible, because an adapter is set on every pass. An empty array leaves the
			// list without an adapter.
			JSONArray jArray = jsonObj.getJSONArray("orderdetail");

			System.out.println("*****JARRAY*****" + jArray.length());
			String[] arr = new String[jArray.length()];
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String orderNo = json_data.getString("invoicenumber");
				String orderAmount = json_data.getString("invoiceamount");
				String orderDate = json_data.getString("invoicedate");
				String orderMsg = json_data.getString("itemname");
				String orderStatus = json_data.getString("status");

				// Statuses "Not Validated" and "Not Confirmed" become the failed text, and the
				// three statuses below become the successful text. Any other status is shown as
				// received.
				if (json_data.getString("status").equals("Not Validated")
						|| json_data.getString("status").equals("Not Confirmed")) {
					orderStatus = "Tansaction Failed";
				}
				if (json_data.getString("status").equals("Shoppping Validated")
						|| json_data.getString("status").equals("Confirmed")
						|| json_data.getString("status").equals("Bonus Paid")) {
					orderStatus = "Tansaction Successful";
				}
				
				

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();

				// adding each child node to HashMap key => value
				map.put(ORDER_NUM, "Order No:" + orderNo);
				map.put(ORDER_AMOUNT, orderAmount);
				map.put(ORDER_DATE, orderDate);
				map.put(ORDER_MSG, orderMsg);
				map.put(ORDER_STATUS, orderStatus);

				// adding HashMap to ArrayList
				oslist.add(map);

				// The adapter and listener are rebuilt on every pass over the same oslist, so the
				// last pass's adapter shows every row.
				list = (ListView) findViewById(R.id.list);

				// Keys used in Hashmap
				String[] from = { ORDER_NUM, ORDER_AMOUNT, ORDER_DATE,
						ORDER_MSG ,ORDER_STATUS};
				// The view ids pair with the from keys by position, so both arrays must keep the
				// same order.
				int[] to = { R.id.orderDetNo, R.id.amountDetVal,
						R.id.orderDetDate, R.id.orderDetMsg ,R.id.orderDetStatus };

				// Instantiating an adapter to store each items
				// R.layout.track_order_list defines the layout of each item
				SimpleAdapter adapter = new SimpleAdapter(BonCheckOffer.this,
						oslist, R.layout.track_order_list, from, to);

				// Setting the adapter to the listView
				list.setAdapter(adapter);

				// Tapping an order fetches its details, using the number after "Order No:"
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						orderId = oslist.get(position).get(ORDER_NUM);
						String[] output = orderId.split(":");
						for(int j=0; j<output.length; j++) 
						System.out.println(output[j]);
						// For "Order No:12345" the split gives ["Order No", "12345"], so orderId
						// becomes "12345". If the order number is empty, split drops the trailing
						// empty part and output[1] throws. If the number itself contains ":", only
						// the text before that colon is kept.
						orderId=output[1];
						// The task starts only after orderId is set, so its background read sees
						// the tapped order.
						new AttemptTrackOrder().execute();
						

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts type "trackOrder", the partner id and the tapped orderId. Returns "Successful" after
	 * starting the next screen, or "Connection Timed Out" on any exception.
	 */
	class AttemptTrackOrder extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BonCheckOffer.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			JSONObject jsonObject = new JSONObject();
			try {
				String requestURL = "https://www.shop.example/mobile-recharge-track-order-detail.php";

				jsonObject.put("type", "trackOrder");
				// The partner id is sent as a string built from global_class.partnerId with
				// String.valueOf.
				jsonObject.put("partnerid",
						String.valueOf(global_class.partnerId));
				jsonObject.put("orderid", orderId);
				System.out.println(orderId);

				String postData = jsonObject.toString();

				HttpURLConnection httpConnection = (HttpURLConnection) new URL(
						requestURL).openConnection();
				// Connect timeout is 15 s and read timeout 10 s.
				httpConnection.setConnectTimeout(15000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.connect();

				// The body goes out before the response is read, as in any POST with
				// HttpURLConnection.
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

				// Keys param1key to param13key are joined in order as key=value pairs separated by
				// "&". A missing key throws, so nothing is started and the failure is reported.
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
				// Values go in as received, with no encoding. For example, param1key "a" and
				// param2key "b" start the string "param1key=a&param2key=b&...".
				Intent i = new Intent(BonCheckOffer.this,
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
			// The dialog is dismissed for both the success text and the timeout text before the
			// toast appears.
			pDialog.dismiss();
			if (message != null) {
				Toast.makeText(BonCheckOffer.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
