/*
 * Keeps decoded Bitmaps in memory under string keys, with the limit measured in total byte size
 * rather than entry count. The constructor builds one LruCache through createCache, and put and
 * get then write and read that same instance. Each method first asks PatchProxy and, when the call
 * is reported as supported, returns its result instead of running the body.
 */
package com.bravavik.android.view.imageloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @Description: 内存缓存
 */

public class BitmapMemoryCache {
    public static ChangeQuickRedirect changeQuickRedirect;



    /**
     * The single LRU store. When it overflows, LruCache evicts the least recently used entries
     * until the summed sizes fit the limit again.
     */
    private LruCache<String, Bitmap> cache;

    public BitmapMemoryCache() {
        cache = createCache();
    }

    public void put(String key, Bitmap bitmap) {
        if (PatchProxy.proxy(new Object[]{key, bitmap}, this, changeQuickRedirect, false, 2342, new java.lang.Class[]{String.class, Bitmap.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null keys and null bitmaps are dropped silently. An existing entry is kept rather than
        // replaced, so the first bitmap stored for a key stays until it is evicted.
        if (key == null || bitmap == null) return;
        if (cache != null) {
            if (cache.get(key) == null) {
                cache.put(key, bitmap);
            }
        }
    }

    public Bitmap get(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2343, new java.lang.Class[]{String.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        if (cache != null) {
            Bitmap bitmap = cache.get(key);
            if (bitmap != null) return bitmap;
        }
        return null;
    }

    public LruCache<String, Bitmap> createCache() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2345, new java.lang.Class[0], LruCache.class);
        if (result.isSupported) {
            return (LruCache) result.result;
        }
        // The cache is built only once, and later calls return the same instance. Because sizeOf
        // reports bytes, CacheConfig.memoryCacheSize is read as a byte budget.
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(CacheConfig.memoryCacheSize) {
                public ChangeQuickRedirect changeQuickRedirect;

                public int bitmapSize(String key, Bitmap bitmap) {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{key, bitmap}, this, changeQuickRedirect, false, 2346, new java.lang.Class[]{String.class, Bitmap.class}, Integer.TYPE);
                    if (result.isSupported) {
                        return (Integer) result.result;
                    }
                    // Example: a 100 x 100 ARGB_8888 bitmap counts 100 * 100 * 4 = 40000 bytes,
                    // and the older row-bytes formula gives 400 * 100, the same total.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        return bitmap.getByteCount();
                    }
                    // Pre HC-MR1
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }

                @Override
                public int sizeOf(String key, Bitmap bitmap) {
                    return bitmapSize(key, bitmap);
                }
            };
        }
        return cache;
    }
}
