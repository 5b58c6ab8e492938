/*
 * Shows one store's details from the static Images arrays, picked by the STORE_ID extra, and lets
 * the user go to that store. A store named "BonRecharge" is handed to BonRcMain instead. The
 * go-to-store button either sends the user through Login, carrying the store URL and typed promo
 * code, or runs AttemptLinkGenerate, which asks GenerateLink for a shopping link and toasts the
 * outcome. AttemptBonWallet posts the partner id to a server and opens BonRcMain with the returned
 * balances. The tasks share the activity's storeUrl, promoCodeStr and progress dialogs.
 */
package com.bm.slider.bonmontev1.displayingbitmaps.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;
import com.bm.slider.bonmontev1.bonmontemain.BonRcMain;
import com.bm.slider.bonmontev1.bonmontemain.GenerateLink;
import com.bm.slider.bonmontev1.bonmontemain.Login;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.bm.slider.bonmontev1.displayingbitmaps.provider.Images;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageCache;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageFetcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetailActivity extends homeMenuParent
{
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ImageFetcher mImageFetcher;
	private ImageGridActivity mImageGrid;
	public static int [] prgmImages = {};
    public String[] prgmNameList = new String[11] ;
    /**
     * pDialog belongs to AttemptLinkGenerate and pDialog1 to AttemptBonWallet; each is created in
     * its task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pDialog,pDialog1;
    private EditText appPromCodeText;
    /**
     * storeUrl is set once in onCreate from the chosen slot; promoCodeStr is read from the promo
     * box on click or inside the link task.
     */
    private String storeUrl,promoCodeStr;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private int store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.store_details);
        Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
        store_id = bundle.getInt("STORE_ID");
        // store_id is kept one-based, so every array read uses store_id-1 and hits the slot given
        // by the extra: STORE_ID 4 gives store_id 5 and slot 4.
        store_id++;
        
        appPromCodeText = (EditText) findViewById(R.id.promCode);    
        
	    if(Images.imageNameStr[store_id-1].equals("BonRecharge")) //if store name is BR then show BR page
	    	{
	    	Intent i = new Intent(this, BonRcMain.class);
			startActivity(i);
			// finish() does not end onCreate, so the rest of this method still runs and fills the
			// views before the screen closes.
			finish();
   	    	}
	    System.out.println("storename: " +Images.imageNameStr[store_id-1]); 
	    System.out.println("storename: " + Images.imageThumbUrls[store_id-1]); 

	    TextView tvTitle = (TextView) findViewById(R.id.headTextView);
	    tvTitle.setText(Images.CATEGORY_TITLE);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
              
        
        // Detail images are fetched at a fixed 80 by 80 pixels, unlike the grid's resource
        // dimension.
        int imageSize = 80;
        
       
        mImageFetcher = new ImageFetcher(this, imageSize, imageSize); 
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
         
       

        TextView tv1 = (TextView)findViewById(R.id.store_details_bonus);
        tv1.setText("   Bonus: "+Images.imageBonuStr[store_id-1]);
        
        TextView tv2 = (TextView)findViewById(R.id.store_details_text);
        tv2.setText(Images.storeDetailStr[store_id-1]);
       
        String bonusStrNo = "";
        String bonusStrYes = "After shopping, pls. upload your shopping detail with us in Shopping Detail-->Upload section to claim your cash bonus";
        TextView tv3 = (TextView)findViewById(R.id.store_bonus_status);
                
    	storeUrl = Images.storeUrl[store_id-1]; 
    	// The app block flag takes precedence: 1 shows the website-only notice whatever the bonus
    	// flag; otherwise bonus flag 0 shows an empty line and any other value shows the upload
    	// instructions.
    	if(Images.storeAppBlockFlag[store_id-1] == 1){
    		tv3.setText("Sorry for inconvenience. Access this store only through ShopCash website from Laptop or desktop to get cash back.");
    	}
    	else{
    		if(Images.storeBonusFlag[store_id-1] == 0){
			tv3.setText(bonusStrNo);
    		}
    		else{
		    tv3.setText(bonusStrYes);
    		}
    	}

        ImageView img_view = (ImageView)findViewById(R.id.store_details_image);
        System.out.println("Null recv" + store_id);
        mImageFetcher.loadImage(Images.imageThumbUrls[store_id-1], img_view);
            
        Button store_btn = (Button)findViewById(R.id.go_to_store_btn);
        store_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) 
			{
			    // The one-based id is saved globally before either branch, so it is set for the
			    // Login path and the link path alike.
			    global_class.StoreId = store_id;
			      System.out.println(global_class.loginOkRAM);
			    // When loginOkRAM is 0, this screen is restarted with its own intent and Login is
			    // started on top of it, with the promo code typed here.
			    if(global_class.loginOkRAM == 0){
			    	// The promo code is taken now, before this instance finishes, because it
			    	// travels to Login under PROMO_CODE.
			    	promoCodeStr = appPromCodeText.getText().toString();
			    	
			    	System.out.println("start_login");
			    	Intent intent = getIntent();
			    	StoreDetailActivity.this.finish();
					startActivity(intent);
					Intent i = new Intent(StoreDetailActivity.this, Login.class);
					
					Bundle bundle = new Bundle();
					 bundle.putString("STORE_URL", storeUrl); 
					 bundle.putString("PROMO_CODE",promoCodeStr); 
					 i.putExtras(bundle);
					// Start the login activity
					startActivity(i);
					global_class.StoreFlag = 1;
			    }
			    else{
				 System.out.println("storeurl:" + storeUrl);
				 // Logged-in users go straight to link generation, which runs off the UI thread
				 // and reports through a toast.
				 AttemptLinkGenerate attemptLinkGenerate = new AttemptLinkGenerate();
		    	 attemptLinkGenerate.execute();
			    }
			}			
		});
	  
	}
	/**
	 * Back simply finishes this screen.
	 */
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
/**
 * Posts the partner id as a JSON body and reads a JSON reply with success, message,
 * grand_actualized_bonus and a "detailsBonRecharge " array (the key includes a trailing space). On
 * success it starts BonRcMain with the balance and three bonus values; otherwise the server's
 * message, or a timeout text for any exception, becomes the toast.
 */
