/*
 * Looks up one order as soon as the screen opens. onCreate takes the order id from the launch
 * extras and starts AttemptTrackOrder. That task posts a JSON body with the type, partner id and
 * order id to the track-order endpoint. Its reply becomes a toast: "Successful" when success is 1,
 * otherwise the server's message, or "Connection Timed Out" on any exception.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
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

public class BonTrackOrderDetails extends homeParent {
    private Button bonRechargeMobBtn;
    private Button bonRechargeDthBtn;
    private Button BonTrackOrderBtn;
    private ProgressDialog pDialog;
    private Integer rcType=0;
    private String orderId="";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_order_details);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // If the extra is absent, orderId becomes null, and String.valueOf below sends the text
        // "null" as the order id.
        orderId = b.getString("orderId");

        // The lookup starts immediately and needs no user action; its dialog cannot be cancelled.
        new AttemptTrackOrder().execute();
    }
    class AttemptTrackOrder extends AsyncTask<String, String, String> {
        boolean failure = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BonTrackOrderDetails.this);
            pDialog.setMessage("Processing...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            JSONObject jsonObject= new JSONObject();
            try {
                String requestURL = "https://www.recharge-portal.example/mobile-recharge-track-order-detail.php";

                jsonObject.put("type","trackOrder");
                jsonObject.put("partnerid",String.valueOf(global_class.partnerId));
                jsonObject.put("orderid",String.valueOf(orderId));
                String postData = jsonObject.toString();

                /* Sending the information using the URL */
                HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
                // Waits up to 15 s to connect and 10 s per read; a timeout ends in the catch
                // below.
                httpConnection.setConnectTimeout(15000);
                httpConnection.setReadTimeout(10000);
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.connect();
                OutputStream outputStream = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(postData);
                writer.flush();
                writer.close();
                outputStream.close();
                /* Recieving the information using the URL */
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while( (line = reader.readLine()) != null) {
                    sb.append(line+"\n");
                }
                reader.close();
                httpConnection.disconnect();
                String result = sb.toString();
                System.out.println(result);
                /* Checking success */
                JSONObject json = new JSONObject(result);
                // getInt throws if "success" is missing or not numeric, which sends the task to
                // the catch.
                int success = json.getInt(TAG_SUCCESS);
                System.out.println(json.toString());
                if (success == 1) {
                    Log.d("Successful!", json.toString());
                    return "Successful";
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
         * Every path in doInBackground returns a non-null string, so a toast always follows the
         * dialog.
         */
        protected void onPostExecute(String message) {
            pDialog.dismiss();
            if (message != null) {
                Toast.makeText(BonTrackOrderDetails.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
