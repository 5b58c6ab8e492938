/*
 * Posts a JSON body to the shopping endpoint and opens the returned link. The body holds the
 * partner id, the store and the promo code. When the server reports success, the link is stored in
 * global_class.storeUrl and started as a view intent through the caller's Context. The static
 * method returns a status string and does blocking network I/O. On Android, a call from the main
 * thread throws a network exception, which the catch turns into FAIL.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GenerateLink extends Activity {
	
	
	
	
static private final String TAG_SUCCESS = "success";
static private final String TAG_MESSAGE = "message";
	
	
	/**
	 * Returns SUCCESS, INVALID_PROMO for server code 2, or FAIL. FAIL covers every other code and
	 * any I/O or JSON error, including a reply without siteLink.
	 */
	public static String generateShoppingLink(String storeUrl, String promoCodeStr, Context c) {
		
		String partnerId = global_class.partnerId;
		// Returned only when an exception skips every explicit return inside the try.
		String retVal = "FAIL";
		
		JSONObject jsonObject = new JSONObject();
		
		String requestURL = "https://www.shopmate.example/mobileapp/initiate-shopping.php";
		
		System.out.println("storeNameInGenLInk:"+storeUrl);
		
		try {
			// String.valueOf turns a null argument into the text null rather than leaving the key
			// out.
			jsonObject.put("partnerId", String.valueOf(partnerId));
			jsonObject.put("storeName", String.valueOf(storeUrl));
			jsonObject.put("promoCode", String.valueOf(promoCodeStr));
			String postData= jsonObject.toString();

			System.out.println("promoCode"+promoCodeStr);
			
			HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestURL).openConnection();
			// Connecting may take up to 25 s and each read up to 20 s. A timeout throws, and the
			// method returns FAIL.
			httpConnection.setConnectTimeout(25000);
			httpConnection.setReadTimeout(20000);
			httpConnection.setRequestMethod("POST");
		    httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.connect();

			OutputStream os = httpConnection.getOutputStream();
			BufferedWriter br = new BufferedWriter ( new OutputStreamWriter(os, "UTF-8"));
			br.write(postData);

			br.flush();
			// Closing the writer completes the request body before the response stream is opened.
			br.close(); 
			 
			os.close();
			BufferedReader in =new BufferedReader(
			        new InputStreamReader(
			        httpConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line =null;
				while((line = in.readLine())!= null)
				{
			        // Lines are rejoined with newlines, which the JSON parser treats as
			        // whitespace.
			        sb.append(line+"\n");
			 
				}
				in.close();
				httpConnection.disconnect();
				String result = sb.toString();
				System.out.println("result:"+result);
			
					// A body that is not JSON, or one without a success key, throws here and
					// yields FAIL.
					JSONObject json = new JSONObject(result);
	 
					// json success tag
					int success = json.getInt(TAG_SUCCESS);
					System.out.println("success:"+json.getInt(TAG_SUCCESS));
					if (success == 1) {
						 
	                    Log.d("Login Successful!", json.toString());
	                    System.out.println(json.getString(TAG_MESSAGE));
	                    System.out.println("siteLink:"+json.getString("siteLink"));
	                   
	                    System.out.println(global_class.partnerName);
	                    // The link is kept globally before it is opened, so it stays stored even
	                    // if starting the intent fails.
	                    global_class.storeUrl = json.getString("siteLink");
	                    System.out.println(result);
	                    System.out.println("storeurl:123"+global_class.storeUrl);
	                	// Each of the three branches builds the same ACTION_VIEW intent, so a link
	                	// opens the same way whatever its prefix.
	                	if((global_class.storeUrl.startsWith("http://dl"))
						  || (global_class.storeUrl.startsWith("https://dl"))){
					        Intent webIntent = new Intent(Intent.ACTION_VIEW);
					        // NEW_TASK lets the caller pass a non-Activity Context, such as the
					        // application context.
					        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        webIntent.setData(Uri.parse(global_class.storeUrl));
					        // If no installed app can handle the link, startActivity throws and
					        // the method returns FAIL.
					        c.startActivity(webIntent);
	                	}
	                	else{
	                		if((global_class.storeUrl.startsWith("http://clk"))
	  						  || (global_class.storeUrl.startsWith("https://clk"))){
	  					        Intent webIntent = new Intent(Intent.ACTION_VIEW);
	  					        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  					        webIntent.setData(Uri.parse(global_class.storeUrl));
	  					        c.startActivity(webIntent);
	  	                	}
	                		else{
	                			Intent webIntent = new Intent(Intent.ACTION_VIEW);
	  					        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  					        webIntent.setData(Uri.parse(global_class.storeUrl));
	  					        c.startActivity(webIntent);
	                		}
	                		
	                	}
					return "SUCCESS";
					}
					else if(success == 2){
						return "INVALID_PROMO";
					}
					else {
					// getString throws when message is absent, which also ends in FAIL.
					Log.d("Login Failure!", json.getString(TAG_MESSAGE));
					return "FAIL";
					}

		}

		catch (Exception e) {
		e.printStackTrace();
		}

		return retVal;
	}
	
	
}
