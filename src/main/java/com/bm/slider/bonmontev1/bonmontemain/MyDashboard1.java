/*
 * Shows a partner's dashboard. The partner ID comes from shared global state, and every other
 * figure comes from string extras of the starting intent. When both paid and total bonus are
 * present, the three bonus amounts are shown again with two decimals, and a balance equal to total
 * minus paid appears below them. Any missing amount is shown as "0".
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.slider.bonmontev1.R;

public class MyDashboard1 extends homeParent implements View.OnClickListener {
	private TextView tv1, tv2,tv3,tv4,tv5,tv6, tv7, tv8, tv9;
	private String storeUrl;
	private static final String DASHBOARD_URL = "https://www.rewardshop.example/mobileapp/mydashboard.php";
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	private ProgressDialog pDialog;

	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydashboard);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		Intent intent = this.getIntent();

		// The extras must hold every key read below as a non-null string, because the bonus values
		// are compared with equals before any null check.
		final Bundle bundle = intent.getExtras();

		tv9 = (TextView) findViewById(R.id.t_partnerid);
		tv9.setText(global_class.partnerId);
		
		tv1 = (TextView) findViewById(R.id.t_partner);
		tv1.setText(bundle.getString("t_partner"));
		
		tv2 = (TextView) findViewById(R.id.t_ipartner);
		tv2.setText(bundle.getString("t_ipartner"));
		
		tv3 = (TextView) findViewById(R.id.t_shoping);
		tv3.setText(bundle.getString("totalshoppings"));

		tv4 = (TextView) findViewById(R.id.t_shoping_uploads);
		tv4.setText(bundle.getString("totalBonusUploads"));
		
		tv5 = (TextView) findViewById(R.id.t_bonus);
		tv5.setText(bundle.getString("totalBonus"));
		
		tv6 = (TextView) findViewById(R.id.t_actual_bonus);
		tv6.setText(bundle.getString("actualizedBonus"));
		
		tv7 = (TextView) findViewById(R.id.bonus_paid);
		tv7.setText(bundle.getString("paidBonus"));
		
		// balance starts at 0, so it shows as "0.00" whenever paid or total bonus is missing and
		// the subtraction below is skipped.
		double bonusP, totalBonus, actBonus;
		double balance=0;
		
		String bonusPaid = bundle.getString("paidBonus");
		String bonusTotal = bundle.getString("totalBonus");
		String bonusAct = bundle.getString("actualizedBonus");

		// Both the empty string and the literal text "null" count as missing. The empty if-branch
		// leaves the raw extras set above in place.
		if(bonusPaid.equals("") || bonusPaid.equals("null") || bonusTotal.equals("")|| bonusTotal.equals("null") ){
		}else{
			bonusP = Double.parseDouble(bundle.getString("paidBonus"));
			totalBonus = Double.parseDouble(bundle.getString("totalBonus"));
			// Example: total "120.5" and paid "20" give a balance of 100.5, so the views read
			// "120.50", "20.00" and, at the end, "100.50".
			balance=totalBonus-bonusP;
			// Actualized bonus may be missing on its own; it then becomes 0 here and is
			// overwritten with "0" further down.
			actBonus = bonusAct.equals("") || bonusAct.equals("null") ? 0 : Double.parseDouble(bonusAct);
			String totalBonusStr = String.format("%.2f", totalBonus);
			tv5.setText(totalBonusStr);

			String bonusPaidStr = String.format("%.2f", bonusP);
			tv7.setText(bonusPaidStr);

			String bonusActStr = String.format("%.2f", actBonus);
			tv6.setText(bonusActStr);
		}

		// These fallbacks run after the formatted branch, so a missing value always ends as plain
		// "0", not "0.00", whichever path was taken.
		if(bonusPaid.equals("")||bonusPaid.equals("null")){
			tv7.setText("0");
		}
		if(bonusTotal.equals("")||bonusTotal.equals("null")){
			tv5.setText("0");
		}
		if(bonusAct.equals("")||bonusAct.equals("null")){
			tv6.setText("0");
		}
		tv8 = (TextView) findViewById(R.id.balance);
		// %.2f follows the default locale, so the decimal separator can be a comma on some
		// devices.
		String balanceStr = String.format("%.2f", balance);
		tv8.setText(balanceStr);
	}

	@Override
	public void onClick(View v) {
	}	
}
