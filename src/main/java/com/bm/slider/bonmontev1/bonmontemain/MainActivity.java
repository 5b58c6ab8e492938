/*
 * A routing screen without a layout. It opens MainActivityHome, or, when the referral flag is 1,
 * clears the flag, finishes and opens RegisterMain instead.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

	private int store_id;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println(global_class.loginOkRAM);
		Intent i = new Intent(MainActivity.this, MainActivityHome.class);
		
		// a pending referral opens the registration screen instead of home
		if(global_class.refferFlag1 == 1){
			i = new Intent(MainActivity.this, RegisterMain.class);
			// Clearing the flag sends the next launch to the home screen.
			global_class.refferFlag1 = 0;
			finish();
		}
		startActivity(i);
	}

	
}
