/*
 * Shows either a still bitmap or an animated GIF decoded into a Movie, choosing between them by
 * the isGif flag, which the attributes, setGifResource or loadImage set. Still images come from
 * BaseImageLoader's cache or are submitted to it, and the result arrives in onLoaded, which posts
 * it to the view's Handler. GIF URLs are downloaded by GifDownloadTask on the AsyncTask thread
 * pool and decoded in onPostExecute. For GIFs, onMeasure scales the movie to the available width
 * and onLayout centres it. onDraw then draws one frame and asks for the next, so the animation
 * runs while the view is visible and not paused. The FoxImageLoaderCalback is told finish or
 * failed for each outcome.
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
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

@SuppressLint("AppCompatCustomView")
public class FoxImageView extends ImageView implements BaseImageLoader.LoadCallback {
    public static ChangeQuickRedirect changeQuickRedirect;

    private  FoxImageLoaderCalback callback;
    /**
     * Raw resource id of the GIF, or -1 when the gif attribute is absent.
     */
    private int gifResId;
    private long startTime;
    private Movie movie;
    /**
     * When true, onDraw keeps redrawing the frame at frameTime and schedules no new ones. The
     * field is volatile so that writes from any thread are seen by onDraw.
     */
    private volatile boolean paused;
    private int viewWidth;
    private int viewHeight;
    /**
     * Factor from movie pixels to view pixels. onMeasure sets it and drawFrame uses it. movieX and
     * movieY are the centred top-left offset in view pixels, set in onLayout.
     */
    private float movieScale;
    private float movieX;
    private float movieY;
    /**
     * Position in milliseconds within one loop of the movie, from 0 to duration - 1.
     */
    private int frameTime;
    /**
     * False while the view, its window or the screen is hidden. scheduleNextFrame then stops
     * requesting redraws.
     */
    private boolean visible = true;
    private String url;
    /**
     * Future from BaseImageLoader.submit for the current still image. cancelPending cancels it and
     * onLoaded clears it.
     */
    private Future<Bitmap> loadTask;
    /**
     * Current GIF download. loadImage cancels it before starting another.
     */
    private GifDownloadTask gifTask;
    /**
     * Created when the view is constructed, so posted runnables run on that thread's Looper,
     * normally the UI thread.
     */
    private Handler handler = new Handler();
    int errorResId;
    /**
     * The last posted setImageBitmap runnable, kept so cancelPending can remove it before it runs.
     */
    Runnable pendingRunnable;
    private boolean isGif = false;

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
        if (PatchProxy.proxy(new Object[]{context, attrs, new Integer(defStyle)}, this, changeQuickRedirect, false, 2358, new java.lang.Class[]{Context.class, AttributeSet.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Draws this view in software on API 11 and later, so Movie frames are rendered to a
        // software canvas.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoxImageView, defStyle, R.style.Widget_GifView);
        // A value of -1 means no gif attribute was set. isGif then stays false and the view
        // behaves as a plain ImageView.
        gifResId = typedArray.getResourceId(R.styleable.FoxImageView_gif, -1);
        paused = typedArray.getBoolean(R.styleable.FoxImageView_paused, false);
        typedArray.recycle();
        if (gifResId != -1) {
            isGif = true;
            movie = decodeRawMovie(gifResId);
        }
    }

    public void setGifResource(int id) {
        if (PatchProxy.proxy(new Object[]{new Integer(id)}, this, changeQuickRedirect, false, 2359, new java.lang.Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        isGif = true;
        gifResId = id;
        // Decodes synchronously on the calling thread. requestLayout makes onMeasure size the view
        // to the new movie.
        movie = decodeRawMovie(gifResId);
        requestLayout();
    }

    private Movie decodeRawMovie(int id) {
        InputStream input = getResources().openRawResource(id);
        try {
            // Movie.decodeStream can return null for data it cannot decode. onMeasure then uses
            // the suggested minimum size, and onDraw draws as ImageView does.
            return Movie.decodeStream(input);
        } finally {
            try {
                // A failure to close is ignored, so the decoded movie is still returned.
                input.close();
            } catch (IOException e) {
            }
        }
    }

    public void loadImage(String url, int errorId) {
        if (PatchProxy.proxy(new Object[]{url, new Integer(errorId)}, this, changeQuickRedirect, false, 2360, new java.lang.Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // An empty URL leaves the current content, url and tasks untouched.
        if(StringUtils.isEmpty(url)){
            return;
        }
        // The mode is chosen by suffix alone: "a.gif" takes the GIF path, while "a.gif?x=1" is
        // treated as a still image.
        isGif = url.endsWith(".gif");
        if (isGif) {
            // Only one GIF download runs at a time. The previous task is cancelled with
            // interruption, so AsyncTask does not deliver its onPostExecute.
            if (gifTask != null) {
                gifTask.cancel(true);
            }
            gifTask = new GifDownloadTask();
            gifTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
                errorResId = errorId;
                if (TextUtils.isEmpty(url)) {
                    this.url = null;
                    cancelPending(false);
                }else {
                    // onLoaded compares results against this value, so results for older URLs are
                    // ignored.
                    this.url = url;
                    // Drops any pending runnable and load from the previous URL but keeps the
                    // listener.
                    cancelPending(false);
                    try{
                        // A cache hit is shown at once and reported as finished. A miss submits a
                        // load whose result comes back through onLoaded or onFailed.
                        if (BaseImageLoader.getInstance().isCached(url)) {
                            setImageBitmap(BaseImageLoader.getInstance().getCachedBitmap(this.url));
                            if (callback != null) {
                                callback.finish();
                            }
                        } else {
                            loadTask = BaseImageLoader.getInstance().submit(getContext(), 0, this.url, this);
                        }
                    }catch (Exception e){
                        return;
                    }
                }
        }
    }

    /**
     *  设置图片view
     * @param bitmap
     */
    public void setImageSrc(Bitmap bitmap){
        if (PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 2361, new java.lang.Class[]{Bitmap.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null bitmap counts as a failure; it does not clear the image.
        if(bitmap != null){
            setImageBitmap(bitmap);
            if (callback != null) {
                callback.finish();
            }
        }else {
            if (callback != null) {
                callback.failed();
            }
        }
    }

    public void setLoadCallback(FoxImageLoaderCalback callback) {
        this.callback = callback;
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 2362, new java.lang.Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Non-GIF content is measured, laid out and drawn exactly as ImageView does it.
        if (!isGif) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            // When the width is unspecified with size 0, the movie keeps its own width, so the
            // scale becomes 1.
            if (maximumWidth == 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                maximumWidth = movieWidth;
            }
            // The movie fills the width with its aspect ratio kept. Example: a 200 x 100 movie in
            // 400 px gives scaleW 0.5, movieScale 2 and a 400 x 200 view. The height spec is not
            // consulted.
            float scaleW = (float) movieWidth / (float) maximumWidth;
            movieScale = 1.f / scaleW;
            viewWidth = maximumWidth;
            viewHeight = (int) (movieHeight * movieScale);
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (PatchProxy.proxy(new Object[]{new Byte(changed ? (byte) 1 : (byte) 0), new Integer(l), new Integer(t), new Integer(r), new Integer(b)}, this, changeQuickRedirect, false, 2363, new java.lang.Class[]{Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (!isGif) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        if (movie != null) {
            // Centres the scaled movie. Example: a 500 px wide view holding a 400 px wide movie
            // gets movieX = 50.
            movieX = (getWidth() - viewWidth) / 2.0f;
            movieY = (getHeight() - viewHeight) / 2.0f;
            visible = getVisibility() == View.VISIBLE;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2364, new java.lang.Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!isGif) {
            super.onDraw(canvas);
            return;
        }

        if (movie != null) {
            // Each unpaused draw advances the frame, draws it and requests another draw, which
            // calls onDraw again. This loop is what animates the GIF.
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                scheduleNextFrame();
            } else {
                drawFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleNextFrame() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2365, new java.lang.Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (visible && isGif) {
            // On API 16 and later, postInvalidateOnAnimation waits for the next display frame;
            // older versions invalidate directly.
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onScreenStateChanged(int)
     */
    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        if (PatchProxy.proxy(new Object[]{new Integer(screenState)}, this, changeQuickRedirect, false, 2366, new java.lang.Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onScreenStateChanged(screenState);
        if (isGif) {
            // Turning the screen off stops the redraw loop, and turning it back on restarts it
            // through scheduleNextFrame.
            visible = screenState == SCREEN_STATE_ON;
            scheduleNextFrame();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onVisibilityChanged(android.view.View, int)
     */
    @Override
    @SuppressLint("NewApi")
    public void onVisibilityChanged(View changedView, int visibility) {
        if (PatchProxy.proxy(new Object[]{changedView, new Integer(visibility)}, this, changeQuickRedirect, false, 2367, new java.lang.Class[]{View.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onVisibilityChanged(changedView, visibility);
        if (isGif) {
            // Only VISIBLE counts. INVISIBLE or GONE, of this view or an ancestor, stops the loop
            // until it becomes VISIBLE again.
            visible = visibility == View.VISIBLE;
            scheduleNextFrame();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (PatchProxy.proxy(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 2368, new java.lang.Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onWindowVisibilityChanged(visibility);
        if (isGif) {
            // The window's visibility is tracked the same way, so the animation halts while the
            // window is hidden.
            visible = visibility == View.VISIBLE;
            scheduleNextFrame();
        }
    }

    @Override
    public void onLoaded(final Bitmap bitmap, String url) {
        if (PatchProxy.proxy(new Object[]{bitmap, url}, this, changeQuickRedirect, false, 2369, new java.lang.Class[]{Bitmap.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // For GIFs only the listener is told; the bitmap is not displayed here.
        if(isGif){
            if (bitmap != null && !bitmap.isRecycled()) {
                if (callback != null) {
                     callback.finish();
                }
            }
        }else {
            // A result whose URL no longer matches this.url belongs to an earlier request and is
            // dropped. A null or recycled bitmap is dropped as well.
            if (url.equals(this.url) && bitmap != null && !bitmap.isRecycled()) {
                // The bitmap is set through the Handler on the thread that built the view. The
                // runnable is kept so cancelPending can withdraw it.
                handler.post(pendingRunnable = new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2375, new java.lang.Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        setImageBitmap(bitmap);
                        if (callback != null) {
                            callback.finish();
                        }
                    }
                });
            }

            // The task reference is cleared whether or not the bitmap was used.
            this.loadTask = null;
        }
    }

    @Override
    public void onFailed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2370, new java.lang.Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (callback != null) {
            callback.failed();
        }
    }

    private void updateFrameTime() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2371, new java.lang.Class[0], Void.TYPE).isSupported) {
            return;
        }
        long time = SystemClock.uptimeMillis();
        // startTime is set on the first animated draw and is not reset by this class, so frames
        // are counted from then.
        if (startTime == 0) {
            startTime = time;
        }
        int duration = movie.duration();
        // A movie that reports a duration of 0 loops as if it lasted 1000 ms.
        if (duration == 0) {
            duration = 1000;
        }
        // Example: with a duration of 800 ms and 2100 ms elapsed, frameTime is 2100 % 800 = 500.
        frameTime = (int) ((time - startTime) % duration);
    }

    private void drawFrame(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2372, new java.lang.Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // The canvas is scaled by movieScale, so the offsets are divided by it to land at
            // movieX and movieY in view pixels. Example: movieX 50 at scale 2 is drawn at 25. save
            // and restore keep the scale from reaching later drawing.
            movie.setTime(frameTime);
            canvas.save();
            canvas.scale(movieScale, movieScale);
            movie.draw(canvas, movieX / movieScale, movieY / movieScale);
            canvas.restore();
        }catch (Exception E){
            E.printStackTrace();
        }

    }

    /**
     * Downloads a GIF URL in the background and hands the bytes to the view on the UI thread. As
     * an inner class it writes the view's movie and reads its callback directly.
     */
    public class GifDownloadTask extends AsyncTask<String, Void, Object> {
        public static ChangeQuickRedirect changeQuickRedirect;



        /**
         * Returns the body as byte[] on HTTP 200, or null if reading it fails. Otherwise it
         * returns a String describing the
         * status or exception, and onPostExecute tells the two apart by type.
         */
        public Object download(String... params) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false, 2376, new java.lang.Class[]{String[].class}, Object.class);
            if (result.isSupported) {
                return result.result;
            }
            OutputStream output = null;
            HttpURLConnection urlConnection = null;
            try {
                // Only params[0] is used. Only HTTP 200 counts as success, and any exception,
                // including a malformed URL, becomes its toString.
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    urlConnection.getContentLength();
                    InputStream input = urlConnection.getInputStream();

                    byte[] buffer = null;

                        // The whole body is buffered in memory before decoding. download closes
                        // the input after readStream returns.
                        buffer = readStream(input);

                        if (output != null) {
                            output.close();
                        }

                        if (input != null) {
                            input.close();
                        }
                        return buffer;
                } else {
                    return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // The connection is released on every path, including the early returns and
                // exceptions.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(Object abc) {
            if (PatchProxy.proxy(new Object[]{abc}, this, changeQuickRedirect, false, 2377, new java.lang.Class[]{Object.class}, Void.TYPE).isSupported) {
                return;
            }
            // A byte[] is decoded into the Movie. An error String or a failed read reports failed.
            if(abc instanceof byte[]){

                byte[] buffer = (byte[]) abc;
                // Asks for a redraw, then the decoded movie replaces the old one, and
                // requestLayout remeasures the view to the new size. A null decode leaves the view
                // drawing as an ImageView.
                scheduleNextFrame();
                movie = Movie.decodeByteArray(buffer, 0, buffer.length);
                requestLayout();

                if (callback != null) {
                     // finish is reported only once the Movie has been decoded.
                     if (movie != null) {
                         callback.finish();
                     } else {
                         callback.failed();
                     }
                }
            } else if (callback != null) {
                callback.failed();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // params is the String[] built from the varargs given to executeOnExecutor, so the
            // cast holds.
            return download((String[])params);
        }
    }

    private static byte[] readStream(InputStream inputStream) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inputStream}, null, changeQuickRedirect, true, 2373, new java.lang.Class[]{InputStream.class}, byte[].class);
        if (result.isSupported) {
            return (byte[]) result.result;
        }
        // Reads in 1024-byte chunks until read returns -1. An IOException ends the loop, and
        // null is returned.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(buffer.length);
        int len;
        try {
            while ((len = inputStream.read(buffer)) >= 0) {
                byteStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }


    /**
     * The parameter named callback shadows the field, so this.callback is the listener. Pass true
     * to also detach the listener, or false to keep it.
     */
    public void cancelPending(boolean callback) {
        if (PatchProxy.proxy(new Object[]{new Byte(callback ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2374, new java.lang.Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (pendingRunnable != null) {
            // Removing the pending runnable stops a bitmap from an older request from being set
            // after a newer load starts.
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        if (loadTask != null) {
            try {
                // Cancels with interruption. Any exception from the Future is ignored.
                loadTask.cancel(true);
            } catch (Exception e) {
            }
        }

        if (callback) {
            this.callback = null;
        }
    }
}
