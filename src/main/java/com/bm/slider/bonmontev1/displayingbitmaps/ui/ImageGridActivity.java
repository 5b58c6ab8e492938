/*
 * Builds the store grid for one category. It reads a JSON file named after Images.CATEGORY_ID from
 * the app's private files and copies each store's fields into the static arrays in Images, then
 * attaches an ImageGridFragment. Stores whose AF value is 0 are skipped, and the kept ones are
 * packed from slot 0, with Images.TOTALSTORE left as their count, so other screens can index the
 * arrays by position. An ImageFetcher with a "thumbs" cache is made first, and the lifecycle
 * methods flush and close it.
 */
package com.bm.slider.bonmontev1.displayingbitmaps.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.GridView;

import com.bm.slider.bonmontev1.R;
import com.bm.slider.bonmontev1.displayingbitmaps.provider.Images;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageCache;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageFetcher;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageGridActivity extends homeMenuParent
{
    private static final String TAG = "ImageGridActivity";
    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Thumbnail edge in pixels from resources, used as both fetch width and height and, with the
     * spacing, as the width of one grid cell when counting columns.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageFetcher mImageFetcher;  //bitmap allocation starts and cached

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        mImageFetcher = new ImageFetcher(this, mImageThumbSize, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		int col_num;
        
        Bundle b=getIntent().getExtras();
        b.getInt("CATEGORY_ID");
        String temp_str = "category_";
        // The file name uses the shared Images.CATEGORY_ID plus one, so category 0 reads
        // "category_1.txt".
        temp_str += (Images.CATEGORY_ID+1);
        temp_str += ".txt";
        System.out.println("temp_str" + temp_str);
       
        String temp_str1,temp_str2,temp_str3,temp_str4,temp_str5,temp_str6,temp_str7,temp_str8;

         // Load the store list of the selected category
      
        try 
        {
			// readFromFile returns an empty string when the file is missing or unreadable; the
			// JSONObject constructor then throws, and the catch below skips the rest of this
			// block, setContentView included, while the fragment is still added.
			String storeConfigStr = readFromFile(temp_str);
			JSONObject jsonObj = new JSONObject(storeConfigStr);
			
			Images.TOTALSTORE = jsonObj.getInt("totalstore");
			Images.CATEGORY_TITLE = jsonObj.getString("categoryname");
			System.out.println("storename: " +Images.TOTALSTORE);  
			
			temp_str = "N";  //name
			temp_str8 = "B"; //bonus percentage
			temp_str7 = "IM"; //image
			temp_str6 = "D"; //description
			temp_str5 = "BF"; // Bonus flag
			temp_str4 = "U"; //store url
			temp_str3 = "AF"; //app flag
			temp_str2 = "OF";

			int k = 0;
			setContentView(R.layout.image_grid_fragment);
			 // Column count is the grid's current width divided by one cell (thumbnail plus
			 // spacing); a width of 720 with 100 px cells gives 7.
			 col_num = ((GridView) findViewById(R.id.gridView)).getWidth()/ (mImageThumbSize+mImageThumbSpacing);
			System.out.println("col_num" + col_num);   //column number 
			// The loop runs col_num extra times and acts only when i >= col_num, so the key suffix
			// i-(col_num-1) always runs from 1 to the file's count; col_num 3 and totalstore 5
			// give i = 3..7 and suffixes 1..5.
			Images.TOTALSTORE += col_num;
			System.out.println("store_total: " +Images.TOTALSTORE);
			for(int i=0;i < Images.TOTALSTORE; i++)
			{
				 if(i >= col_num)
				 {
				 int temp = col_num-1;
				 temp_str3 = "AF"; //app flag
				 temp_str3 += (i-temp);
				temp_str1 = temp_str3;
			    System.out.println("temp_str" + temp_str1);
			    // Each key read here throws JSONException when absent, which ends the loop and
			    // jumps to the catch, so the file needs N, B, IM, D, BF, U, AF and OF for every
			    // store number.
			    int tempRes = jsonObj.getInt(temp_str1);
					if(tempRes != 0) // Dont show the appflag 0 store
					{	
				   temp_str = "N";
				   temp_str += (i-temp);
				   String nameKey = temp_str;
				   System.out.println("temp_str" + jsonObj.getString(nameKey));   //stored names
				   // k counts only kept stores, so the Images slots stay dense: with AF1=1, AF2=0,
				   // AF3=1, stores 1 and 3 land in slots 0 and 1.
				   Images.imageNameStr[k] = jsonObj.getString(nameKey);
				   temp_str = "B";
				   temp_str += (i-temp);
				   temp_str1 = temp_str;
					System.out.println("temp_str" + temp_str1);
					Images.imageBonuStr[k] = jsonObj.getString(temp_str1);
				   temp_str = "IM";
				   temp_str += (i-temp);
				   temp_str1 = temp_str;
					
					Images.imageThumbUrls[k] = jsonObj.getString(temp_str1);
					
					temp_str = "D";
					temp_str += (i-temp);
					temp_str1 = temp_str;
				    Images.storeDetailStr[k] = jsonObj.getString(temp_str1);
				    
				    temp_str = "BF";
					 temp_str += (i-temp);
					 temp_str1 = temp_str;
					 Images.storeBonusFlag[k] = jsonObj.getInt(temp_str1);
				    
					 temp_str = "U";
					 temp_str += (i-temp);
					 temp_str1 = temp_str;
					 System.out.println("temp_str" + jsonObj.getString(temp_str1));
					 Images.storeUrl[k] = jsonObj.getString(temp_str1); 
					 
					 temp_str = "OF";
					 temp_str += (i-temp);
					 temp_str1 = temp_str;
					 System.out.println("temp_str" + temp_str1);
					 Images.storeAppBlockFlag[k] = jsonObj.getInt(temp_str1);
					 				 
			         k++;
					}
				 }
			}
			// TOTALSTORE becomes the number of filled slots, 2 in the example above.
			Images.TOTALSTORE = k;
		} 
        catch (JSONException e) 
        {
			e.printStackTrace();
		}


        final FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only once per tag; on recreation the FragmentManager restores the
        // earlier one, and adding another would stack a duplicate over android.R.id.content.
        if (fm.findFragmentByTag(TAG) == null)
        {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, new ImageGridFragment(), TAG);
            ft.commit();
        }
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        // Pause and resume toggle the exit flag as a pair; the cache is flushed on every pause but
        // closed only in onDestroy, so it stays usable after a resume.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        mImageFetcher.closeCache();
    }
    
    /**
     * Reads a private app file and joins its lines with no separator, which keeps JSON intact; a
     * missing file or read error gives an empty string instead of an exception.
     */
    private String readFromFile(String FILENAME) {
		String ret = "";

		try {
			InputStream inputStream = openFileInput(FILENAME);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return ret;
	}

    /**
     * Lets code holding this activity reuse its fetcher and cache.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }
}
