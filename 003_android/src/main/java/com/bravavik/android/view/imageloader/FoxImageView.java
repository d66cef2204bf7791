/*
 * Shows either a static bitmap or an animated GIF in one ImageView. GIFs come from a raw resource,
 * the layout attribute or a URL ending in .gif, and are decoded into a Movie. onMeasure scales the
 * view to the movie width, onLayout centres the movie, and onDraw picks the frame from elapsed
 * uptime and keeps posting redraws while the view is visible and not paused. Other URLs go through
 * the shared ImageLoader: a memory-cache hit is set at once; otherwise a background load calls
 * onBitmapLoaded, which posts the bitmap to the handler only if its URL is still the current one.
 * The isGif flag decides which path each measure, layout, draw and visibility hook takes, and
 * loadCallback hears finish or failed for each outcome.
 */
package com.bravavik.android.view.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

@SuppressLint("AppCompatCustomView")
public class FoxImageView extends ImageView implements ImageLoader.LoadCallback {
    /**
     * Raw resource ID of the GIF; -1 means the layout attributes set none.
     */
    private int gifResId;
    private Movie movie;
    /**
     * Uptime of the first animated frame; zero means the animation has not started, and it is not
     * reset when a new movie is loaded.
     */
    private long startTimeMillis;
    /**
     * Offset into the movie in milliseconds, kept in the range from 0 up to the movie duration,
     * with 1000 used as the duration when the movie reports zero.
     */
    private int frameTime;
    private float drawX;
    private float drawY;
    /**
     * Ratio of the measured width to the movie width, set in onMeasure and applied in drawFrame.
     */
    private float scale;
    private int movieWidth;
    private int movieHeight;
    /**
     * Read on each draw to decide whether the animation clock advances; it is set only from the
     * styled attribute.
     */
    private volatile boolean paused;
    /**
     * Gates redraw scheduling; kept current by the screen, view and window visibility callbacks
     * and by onLayout.
     */
    private boolean visible = true;
    private String currentUrl; // Track which URL we are loading
    /**
     * Future of the ImageLoader task for currentUrl; cancelLoad cancels it and onBitmapLoaded
     * clears it.
     */
    private Future<Bitmap> pendingLoad;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * pendingRedraw runs on that thread.
     */
    private Handler handler = new Handler();
    int placeholderId;
    /**
     * Runnable that applies a loaded bitmap, kept so cancelLoad can remove it before it runs.
     */
    Runnable pendingRedraw;
    private boolean isGif = false;
    private FoxImageLoaderCalback loadCallback;
    private GifDownloadTask gifTask;

    public FoxImageView(Context context) {
        this(context, null);
    }


