/*
 * An activity whose options menu switches between a logged-in and a logged-out layout based on the
 * shared login state in global_class. onCreate hides the action bar's home icon and title.
 * onCreateOptionsMenu picks which menu to inflate, onPrepareOptionsMenu shows a greeting with the
 * partner's name, and onOptionsItemSelected maps each item to an activity to start. Logout clears
 * the shared login fields before returning to MainActivity, while the invite item shares a
 * referral message through a system chooser instead.
 */
package com.bm.slider.bonmontev1.displayingbitmaps.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.slider.bonmontev1.R;
import com.bm.slider.bonmontev1.bonmontemain.Login;
import com.bm.slider.bonmontev1.bonmontemain.LoginMain;
import com.bm.slider.bonmontev1.bonmontemain.MainActivity;
import com.bm.slider.bonmontev1.bonmontemain.MyDashboard;
import com.bm.slider.bonmontev1.bonmontemain.Register;
import com.bm.slider.bonmontev1.bonmontemain.UploadBonus;
import com.bm.slider.bonmontev1.bonmontemain.about_us;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.bm.slider.bonmontev1.bonmontemain.store_webview;

import java.util.ArrayList;

public class homeMenuParent extends FragmentActivity {
	GridView gv;
	Context context;
	ArrayList prgmName;
	/**
	 * Only read and written through get_user_id and set_user_id in this class.
	 */
	public int bonMonteId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		final ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		// Logged-in users get the full menu, others only login/register buttons
		if (global_class.loginOkRAM != 0) {
		inflater.inflate(R.menu.main, menu);
		} else {
			inflater.inflate(R.menu.menu_buttons, menu);
			}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Uses the same loginOkRAM test as onCreateOptionsMenu, so the viewusername lookup runs
		// only against the menu inflated for logged-in users.
		if (global_class.loginOkRAM != 0) {
			String newUserNameStr = "Welcome ";
			System.out.println(global_class.partnerName);
			System.out.println(global_class.partnerId);
			newUserNameStr = newUserNameStr + global_class.partnerName;
			System.out.println(newUserNameStr);
			MenuItem menuItem = menu.findItem(R.id.viewusername);
			// The item's action view is cast to a TextView so the greeting, for example "Welcome "
			// followed by the partner name, appears directly in the bar.
			TextView showusername1 = (TextView) menuItem.getActionView();
			showusername1.setText(newUserNameStr);
			showusername1.setTextColor(Color.parseColor("#FFFFFF"));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Defaults to Login, so any item that no case matches still starts the Login activity
		// below.
		Intent browserIntent = new Intent(this, Login.class);
		// Inviting opens a chooser itself, so no activity is started afterwards
		boolean inviteFlag = false;
		switch (item.getItemId()) {
		case R.id.Home_back: 
			browserIntent = new Intent(this, MainActivity.class);
			// The current screen is finished, but the MainActivity intent is still started after
			// the switch.
			finish();
			break;
		case R.id.my_dashboard: 
			browserIntent = new Intent(this, MyDashboard.class);
			break;
		case R.id.invite_friend: 
			inviteFlag = true;
			inviteFriend();
			break;
		case R.id.upload_bonus: 
			browserIntent = new Intent(this, UploadBonus.class);
			break;
		case R.id.LogOut: 
			// Resetting loginOkRAM to 0 makes menus built afterwards take the logged-out branch,
			// and the name and id fields are emptied.
			global_class.loginOkRAM = 0;
			global_class.setPartnerName("", "");
			global_class.clearAll(getApplicationContext());
			browserIntent = new Intent(this, MainActivity.class);
			finish();
			break;
		case R.id.AboutUs: 
			browserIntent = new Intent(this, about_us.class);
			break;
		case R.id.Help: 
			String website_string = "https://cashback.example/faq.php?app=1&partnerid=";
			String newWebsiteStr = website_string;
			
			// The partner id is appended as the value of the partnerid query parameter.
			newWebsiteStr = newWebsiteStr + global_class.partnerId;
			browserIntent = new Intent(this, store_webview.class);
			Bundle b = new Bundle();
			// store_webview receives the URL and a flag of 0 under these keys.
			b.putString("STORE_WEB_URL", newWebsiteStr);
			b.putInt("STORE_WEB_URL_FLAG", 0);
			// Add the bundle to the intent.
			browserIntent.putExtras(b);
			  browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		// Falls through, so the action bar login item and the Login item open the same screen.
		case R.id.action_login: 
			
		case R.id.Login: 
			browserIntent = new Intent(this, LoginMain.class);
			break;
		// Falls through, so both register items open Register.
		case R.id.action_regi: 
		case R.id.Register: 
			browserIntent = new Intent(this, Register.class);
			break;
		case R.id.Home_login_back:
			browserIntent = new Intent(this, MainActivity.class);
			finish();
			break;
		default: 
			break;
		}
		if (inviteFlag == false)
		this.startActivity(browserIntent);
		return super.onOptionsItemSelected(item);
	}
	
	public int get_user_id () {
		return bonMonteId;
	}
	
	public void set_user_id (final int new_id) {
		System.out.println(new_id);
		this.bonMonteId = new_id;
	}
	
	
	/**
	 * Builds the message by joining the greeting, invite text, referral link with partnerId as its
	 * referrer value, bonus details and a sign-off with partnerName. It then sends it as plain
	 * text through a chooser titled "Invite Friend with".
	 */
	public void inviteFriend() {
		getPackageManager();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		String welcomeString, invite_string, playstore_string;
		String thanks_string;
		welcomeString = "Hi Friend(s), \n\n";
		invite_string = "I am inviting you to register to BonMonte which gives cashback up to 10% on shopping across 100+ online stores like Amazon, Flipkart, Paytm etc..\n\nPls. register through below link:\n";
		playstore_string = "\nhttp://cashback.example/mobileapp/playstore.php?referrer=";
		String temp_str, disc_string;
		disc_string = "\n\nAfter registration you can also refer your friends  and earn referral bonus every time they or their friends shop for life time.\nEarn instant Cashbonus of Rs 20 on Registration and Rs 50 for every 5 partners directly registered under you.\n\n";
		thanks_string = "Thanks\n"; 
		
		temp_str = welcomeString + invite_string + playstore_string + global_class.partnerId + disc_string+ thanks_string + global_class.partnerName;
		System.out.println("temp_str" + temp_str);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, temp_str);
		startActivity(Intent.createChooser(shareIntent, "Invite Friend with"));
	}
}
