package com.bm.slider.bonmontev1.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache of decoded bitmaps and a disk cache of the downloaded image files, both keyed by
 * the image URL. One ImageCache exists per cache folder and application, so every screen that
 * names the same folder ("thumbs") shares the same memory and disk cache.
 */
public class ImageCache
{
    private static final int DEFAULT_MEM_CACHE_SIZE_KB = 1024 * 5;
    private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

    // The caches outlive the activities that use them; one per folder, dropped when a new
    // application instance asks (a new process in real use, a new test under Robolectric).
    private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

    private final Context mAppContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;
    private final long mDiskCacheSize;

    private ImageCache(ImageCacheParams params)
    {
        mAppContext = params.appContext;
        mDiskCacheDir = params.diskCacheDir;
        mDiskCacheSize = params.diskCacheSize;
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /** Returns the cache of params' folder, creating it on first use in this application. */
    static synchronized ImageCache getInstance(ImageCacheParams params)
    {
        ImageCache cache = sCaches.get(params.dirName);
        if (cache == null || cache.mAppContext != params.appContext) {
            cache = new ImageCache(params);
            sCaches.put(params.dirName, cache);
        }
        return cache;
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap)
    {
        if (url != null && bitmap != null) {
            mMemoryCache.put(url, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String url)
    {
        return url == null ? null : mMemoryCache.get(url);
    }

    /** The file that holds (or will hold) the image of url; its name is the MD5 of the URL. */
    public File getDiskCacheFile(String url)
    {
        mDiskCacheDir.mkdirs();
        return new File(mDiskCacheDir, hashKey(url));
    }

    /** Deletes the least recently used files until the folder fits its size limit. */
    public synchronized void trimDiskCache()
    {
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        for (int i = 0; i < files.length && total > mDiskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    static String hashKey(String url)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(url.hashCode());
        }
    }

    /** Where and how big the caches are. */
    public static class ImageCacheParams
    {
        final Context appContext;
        final String dirName;
        final File diskCacheDir;
        int memCacheSizeKb = DEFAULT_MEM_CACHE_SIZE_KB;
        long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        /** The disk cache goes in the folder dirName of the app's cache directory. */
        public ImageCacheParams(Context context, String dirName)
        {
            this.appContext = context.getApplicationContext();
            this.dirName = dirName;
            this.diskCacheDir = new File(context.getCacheDir(), dirName);
        }

        /** Sizes the memory cache as a share of the VM's maximum memory (0.25 is a quarter). */
        public void setMemCacheSizePercent(float percent)
        {
            memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