    public FoxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.styleable.FoxImageView_gif);
    }

    public FoxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // setLayerType exists only from Honeycomb on, hence the version check; from there the view
        // renders through a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoxImageView, defStyle,
                R.style.Widget_GifView);
        gifResId = typedArray.getResourceId(R.styleable.FoxImageView_gif, -1);
        paused = typedArray.getBoolean(R.styleable.FoxImageView_paused, false);
        // recycle must come after all the get calls, since the TypedArray cannot be read once
        // recycled.
        typedArray.recycle();

        if (gifResId != -1) {
            isGif = true;
            movie = decodeGifResource(gifResId);
        }
    }

    public void setGifResource(int resId) {
        isGif = true;
        this.gifResId = resId;
        movie = decodeGifResource(gifResId);
        // requestLayout is needed because onMeasure sizes the view from the new movie.
        requestLayout();
    }

    public void loadImage(String url, int resid) {
        // A URL that DeviceInfoUtils reports as empty returns before any state changes, so an
        // earlier load keeps running.
        if (DeviceInfoUtils.isStringEmpty(url)) {
            return;
        }
        if (gifTask != null) {
            // An in-flight GIF download is cancelled first, so its onPostExecute does not run and
            // an older result cannot replace the new one.
            gifTask.cancel(true);
        }
        // The path is chosen by suffix only: a URL ending in .gif takes the Movie path, anything
        // else takes the bitmap path.
        isGif = url.endsWith(".gif");
        if (isGif) {
            gifTask = new GifDownloadTask();
            gifTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            placeholderId = resid;
            if (TextUtils.isEmpty(url)) {
                currentUrl = null;
                cancelLoad(false);
                return;
            }

            // currentUrl is set under the same lock onBitmapLoaded takes, so a late response for
            // an older URL fails the equality check there.
            synchronized (this) {
                currentUrl = url;
                cancelLoad(false);
            }

            // On a miss, the loader task runs on a pool thread and answers through onBitmapLoaded
            // or onLoadFailed.
            try {
                // Check cache first
                if (ImageLoader.getInstance().isCached(currentUrl)) {
                    // A memory hit sets the bitmap on the calling thread and reports finish
                    // without submitting any task.
                    setImageBitmap(ImageLoader.getInstance().getCachedBitmap(currentUrl));
                    if (loadCallback != null) {
                        loadCallback.finish();
                    }
                } else {
                    // Not cached, start loading
                    pendingLoad = ImageLoader.getInstance().loadImage(getContext(), 0, currentUrl, this);
                }
            } catch (Exception e) {
                // Exceptions from the cache check or the submit are reported to CrashHandler and
                // the method returns.
                CrashHandler.reportCachedError(e);
                return;
            }
        }
    }


    /**
     * Applies a caller-supplied bitmap directly, without the loader; a null bitmap counts as a
     * failure for loadCallback.
     */
    public void setImageSrc(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
            if (loadCallback != null) {
                loadCallback.finish();
            }
        } else {
            if (loadCallback != null) {
                loadCallback.failed();
            }
        }
    }

    public void setLoadCallback(FoxImageLoaderCalback callback) {
        loadCallback = callback;
    }

    /**
     * Downloads a GIF URL on a pool thread and decodes it in onPostExecute on the main thread.
     */
    public class GifDownloadTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            return downloadGif(params);
        }

        protected Object downloadGif(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream inputStream = null;
            try {
                url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Non-200 responses and exceptions return a String. onPostExecute shows only
                    // byte[] results and reports anything else through failed().
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                inputStream = connection.getInputStream();
                // The whole body is buffered in memory; readStream returns null on a read error,
                // and onPostExecute treats that as failure because null is not a byte[].
                byte[] bs = readStream(inputStream);
                if (output != null)
                    output.close();
                if (inputStream != null)
                    inputStream.close();
                return bs;
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                return e.toString();
            } finally {
                // disconnect runs on every path, including the early return for non-200 responses.
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof byte[]) {
                byte[] bytes = (byte[]) result;
                // The invalidate only posts a redraw, so the draw that follows sees the movie
                // assigned below.
                invalidateIfVisible();
                // The Movie is decoded from the whole buffered body. requestLayout then lets
                // onMeasure size the view to it. finish is reported only once a Movie is decoded.
                movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                requestLayout();
                if (loadCallback != null) {
                    if (movie != null) {
                        loadCallback.finish();
                    } else {
                        loadCallback.failed();
                    }
                }
            } else if (loadCallback != null) {
                loadCallback.failed();
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Non-GIF content measures as a plain ImageView.
        if (!isGif) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (maximumWidth == 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                maximumWidth = movieWidth;
            }
            // The movie width is fitted to the measured width, and the height follows the same
            // ratio. For example, a 200x100 GIF in a 400 px spec gives scale 2 and a 400x200 view.
            // An unspecified width of 0 uses the movie's own width.
            scale = 1f / ((float) movieWidth / (float) maximumWidth);
            // The scaled size is kept in the fields so onLayout can centre the movie.
            this.movieWidth = maximumWidth;
            this.movieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            // Until a movie is decoded, the view takes its minimum size; the download's
            // requestLayout measures it again.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (!isGif) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        if (movie != null) {
            // The scaled movie is centred; for example, a 400x300 view with a 400x200 movie gives
            // drawX 0 and drawY 50.
            drawX = (float) (getWidth() - movieWidth) / 2f;
            drawY = (float) (getHeight() - movieHeight) / 2f;
            // visible is refreshed from the view's own visibility on each layout.
            visible = getVisibility() == View.VISIBLE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isGif) {
            super.onDraw(canvas);
            return;
        }
        if (movie != null) {
            // When unpaused, the frame time advances and another redraw is posted, so the
            // animation loops through onDraw; when paused, the current frame is redrawn and no
            // more are scheduled.
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                invalidateIfVisible();
            } else {
                drawFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        // Redraws are scheduled only for visible GIF views, which stops the draw loop when the
        // view is hidden or shows a bitmap.
        if (visible && isGif) {
            // postInvalidateOnAnimation, available from Jelly Bean on, times the redraw to the
            // next display frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (isGif) {
            // Screen off stops the draw loop; screen on restarts it through invalidateIfVisible.
            visible = screenState == SCREEN_STATE_ON;
            invalidateIfVisible();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isGif) {
            visible = visibility == VISIBLE;
            invalidateIfVisible();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isGif) {
            visible = visibility == VISIBLE;
            invalidateIfVisible();
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, String url) {
        if (isGif) {
            // In GIF mode a bitmap from the loader is not shown; a usable one only reports finish.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (loadCallback != null) {
                    loadCallback.finish();
                }
            }
        } else {
            synchronized (this) {
                // Check if this response is still for our current URL
                if (url.equals(currentUrl) && bitmap != null && !bitmap.isRecycled()) {
                    // This callback arrives on a loader pool thread, so setImageBitmap is posted
                    // to the handler rather than called here.
                    pendingRedraw = new Runnable() {
                        public void run() {
                            setImageBitmap(bitmap);
                            if (loadCallback != null) {
                                loadCallback.finish();
                            }
                        }
                    };
                    handler.post(pendingRedraw);
                }
                // The future is dropped only while it still belongs to the current URL.
                if (url.equals(currentUrl)) {
                    pendingLoad = null;
                }
            }
        }
    }

    @Override
    public void onLoadFailed() {
        // Failures carry no URL and are not checked against currentUrl; they go straight to
        // loadCallback.
        if (loadCallback != null) {
            loadCallback.failed();
        }
    }

    private Movie decodeGifResource(int resId) {
        // The raw stream is closed in finally whether or not decoding succeeds.
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                CrashHandler.reportCachedError(e);
            }
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks. On an IOException, null is returned.
     */
    private static byte[] readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
        byte[] b = new byte[1024];
        int i = 0;
        try {
            // read returns -1 at end of stream; a 2500-byte body needs at least three reads, for
            // example 1024, 1024 and 452 bytes.
            while ((i = is.read(b)) >= 0) {
                bo.write(b, 0, i);
            }
        } catch (IOException e) {
            CrashHandler.reportCachedError(e);
            return null;
        }
        return bo.toByteArray();
    }




    private void updateFrameTime() {
        // For example, with a 3000 ms duration, 4500 ms after the first frame gives frameTime
        // 1500.
        long time = SystemClock.uptimeMillis();
        if (startTimeMillis == 0) {
            startTimeMillis = time;
        }
        int dur = movie.duration();
        // A zero duration becomes a 1000 ms cycle so the modulo below never divides by zero.
        if (dur == 0) {
            dur = 1000;
        }
        frameTime = (int) ((time - startTimeMillis) % dur);
    }

    private void drawFrame(Canvas canvas) {
        try {
            // The canvas is scaled and the offsets divided by scale so the movie lands at drawX,
            // drawY in view pixels; with scale 2 and drawY 50, the movie is drawn at 25, which the
            // scale maps back to 50.
            movie.setTime(frameTime);
            canvas.save();
            canvas.scale(scale, scale);
            movie.draw(canvas, drawX / scale, drawY / scale);
            // save and restore keep the scale from affecting later drawing on this canvas.
            canvas.restore();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Removes a posted redraw that has not run yet and cancels the pending loader future,
     * interrupting it if it is running; passing true also detaches loadCallback, so later finish
     * and failed calls are skipped.
     */
    public void cancelLoad(boolean dropCallback) {
        synchronized (this) {
            if (pendingRedraw != null) {
                handler.removeCallbacks(pendingRedraw);
                pendingRedraw = null;
            }
            if (pendingLoad != null) {
                try {
                    pendingLoad.cancel(true);
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                }
            }
        }
        if (dropCallback) {
            loadCallback = null;
        }
    }
}
