/*
 * Entry screen with a single button that opens Login. The activity is its own click listener and
 * reacts only to that button's id. It is not finished, so it stays below Login in the back stack.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.bm.slider.bonmontev1.R;

public class LoginMain extends FragmentActivity implements View.OnClickListener {

	private Button mLoginBtn;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_login_main);

	
		mLoginBtn = (Button) findViewById(R.id.loginMain);
		mLoginBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.loginMain:
			Intent i = new Intent(this, Login.class);
			startActivity(i);
			break;
		}
	}

}
