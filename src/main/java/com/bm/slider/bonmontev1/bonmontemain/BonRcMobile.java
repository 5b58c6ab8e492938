/*
 * Runs the mobile recharge screen: it fills an operator spinner from the prepaid or postpaid list
 * in the JSON text held by global_class.result, checks an optional coupon with the server, and
 * after a second server call opens BonRcMobileNext with the entered details. The radio group
 * listener rebuilds the spinner and sets the rcTypeFlag and postpaid fields. AttemptCheckCoupon
 * records in the valid* fields what a coupon was accepted for, and AttemptProceedRecharge compares
 * the current inputs with those fields before it looks up the operator code and posts. Both tasks
 * do their network work in doInBackground and report each outcome as a toast in onPostExecute.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Selection and coupon state live in instance fields that the radio listener, onCreate and both
 * inner AsyncTask classes read and write.
 */
public class     BonRcMobile extends homeParent implements View.OnClickListener {

    private boolean rcTypeFlag = true;  // Always Prepaid as Default.
    /**
     * Holds the same choice as rcTypeFlag as a number, 0 for prepaid and 1 for postpaid; it is
     * sent to the coupon server, compared with validpostpaid and passed on as POSTPAID.
     */
    private int postpaid=0;
    /**
     * 0 means no coupon check has finished, 1 that the server accepted the last checked code, 2
     * that it rejected it; a check that throws leaves the value unchanged.
     */
    private int validCoupon=0;
    /**
     * Amount text from the last accepted coupon check; it stays empty until a check succeeds, and
     * AttemptProceedRecharge compares amounts only once it is non-empty.
     */
    private String validAmount="";
    /**
     * Type recorded by the last accepted coupon check; it starts at 3, which equals neither 0 nor
     * 1, and is compared only once validAmount is set.
     */
    private int validpostpaid=3;
    /**
     * Code text that the last accepted check covered; a different code in the field forces a new
     * check.
     */
    private String validCouponCode="";



    /**
     * sItems is looked up again by the radio listener, which finds the same view; pDialog belongs
     * to AttemptProceedRecharge.
     */
    private Spinner sItems;private ProgressDialog pDialog;
    private EditText rcMobile;
    private EditText rcAmount;
    private EditText couponCodeEdt;

    private RadioGroup rcTypeRadioGroup;


    private RadioButton preRadioBtn;
    private RadioButton posRadioBtn;

    private Button rcPaymentBtn;
    private Button applyCodeBtn;


    // JSON Response node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Keys read from both server replies: success holds an int where 1 means accepted, message
     * holds the text shown to the user.
     */
    private static final String TAG_MESSAGE = "message";

    /**
     * Progress dialog of AttemptCheckCoupon, kept apart from pDialog so each task dismisses the
     * dialog it showed.
     */
    private ProgressDialog pDialog1;

