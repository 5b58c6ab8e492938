/*
 * Watches incoming SMS for a one-time code sent by either of two fixed sender IDs. Each matching
 * message body is split into words, and the word after "OTP" is taken as the code. That code is
 * handed to registerMobNext, with the shared autoValidateFlag set to 1. The registration screen
 * enables this receiver before it starts sign-up, and the receiver disables itself once a code is
 * found, so later broadcasts are not delivered until the next sign-up attempt.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class ReadSMS extends BroadcastReceiver {
    private ProgressDialog pDialog;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	@Override
    public void onReceive(Context context, Intent intent) {
		
        final SmsManager sms = SmsManager.getDefault();
        final Bundle bundle = intent.getExtras();
        System.out.println("reading sms");
        try {
            System.out.println("reading sms-1");
            
          if (bundle != null){
        	  System.out.println("reading sms-2");
                // A broadcast with no "pdus" entry makes the loop throw; the outer catch absorbs
                // that after printing a marker line.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                
                for (int i = 0; i < pdusObj.length; i++){
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    
                    String senderNum = phoneNumber;
                    String message = currentMessage.getDisplayMessageBody();
                    System.out.println("reading sms-21"+ phoneNumber);
              
                    // This inner catch keeps one bad message from stopping the others in the same
                    // broadcast.
                    try{
                    	
                    	if(senderNum.equals("BH-BONMON")||senderNum.equals("DM-BONMON")){
                    		// The code follows the word "OTP" in the message
                    		String[] str = message.split("\\W+");

                    		 for (int j = 0; j < str.length; j++) {
                    			 System.out.println(str[j]);
                    			 if(str[j].equals("OTP")){
                    				 // When "OTP" is the last word, this index runs past the end
                    				 // of the array and the inner catch drops the message.
                    				 String tempCode = str[j+1];
                    				 Intent intent1 = new Intent(context, registerMobNext.class);
             						 Bundle bundle1 = new Bundle();
             						 bundle1.putString("USER_OAC", tempCode);
             						 // NEW_TASK is required because a receiver's context is not an
             						 // Activity.
             						 intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             						 global_class.autoValidateFlag = 1;
             						 intent1.putExtras(bundle1);
             						 context.startActivity(intent1);
             						 
             						ComponentName receiver = new ComponentName(context, ReadSMS.class);
             						PackageManager pm = context.getPackageManager();

             						// DONT_KILL_APP keeps the running app alive while this
             						// component is switched off. Register switches it back on
             						// before the next request.
             						pm.setComponentEnabledSetting(receiver,
             								PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
             								PackageManager.DONT_KILL_APP);
             						 
                    			 }
                    		 }
                    		  
                    	}
                    	
                    }catch(Exception e){
	                		
	                	}
                }
          }
          
        } catch (Exception e) {
        	System.out.println("reading sms-3");
        }
    }
}
