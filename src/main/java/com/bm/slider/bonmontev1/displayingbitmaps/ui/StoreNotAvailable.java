/*
 * Shows a store that cannot be used from the app: the category title, the store's description and
 * image from the Images arrays, and a fixed notice pointing to the website. The store comes from
 * the STORE_ID extra, read the same way as in StoreDetailActivity. The inner link task follows
 * StoreDetailActivity's, calling GenerateLink with this activity's storeUrl and promoCodeStr
 * fields as they stand and toasting the mapped result.
 */
package com.bm.slider.bonmontev1.displayingbitmaps.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;
import com.bm.slider.bonmontev1.bonmontemain.GenerateLink;
import com.bm.slider.bonmontev1.displayingbitmaps.provider.Images;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageCache;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageFetcher;

public class StoreNotAvailable extends homeMenuParent
{
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ImageFetcher mImageFetcher;
	private ImageGridActivity mImageGrid;
	public static int [] prgmImages = {};
    public String[] prgmNameList = new String[11] ;
    private ProgressDialog pDialog;
    private EditText appPromCodeText;
    private String storeUrl,promoCodeStr;
    private int store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.store_not_available);
        Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
        store_id = bundle.getInt("STORE_ID");
        // store_id is one-based, so store_id-1 is the slot named by the extra; STORE_ID 2 reads
        // slot 2.
        store_id++;
        TextView tvTitle = (TextView) findViewById(R.id.headTextView);
	    tvTitle.setText(Images.CATEGORY_TITLE);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
              
        
        // The image is fetched at a fixed 80 by 80 pixels and cached under "thumbs" with a quarter
        // of app memory.
        int imageSize = 80;
        
       
        mImageFetcher = new ImageFetcher(this, imageSize, imageSize); 
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
              
        TextView tv2 = (TextView)findViewById(R.id.store_details_text);
        tv2.setText(Images.storeDetailStr[store_id-1]);
       
        // Unlike StoreDetailActivity, no flag is checked here, and the website-only notice is
        // always shown.
        String bonusStrNo = "Sorry for inconvenience. Access this store only through ShopCash website from Laptop or desktop to get cash back.";
        TextView tv3 = (TextView)findViewById(R.id.store_bonus_status);
        tv3.setText(bonusStrNo);
        
        ImageView img_view = (ImageView)findViewById(R.id.store_details_image);
        // The thumbnail URL from the same slot is reused for the detail image.
        mImageFetcher.loadImage(Images.imageThumbUrls[store_id-1], img_view);
	  
	}
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
    	 public class AttemptLinkGenerate extends AsyncTask<String, String, String> 
    	    {
    	    	
    	        @Override
    	        protected void onPreExecute() 
    	        {
    	            super.onPreExecute();
    	            pDialog = new ProgressDialog(StoreNotAvailable.this);
    	            pDialog.setMessage("Redirecting to Store...");
    	            pDialog.setIndeterminate(false);
    	            pDialog.setCancelable(true);
    	            pDialog.show();
    	        }
    	        
    	@Override
		protected String doInBackground(String... args) 
		{	   
    		String retVal = "";
    		// Any result other than the three listed leaves an empty message, which is still
    		// toasted because it is not null.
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
	    			Toast.makeText(StoreNotAvailable.this, message,Toast.LENGTH_LONG).show();
	    		}
	    		 
	        }
    }

	 
}
