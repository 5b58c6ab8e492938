/*
 * Shows the registration follow-up screen, whose continue button opens the Login screen.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bm.slider.bonmontev1.R;

public class registerNext extends homeParent  {
	
	private int store_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_next);
	    
	    Button continueBtn = (Button)findViewById(R.id.go_to_reg_next_btn);
	    continueBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			
			Intent i = new Intent(registerNext.this, Login.class);
			
	         startActivity(i);
			}

		});
	}
}
