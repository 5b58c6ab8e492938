/*
 * Lists the home categories as rows, each showing a name, a bonus text and an image. A tap on a
 * row opens the matching screen, passing the category index in a Bundle and also in the static
 * Images.CATEGORY_ID. The nested AttemptBonWallet task posts the partner id to the server and, on
 * success, opens BonRcMain with the balance and the per-type bonuses. The task and its
 * ProgressDialog share the adapter's pDialog field.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;
import com.bm.slider.bonmontev1.displayingbitmaps.provider.Images;
import com.bm.slider.bonmontev1.displayingbitmaps.ui.ImageGridActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class  home_Adapter2 extends BaseAdapter
{

	/**
	 * categoryNames, categoryBonuses and imageId are parallel arrays indexed by row position.
	 * getCount reads only categoryNames, so the other two need at least as many entries or getView
	 * throws on the later rows.
	 */
	String [] categoryNames;
	String [] categoryBonuses;
    Context context;
    int []imageId;
    
    /**
     * Set in onPreExecute and dismissed in onPostExecute of AttemptBonWallet; a second run started
     * before the first ends replaces the reference.
     */
    private ProgressDialog pDialog;

    /**
     * Static, so every new adapter instance overwrites the inflater used by all instances.
     */
    private static LayoutInflater inflater=null;
    private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	//********************Bon Recharge***********************
	public home_Adapter2(MainActivityHome mainActivity, String[] prgmNameList, String[] prgmNameList1, int[] prgmImages) {

	categoryNames=prgmNameList;
	categoryBonuses=prgmNameList1;
	context=mainActivity;
	imageId=prgmImages;
	inflater = ( LayoutInflater )context.
	        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
         
    public class Holder
    {
        TextView tv;
        TextView tv1;
        ImageView img;
    }
    @Override
    public int getCount() {

        return categoryNames.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed position itself rather than a row's data; getItemId does the same as a
        // long.
        return position;
    }
    @Override
    public long getItemId(int position) {

        return position;
    }  

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and a new Holder. The Holder is only used to fill this row
        // and is not attached to the view.
        Holder holder=new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.home_program_list, null);

        holder.tv=(TextView) rowView.findViewById(R.id.home_textView1);
        holder.tv1=(TextView) rowView.findViewById(R.id.home_textView2);
        holder.img=(ImageView) rowView.findViewById(R.id.home_imageView1);

        holder.tv.setText(categoryNames[position]);
        holder.tv1.setText(categoryBonuses[position]);

        holder.tv.setTextColor(Color.BLACK);
        holder.tv.setTypeface(Typeface.DEFAULT_BOLD);

        holder.img.setImageResource(imageId[position]);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent browserIntent;
           
                String toastStr = "";
                
                browserIntent = new Intent(context, ImageGridActivity.class);
        
                // The first row is Bon Recharge, so image categories start at row 1
                Bundle b = new Bundle();
                // Row 3 sends category 2, and row 0 sends -1. The static copy is set before the
                // switch, so it changes on every tap, including the Bon Recharge row.
                b.putInt("CATERGORY_ID", position-1);
	        	Images.CATEGORY_ID  = position-1;
	        	
                // Row 0 opens BonRcMain; rows 1 to 15 open ImageGridActivity. Any higher row falls
                // to default, which keeps the ImageGridActivity intent built above and leaves
                // toastStr empty, so an empty toast is shown.
                switch (position){
                case 0:
		        	browserIntent = new Intent(context, BonRcMain.class);
		        	toastStr = categoryNames[position];
		        	break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                	
                	browserIntent = new Intent(context, ImageGridActivity.class);
                	toastStr = categoryNames[position];
                	break;
                default:
                	
                }
                Toast.makeText(context, "" + toastStr, Toast.LENGTH_SHORT).show();
                // The bundle goes on whichever intent was chosen, so BonRcMain also receives
                // CATERGORY_ID, with the value -1.
                browserIntent.putExtras(b);

                context.startActivity(browserIntent);

            }
        });

        return rowView;
    }
    
    /**
     * Runs the Bon Wallet request off the UI thread. It returns "Successful", the server's
     * message, or a fixed error text, and onPostExecute shows that text.
     */
    class AttemptBonWallet extends AsyncTask<String, String, String> {

      		boolean failure = false;
      		
      		@Override
      		protected void onPreExecute() {
      			super.onPreExecute();
      			pDialog = new ProgressDialog(context);
      			pDialog.setMessage("Processing...");
      			pDialog.setIndeterminate(false);
      			pDialog.setCancelable(true);
      			pDialog.show();
      		}
      		
      			@Override
      			protected String doInBackground(String... args) {
      		
      				JSONObject json = null;
      				JSONObject j = new JSONObject();  
      				String retString = null;
      				int success;
      			
      			
      			try {
      				
      				String url_select = "https://www.rewards-portal.example/mobile-recharge-bon-wallet.php";
      				// The request body is a single JSON object holding only the global partner id
      				// as a string.
      				j.put("partnerid", String.valueOf(global_class.partnerId));
      				
      				String data = j.toString();
      				
      				URL url = new URL(url_select);
      				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      				// Both timeouts are in milliseconds: 15 s to connect and 10 s for each read.
      				connection.setConnectTimeout(15000);
      				connection.setReadTimeout(10000);
      				connection.setRequestMethod("POST");
      				connection.setDoInput(true);
      				connection.setDoOutput(true);
      				
      				connection.connect();
      				
      				// The JSON body is written as UTF-8 and the streams are closed before the
      				// response stream is opened.
      				OutputStream os = connection.getOutputStream();
      				BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      				br.write(data);
      				br.flush();
      				br.close();
      				os.close();
      				
      				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      							
      				String inputLine;
      				StringBuilder sb = new StringBuilder();
      				// Reads the response one line at a time and rejoins the lines with "\n" before
      				// parsing them as one JSON object.
      				while ((inputLine = in.readLine()) != null)
      				   sb.append(inputLine + "\n");
      				in.close();
      				connection.disconnect();
      				    			     
      				String result = sb.toString();
      				System.out.println(result);
      				json = new JSONObject(result);
      				// A missing or non-integer "success" field throws. The outer catch then
      				// reports "Connection Timed Out".
      				success = json.getInt(TAG_SUCCESS);
      				System.out.println(json.optString("grand_actualized_bonus"));
                      if (success == 1) {
						Log.d("Successful!", json.toString());
						Intent browserIntent;
		
		            	browserIntent = new Intent(context, BonRcMain.class);
			        	
			        	Bundle b = new Bundle();
			        	// The balance is stored before the inner try. BonRcMain therefore still
			        	// gets BONBALANCE if the details array cannot be read.
			        	b.putString("BONBALANCE", json.getString("grand_actualized_bonus"));
			        	
		                try {
		                	
		                	json = new JSONObject(result);
		                	// The array key is read exactly as written, including its trailing
		                	// space.
		                	JSONArray jArray = json.getJSONArray("detailsBonRecharge ");
		                	
		                	System.out.println("*****JARRAY*****"+ jArray.length());
		                	
		                	
		                	//PRE
		                	JSONObject json_data2 = jArray.getJSONObject(0);
		                	// Array positions 0, 1 and 2 map to the PRE, DTH and POST extras. An
		                	// array shorter than three entries throws at the first missing index,
		                	// and only the extras stored before that point are kept.
		                	b.putString("PRE", json_data2.getString("bonus"));
			                System.out.println(jArray.getJSONObject(0));
			                
			                //DTH
			                json_data2 = jArray.getJSONObject(1);
		                	b.putString("DTH", json_data2.getString("bonus"));
			                System.out.println(jArray.getJSONObject(1));
			                
			                //POST
			                json_data2 = jArray.getJSONObject(2);
		                	b.putString("POST", json_data2.getString("bonus"));
			                System.out.println(jArray.getJSONObject(2));
			                
		                    }
		                catch(Exception e)
		                {
		                	e.printStackTrace();
		                }
		                
		                // The activity is started from the background thread whether or not the
		                // inner parse succeeded.
		                browserIntent.putExtras(b);
		                context.startActivity(browserIntent);
						return "Successful";
						
                      }
                      else {
							// Any success value other than 1 reads the server's "message" field.
							// If that field is missing, the outer catch replaces it with the
							// timeout text.
							Log.d("Failure!", json.getString(TAG_MESSAGE));
							retString = json.getString(TAG_MESSAGE);
                      
                      }
      			} catch (Exception e) {
      				e.printStackTrace();
      				// Every exception, including JSON parse errors, ends as this one message.
      				retString = "Connection Timed Out";
      			}
      		  	return retString;
      		}

      		protected void onPostExecute(String message) {
      			// dismiss the dialog once done
      			pDialog.dismiss();
      			// A null result yields no toast; every path above returns a non-null string unless
      			// the server's message is null.
      			if (message != null) {
      				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      			}
      		}
      		
      		
      	}
			
}
