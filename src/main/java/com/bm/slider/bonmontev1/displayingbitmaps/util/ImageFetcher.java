package com.bm.slider.bonmontev1.displayingbitmaps.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from URLs into ImageViews off the main thread: memory cache first, then the disk
 * cache, then an HTTP GET. Images are decoded scaled down toward the requested width and height.
 */
public class ImageFetcher
{
    private static final String TAG = "ImageFetcher";
    private static final int TIMEOUT_MS = 15000;

    private final Resources mResources;
    private final int mImageWidth;
    private final int mImageHeight;
    private Bitmap mLoadingBitmap;
    private volatile ImageCache mImageCache;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    public ImageFetcher(Context context, int imageWidth, int imageHeight)
    {
        mResources = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    /** The image shown while a load is running. */
    public void setLoadingImage(int resId)
    {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Uses the memory and disk cache of cacheParams' folder. The cache is kept per folder for the
     * whole application, so it is shared with other screens and outlives this one; the fragment
     * manager is not needed for that.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams)
    {
        mImageCache = ImageCache.getInstance(cacheParams);
    }

    /**
     * Shows the image of url in imageView: at once when it is in the memory cache, otherwise the
     * loading image until a background task has read or downloaded it.
     */
    public void loadImage(String url, ImageView imageView)
    {
        if (url == null) {
            cancelWork(imageView);
            imageView.setImageBitmap(mLoadingBitmap);
            return;
        }
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            cancelWork(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        LoadTask running = getLoadTask(imageView);
        if (running != null) {
            if (url.equals(running.mUrl) && running.getStatus() != AsyncTask.Status.FINISHED) {
                return; // Already on its way.
            }
            running.cancel(true);
        }
        LoadTask task = new LoadTask(url, imageView);
        imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** While true, new and waiting loads hold off (e.g. while a grid flings). */
    public void setPauseWork(boolean pauseWork)
    {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /** While true, running loads stop without fetching or showing their image. */
    public void setExitTasksEarly(boolean exitTasksEarly)
    {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** Trims the disk cache to its size limit. */
    public void flushCache()
    {
        if (mImageCache != null) {
            mImageCache.trimDiskCache();
        }
    }

    /** Trims the disk cache and lets go of it; the shared caches stay for other screens. */
    public void closeCache()
    {
        flushCache();
        mImageCache = null;
    }

    private static void cancelWork(ImageView imageView)
    {
        LoadTask task = getLoadTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    private static LoadTask getLoadTask(ImageView imageView)
    {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).mTaskRef.get();
            }
        }
        return null;
    }

    /** Reads the image of url from the disk cache, downloading it there first if needed. */
    private Bitmap fetchBitmap(String url)
    {
        try {
            File file = mImageCache.getDiskCacheFile(url);
            if (file.exists()) {
                file.setLastModified(System.currentTimeMillis());
            } else {
                File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
                if (!download(url, tmp) || !tmp.renameTo(file)) {
                    tmp.delete();
                    return null;
                }
            }
            return decodeSampledBitmap(file.getPath(), mImageWidth, mImageHeight);
        } catch (IOException e) {
            Log.e(TAG, "fetchBitmap - " + e);
            return null;
        }
    }

    private static boolean download(String url, File target)
    {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download - " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes the file with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight. */
    static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The loading image, remembering which task will replace it. */
    private static class AsyncDrawable extends BitmapDrawable
    {
        final WeakReference<LoadTask> mTaskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, LoadTask task)
        {
            super(res, bitmap);
            mTaskRef = new WeakReference<LoadTask>(task);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap>
    {
        final String mUrl;
        private final WeakReference<ImageView> mImageViewRef;

        LoadTask(String url, ImageView imageView)
        {
            mUrl = url;
            mImageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || mExitTasksEarly || getAttachedImageView() == null) {
                return null;
            }
            Bitmap bitmap = fetchBitmap(mUrl);
            ImageCache cache = mImageCache;
            if (bitmap != null && cache != null) {
                cache.addBitmapToMemCache(mUrl, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && !isCancelled() && !mExitTasksEarly && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /** The ImageView, as long as it still waits for this task. */
        private ImageView getAttachedImageView()
        {
            ImageView imageView = mImageViewRef.get();
            return getLoadTask(imageView) == this ? imageView : null;
        }
    }
}
