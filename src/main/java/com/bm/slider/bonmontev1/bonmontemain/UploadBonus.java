/*
 * Builds a form screen for uploading a shopping invoice. onCreate reads the per-category JSON
 * files from app-private storage through readFromFile, adds up their store counts, and fills a
 * store spinner with the store names. A click on the upload button runs the CreateUser task. Its
 * onPreExecute shows a progress dialog, doInBackground reads the form fields and date spinners,
 * posts them as one JSON object and parses the reply, and onPostExecute dismisses the dialog and
 * shows the returned message as a toast. The widgets and the dialog are activity fields that the
 * task reads, so onCreate must have assigned them before any click.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the action-bar setup and options menu from homeParent; only the layout and the upload
 * flow are specific to this screen.
 */
public class UploadBonus extends homeParent implements View.OnClickListener {

    private EditText invoiceDate,invoiceAmount,invoiceNumber,storeName,itemName;
    private RadioGroup radioReferIdGroup;
    private RadioButton radioReferIdButton;
    private Button mUploadShopping;
    /**
     * The selected items of these three spinners are joined as year-month-day in doInBackground;
     * only the month is zero-padded.
     */
    private Spinner s_day,s_month,s_year;
    /**
     * Holds every store name collected from the category files; its selected item becomes the
     * storeName field of the upload.
     */
    private Spinner sItems;
    private int referIdFlagBool;
    private TextView tv;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it lives only for one upload.
     */
    private ProgressDialog pDialog;

    // url to upload shopping details
    private static final String UPLOAD_URL = "https://www.rewards-app.example/mobileapp/upload-shopping-detail.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the server's text reply; doInBackground returns it on both success and failure, and
     * onPostExecute shows it as a toast.
     */
    private static final String TAG_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the activity_main layout that homeParent.onCreate set just before.
        setContentView(R.layout.upload_shopping);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        invoiceNumber=(EditText)findViewById(R.id.invoiceNumEtxt);
        invoiceAmount=(EditText)findViewById(R.id.invoiceAmtEtxt);
        itemName=(EditText)findViewById(R.id.itemNumExt);


        s_day=(Spinner)findViewById(R.id.s_day);
        s_year=(Spinner)findViewById(R.id.s_year);
        s_month=(Spinner)findViewById(R.id.s_month);

        //Spinner Code Building
        String temp_category = "category_";
        String temp_ii = "N";


