/*
 * Shows one screen whose continue button opens MainActivity and finishes this activity, so Back
 * cannot return here. It also prints the in-memory login flag when created.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bm.slider.bonmontev1.R;

public class ForgotPasswordNext extends homeParent {
	private int store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_password_next);

		System.out.println(global_class.loginOkRAM);

		
		Button continueBtn = (Button) findViewById(R.id.go_to_reg_next_btn);
		
		continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
               
                Intent i = new Intent(ForgotPasswordNext.this, MainActivity.class);
                startActivity(i);
                // Finishing removes this screen from the back stack once MainActivity has been
                // started.
                finish();
                
            }
        });
		
		
	}

}
