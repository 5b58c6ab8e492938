/*
 * Shows one retail store's bonus, description, image and bonus-claim note, all read from a JSON
 * asset using keys numbered by store. The store button either sends a logged-out user to Login
 * with the store URL and promo code, or runs AttemptLinkGenerate to build the shopping link.
 * onResume reruns onCreate, so the screen is rebuilt on every resume.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;

import org.json.JSONException;
import org.json.JSONObject;

public class store_details extends homeParent {
	
	private int store_id;
	private String store_name;
	private String storeUrl;
	/**
	 * Holds two entries and is indexed by store_id - 1. Only incoming STORE_ID 0 or 1 has an
	 * image; a larger id throws ArrayIndexOutOfBoundsException, which the JSONException catch does
	 * not handle.
	 */
	public static int[] prgmImages = { R.drawable.empty_photo, R.drawable.empty_photo };
	public String[] prgmNameList = new String[42];
	private ProgressDialog pDialog;
	private EditText appPromCodeText;
	private String promoCodeStr;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_details);
        Intent intent = getIntent();        
	    
	    Bundle bundle = intent.getExtras();
	    
	    // The extras must hold STORE_ID and STORE_NAME; getExtras returning no Bundle throws here.
	    // When onResume reruns this method, it reads the same intent again.
	    store_id = bundle.getInt("STORE_ID");
	    store_name = bundle.getString("STORE_NAME");
	    
	    appPromCodeText = (EditText) findViewById(R.id.promCode);
	    
	    // Keys in the store details file are numbered from 1
	    store_id++;
	    System.out.println("storename: "+ store_id);
	   
	    JSONObject obj = null;
	    
		try {
			obj = new JSONObject(read_file.readAssetText("retail_store_details_1.txt",getApplicationContext()));
		    String tempStr = "storebonus";
		    // For STORE_ID 0, store_id is now 1, so this key is "storebonus1", and the later keys
		    // are "storedetails1", "storeUrl1" and so on.
		    String temp_str = tempStr + store_id;
		    System.out.println("temp_str"+ temp_str);
	    	String  storeBonus = obj.getString(temp_str);
		    System.out.println(storeBonus);
		    TextView tv1 = (TextView) findViewById(R.id.store_details_bonus);
		    tv1.setText(storeBonus);
		    
		    tempStr = "storedetails";
		    temp_str = tempStr + store_id;
		    System.out.println("temp_str"+ temp_str);
	    	String  storeDetails = obj.getString(temp_str);
		    System.out.println(storeDetails);
		    TextView tv2 = (TextView) findViewById(R.id.store_details_text);
		    tv2.setText(storeDetails);
		    
		    tempStr = "storeUrl";
		    temp_str = tempStr + store_id;
		    System.out.println("temp_str"+ temp_str);
		    
	    	// If any earlier key is missing, this line is skipped and storeUrl stays null or keeps
	    	// the value from a previous run.
	    	storeUrl = obj.getString(temp_str);
		    
		    tempStr = "storebonusflag";
		    String storeBonusNo = "";
		    String storeBonusYes = "After shopping, pls. upload your shopping detail with us in "
		    		  +"Shopping Detail-->Upload section to claim your cash bonus";
		    temp_str = tempStr + store_id;
		    System.out.println("temp_str"+ temp_str);
		    
	    	// 0 leaves the status text empty; any other value shows the upload instruction.
	    	int  storeBonusUploadDetail = obj.getInt(temp_str);
		    System.out.println(storeBonusUploadDetail);
		    TextView tv3 = (TextView) findViewById(R.id.store_bonus_status);
		   	if(storeBonusUploadDetail == 0)
		   		tv3.setText(storeBonusNo);
		   	else
		   		tv3.setText(storeBonusYes);
		   	
		    tempStr = "storepackageapp";
		    temp_str = tempStr + store_id;
		    System.out.println("temp_str"+ temp_str);
	    	String  packageDetails = obj.getString(temp_str);
		    System.out.println(packageDetails);
		    // The store's package name is published through global_class for other screens to
		    // read.
		    global_class.packageName = packageDetails;
		    
        
		    ImageView imgView = (ImageView) findViewById(R.id.store_details_image);
		    imgView.setImageResource(prgmImages[store_id-1]);
	    
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println(global_class.loginOkRAM);
	    Button store_btn = (Button)findViewById(R.id.go_to_store_btn);
	    
	    store_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			
			// Stores the 1-based id, not the STORE_ID that arrived in the extras.
			global_class.StoreId = store_id;
			promoCodeStr = appPromCodeText.getText().toString();
			System.out.println(global_class.loginOkRAM);
			if(global_class.loginOkRAM == 0)
			{
				System.out.println("start_login");
				// Restarts this screen with its own intent, then stacks Login on top of it with
				// the URL and promo code. StoreFlag is set to 1 only on this logged-out path.
				Intent intent = getIntent();
				finish();
                startActivity(intent);
				
				Intent i = new Intent(store_details.this, Login.class);
				 Bundle b = new Bundle();
				 b.putString("STORE_URL", storeUrl);
				 b.putString("PROMO_CODE", promoCodeStr);
			     i.putExtras(b);
			     
			     startActivity(i);
			     global_class.StoreFlag = 1;
			}   
		    else
		    {
		    	System.out.println("storeurl:" + global_class.storeUrl);
		    	// When logged in, link generation runs in the background with the storeUrl and
		    	// promoCodeStr held in the fields.
		    	new AttemptLinkGenerate().execute();
		    }
			}

		});
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reruns the full setup, including setContentView and the asset read, each time the
		// activity resumes, passing a null saved state.
		onCreate(null);
	}
	
	public class AttemptLinkGenerate extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(store_details.this);
			pDialog.setMessage("Redirecting to Store...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			String retVal = "";
			String retString = "";
			// Only the three strings SUCCESS, FAIL and INVALID_PROMO are mapped to a message.
			retVal = GenerateLink.generateShoppingLink(storeUrl, promoCodeStr, getApplicationContext());
			System.out.println("storeur2:" + retVal);
			if(retVal == "SUCCESS")
			{
				retString = "Successfully Redirected";
			}
			else if(retVal == "FAIL")
			{
				retString = "Failed to connect to Store";
			}
			else if(retVal == "INVALID_PROMO")
			{
				retString = "Invalid Promo code";
			}
			// Any other result leaves the empty string, which is non-null and so is still shown as
			// an empty toast.
			return retString;
		}
		protected void onPostExecute(String message) {
			// dismiss the dialog once done
			pDialog.dismiss();
            if (message != null){
            	Toast.makeText(store_details.this, message, Toast.LENGTH_LONG).show();
            }

		}
		
	}
	
}
