package com.bm.slider.bonmontev1.bonmontemain;

// SKELETON
public class store_webview extends homeParent {
}
