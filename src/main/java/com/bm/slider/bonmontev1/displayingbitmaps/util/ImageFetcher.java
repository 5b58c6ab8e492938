package com.bm.slider.bonmontev1.displayingbitmaps.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

// SKELETON: filled by the store-grid work
public class ImageFetcher {
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {}
    public void setLoadingImage(int resId) {}
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {}
    public void loadImage(String url, ImageView imageView) {}
    public void setPauseWork(boolean pauseWork) {}
    public void setExitTasksEarly(boolean exitTasksEarly) {}
    public void flushCache() {}
    public void closeCache() {}
}
