/*
 * Shows the entry screen, whose sign-up button opens the Register screen. Clicks on any other view
 * fall through the switch and do nothing.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.bm.slider.bonmontev1.R;

public class RegisterMain extends FragmentActivity implements View.OnClickListener {

	private Button mSignUp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_main);

		mSignUp = (Button) findViewById(R.id.signupMain);
		mSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signupMain:
			Intent i = new Intent(this, Register.class);
			startActivity(i);
			break;

		}
	}	
}
