package com.bm.slider.bonmontev1.displayingbitmaps.util;

import android.content.Context;

// SKELETON: filled by the store-grid work
public class ImageCache {
    public static class ImageCacheParams {
        public ImageCacheParams(Context context, String dirName) {}
        public void setMemCacheSizePercent(float percent) {}
    }
}
