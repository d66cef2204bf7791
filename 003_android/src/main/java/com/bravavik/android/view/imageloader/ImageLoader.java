/*
 * Runs bitmap loads on a fixed pool of four threads, with a memory cache in front and subclass
 * hooks for fetching, file caching and downloading; getInstance lazily creates a FileImageLoader
 * that callers share. submitLoad tracks each future per Context in a weak-keyed map and, once a
 * context has ten queued, cancels the oldest before submitting the next. Each ImageLoadTask checks
 * the memory cache under the normalized URL, fetches through fetchBitmap or fetchScaledBitmap,
 * caches a usable result and reports to its LoadCallback from the worker thread. cacheFileName,
 * sizedCacheName and normalizeUrl derive the file names and cache keys that subclasses and tasks
 * share.
 */
package com.bravavik.android.view.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravavik.android.base.util.crash.CrashHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ImageLoader {

    private static ImageLoader instance;

    private ExecutorService executor;
    private int maxPendingFutures = 10;

    /**
     * Weak keys let a Context's queue go once the Context is no longer reachable elsewhere; the
     * futures are held weakly too, so a queue entry can read as null.
     */
    private Map<Context, Queue<WeakReference<Future<Bitmap>>>> pendingFutures;
    private BitmapMemoryCache memoryCache;

    public static ImageLoader getInstance() {
        // The first call creates a FileImageLoader, and later calls return that same object.
        if (instance == null) {
            instance = new FileImageLoader();
        }
        return instance;
    }

    public ImageLoader() {
        executor = Executors.newFixedThreadPool(4);
        memoryCache = new BitmapMemoryCache();
        pendingFutures = new WeakHashMap<>();
    }

    /**
     * The second argument is passed on as the task's width; zero override sizes make the task call
     * fetchBitmap rather than fetchScaledBitmap.
     */
    public Future<Bitmap> loadImage(Context context, int heightMeasureSpec, String url, LoadCallback callback) {
        return submitLoad(context, heightMeasureSpec, url, callback, 0, 0);
    }

    private Future<Bitmap> submitLoad(Context context, int width, String url, LoadCallback callback, int overrideWidth, int overrideHeight) {
        Queue<WeakReference<Future<Bitmap>>> contextQueue = pendingFutures.get(context);
        if (contextQueue == null) {
            contextQueue = new LinkedList<>();
            pendingFutures.put(context, contextQueue);
        }

        // For example, with ten futures queued for a context, the eleventh call polls the oldest,
        // cancels it if it is still referenced, then adds the new one, so the queue stays at ten.
        if (contextQueue.size() >= maxPendingFutures) {
            WeakReference<Future<Bitmap>> futureReference = contextQueue.poll();
            if (futureReference != null && futureReference.get() != null) {
                try {
                    futureReference.get().cancel(true);
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
            }
        }

        // Recreates the executor, and the cache if it is missing, whenever the executor field is
        // null.
        if (executor == null) {
            executor = getExecutor();
            if (memoryCache == null) {
                memoryCache = new BitmapMemoryCache();
            }
        }

        Future<Bitmap> future = (Future<Bitmap>) executor.submit(new ImageLoadTask(width, url, callback, overrideHeight, overrideHeight));

        // Only a weak reference is queued, so the queue does not keep finished futures alive.
        contextQueue.add(new WeakReference<>(future));

        return future;
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(4);
            return executor;
        }
        return executor;
    }

    protected abstract Bitmap fetchBitmap(String url);

    protected abstract Bitmap fetchScaledBitmap(String url, int width, int height);

    protected abstract String downloadFile(String url);

    protected abstract void saveBitmap(Bitmap bitmap, String path, String type);

    protected abstract Bitmap loadFromFile(String path);

    /**
     * Blank or null URLs give null; otherwise the name ends with the separator and the URL's
     * decimal hashCode.
     */
    protected String cacheFileName(String url) {
        if (url == null || url.trim().length() <= 0) {
            return null;
        }
        // hashCode can be negative, so the name may start with a minus sign, such as -12345.
        String fileName = url.hashCode() + "";
        if (fileName == null || fileName.length() <= 0) {
            return null;
        }

        return "" + File.separator + fileName;
    }

    /**
     * Appends _WIDTHxHEIGHT whatever the type, so name with 300 and 200 becomes name_300x200.
     */
    protected String sizedCacheName(String cacheFileName, int width, int height, String type) {
        StringBuffer buffer = new StringBuffer(cacheFileName);
        if (".png".equals(type)) {
            buffer.append("_" + width + "x" + height);
        } else {
            buffer.append("_" + width + "x" + height);
        }
        return buffer.toString();
    }

    protected boolean isEmptyPath(String path) {
        // The text null also counts as an empty path.
        return path == null || "".equals(path) || "null".equals(path);
    }

    public boolean isCached(String url) {
        // A recycled bitmap in the cache counts as a miss.
        Bitmap cachedBitmap = getFromMemory(url);
        return cachedBitmap != null && !cachedBitmap.isRecycled();
    }

    public Bitmap getCachedBitmap(String url) {
        return getFromMemory(url);
    }

    private Bitmap getFromMemory(String url) {
        Bitmap bitmap = memoryCache.get(url);
        // Tries the key as given, then its normalized form, which is the key ImageLoadTask uses
        // for unscaled loads.
        return bitmap != null ? bitmap : memoryCache.get(normalizeUrl(url));
    }

    public interface LoadCallback {
        void onBitmapLoaded(Bitmap bitmap, String url);
        void onLoadFailed();
    }

    public class ImageLoadTask implements Runnable {
        private int width;
        private String url;
        private LoadCallback callback;
        private int sampleWidth;
        private int sampleHeight;

        public ImageLoadTask(int width, String url, LoadCallback callback, int sampleWidth, int sampleHeight) {
            this.width = width;
            // The cache is keyed by the normalized URL. isCached and getCachedBitmap also try the
            // normalized form of a raw URL.
            this.url = normalizeUrl(url);
            this.callback = callback;
            this.sampleWidth = sampleWidth;
            this.sampleHeight = sampleHeight;
        }

        @Override
        public void run() {

            // Получаем кадр из памяти
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null && !bitmap.isRecycled()) {
                // Callbacks run on the worker thread, so receivers must move any UI work to the
                // main thread themselves.
                callback.onBitmapLoaded(bitmap, url);
                return;
            }

            // Загрузка изображения
            if (sampleWidth != 0) {
                bitmap = fetchScaledBitmap(url, sampleWidth, sampleHeight);
                // A scaled result is cached under the sized file name rather than the URL, and
                // that name is also what the callback receives.
                url = buildSizedCacheName(url, sampleWidth, sampleHeight);
            } else {
                bitmap = fetchBitmap(url);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                memoryCache.put(url, bitmap);
                callback.onBitmapLoaded(bitmap, url);
            } else {
                // A null or recycled result is not cached and is reported as a failure.
                callback.onLoadFailed();
            }

        }
    }

    private String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    private String buildSizedCacheName(String url, int sampleWidth, int sampleHeight) {
        // The sized name is built from the hash of the normalized URL; the .png check only selects
        // the type argument.
        String path = cacheFileName(url);
        if (url.contains(".png")) {
            path = sizedCacheName(path, sampleWidth, sampleHeight, ".png");
        } else {
            path = sizedCacheName(path, sampleWidth, sampleHeight, ".jpg");
        }
        return path;
    }
}
