package com.bravavik.android.view.imageloader;

/**
 * Sizes of the image caches.
 */
public class CacheConfig {
    /**
     * Byte budget of BitmapMemoryCache: an eighth of the memory the VM may use.
     */
    public static final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
}