        // Category files are numbered 1 to categoryCount and named "category_<n>.txt"; the loop
        // index k is zero-based, so j = k+1 is the file number.
        int i = global_class.categoryCount;
        int j =1;
        int k=0;
        // Sum of "totalstore" over all read categories; it sizes the spinner array, so the names
        // must be gathered in a second pass.
        int alltotal=0;
        // category 2 is skipped when counting and listing stores
        for (k=0;k<i;k++){
            j=k+1;
            if(j!=2) {
                String temp_k = String.valueOf(j);
                temp_k = temp_category + temp_k + ".txt";
                String FILENAME = temp_k;
                String retStringFile=readFromFile(FILENAME);
                // A missing or unreadable file comes back from readFromFile as "", which
                // JSONObject rejects; the caught exception means that category adds no stores.
                try{
                    JSONObject categoryJson = new JSONObject(retStringFile);
                    int totalstore=categoryJson.getInt("totalstore");
                    alltotal=alltotal+totalstore;
                }catch (JSONException ex1) {
                    ex1.printStackTrace();

                }}}
        int o=alltotal;
        // Example: if category 1 holds 3 stores and category 3 holds 4, alltotal is 7 and the
        // array has 7 slots.
        String[] spinnerArray= new String[o];
        int pos=0;
        for (k=0;k<i;k++){
            j=k+1;
            if(j!=2) {
                String temp_k = String.valueOf(j);
                temp_k = temp_category + temp_k + ".txt";
                String FILENAME = temp_k;
                String retStringFile=readFromFile(FILENAME);
                try{
                    JSONObject categoryJson = new JSONObject(retStringFile);
                    int totalstore=categoryJson.getInt("totalstore");
                    // Store names sit under the keys "N1" to "N<totalstore>". pos keeps counting
                    // across categories, so with the numbers above, slots 0-2 come from category 1
                    // and slots 3-6 from category 3.
                    for(int l =0;l<totalstore;l++){
                        int h=l+1;
                        String temp_h=String.valueOf(h);
                        temp_h=temp_ii+temp_h;
                        spinnerArray[pos]=categoryJson.getString(temp_h);
                        pos++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sItems = (Spinner) findViewById(R.id.spinnerArray);
        sItems.setAdapter(adapter);



        mUploadShopping = (Button) findViewById(R.id.uploadShoppingBtn);
        // The activity is its own click listener; onClick dispatches on the view id.
        mUploadShopping.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Each click on the upload button starts a new CreateUser task; other ids are ignored.
        switch (v.getId()) {
            case R.id.uploadShoppingBtn:
                new CreateUser().execute();
                break;

            default:
                break;
        }
    }
    /**
     * Reads an app-private file line by line and joins the lines without separators, which is
     * enough for JSON content. It returns "" when the file is missing or an I/O error occurs.
     */
    private String readFromFile(String FILENAME) {

        String ret = "";
        try {
            InputStream inputStream = openFileInput(FILENAME);



            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();



            }
        }
        catch (FileNotFoundException e) {
        } catch (IOException e) {
        }


        return ret;
    }
    /**
     * Background upload task; the form data comes from the activity's fields rather than from
     * execute arguments.
     */
    class CreateUser extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UploadBonus.this);
            pDialog.setMessage("Uploading shopping...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();


        }

        @Override
        protected String doInBackground(String... args) {

            // String.valueOf turns a null selection, as on an empty spinner, into the text "null"
            // instead of throwing.
            String storeNameStr = String.valueOf(sItems.getSelectedItem());
            String invoiceNumberStr = invoiceNumber.getText().toString();
            String invoiceAmountStr = invoiceAmount.getText().toString();
            String itemNameStr = itemName.getText().toString();

            String day_1 = s_day.getSelectedItem().toString();
            String month_1 = s_month.getSelectedItem().toString();
            String year_1 = s_year.getSelectedItem().toString();
            // getMonth gives 1-12, and months up to 9 get a leading zero, so "Mar" becomes "03".
            // The day text from its spinner is used as shown.
            String dateInString=year_1+"-"+getMonth(month_1)+"-"+day_1;
            if(getMonth(month_1)<=9){
                dateInString=year_1+"-0"+getMonth(month_1)+"-"+day_1;
            }
                String result = "";
                try
                {

                    String requestURL2 = UPLOAD_URL;
                    // The request body is a single JSON object of six string fields; partnerId
                    // comes from global_class's static field.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("storeName", storeNameStr);
                    jsonObject.put("partnerId", String.valueOf(global_class.partnerId));
                    jsonObject.put("invoiceNumber", invoiceNumberStr);
                    jsonObject.put("itemName", itemNameStr);
                    jsonObject.put("invoiceAmount", invoiceAmountStr);
                    jsonObject.put("invoiceDate", dateInString);


                    System.out.println(storeNameStr);
                    System.out.println(global_class.partnerId);
                    System.out.println(invoiceNumberStr);
                    System.out.println(itemNameStr);
                    System.out.println(invoiceAmountStr);
                    System.out.println(dateInString);


                    String postData=jsonObject.toString();

                    URL url2;
                    HttpURLConnection httpConnection = null;
                    url2 = new URL(requestURL2);
                    httpConnection = (HttpURLConnection) url2.openConnection();
                    // Connect timeout of 15 s and read timeout of 10 s. Any exception below,
                    // including timeouts, I/O errors and JSON parse errors, ends in the catch that
                    // returns "Connection Timed Out".
                    httpConnection.setConnectTimeout(15000);
                    httpConnection.setReadTimeout(10000);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);
                    httpConnection.connect();

                    // The body is written as UTF-8 and the writer is closed before the response is
                    // read.
                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    br.write(postData);
                    br.flush();
                    br.close();
                    os.close();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(httpConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        // The lines are rejoined with "\n"; the JSON parser skips that whitespace.
                        sb.append(line + "\n");
                    }
                    in.close();
                    httpConnection.disconnect();

                    result = sb.toString();
                    System.out.println(result);

                    String jsonStr1 = result;
                    JSONObject json = new JSONObject(jsonStr1);
                    // A reply without an integer "success" throws here and falls through to the
                    // catch.
                    int success = json.getInt(TAG_SUCCESS);

                    if (success == 1) {
                        Log.d("Register Successful!", json.toString());

                        // On success a fresh instance of this activity is started and the current
                        // one finished, so the form reappears empty; onPostExecute still runs and
                        // shows the message.
                        Intent i = new Intent(UploadBonus.this, UploadBonus.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        finish();

                        return json.getString(TAG_MESSAGE);

                    }else{
                        Log.d("Register Failure!", json.getString(TAG_MESSAGE));
                        return json.getString(TAG_MESSAGE);
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return "Connection Timed Out";
                }
        }
        @Override
        protected void onPostExecute(String message) {
            pDialog.dismiss();
            if (message != null){
                Toast.makeText(UploadBonus.this, message, Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Maps the three-letter English month abbreviations to 1-12 by exact, case-sensitive
         * match; any other text keeps the default of 1.
         */
        public int getMonth(String month) {
            int monthNumber = 1;

            System.out.println(month);
            switch (month) {
                case "Jan":
                    monthNumber = 1;
                    break;
                case "Feb":
                    monthNumber = 2;
                    break;
                case "Mar":
                    monthNumber = 3;
                    break;
                case "Apr":
                    monthNumber = 4;

                    break;
                case "May":
                    monthNumber = 5;

                    break;
                case "Jun":
                    monthNumber = 6;

                    break;
                case "Jul":
                    monthNumber = 7;

                    break;
                case "Aug":
                    monthNumber = 8;

                    break;
                case "Sep":
                    monthNumber = 9;

                    break;
                case "Oct":
                    monthNumber = 10;

                    break;
                case "Nov":
                    monthNumber = 11;

                    break;
                case "Dec":
                    monthNumber = 12;

                    break;
            }

            return monthNumber;
        }
    }


}
