/*
 * Home screen. If the in-memory login flag is unset, it first restores a stored login. It then
 * builds an auto-cycling two-slide banner, fills two grids from global_class and a JSON asset, and
 * starts a task that may offer an upgrade dialog. Category names and bonuses from home_details.txt
 * go into two arrays sized by global_class.categoryCount, which are passed with prgmImages to the
 * category grid adapter. The banner pauses in onStop and resumes in onRestart, and Back sends the
 * whole task to the background.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityHome extends homeParent implements
		BaseSliderView.OnSliderClickListener,
		ViewPagerEx.OnPageChangeListener {

	private SliderLayout mDemoSlider;
	private TextView tv;
	/**
	 * Sixteen drawables, handed together with the name and bonus arrays to the category grid
	 * adapter.
	 */
	public static int[] prgmImages = { R.drawable.brc,
		R.drawable.fashion, R.drawable.recharge, R.drawable.electronics, 
		R.drawable.food,R.drawable.medicine2, R.drawable.grocery, R.drawable.hotel2,
		R.drawable.kids, R.drawable.gifts,R.drawable.books, R.drawable.sports,
		R.drawable.auto, R.drawable.beauty,R.drawable.home2, R.drawable.tools
	};

	public int bonMonteId = 0;
	/**
	 * Sized when the instance is constructed. The loop in onCreate fills one slot per category,
	 * with names here and bonuses in prgmNameList1.
	 */
	public String[] prgmNameList = new String[global_class.categoryCount];
	public String[] prgmNameList1 = new String[global_class.categoryCount];
	private AlertDialog alert11;
	private AlertDialog.Builder builder1;
	Context context;
	GridView gv;
	ArrayList prgmName;
	/**
	 * A one-element array holding the value global_class.addStr has when this instance is
	 * constructed.
	 */
	public String[] addStr = {global_class.addStr};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate. A stored login restores the partner name and id, then
		// relaunches this screen. finish() does not end onCreate, so the rest of it still runs for
		// this instance.
		if(global_class.loginOkRAM==0){
			boolean loginOk = global_class.checkLogin(this.getApplicationContext());
			if(loginOk){
				global_class.loginOkRAM = 1;
				global_class.setPartnerName(global_class.getPartnerName(this.getApplicationContext()), global_class.getPartnerId(this.getApplicationContext()));
			// The relaunch happens after loginOkRAM is set to 1, so the new instance skips this
			// block.
			Intent browserIntent = new Intent(this,MainActivityHome.class);
			startActivity(browserIntent);
	    	finish();
			}
		}
		
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_main);

		mDemoSlider = (SliderLayout) findViewById(R.id.slider);

		// HashMap has no fixed iteration order, so the two slides may appear in either order.
		HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
		file_maps.put("SHOP & EARN", R.drawable.rechargepromo);
		file_maps.put("SAVE ON HOTEL & TRAVEL", R.drawable.login_image);

		 
		for (String name : file_maps.keySet()) {
			TextSliderView textSliderView = new TextSliderView(this);
			// set up the slide
			textSliderView.description(name).image(file_maps.get(name))
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(this);

			// add your extra information
			textSliderView.bundle(new Bundle());
			// The title is kept in the slide's bundle so that onSliderClick can show it.
			textSliderView.getBundle().putString("extra", name);

			mDemoSlider.addSlider(textSliderView);
		}
		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider
				.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());
		// Sets the 4000 ms auto-cycle interval that onStop pauses and onRestart resumes.
		mDemoSlider.setDuration(4000);
		mDemoSlider.addOnPageChangeListener(this);
		
		JSONObject obj;
		try {
			// A malformed file or a missing key throws JSONException, and the catch then skips
			// setting both grid adapters.
			obj = new JSONObject(read_file.readAssetText("home_details.txt", getApplicationContext()));
		
			// keys are categoryname1.., categorybonus1..
			String nameKeyPrefix = "categoryname";
			String bonusKeyPrefix = "categorybonus";
		for(int i=0;i<global_class.categoryCount;i++){
			StringBuilder sb = new StringBuilder(nameKeyPrefix);
			
			// With categoryCount 3, the loop reads keys ending in 1, 2 and 3 into slots 0, 1 and
			// 2.
			sb.append(i+1);
			
			String nameKey = sb.toString();
			System.out.println("temp_str"+nameKey);
				prgmNameList[i] = obj.getString(nameKey);
				
				StringBuilder sb1 = new StringBuilder(bonusKeyPrefix);
				
				sb1.append(i+1);
				
				String bonusKey = sb1.toString();
				System.out.println("temp_str"+bonusKey);
				prgmNameList1[i] = obj.getString(bonusKey);
		}
	
		// gv first holds the ad grid, then is reassigned, so the field ends up pointing at the
		// category grid.
		gv = (GridView) findViewById(R.id.grid1);
	      gv.setAdapter(new home_Add_Adapter(this, addStr));  
	    	
			gv = (GridView) findViewById(R.id.grid);
			gv.setAdapter(new home_Adapter2(this, prgmNameList, prgmNameList1, prgmImages)); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
       
		// Started on every creation, including an instance that has already called finish in the
		// restore branch.
		new AttemptAppDelta().execute();
		
		
	}

	@Override
	protected void onStop() {
		// stop the slider before the activity goes away
		mDemoSlider.stopAutoCycle();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only after onStop, so this resumes the cycling that onStop paused.
		mDemoSlider.startAutoCycle();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Shows the title stored under extra in the clicked slide's bundle. Appending an empty
		// string turns it into text.
		Toast.makeText(this, slider.getBundle().get("extra") + "",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.d("Slider Demo", "Page Changed: " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public int get_user_id() {
		// The id lives only in this field and is not saved, so a recreated activity starts again
		// at 0.
		return bonMonteId;
	}

	@Override
	public void set_user_id(int id) {
		System.out.println(id);
		this.bonMonteId = id;
	}
	
	@Override
    public void onBackPressed() {
		// Moves the whole task to the background instead of finishing, so this screen stays alive
		// for the next return.
		moveTaskToBack(true); 
    }  
 
	/**
	 * Does no network work, since doInBackground always returns SUCCESS. Whether the upgrade
	 * prompt appears depends only on global_class.appVer.
	 */
	public class AttemptAppDelta extends AsyncTask<String, String, String> {

		
		@Override
		protected String doInBackground(String... arg0) {
			
				return "SUCCESS";
							
		}
		
		@Override
		protected void onPostExecute(String result){
			
			super.onPostExecute(result);
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivityHome.this);
			builder1.setTitle("ShopMate");
			builder1.setMessage("Newer version of ShopMate is available. Would you like to upgrade ?");
			builder1.setCancelable(true);
			
			// Declared final so the click listener can build the web store address from it.
			final String appPackageName = MainActivityHome.this.getPackageName();
			
			builder1.setPositiveButton("Upgrade",
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
       	            	 
       	            	 // fall back to the web store when no market app is installed
       	            	 try {
       	            		MainActivityHome.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bm.slider.bonmontev1")));
       	            	 } catch (ActivityNotFoundException anfe) {
       	            		 MainActivityHome.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
       	            	 }
       	            	 
       	            	// The listeners run only after the dialog has been shown, and by then
       	            	// alert11 has been assigned below.
       	            	alert11.dismiss();	
                         dialog.cancel();
       	                }
                    });
       	  
       	            builder1.setNegativeButton("No Thanks",
       	                new DialogInterface.OnClickListener() {
       	                    public void onClick(DialogInterface dialog, int id) {
       	                        dialog.cancel();
       	                     alert11.dismiss();
       	                    }
       	                });
       	  
       	            // The dialog is built and shown only when appVer is 1. Otherwise the builder
       	            // is simply discarded.
       	            if(global_class.appVer==1){
       	             alert11 = builder1.create();
       	       	  	 alert11.show();
       	            }
			
			
		}

	}

}
