package com.bravavik.android.view.imageloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * In-memory LRU cache of bitmaps keyed by string, with entries sized in bytes.
 */
public class FoxImageCache {

    public static ChangeQuickRedirect changeQuickRedirect;

    private LruCache<String, Bitmap> mMemoryCache;

    public FoxImageCache() {
        mMemoryCache = getMemoryCache();
    }

    /**
     * Adds a bitmap to the memory cache.
     * @param data Unique identifier for the bitmap to store
     * @param value The bitmap to store
     */
    public void addBitmapToCache(String data, Bitmap value) {
        if (PatchProxy.proxy(new Object[]{data, value}, this, changeQuickRedirect, false, 1014,
                new Class[]{String.class, Bitmap.class}, void.class).isSupported) {
            return;
        }
        // LruCache rejects null keys and values, so these are dropped instead.
        if (data == null || value == null) {
            return;
        }

        // Add to memory cache
        if (mMemoryCache != null && mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, value);
        }
    }

    /**
     * Get from memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromMemCache(String data) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1015,
                new Class[]{String.class}, Bitmap.class);
        if (proxyResult.isSupported) {
            return (Bitmap) proxyResult.result;
        }
        if (mMemoryCache != null) {
            // LruCache.get rejects a null key, so data must not be null here.
            final Bitmap memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    /**
     * Clears the memory cache associated with this ImageCache object.
     */
    public void clearCaches() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1016,
                new Class[0], void.class).isSupported) {
            return;
        }
        mMemoryCache.evictAll();
    }

    @SuppressWarnings("unchecked")
    public LruCache<String, Bitmap> getMemoryCache() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1017,
                new Class[0], LruCache.class);
        if (proxyResult.isSupported) {
            return (LruCache<String, Bitmap>) proxyResult.result;
        }
        if (mMemoryCache == null) {
            // Because sizeOf returns bytes, this maximum is a byte budget rather than an entry
            // count.
            mMemoryCache = new LruCache<String, Bitmap>(CacheConfig.memoryCacheSize) {
                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public int sizeOf(String key, Bitmap bitmap) {
                    PatchProxyResult sizeResult = PatchProxy.proxy(new Object[]{key, bitmap}, this,
                            changeQuickRedirect, false, 1018, new Class[]{String.class, Bitmap.class}, int.class);
                    if (sizeResult.isSupported) {
                        return (Integer) sizeResult.result;
                    }
                    // Size in bytes of the bitmap
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        return bitmap.getByteCount();
                    }
                    // Pre HC-MR1
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
        return mMemoryCache;
    }
}