public class AttemptBonWallet extends AsyncTask<String, String, String> 
{
    boolean failure = false;
    	
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
        pDialog1 = new ProgressDialog(StoreDetailActivity.this);
        pDialog1.setMessage("Processing...");
        pDialog1.setIndeterminate(false);
        pDialog1.setCancelable(true);
        pDialog1.show();
    }
       
    @Override
	protected String doInBackground(String... args)
	{	
    	JSONObject jsonObject = new JSONObject();
    	String result=null;
	    try 
	    {   
	    	String requestURL = "https://www.shopcash.example/mobile-recharge-bon-wallet.php";
	    	jsonObject.put("partnerid",String.valueOf(global_class.partnerId));
	    	
	    	String postData = jsonObject.toString();
	    	            
	        HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
	        // Connect timeout is 15 s and read timeout is 10 s. A timeout throws, and the outer
	        // catch reports it.
	        httpConnection.setConnectTimeout(15000);
	        httpConnection.setReadTimeout(10000);
	        httpConnection.setRequestMethod("POST");
	        httpConnection.setDoInput(true);
	        httpConnection.setDoOutput(true);
	        // The body is written after connect() as UTF-8 JSON; closing the writer ends the
	        // request body before the reply is read.
	        httpConnection.connect();

	        OutputStream os = httpConnection.getOutputStream();
	        BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	        br.write(postData);
	        br.flush();
	        br.close();
	        os.close();
	        
	        
	        // getInputStream throws an IOException for HTTP error statuses, so those also end in
	        // the outer catch.
	        BufferedReader in = new BufferedReader(
	                new InputStreamReader(httpConnection.getInputStream()));
	        StringBuilder sb = new StringBuilder();
	        String line;
	        while ((line = in.readLine()) != null) 
	        {
	            sb.append(line + "\n");
	        }
	        in.close();
	        httpConnection.disconnect();
	        
	        result = sb.toString();
	        System.out.println(result);
	       
		        JSONObject json = new JSONObject(result);
		        int success = json.getInt(TAG_SUCCESS);
		        System.out.println(json.optString("grand_actualized_bonus"));
		       
		        if (success == 1) 
		        {
		            Log.d("Successful!", json.toString());
		            Intent browserIntent = new Intent(StoreDetailActivity.this, BonRcMain.class);
		            Bundle bundle = new Bundle();
		            bundle.putString("BONBALANCE", json.getString("grand_actualized_bonus")); 
		    	    // Entries 0, 1 and 2 become PRE, DTH and POST; a missing or short array throws
		    	    // here and keeps the keys already put, so two entries give PRE and DTH with
		    	    // POST absent, and BonRcMain is still started.
		    	    try {
			               JSONObject json1 = new JSONObject(result);
			               JSONArray jArray1 = json1.getJSONArray("detailsBonRecharge ");
			               System.out.println("*****JARRAY*****"+jArray1.length());
			               JSONObject json_data2 = jArray1.getJSONObject(0);
			               bundle.putString("PRE", json_data2.getString("bonus")); 
			               JSONObject json_data3 = jArray1.getJSONObject(1);
			                   bundle.putString("DTH", json_data3.getString("bonus")); 
			               JSONObject json_data4 = jArray1.getJSONObject(2);
			                   bundle.putString("POST", json_data4.getString("bonus")); 
		           }
		          catch(Exception e)
		     	  {
		              e.printStackTrace();
		          }
		            browserIntent.putExtras(bundle);
		            
		    	    // On success this task opens BonRcMain and closes this screen itself;
		    	    // onPostExecute still toasts "Successful".
		    	    startActivity(browserIntent);
		            finish();
		            return "Successful";
		        } 
		        else
		        {
		            Log.d("Failure!", json.getString(TAG_MESSAGE));
		            return json.getString(TAG_MESSAGE);
		        }
	    
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        // Any failure, including a bad reply or a missing success key, is reported with this
	        // one message.
	        return "Connection Timed Out";
	    }
	  }

  
    @Override
    protected void onPostExecute(String message) 
    {
    	 // Every path of doInBackground returns text, so the toast is shown whenever this runs.
    	 pDialog1.dismiss();
    	 if (message != null) {
    		 Toast.makeText(StoreDetailActivity.this, message, Toast.LENGTH_LONG).show();
    	 }
    }

}    

    	 /**
    	  * Generates the store link through GenerateLink from storeUrl and the promo text, and
    	  * turns its result into a toast message.
    	  */
    	 public class AttemptLinkGenerate extends AsyncTask<String, String, String> 
    	    {
    	    	
    	        @Override
    	        protected void onPreExecute() 
    	        {
    	            super.onPreExecute();
    	            pDialog = new ProgressDialog(StoreDetailActivity.this);
    	            pDialog.setMessage("Redirecting to Store...");
    	            pDialog.setIndeterminate(false);
    	            pDialog.setCancelable(true);
    	            pDialog.show();
    	        }
    	        
    	@Override
		protected String doInBackground(String... args) 
		{	   
    		// The promo box is read again here, replacing any value kept from the Login path.
    		promoCodeStr = appPromCodeText.getText().toString();
    		// retSting starts empty, so a result matching none of the three cases gives an empty,
    		// non-null message and an empty toast.
    		String retVal = "";
    		String retSting = "";
    		retVal = GenerateLink.generateShoppingLink(storeUrl,promoCodeStr,getApplicationContext());
    		System.out.println("storeur2:" + retVal); 
    		
    		if(retVal == "SUCCESS") {
    			retSting = "Successfully Redirected";
    		}
    		else if(retVal == "FAIL"){
    			retSting = "Failed to connect to Store";
    		}
    		else if(retVal == "INVALID_PROMO"){
    			retSting = "Invalid Promo code";
    		}
    		
		    return retSting;
	    }
	    
		     /**
	         * After completing background task Dismiss the progress dialog
	         * **/
	        @Override
	        protected void onPostExecute(String message) 
	        {
	        	pDialog.dismiss();
	    		if (message != null) {
	    			Toast.makeText(StoreDetailActivity.this, message,Toast.LENGTH_LONG).show();
	    		}
	    		 
	        }
    }

	 
}
