package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Context;

// SKELETON
public class read_file {
    public static String readXMLinString(String name, Context c) { return ""; }
}
