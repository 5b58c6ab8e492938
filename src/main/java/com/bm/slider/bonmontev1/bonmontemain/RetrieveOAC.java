/*
 * Asks the server for a one-time activation code with a blocking JSON POST, so callers must run it
 * off the main thread. It sends the given username, contact number and password, plus the shared
 * referrer from global_class. A success value of 1 starts registerMobNext with the name, phone and
 * returned code. A value of 2 returns the code itself, any other value returns the server message,
 * and any exception yields an empty string.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RetrieveOAC extends Activity {
	
    public static String retrieveOACStr(String username, String contactNum, String password, Context c){
        String partnerId = global_class.partnerId;
        String retVal = "";
		try {
			String requestURL = "https://www.rewardshop.example/mobileapp/generate-oac.php";
			
			JSONObject jsonObject = new JSONObject();
			// String.valueOf turns a null argument into the text "null" instead of failing.
			jsonObject.put("username", String.valueOf(username));
			jsonObject.put("contactNumber", String.valueOf(contactNum));
			jsonObject.put("password", String.valueOf(password));
			jsonObject.put("referenceId", String.valueOf(global_class.refferStr));
			
			String postData = jsonObject.toString();
			
			URL url = new URL(requestURL);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			// The connect timeout is 15 s and the read timeout 10 s. Hitting either throws, and
			// the method then returns "".
			httpConnection.setConnectTimeout(15000);
			httpConnection.setReadTimeout(10000);
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.connect();
			OutputStream os = httpConnection.getOutputStream();
			BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			br.write(postData);
			br.flush();
			br.close();
			os.close();

		BufferedReader in = new BufferedReader(
				  new InputStreamReader(httpConnection.getInputStream()));
       		StringBuilder sb = new StringBuilder();
       		String line = null;
       		while ((line = in.readLine()) != null) {
       			sb.append(line + "\n");
       		}
       		in.close();
       		httpConnection.disconnect();
       		String result  = sb.toString();
  			System.out.println(result);
			// try parse the string to a JSON object
			  JSONObject json = new JSONObject(result);
			  int success = json.getInt(TAG_SUCCESS);

			if (success == 1) {
				Log.d("Register Successful!", json.toString());
				Intent i = new Intent(c,
						registerMobNext.class);
				// NEW_TASK lets a non-Activity context, such as an application context, start the
				// activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("USER_NAME", username);
				bundle.putString("USER_PHONE", contactNum);
				bundle.putString("OAC_CODE", json.getString("oac"));
				i.putExtras(bundle);
				c.startActivity(i);
				return "Register Successful!";

			}else if(success == 2 ){
				// With a success value of 2, no screen is opened; the code is returned for the
				// caller to use.
				retVal =  json.getString("oac");
				return retVal;
			}else {
				Log.d("Login Failure!", json.getString(TAG_MESSAGE));
				retVal = json.getString(TAG_MESSAGE);
				return retVal;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This line is reached only after an exception, because every branch inside the try
		// returns. retVal is then still "".
		return retVal;
		
	}
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	
}
