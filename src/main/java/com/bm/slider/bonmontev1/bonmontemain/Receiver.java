/*
 * Stores a referrer string from the intent's "referrer" extra, accepting only values that begin
 * with "BM", and raises two global flags. Register reads refferFlag to save the string and hide
 * its referral question.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
		Bundle extractedExtras = data.getExtras();
		String referrerString = extractedExtras == null ? null : extractedExtras.getString("referrer");
		if (referrerString != null && 
		    referrerString.startsWith("BM")) {
		    global_class.setRefferStr(referrerString);
		    global_class.refferFlag = 1;
		    global_class.refferFlag1 = 1;
		}
	}
}
