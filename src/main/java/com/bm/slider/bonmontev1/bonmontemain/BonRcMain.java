/*
 * Each time the hub comes to the front it posts the partner id as JSON to the wallet endpoint on a
 * background thread. Only a reply with success 1 is stored in global_class.result and walletReply,
 * fills the wallet and bonus-rate labels, and unlocks the four buttons. Until the first such reply
 * arrives, or when every fetch fails, taps do nothing. The activity and AttemptBonWallet share
 * pDialog, which is shown before each fetch and dismissed when it ends.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recharge hub. It fetches the partner's bonus wallet, keeps the reply in
 * global_class.result (BonRcMobile and BonRcDTH read the operator lists from it), shows the
 * wallet and the bonus rates, and opens the mobile, DTH, order and coupon screens.
 */
public class BonRcMain extends homeParent implements View.OnClickListener {

	/**
	 * A new dialog is made for every fetch, and onPostExecute dismisses whichever one was stored
	 * last.
	 */
	private ProgressDialog pDialog;
	/** The wallet reply, null until it has arrived; passed on as TRACK_STR. */
	private String walletReply = null;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bon_rc_main);

		findViewById(R.id.bonRechargeMobBtn).setOnClickListener(this);
		findViewById(R.id.bonRechargeDthBtn).setOnClickListener(this);
		findViewById(R.id.BonTrackOrderBtn).setOnClickListener(this);
		findViewById(R.id.bonCouponBtn).setOnClickListener(this);
	}

	/** Fetches the wallet each time the hub comes to the front, so it is current after a recharge. */
	@Override
	protected void onResume() {
		super.onResume();
		new AttemptBonWallet().execute();
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped until a successful reply exists, because the mobile and DTH screens
		// read their operator lists from global_class.result, which is set at the same moment as
		// walletReply. A later failed fetch leaves the earlier reply in place.
		if (walletReply == null) {
			return;
		}
		Intent i;
		// Any other view id returns without starting a screen.
		switch (v.getId()) {
		case R.id.bonRechargeMobBtn:
			i = new Intent(this, BonRcMobile.class);
			break;
		case R.id.bonRechargeDthBtn:
			i = new Intent(this, BonRcDTH.class);
			break;
		case R.id.BonTrackOrderBtn:
			i = new Intent(this, BonTrackOrderMain.class);
			i.putExtra("TRACK_STR", walletReply);
			break;
		case R.id.bonCouponBtn:
			i = new Intent(this, BonCouponMain.class);
			i.putExtra("TRACK_STR", walletReply);
			break;
		default:
			return;
		}
		startActivity(i);
	}

	/** Returns the server's reply, or null when it could not be fetched. */
	class AttemptBonWallet extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BonRcMain.this);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String requestURL = "https://www.rewards-portal.example/mobile-recharge-bon-wallet.php";
				// The body is one JSON object with a single string field, for example
				// {"partnerid":"42"}.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("partnerid", String.valueOf(global_class.partnerId));
				String postData = jsonObject.toString();

				HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
				// The connect timeout is 15 s and each read may wait 10 s; a timeout throws and
				// ends in the null result.
				httpConnection.setConnectTimeout(15000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.connect();

				// The body is written and closed before getInputStream, which sends the request
				// and waits for the reply.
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
					// readLine strips the line ends, so "\n" is added back to keep the reply's
					// lines intact for JSON parsing.
					sb.append(line + "\n");
				}
				in.close();
				httpConnection.disconnect();
				return sb.toString();
			} catch (Exception e) {
				// Any failure, including an HTTP error status thrown by getInputStream, leads to
				// the null result, which onPostExecute shows as the no-network toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result == null) {
				Toast.makeText(BonRcMain.this, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// A success other than 1 toasts the server's message and leaves walletReply and
				// the labels as they were.
				if (json.getInt(TAG_SUCCESS) != 1) {
					Log.d("Failure!", json.getString(TAG_MESSAGE));
					Toast.makeText(BonRcMain.this, json.getString(TAG_MESSAGE), Toast.LENGTH_LONG).show();
					return;
				}
				// Both copies are stored before the labels are read. If "grand_actualized_bonus"
				// or the rates are missing, the reply is still kept and the buttons still work;
				// only the labels stay unset.
				global_class.result = result;
				walletReply = result;
				((TextView) findViewById(R.id.bonWalletTxt)).setText(
						"Bonus wallet: Rs " + json.getString("grand_actualized_bonus"));
				// The key has a trailing space. Entries: 0 prepaid, 1 DTH, 2 postpaid.
				JSONArray rates = json.getJSONArray("detailsBonRecharge ");
				int[] views = { R.id.bonPreTxt, R.id.bonDthTxt, R.id.bonPostTxt };
				String[] labels = { "Prepaid bonus: ", "DTH bonus: ", "Postpaid bonus: " };
				// The loop stops at whichever list is shorter. With two rate entries, the postpaid
				// label keeps its layout text; entries past the third are ignored.
				for (int i = 0; i < views.length && i < rates.length(); i++) {
					((TextView) findViewById(views[i])).setText(
							labels[i] + rates.getJSONObject(i).getString("bonus"));
				}
			} catch (Exception e) {
				// Parse errors are only logged, so the user sees no toast for them.
				e.printStackTrace();
			}
		}
	}
}
