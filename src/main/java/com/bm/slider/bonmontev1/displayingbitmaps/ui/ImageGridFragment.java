package com.bm.slider.bonmontev1.displayingbitmaps.ui;

import android.support.v4.app.Fragment;

// SKELETON: filled by the store-grid work
public class ImageGridFragment extends Fragment {
}
