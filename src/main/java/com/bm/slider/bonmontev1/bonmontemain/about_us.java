/*
 * Shows the about_us layout with the action bar and options menu inherited from homeParent.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.os.Bundle;

import com.bm.slider.bonmontev1.R;

public class about_us extends homeParent {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
    }
}