    private EditText rcOperateName;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bon_recharge);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowTitleEnabled(false);


        // Finding Relevent Object by ID.
        rcMobile =        (EditText)    findViewById(R.id.rechargeMobile);
        rcAmount =        (EditText)    findViewById(R.id.amount);
        rcTypeRadioGroup =  (RadioGroup)  findViewById(R.id.rcOptionRadio);

        preRadioBtn =     (RadioButton) findViewById(R.id.preRadio);
        posRadioBtn =     (RadioButton) findViewById(R.id.postRadio);

        rcPaymentBtn =    (Button)      findViewById(R.id.rcPayment);
        applyCodeBtn =    (Button)      findViewById(R.id.rcApplyBtn);

        couponCodeEdt =   (EditText)    findViewById(R.id.rcCouponCode);
        sItems =          (Spinner)     findViewById(R.id.spinnerOperator);




        // Both buttons go to onClick, which tells them apart by view id.
        applyCodeBtn.setOnClickListener(this);
        rcPaymentBtn.setOnClickListener(this);


        JSONArray jArray = null;

        // Any parse failure of global_class.result leaves the spinner without an adapter, so a
        // recharge finds no operator code and is refused.
        try {
            // By default prepaid is selected

            JSONObject json = new JSONObject(global_class.result);
            // The prepaid list is loaded first, matching the starting values rcTypeFlag true and
            // postpaid 0.
            jArray = json.getJSONArray("operator_details_pre");

            System.out.println("*****JARRAY*****" + jArray.length());


            //* Spinner Code *

            int MaxLength = jArray.length() + 1;

            // Index 0 holds the placeholder, so operator i of the JSON array sits at position i +
            // 1; three operators give an array of four entries.
            String[] prepaidArray = new String[MaxLength];
            String oper = "Select Operator";
            prepaidArray[0] = oper;

            for (int i = 1; i < MaxLength; i++) {
                prepaidArray[i] = jArray.getJSONObject(i - 1).getString("name");
            }

            // Spinner code
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, prepaidArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sItems.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }




        rcTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find the radiobutton by returned id
                View radioButton = rcTypeRadioGroup.findViewById(checkedId);

                // The position of the checked button in the group picks the case, so the order of
                // children in the layout matters: position 0 is prepaid, position 1 postpaid, and
                // any other position changes nothing.
                int index = rcTypeRadioGroup.indexOfChild(radioButton);

                switch (index) {
                    case 0: //Prepaid Option

                        JSONArray jArray1 = null;

                        try {
                            System.out.println("*****JARRAY*****");
                            // The type fields are set before the JSON is parsed, so a parse
                            // failure still switches the type used for the operator lookup and the
                            // coupon comparison.
                            rcTypeFlag = true;
                            postpaid=0;
                            JSONObject json = new JSONObject(global_class.result);
                            jArray1 = json.getJSONArray("operator_details_pre");


                            //* Spinner Code *

                            int MaxLength = jArray1.length() + 1;

                            String[] prepaidArray = new String[MaxLength];
                            String oper = "Select Operator";
                            prepaidArray[0] = oper;

                            for (int i = 1; i < MaxLength; i++) {
                                prepaidArray[i] = jArray1.getJSONObject(i - 1).getString("name");
                            }

                            // Spinner code
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(BonRcMobile.this,
                                    android.R.layout.simple_spinner_item, prepaidArray);

                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            sItems = (Spinner) findViewById(R.id.spinnerOperator);

                            sItems.setAdapter(adapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case 1: //Postpaid option

                        JSONArray jArray = null;


                        try {
                            System.out.println("*****JARRAY1*****");
                            rcTypeFlag = false;
                            // The postpaid list is read from its own key, and the recharge task
                            // later reads its codes from postpaid_op_code.
                            postpaid=1;



                            JSONObject json = new JSONObject(global_class.result);

                            jArray = json.getJSONArray("operator_details_post");

                            //* Spinner Code *

                            int MaxLength = jArray.length() + 1;

                            String[] postpaidArray = new String[MaxLength];
                            String oper = "Select Operator";
                            postpaidArray[0] = oper;
                            // An empty postpaid list leaves only the placeholder, so the toast
                            // warns that no operator can be chosen; the adapter is still set with
                            // that single entry.
                            if(MaxLength <=1){
                                Toast.makeText(BonRcMobile.this, "Postpaid Service temporarily down.. It will be back soon", Toast.LENGTH_LONG).show();
                            }

                            for (int i = 1; i < MaxLength; i++) {
                                postpaidArray[i] = jArray.getJSONObject(i - 1).getString("name");
                            }


                            // Spinner code
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(BonRcMobile.this,
                                    android.R.layout.simple_spinner_item, postpaidArray);

                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            sItems = (Spinner) findViewById(R.id.spinnerOperator);

                            sItems.setAdapter(adapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        break;
                }

            }
        });


    } // End OnCreate

    @Override
    public void onClick(View v) {
        // Each click creates a new task object, since an AsyncTask instance can be executed only
        // once.
        switch (v.getId()) {

            case R.id.rcApplyBtn:
                new AttemptCheckCoupon().execute();
                break;

            case R.id.rcPayment:
                new AttemptProceedRecharge().execute();
                break;
        }
    }

    /**
     * Checks the entered coupon against the entered amount and current type; on acceptance it
     * stores the code, amount and type in the valid* fields that AttemptProceedRecharge checks
     * later.
     */
    class AttemptCheckCoupon extends AsyncTask<String, String, String> {

        boolean failure = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Neither the back key nor a touch outside closes this dialog, so it blocks the screen
            // until onPostExecute dismisses it.
            pDialog1 = new ProgressDialog(BonRcMobile.this);
            pDialog1.setMessage("Processing...");
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.setCanceledOnTouchOutside(false);
            pDialog1.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String jRcCouponCode = couponCodeEdt.getText().toString();
            String jRcAmount = rcAmount.getText().toString();

            // The amount is checked before the code, so with both fields empty the user sees only
            // the amount prompt.
            if(jRcAmount.equals("")){
                return "Please enter Amount";
            }

            else if(jRcCouponCode.equals("")){
                return "Please enter Coupon Code";
            }

            else {

                JSONObject jsonObject = new JSONObject();
                try {

                    String requestURL = "https://www.vendor.example/validate-couponcode-app.php";

                    jsonObject.put("couponcode", jRcCouponCode);
                    jsonObject.put("methodtype", "MobileRecharge");
                    jsonObject.put("amount", jRcAmount);
                    // The type goes as a string, for example "1" for postpaid.
                    jsonObject.put("postpaid", String.valueOf(postpaid));

                    String postData=jsonObject.toString();

                    HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
                    // The connect timeout is 15 s and the read timeout is 10 s. Exceeding either
                    // throws into the catch below, which reports it.
                    httpConnection.setConnectTimeout(15000);
                    httpConnection.setReadTimeout(10000);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);



                    httpConnection.connect();
                    //get the output stream from the connection you created
                    OutputStream os = httpConnection.getOutputStream();

                    // write your data to the output stream
                    BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    // The body is the JSON text encoded as UTF-8; closing the writer and stream
                    // ends the request body before the response is read.
                    br.write(postData);

                    br.flush();
                    // clean up
                    br.close();
                    os.close();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(httpConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // A newline is appended to each line read, so the reply keeps its line breaks
                    // before it is parsed as JSON.
                    while ((line = in.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    in.close();
                    httpConnection.disconnect();
                    String result = sb.toString();

                    System.out.println(result);

                    JSONObject json = new JSONObject(result);

                    int success = json.getInt(TAG_SUCCESS);


                    // checking for success type.
                    if (success == 1) {
                        Log.d("Successful!", json.toString());
                        // The code, amount and type are stored together, so changing any of them
                        // afterwards makes AttemptProceedRecharge ask for a new check.
                        validCoupon=1;
                        validCouponCode=jRcCouponCode;
                        validAmount=jRcAmount;
                        validpostpaid=postpaid;

                        return json.getString(TAG_MESSAGE);
                    } else {

                        // A rejection sets 2 but leaves validCouponCode, validAmount and
                        // validpostpaid as they were; with any code in the field the recharge is
                        // then refused until a check succeeds or the field is cleared.
                        validCoupon=2;
                        Log.d("Failure!", json.getString(TAG_MESSAGE));
                        return json.getString(TAG_MESSAGE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception lands here, including an HTTP error status thrown by
                    // getInputStream, a reply that is not JSON or a missing key, and each is
                    // reported with the same text.
                    return "Connection Timed Out";
                }


            }

        }

        /**
         * Empty-field prompts, server messages and "Connection Timed Out" all arrive here.
         */
        protected void onPostExecute(String message) {
            // dismiss the dialog
            pDialog1.dismiss();
            // Runs on the UI thread; it shows whichever prompt, server message or error text
            // doInBackground returned.
            if (message != null) {
                Toast.makeText(BonRcMobile.this, message, Toast.LENGTH_LONG).show();
            }

        }
    }



    /**
     * Checks the inputs against the coupon state, resolves the selected operator name to its code
     * for the current type, posts the partner id and, on success, opens BonRcMobileNext with the
     * collected values.
     */
    class AttemptProceedRecharge extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BonRcMobile.this);
            pDialog.setMessage("Processing...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {

            // Sending to next activity after.
            String jRcMobile = rcMobile.getText().toString();
            // String.valueOf turns a missing selection into "null", which matches no operator name
            // and so ends in the select-operator prompt.
            String jRcOperatorName = String.valueOf(sItems.getSelectedItem());
            String jRcCouponCode = couponCodeEdt.getText().toString();
            String jRcAmount = rcAmount.getText().toString();

            String opCode="";



            // Either field empty stops here, before any coupon state is looked at.
            if(jRcMobile.equals("") || jRcAmount.equals("")){
                return "Please enter Mobile Number/Amount";
            }

            else if(!jRcCouponCode.equals("") && validCoupon==2){
                // With a code in the field, the last check must have accepted exactly that code: a
                // rejected check (2), no check (0) or an edited code all return this prompt.
                return "Please Apply coupon code or remove code";
            }

            else if(!jRcCouponCode.equals("") && (validCoupon !=1 || !jRcCouponCode.equals(validCouponCode))){
                return "Please Apply coupon code or remove code";
            }


            // validAmount is non-empty only after some coupon was accepted. Example: accepted at
            // 100, field now 150 with the code kept gives the revalidate message; with the code
            // cleared the amounts are not compared and the recharge continues.
            if(!validAmount.equals("")){

                int a=Integer.parseInt(jRcAmount);  //converting editText String to int.
                int b=Integer.parseInt(validAmount);

                if(jRcCouponCode.equals("") || a ==b  ){



                }
                else{
                    return "Please revalidate coupon code as you have changed the Amount";
                }

            }

            // A coupon that was validated for the other type must be validated again.
            if(!jRcCouponCode.equals("") && !validAmount.equals("") && validpostpaid!=postpaid){

                // Example: a code accepted under prepaid stores validpostpaid 0, and switching to
                // postpaid sets postpaid to 1, so this message is returned.
                return "Please revalidate coupon code as you have changed prepaid postpaid type";
            }



            else {

                // Getting the OP_code of Operator.
                try {

                    JSONObject json = new JSONObject(global_class.result);

                    // Prepaid names resolve through op_code and postpaid names through
                    // postpaid_op_code; rcTypeFlag chooses the pair.
                    String operType="operator_details_pre";
                    String operCode="op_code";


                    if(!rcTypeFlag){
                        operType="operator_details_post";
                        operCode="postpaid_op_code";
                    }
                    JSONArray jArray = json.getJSONArray(operType);


                    System.out.println("*****JARRAY*****" + jArray.length());

                    JSONObject json_data=null;
                    for (int i = 0; i < jArray.length(); i++) {
                        json_data = jArray.getJSONObject(i);

                        // The first entry whose name equals the selection wins; the placeholder
                        // "Select Operator" matches no entry and leaves opCode empty.
                        if(jRcOperatorName.equals(json_data.getString("name"))){
                            opCode=json_data.getString(operCode);
                            break;
                        }
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                // opCode is also empty when global_class.result fails to parse or the matched
                // entry lacks the code key, since both throw into the catch above.
                if(opCode.equals("")){
                    return "Please select Operator";
                }



                JSONObject jsonObject = new JSONObject();
                try {

                    String requestURL = "https://www.vendor.example/mobile-recharge-pre.php";

                    // Only the partner id is sent here; the mobile number, amount, operator and
                    // coupon go to the next screen through the bundle instead.
                    jsonObject.put("partnerid", String.valueOf(global_class.partnerId));


                    String postData=jsonObject.toString();

                    HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
                    httpConnection.setConnectTimeout(15000);
                    httpConnection.setReadTimeout(10000);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);



                    httpConnection.connect();
                    //get the output stream from the connection you created
                    OutputStream os = httpConnection.getOutputStream();

                    // write your data to the output stream
                    BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    br.write(postData);

                    br.flush();
                    // clean up
                    br.close();
                    os.close();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(httpConnection.getInputStream()));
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

                    int success = json.getInt(TAG_SUCCESS);

                    // optString gives an empty string for an absent key, so this print does not
                    // throw, unlike the getString further down.
                    System.out.println(json.optString("grand_actualized_bonus"));


                    // checking for success type.
                    if (success == 1) {
                        Log.d("Successful!", json.toString());

                        Intent i = new Intent(BonRcMobile.this, BonRcMobileNext.class);

                        // Sending an intent from recharge to nextpage.
                        Bundle bundle = new Bundle();
                        // Every value passes as a string except POSTPAID, which is the int 0 or 1.
                        bundle.putString("MOBILE_NUM", jRcMobile);
                        bundle.putString("OPERATOR_NAME", jRcOperatorName);
                        bundle.putString("COUPON_CODE", jRcCouponCode);
                        bundle.putString("RC_AMOUNT", jRcAmount);
                        bundle.putString("OP_CODE", opCode);
                        bundle.putInt("POSTPAID", postpaid);
                        // A reply with success 1 but no grand_actualized_bonus throws here, before
                        // startActivity, and is reported as "Connection Timed Out".
                        bundle.putString("ACTUALIZED_BONUS", json.getString("grand_actualized_bonus"));
                        i.putExtras(bundle);
                        startActivity(i);

                        // Returned so that onPostExecute shows it as a toast.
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

        }

        /**
         * Runs on the UI thread; it closes the dialog opened in onPreExecute and shows the message
         * returned by doInBackground.
         */
        protected void onPostExecute(String message) {
            // dismiss the dialog
            pDialog.dismiss();
            if (message != null) {
                Toast.makeText(BonRcMobile.this, message, Toast.LENGTH_LONG).show();
            }

        }
    }


}
