/*
 * Lists a partner's orders from a JSON string passed in as TRACK_STR and lets the user open the
 * details of any row. onCreate turns each element of "orderdetail" into a map of five display
 * fields and binds the list to the track_order_list row layout through SimpleAdapter. Tapping a
 * row removes the "Order No:" prefix to get back the invoice number and stores it in orderId. It
 * then runs AttemptTrackOrder, which posts that id to the track-order endpoint and passes thirteen
 * paramNkey values from the reply to BonRcConfirmPayU. If parsing in onCreate throws, the error is
 * printed and only the rows added before it remain.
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
import android.widget.ListAdapter;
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

public class BonTrackOrderMain extends homeParent {
    private ProgressDialog pDialog;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    Button Btngetdata;
    TextView name, api, ver;
    ListView list;
    /**
     * Reassigned in onCreate. Each map uses the five ORDER_* keys, and its index matches the row
     * position in the list.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>
            ();
    private static final String ORDER_NUM= "orderNo";
    private static final String ORDER_AMOUNT = "orderAmount";
    private static final String ORDER_DATE = "orderDate";
    private static final String ORDER_MSG = "orderMsg";
    private static final String ORDER_STATUS = "orderStatus";
    /**
     * Written by the row click handler just before AttemptTrackOrder runs, then read by that task.
     */
    private String orderId="";
    JSONArray orderArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_order_main);
        oslist = new ArrayList<HashMap<String, String>>();

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        String arrayResponse = b.getString("TRACK_STR");
        System.out.println(arrayResponse);
        try {
            JSONObject json = new JSONObject(arrayResponse);
            JSONArray jArray = json.getJSONArray("orderdetail");
            System.out.println("*****JARRAY*****"+jArray.length());
            String[] fruits = new String[jArray.length()];
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                String order_num = json_data.getString("invoicenumber");
                String order_amount = json_data.getString("invoiceamount");
                String order_date= json_data.getString("invoicedate");
                String order_msg = json_data.getString("itemname");
                String order_status = json_data.getString("status");
                // Two raw statuses are shown with a failure label and three with a success label.
                // Any other status text is shown unchanged.
                if(json_data.getString("status").equals("Not Validated") || json_data.getString("status").equals("Not Confirmed") ){
                    order_status="Tansaction Failed";
                }
                if(json_data.getString("status").equals("Shoppping Validated") || json_data.getString("status").equals("Confirmed") ||
                        json_data.getString("status").equals("Bonus Paid")){
                    order_status="Tansaction Successful";
                }
                HashMap<String, String> map = new HashMap<String, String>();
                // The "Order No:" prefix is what the click handler later splits on. For example,
                // "Order No:12345" splits on ':' into "Order No" and "12345", and orderId becomes
                // "12345". An invoice number that itself contains ':' keeps only its first
                // segment.
                map.put(ORDER_NUM, "Order No:"+order_num);
                map.put(ORDER_AMOUNT, order_amount);
                map.put(ORDER_DATE, order_date);
                map.put(ORDER_MSG, order_msg);
                map.put(ORDER_STATUS, order_status);
                oslist.add(map);

                // The adapter and click listener are rebuilt on every pass, so after the last pass
                // the list shows all rows collected. An empty array leaves the list without an
                // adapter.
                list = (ListView) findViewById(R.id.list);

                ListAdapter adapter = new SimpleAdapter(this, oslist,
                        R.layout.track_order_list,
                        new String[] {ORDER_NUM, ORDER_AMOUNT,
                                ORDER_DATE, ORDER_MSG, ORDER_STATUS }, new int[]
                        {R.id.orderDetNo, R.id.amountDetVal
                                ,R.id.orderDetDate, R.id.orderDetMsg, R.id.orderDetStatus });

                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes oslist directly, because the adapter was built from the
                        // same list in the same order.
                        orderId = oslist.get(position).get(ORDER_NUM);
                        String[] output = orderId.split(":");
                        for(int i=0;i<output.length;i++){
                            System.out.println(output[i]);
                        }
                        orderId = output[1];
                        new AttemptTrackOrder().execute();
                    }
                });
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    class AttemptTrackOrder extends AsyncTask<String, String, String> {
        boolean failure = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BonTrackOrderMain.this);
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
                // orderId is sent as taken from the tapped row, without String.valueOf.
                jsonObject.put("orderid",orderId);
                System.out.println(orderId);
                String postData = jsonObject.toString();

                /* Sending the information using the URL */
                HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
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
                // Unlike the single-order screen, no success flag is checked here. Each of
                // param1key to param13key must be present, or getString throws and the catch
                // reports the timeout text.
                JSONObject json = new JSONObject(result);
                Log.d("Successful!", json.toString());
                String urlStr;
                urlStr = "param1key="+ json.getString("param1key")+"&param2key="+json.getString("param2key")
                        +"&param3key="+json.getString("param3key")+"&param4key="+json.getString("param4key")+
                        "&param5key="+json.getString("param5key")+"&param6key="+json.getString("param6key")+
                        "&param7key="+json.getString("param7key")+"&param8key="+json.getString("param8key")+
                        "&param9key="+json.getString("param9key")+"&param10key="+json.getString("param10key")+
                        "&param11key="+json.getString("param11key")+"&param12key="+json.getString("param12key")+
                        "&param13key="+json.getString("param13key");
                Intent confirmIntent = new Intent(BonTrackOrderMain.this, BonRcConfirmPayU.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL",urlStr);
                confirmIntent.putExtras(bundle);
                // This screen stays open, and returning "Successful" shows a toast after the next
                // screen has been launched.
                startActivity(confirmIntent);

                return "Successful";
            } catch (Exception e) {
                e.printStackTrace();
                return "Connection Timed Out";
            }
        }
        protected void onPostExecute(String message) {
            pDialog.dismiss();
            if (message != null) {
                Toast.makeText(BonTrackOrderMain.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
