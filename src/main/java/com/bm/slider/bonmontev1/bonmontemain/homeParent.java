/*
 * Base activity that the app's screens extend; it gives each of them an action bar without home
 * icon or title and a shared options menu. The menu resource depends on global_class.loginOkRAM.
 * When logged in, onPrepareOptionsMenu writes a welcome line with the partner name into a menu
 * item's action view. onOptionsItemSelected either maps an item to the next activity, logs out, or
 * shares an invite text. Subclasses call super.onCreate and then usually replace the activity_main
 * layout with their own.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.slider.bonmontev1.R;

import java.util.ArrayList;

public class homeParent extends Activity {
    GridView gv;
    Context context;
    ArrayList prgmName;
    /**
     * Per-instance id, read and written only through get_user_id and set_user_id.
     */
    public int bonMonteId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    /**
     * A nonzero loginOkRAM inflates R.menu.main and zero inflates R.menu.menu_buttons.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        int temp=global_class.loginOkRAM;
        MenuInflater inflater = getMenuInflater();
        if (temp != 0){
            inflater.inflate(R.menu.main, menu);
        }
        else{
            inflater.inflate(R.menu.menu_buttons, menu);
        }


        return super.onCreateOptionsMenu(menu);
    }



    // Shows a welcome text with the partner name when logged in
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int temp=global_class.loginOkRAM;

        if (temp !=0){
            String temp_string = "Welcome ";
            StringBuilder sb = new StringBuilder(temp_string);
            System.out.println(global_class.partnerName);

            System.out.println(global_class.partnerId);

            sb.append(global_class.partnerName);
            String newUserNameStr = sb.toString();
            System.out.println(newUserNameStr);
            // The logged-in branch requires the inflated menu to contain viewusername with a
            // TextView action view, or findItem or the cast fails.
            MenuItem menuItem = menu.findItem(R.id.viewusername);
            TextView showusername1 = (TextView) menuItem
                    .getActionView();
            showusername1.setText(newUserNameStr);
            // Sets the welcome text to white.
            showusername1.setTextColor(Color.parseColor("#FFFFFF"));
        }





        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Login.class is the fallback, so an item id not listed below, such as the home button,
        // starts that activity.
        Intent browserIntent = new Intent(this, Login.class);
        boolean inviteFlag=false;
        String newWebsiteStr="";

        switch (item.getItemId()) {
            case R.id.action_login:
            case R.id.Login:
                browserIntent = new Intent(this, LoginMain.class);
                break;
            case R.id.Home_login_back:
                 // finish closes the current screen so that back does not return to it after
                 // MainActivity starts.
                 browserIntent = new Intent(this, MainActivity.class);
                finish();
                break;
            case R.id.action_regi:
            case R.id.Register:
                browserIntent = new Intent(this, RegisterMain.class);
                break;
            case R.id.Home_back:
                browserIntent = new Intent(this, MainActivity.class);
                finish();
                break;
            case R.id.LogOut:
                // Logout resets the in-memory flag, name and id, then removes the stored login
                // keys, so both forms of state read as logged out.
                global_class.loginOkRAM=0;
                global_class.setPartnerName("","");
                global_class.clearAll(getApplicationContext());
                browserIntent = new Intent(this, MainActivity.class);
                finish();
                break;
            case R.id.my_dashboard:
                browserIntent = new Intent(this, MyDashboard.class);
                break;
            case R.id.upload_bonus:
                browserIntent = new Intent(this, UploadBonus.class);
                break;
            case R.id.AboutUs:
                browserIntent = new Intent(this, about_us.class);
                break;

            case R.id.invite_friend:
                // inviteFriend starts its own chooser, so inviteFlag keeps the shared
                // startActivity below from also starting the default intent.
                inviteFlag = true;
                inviteFriend();


                break;
            case R.id.Help:
                // The FAQ address carries the partner id as a query value (empty when logged out)
                // and is passed to store_webview in the extras with flag 0.
                String website_string="https://rewards-app.example/faq.php?app=1&partnerid=";
                StringBuilder sb3 = new StringBuilder(website_string);
                sb3.append(global_class.partnerId);
                 newWebsiteStr = sb3.toString();
                browserIntent = new Intent(this, store_webview.class);
                Bundle bundle  = new Bundle();
                bundle.putString("STORE_WEB_URL", newWebsiteStr);
                bundle.putInt("STORE_WEB_URL_FLAG",0);
                browserIntent.putExtras(bundle);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

        }
        if (inviteFlag == false){
            startActivity(browserIntent);
        }
        // Returns the superclass result even for items handled here.
        return super.onOptionsItemSelected(item);
    }



    public int get_user_id(){
        return bonMonteId;
    }

    public void set_user_id(int id) {
        System.out.println(id);
        bonMonteId = id;

    }

    // Shares an invite text with the partner's referral link
    public void inviteFriend() {
        getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");


        // The invite text is assembled as greeting, install link with the partner id as referrer,
        // description, thanks, and finally the partner name as signature.
        String welcomeString="Hi Friend(s), \n\nI am inviting you to register to RewardsApp which gives cashback up to 10% on shopping across 100+ online stores like Amazon, Flipkart, Paytm etc..\n\nPls. register through below link:\n";
        String playstore_string="\nhttp://rewards-app.example/mobileapp/playstore.php?referrer=";
        String disc_string="\n\nAfter registration you can also refer your friends  and earn referral bonus every time they or their friends shop for life time.\nEarn instant Cashbonus of Rs 20 on Registration and Rs 50 for every 5 partners directly registered under you.\n\n";
        String thanks_string="Thanks\n";

        StringBuilder sb3 = new StringBuilder(welcomeString);
        sb3.append(playstore_string);
        sb3.append(global_class.partnerId);
        sb3.append(disc_string);
        sb3.append(thanks_string);
        sb3.append(global_class.partnerName);

        String inviteText = sb3.toString();
        System.out.println("temp_str"+inviteText);
        shareIntent.putExtra(Intent.EXTRA_TEXT,inviteText);
        // The chooser lets the user pick which app sends the plain-text invite.
        startActivity(Intent.createChooser(shareIntent, "Invite Friend with"));
    }


}
