/*
 * Shows how a recharge is split between the user's bonus balance and the remaining amount to pay,
 * then submits it in one of two ways. onCreate reads the launch extras, computes bonus_adjusted
 * and balanceToPay, displays all three amounts, and shows exactly one of the two buttons. When the
 * bonus covers the whole amount, the confirm button runs AttemptConfirmRecharge, which posts a
 * JSON request and forwards the reply to BonRcConfirmPayU as a query string. Otherwise the proceed
 * button runs AttemptProceedRecharge, which builds a GET URL and opens it in store_webview. Both
 * tasks read the fields computed in onCreate and share the one pDialog.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import java.util.Locale;

import org.json.JSONObject;

public class BonRcMobileNext extends homeParent implements View.OnClickListener{
    /**
     * Shared by both tasks; each onPreExecute replaces it with a new dialog, and the matching
     * onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    private Button rcPaymentProceedBtn;
    private Button rcPaymentConfirmBtn;
    private TextView tv1;
    private EditText rcAmount;
    private EditText bonBalance;
    private EditText balance;
    /**
     * bonus_adjusted plus balanceToPay always equals rechargeAmount, because the two branches in
     * onCreate set them as a complementary pair.
     */
    private double bonus_adjusted=0;
    private double balanceToPay=0;
    double rechargeAmount=0;

    private String operatorName="";
    private String mobileNum="";
    private String opCode ="";
    private String couponCode="";
    private int postpaid = 0;


    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bon_recharge_next);
        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        rcAmount = (EditText) findViewById(R.id.rechargeAmount);
        bonBalance =(EditText) findViewById(R.id.bonBalance);
        balance = (EditText) findViewById(R.id.balance);

        tv1 = (TextView) findViewById(R.id.mobileTxt);

        //Get data from bundle by intent
        Intent intent = getIntent();
        // The activity must be started with extras, because every value below is read from this
        // bundle.
        Bundle bundle = intent.getExtras();
        operatorName = bundle.getString("OPERATOR_NAME");
        mobileNum = bundle.getString("MOBILE_NUM");
        System.out.println(mobileNum);
        opCode = bundle.getString("OP_CODE");
        postpaid = bundle.getInt("POSTPAID");
        couponCode = bundle.getString("COUPON_CODE");
        rechargeAmount=0;
        // If RC_AMOUNT is absent or empty, the amount stays 0; a non-numeric value makes
        // parseDouble throw here.
        if(bundle.getString("RC_AMOUNT")!=null && !bundle.getString("RC_AMOUNT").equals("")) {
            rechargeAmount = Double.parseDouble(bundle.getString("RC_AMOUNT"));
            System.out.println("KIRAN"+rechargeAmount);
        }

        double userBalance=0;
        if(bundle.getString("ACTUALIZED_BONUS")!=null && !bundle.getString("ACTUALIZED_BONUS").equals("")) {
            userBalance = Double.parseDouble(bundle.getString("ACTUALIZED_BONUS"));
            System.out.println("KIRAN2"+userBalance);
        }
        tv1.setText("Total Recharge for " + mobileNum +":");

        rcPaymentProceedBtn = (Button) findViewById(R.id.paymentProceed);
        rcPaymentProceedBtn.setOnClickListener(this);
        rcPaymentConfirmBtn = (Button) findViewById(R.id.paymentConfirm);
        rcPaymentConfirmBtn.setOnClickListener(this);

        // Example: a recharge of 100 with a bonus of 30 gives balanceToPay 70 and bonus_adjusted
        // 30, and shows the proceed button. A recharge of 50 with a bonus of 80 gives balanceToPay
        // 0 and bonus_adjusted 50, and shows the confirm button. Equal amounts take the else
        // branch.
        if (rechargeAmount > userBalance){
            balanceToPay = rechargeAmount - userBalance;
            bonus_adjusted=userBalance;
            rcPaymentProceedBtn.setVisibility(View.VISIBLE);
            rcPaymentConfirmBtn.setVisibility(View.INVISIBLE);
        }
        else{
            balanceToPay=0;
            bonus_adjusted=rechargeAmount;
            rcPaymentProceedBtn.setVisibility(View.INVISIBLE);
            rcPaymentConfirmBtn.setVisibility(View.VISIBLE);
        }

        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale, so 70 is
        // shown as "70.00".
        rcAmount.setText(String.format(Locale.ENGLISH, "%.2f", rechargeAmount));
        bonBalance.setText(String.format(Locale.ENGLISH,"%.2f",bonus_adjusted));
        balance.setText(String.format(Locale.ENGLISH,"%.2f",balanceToPay));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paymentProceed:
                new AttemptProceedRecharge().execute();
                break;
            case R.id.paymentConfirm:
                new AttemptConfirmRecharge().execute();
                break;
            default:
                break;
        }
    }

    class AttemptConfirmRecharge extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BonRcMobileNext.this);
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
                String requestURL = "https://www.recharge-portal.example/mobile-recharge-app.php";

                jsonObject.put("mobAppFlag","1");
                jsonObject.put("OperationType","confm_recharge");
                jsonObject.put("partnerId",String.valueOf(global_class.partnerId));
                jsonObject.put("name",String.valueOf(global_class.partnerName));
                jsonObject.put("email",String.valueOf(global_class.getEmailId(getApplicationContext())));
                // String.valueOf on a double gives text such as "100.0", not the two-decimal form
                // shown on screen.
                jsonObject.put("amount",String.valueOf(rechargeAmount));
                jsonObject.put("operator",String.valueOf(operatorName));
                jsonObject.put("op_code",String.valueOf(opCode));
                jsonObject.put("stv","0");
                jsonObject.put("method_type", "MobileRecharge");
                jsonObject.put("customer_number",String.valueOf(mobileNum));
                jsonObject.put("cashBonus_adjusted", String.valueOf(bonus_adjusted));
                jsonObject.put("balance_payment", String.valueOf(balanceToPay));
                jsonObject.put("postpaid",String.valueOf(postpaid));
                jsonObject.put("couponcode",String.valueOf(couponCode));

                /* Sending the information using the URL */
                String postData = jsonObject.toString();
                // The connection waits up to 15 s to connect and 10 s for each read; a timeout
                // throws into the catch below.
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
                /* "success" must be present; its value is not checked */
                JSONObject json = new JSONObject(result);
                // getInt throws if the key is absent or not numeric, so a reply without "success"
                // never reaches the next screen.
                json.getInt(TAG_SUCCESS);
                Intent confirmIntent = new Intent(BonRcMobileNext.this, BonRcConfirmPayU.class);
                Bundle b = new Bundle();
                String urlStr;

                global_class.operType = 1;
                // All thirteen keys must be present in the reply, or getString throws and the
                // catch runs. The values are joined as they arrive, in the fixed order param1key
                // to param13key.
                urlStr = "param1key="+ json.getString("cashback")+"&param2key="+json.getString("success")
                        +"&param3key="+json.getString("OperatorMessage")+"&param4key="+json.getString("OrderId")+
                        "&param5key="+json.getString("customer_no")+"&param6key="+json.getString("OperatorName")+
                        "&param7key="+json.getString("amount")+"&param8key="+json.getString("BonWalletBalance")+
                        "&param9key="+json.getString("OperatorLogo")+"&param10key="+json.getString("TransactionInfo")+
                        "&param11key="+json.getString("OperatorInfo")+"&param12key="+json.getString("OperatorStatus")+
                        "&param13key="+json.getString("storename");
                b.putString("URL", urlStr);
                confirmIntent.putExtras(b);
                startActivity(confirmIntent);
                // This screen is closed after the next one starts, so going back does not return
                // to it.
                finish();

                Log.d("Successful!", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return "Connection Timed Out";
            }
            // A null result tells onPostExecute that no toast is needed.
            return null;
        }
        /**
         * Runs on the UI thread after doInBackground. Any non-null string, here only the error
         * message, is shown as a toast.
         */
        protected void onPostExecute(String message) {
            pDialog.dismiss();
            if (message != null) {
                Toast.makeText(BonRcMobileNext.this, message, Toast.LENGTH_LONG).show();
            }

        }
    }

    class AttemptProceedRecharge extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BonRcMobileNext.this);
            pDialog.setMessage("...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The application context is not an activity, which is why the intent below needs
            // FLAG_ACTIVITY_NEW_TASK.
            Context c = getApplicationContext();
            global_class.operType=1;
            // Only op_code, customer_number and couponcode go through Uri.encode. The numbers are
            // joined directly, so a recharge of 100 appears as "amount=100.0". No network call is
            // made here, because the web view loads this URL.
            String recharge_string = "https://www.recharge-portal.example/mobile-recharge-app.php?"+
                    "mobAppFlag=1"+"&OperationType=proceed_payment"+"&"+
                    "partnerId="+global_class.partnerId+"&"+
                    "amount="+rechargeAmount+"&"+"op_code="+Uri.encode(opCode)+"&"+"stv=0"+"&"+
                    "method_type=MobileRecharge"+"&"+"customer_number="+Uri.encode(mobileNum)+"&"+
                    "cashBonus_adjusted="+bonus_adjusted+"&"+"balance_payment="+balanceToPay+"&"+
                    "postpaid="+postpaid+"&"+"couponcode="+Uri.encode(couponCode);


            Intent Myintent = new Intent(c, store_webview.class);
            Bundle b = new Bundle();
            b.putString("STORE_WEB_URL", recharge_string);
            b.putInt("STORE_WEB_URL_FLAG", 1);
            Myintent.putExtras(b);
            Myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(Myintent);
            // Always returns null, so onPostExecute only dismisses the dialog.
            return null;
        }

        protected void onPostExecute(String message) {
            pDialog.dismiss();
            if (message != null){
                Toast.makeText(BonRcMobileNext.this, message, Toast.LENGTH_LONG).show();
            }

        }
    }}
