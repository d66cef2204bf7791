/*
 * An ImageView that shows either a static bitmap loaded through FoxImageWorker or an animated GIF
 * drawn frame by frame with android.graphics.Movie. setImageUrl picks the mode from the URL
 * suffix. Bitmaps come from the worker's memory cache or from an asynchronous future that calls
 * back into setImage or loadFaild, while GIFs are downloaded by GifTask and decoded in its
 * onPostExecute. imageUrl is the shared state both paths check, so a result for an older URL is
 * dropped. In GIF mode, onMeasure, onLayout and onDraw work out a scale and a centering offset and
 * keep redrawing, and the visibility callbacks stop or restart that redraw loop. Most methods
 * start with a PatchProxy check that can hand the call elsewhere and skip the body.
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

import com.bravavik.android.view.R;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

@SuppressLint("AppCompatCustomView")
public class FoxImageView extends ImageView implements FoxImageWorker.LoadImgCallable {
    /**
     * Public and static, so it is shared by all instances; every PatchProxy check in this class is
     * given this field together with the method's own numeric id.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Used as the loop length when movie.duration() reports 0, so the animation time then cycles
     * through 0..999 ms.
     */
    private final static int DEFAULT_MOVIE_VIEW_DURATION = 1000;
    /**
     * Holds the resource id from the latest non-GIF setImageUrl call.
     */
    int defaultImageResourceId;

    /**
     * Chooses between Movie drawing and plain ImageView behaviour in measure, layout, draw and the
     * visibility callbacks; setGifResource and setImageUrl set it.
     */
    private boolean isGif = false;

    private Movie movie;
    private int mMovieResourceId;
    /**
     * A value of 0 means no frame has been timed yet; the first updateAnimationTime call stores
     * the current uptime here as the loop's origin.
     */
    private long mMovieStart;
    private int mCurrentAnimationTime;
    /**
     * mLeft and mTop are the centering offsets in view pixels, computed in onLayout from the
     * measured movie size.
     */
    private float mLeft;
    private float mTop;
    /**
     * Ratio of view width to movie width, computed in onMeasure and applied to the canvas in
     * drawMovieFrame.
     */
    private float mScale;
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;
    /**
     * When true, onDraw shows the frame at mCurrentAnimationTime without advancing it or
     * scheduling another draw.
     */
    private volatile boolean mPaused;
    /**
     * Gates invalidateView; while false the self-sustaining redraw loop stops.
     */
    private boolean mVisible = true;
    /**
     * URL of the latest request; both the bitmap callback and GifTask compare their URL against it
     * to drop stale results.
     */
    private String imageUrl;
    private FoxImageLoaderCalback imageLoaderCalback;
    /**
     * Pending bitmap load from FoxImageWorker; stopCurrentFuture cancels it, and setImage clears
     * it on the non-GIF path.
     */
    private Future<Bitmap> future;
    public FoxImageView(Context context) {
        this(context, null);
    }

    public FoxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here with a null AttributeSet and style 0.
     */
    public FoxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        // If PatchProxy reports support for this method id, the call goes to the redirect and the
        // rest of the body is skipped; the same guard opens the other methods below.
        if (PatchProxy.isSupport(new Object[]{context, attrs, new Integer(defStyle)}, this, changeQuickRedirect, false, 1030, new Class[]{Context.class, AttributeSet.class, int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{context, attrs, new Integer(defStyle)}, this, changeQuickRedirect, false, 1030, new Class[]{Context.class, AttributeSet.class, int.class}, Void.TYPE);
            return;
        }
        // The styled attributes are read only in GIF mode.
        if(!isGif){
            return;
        }
        // Movie frames are drawn on a software layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.FoxGifView, defStyle, R.style.Widget_GifView);

        // Index 0 is the movie resource, with -1 meaning none; index 1 is the initial paused
        // state. The array must be recycled only after both reads.
        mMovieResourceId = array.getResourceId(0, -1);
        mPaused = array.getBoolean(1, false);
        array.recycle();

        if (mMovieResourceId != -1) {
            movie = Movie.decodeStream(getResources()
                    .openRawResource(mMovieResourceId));
        }

    }

    /**
     * Sets the content of this Component to the specified Movie resource.
     *
     * @param movieResourceId The id of a Movie resource.
     */
    public void setGifResource(int movieResourceId) {
        if(PatchProxy.isSupport(new Object[]{movieResourceId}, this, changeQuickRedirect, false, 1031, new Class[]{int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{movieResourceId}, this, changeQuickRedirect, false, 1031, new Class[]{int.class}, Void.TYPE);
            return;
        }
        // Switches to GIF mode before decoding, so the measure, layout and draw overrides use the
        // Movie path.
        isGif = true;
        mMovieResourceId = movieResourceId;
        // The raw stream is closed in the finally block even if decoding throws; an exception from
        // close() is ignored.
        InputStream is = getResources().openRawResource(mMovieResourceId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        // Forces onMeasure to run again so mScale and the measured size match the new movie's
        // dimensions.
        requestLayout();
    }

    public void setImageUrl(String url, int resourceId) {
        if(PatchProxy.isSupport(new Object[]{url, new Integer(resourceId)}, this, changeQuickRedirect, false, 1032, new Class[]{String.class, int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{url, new Integer(resourceId)}, this, changeQuickRedirect, false, 1032, new Class[]{String.class, int.class}, Void.TYPE);
            return;
        }
        // When FoxBaseCommonUtils.isEmpty reports the URL as empty, the call returns and leaves
        // the current image and any pending load as they are.
        if(FoxBaseCommonUtils.isEmpty(url)){
            return;
        }
        // The suffix test is exact and case-sensitive, so "a.gif?v=1" or "a.GIF" takes the bitmap
        // path.
        isGif = url.endsWith(".gif");
        if(isGif){
            // imageUrl is set before the task starts, so onPostExecute's comparison matches unless
            // another setImageUrl call replaces it first.
            imageUrl = url;
            GifTask task = new GifTask();
            task.loadUrl = url;
            // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queueing on
            // AsyncTask's serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }else{
            if (defaultImageResourceId != resourceId)
                defaultImageResourceId = resourceId;

            if (TextUtils.isEmpty(url)) {
                imageUrl = null;
                stopCurrentFuture(false);
                return;
            }

            imageUrl = url;
            // Cancels the previous future and removes any posted runnable but keeps the callback,
            // so a slow earlier load cannot overwrite this one.
            stopCurrentFuture(false);
            try {
                // On a cache hit the bitmap is set and finish() is called synchronously, and no
                // future is created.
                if (FoxImageWorker.getInstance().isBitmapExist(url)) {
                    setImageBitmap(FoxImageWorker.getInstance()
                            .getBitmapFromMemCache(imageUrl));
                    if (imageLoaderCalback != null)
                        imageLoaderCalback.finish();
                } else {
                    // On a miss the worker later calls setImage or loadFaild on this view; the
                    // returned future is kept so the load can be cancelled.
                    future = FoxImageWorker.getInstance().getBitmapFromUrl(
                            getContext(), 0, imageUrl, this);
                }
            } catch (Exception e) {
                //捕捉图片读取过程中的异常
                return;
            }
        }

    }


    /**
     * Created when the view is constructed, so it posts to that thread's Looper; setImage uses it
     * to apply bitmaps there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last posted runnable so that stopCurrentFuture can remove it before it runs.
     */
    Runnable r;

    @Override
    public void setImage(Bitmap bitmp, String url) {
        if(PatchProxy.isSupport(new Object[]{bitmp, url}, this, changeQuickRedirect, false, 1040, new Class[]{Bitmap.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{bitmp, url}, this, changeQuickRedirect, false, 1040, new Class[]{Bitmap.class, String.class}, Void.TYPE);
            return;
        }
        // In GIF mode the bitmap is not displayed here; a non-null, unrecycled bitmap only
        // triggers finish().
        if(isGif){
            if (bitmp != null && !bitmp.isRecycled()) {
                if (imageLoaderCalback != null)
                    imageLoaderCalback.finish();
            }
        }else{
            // A bitmap for a URL other than the latest request is ignored.
            if (url.equals(imageUrl)) {
                if (bitmp != null && !bitmp.isRecycled()) {
                    // setImageBitmap and finish() run through the handler rather than on the
                    // caller's thread; r is kept for stopCurrentFuture.
                    handler.post(r = new Runnable() {
                        public void run() {
                            if(PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1046, new Class[0], Void.TYPE)) {
                                PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1046, new Class[0], Void.TYPE);
                                return;
                            }
                            setImageBitmap(bitmp);
                            if (imageLoaderCalback != null)
                                imageLoaderCalback.finish();
                        }
                    });
                }
            }
            // Cleared whether or not the URL matched, since this load has already delivered its
            // result.
            future = null;
        }

    }

    @Override
    public void loadFaild() {
        if(PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1041, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1041, new Class[0], Void.TYPE);
            return;
        }
        if (imageLoaderCalback != null)
            imageLoaderCalback.failed();
    }

    /**
     * Replaces any earlier callback; passing null stops finish and failed notifications.
     */
    public void setLoadCallback(FoxImageLoaderCalback calback) {
        imageLoaderCalback = calback;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(PatchProxy.isSupport(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 1033, new Class[]{int.class, int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 1033, new Class[]{int.class, int.class}, Void.TYPE);
            return;
        }
        // Fills the width from the spec size and keeps the aspect ratio. For example, a 200x100
        // movie in a 400 px width gives mScale 2 and a height of 200. An unspecified spec of
        // size 0 uses the movie's own width.
        if (movie != null && isGif) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();


            final int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            final int maximumWidth = (specWidth == 0 && View.MeasureSpec.getMode(widthMeasureSpec)
                    == View.MeasureSpec.UNSPECIFIED) ? movieWidth : specWidth;


            final float scaleX = (float) movieWidth / (float) maximumWidth;

            mScale = 1f / scaleX;

            mMeasuredMovieWidth = maximumWidth;
            // The int cast truncates the height. For example, a 150x100 movie in a 400 px width
            // gives mScale 2.666… and a height of 266.
            mMeasuredMovieHeight = (int) (movieHeight * mScale);

            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            // No movie loaded: a GIF view takes its minimum size,
            // otherwise measure like a normal ImageView.

            if(isGif){
                setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
            }else{
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if(PatchProxy.isSupport(new Object[]{new Byte(changed ? (byte) 1 : (byte) 0), new Integer(l), new Integer(t), new Integer(r), new Integer(b)}, this, changeQuickRedirect, false, 1034, new Class[]{boolean.class, int.class, int.class, int.class, int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Byte(changed ? (byte) 1 : (byte) 0), new Integer(l), new Integer(t), new Integer(r), new Integer(b)}, this, changeQuickRedirect, false, 1034, new Class[]{boolean.class, int.class, int.class, int.class, int.class}, Void.TYPE);
            return;
        }
        super.onLayout(changed, l, t, r, b);
        if (movie != null&& isGif) {
            // Centers the scaled movie. For example, a 400x300 view with a 400x200 measured movie
            // gives mLeft 0 and mTop 50.
            mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
            mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
            // Visibility is refreshed on every layout so the redraw loop matches the current
            // state.
            mVisible = getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(PatchProxy.isSupport(new Object[]{canvas}, this, changeQuickRedirect, false, 1035, new Class[]{Canvas.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, changeQuickRedirect, false, 1035, new Class[]{Canvas.class}, Void.TYPE);
            return;
        }
        if (movie != null&& isGif) {

            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Schedules the next onDraw, which advances the time and schedules again, so the
                // loop runs until mVisible turns false or the view is paused.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        if(PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1036, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1036, new Class[0], Void.TYPE);
            return;
        }
        // When the view is hidden or not in GIF mode this does nothing, and that is what stops the
        // redraw loop.
        if (mVisible && isGif) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On API 16 and up the invalidation is tied to the next display frame.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        if(PatchProxy.isSupport(new Object[]{new Integer(screenState)}, this, changeQuickRedirect, false, 1037, new Class[]{int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(screenState)}, this, changeQuickRedirect, false, 1037, new Class[]{int.class}, Void.TYPE);
            return;
        }
        super.onScreenStateChanged(screenState);
        if(isGif){
            // Turning the screen off sets mVisible false, and turning it on restarts the loop
            // through invalidateView.
            mVisible = screenState == SCREEN_STATE_ON;
            invalidateView();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if(PatchProxy.isSupport(new Object[]{changedView, new Integer(visibility)}, this, changeQuickRedirect, false, 1038, new Class[]{View.class, int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{changedView, new Integer(visibility)}, this, changeQuickRedirect, false, 1038, new Class[]{View.class, int.class}, Void.TYPE);
            return;
        }
        super.onVisibilityChanged(changedView, visibility);
        if(isGif){
            // Becoming visible restarts the redraw loop; becoming hidden lets it end after the
            // current frame.
            mVisible = visibility == VISIBLE;
            invalidateView();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if(PatchProxy.isSupport(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1039, new Class[]{int.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1039, new Class[]{int.class}, Void.TYPE);
            return;
        }
        super.onWindowVisibilityChanged(visibility);
        if(isGif){
            // The same rule applies when the whole window is shown or hidden.
            mVisible = visibility == VISIBLE;
            invalidateView();
        }
    }

    private void updateAnimationTime() {
        if(PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1042, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1042, new Class[0], Void.TYPE);
            return;
        }
        // uptimeMillis is monotonic, so wall-clock changes do not make the animation jump.
        final long now = SystemClock.uptimeMillis();

        // 如果第一帧，记录起始时间
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        // 取出动画的时长
        int dur = movie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIE_VIEW_DURATION;
        }

        // 算出需要显示第几帧
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawMovieFrame(Canvas canvas) {
        if(PatchProxy.isSupport(new Object[]{canvas}, this, changeQuickRedirect, false, 1043, new Class[]{Canvas.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, changeQuickRedirect, false, 1043, new Class[]{Canvas.class}, Void.TYPE);
            return;
        }
        // 设置要显示的帧，绘制即可

        movie.setTime(mCurrentAnimationTime);

        // The canvas is scaled by mScale and the offsets are divided by it, so they land back at
        // mLeft and mTop in view pixels. For example, mLeft 10 with mScale 2 draws at 5. The save
        // and restore calls keep the scale from affecting later drawing.
        canvas.save();
        canvas.scale(mScale, mScale);
        movie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();

    }

    /**
     * Downloads the GIF off the main thread. The result is a byte[] on success, or a String
     * describing the failure, or null for an interrupted read.
     */
    public class GifTask extends AsyncTask<String, Void, Object> {
        /**
         * Set by setImageUrl before execution and compared with imageUrl in onPostExecute.
         */
        private String loadUrl;
        @Override
        public Object doInBackground(String... sUrl) {
            if(PatchProxy.isSupport(new Object[]{sUrl}, this, changeQuickRedirect, false, 1047, new Class[]{String[].class}, Object.class)) {
                return PatchProxy.accessDispatch(new Object[]{sUrl}, this, changeQuickRedirect, false, 1047, new Class[]{String[].class}, Object.class);
            }
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first argument is used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // anything but HTTP 200 is reported back as an error message
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 response is returned as a String, which onPostExecute reports as a failure.
                    return "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // A read error makes this null, and onPostExecute reports a null result as a
                // failure because it is not a byte[].
                byte[] result = streamToBytes(input);

                if (output != null)
                    output.close();
                if (input != null)
                    input.close();

                return result;
            } catch (Exception e) {
                // Any exception, including a malformed URL or a connect failure, is returned as
                // its text.
                return e.toString();
            } finally {
                // The connection is disconnected on every path, including the early non-200
                // return.
                if (connection != null)
                    connection.disconnect();
            }

        }

        @Override
        public void onPostExecute(Object result) {
            if(PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 1048, new Class[]{Object.class}, Void.TYPE)) {
                PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 1048, new Class[]{Object.class}, Void.TYPE);
                return;
            }
            // A result for a URL other than the current one is dropped. Any result that is not a
            // byte[] is reported as a failure.
            if (!TextUtils.equals(loadUrl, imageUrl)) {
                return;
            }
            // Movie.decodeByteArray returns null for bytes it cannot decode, which leads to
            // failed() below.
            if (result instanceof byte[]) {
                byte[] bBuffer = (byte[]) result;
                movie = Movie.decodeByteArray(bBuffer, 0, bBuffer.length);
                invalidateView();
                // requestLayout makes onMeasure recompute mScale and the size for the newly
                // decoded movie, and the invalidation restarts the drawing loop.
                requestLayout();
                if(imageLoaderCalback!=null){
                    if (movie != null) {
                        imageLoaderCalback.finish();
                    } else {
                        imageLoaderCalback.failed();
                    }
                }
            } else if (imageLoaderCalback != null) {
                imageLoaderCalback.failed();
            }
        }
    }
    /**
     * The buffer starts at 1024 bytes and grows as needed, so the whole body is held in memory.
     */
    private static byte[] streamToBytes(InputStream is) {
        if(PatchProxy.isSupport(new Object[]{is}, null, changeQuickRedirect, true, 1044, new Class[]{InputStream.class}, byte[].class)) {
            return (byte[]) PatchProxy.accessDispatch(new Object[]{is}, null, changeQuickRedirect, true, 1044, new Class[]{InputStream.class}, byte[].class);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Reads until read() returns -1. An IOException ends the loop, and null is returned.
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            return null;
        }
        return os.toByteArray();
    }

    /**
     * @param recyleBitmap whether to also clear the load callback
     */
    public void stopCurrentFuture(boolean recyleBitmap) {
        if(PatchProxy.isSupport(new Object[]{new Byte(recyleBitmap ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1045, new Class[]{boolean.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Byte(recyleBitmap ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1045, new Class[]{boolean.class}, Void.TYPE);
            return;
        }
        // Removing the posted runnable keeps a bitmap from an earlier request from being applied
        // after a new request has started.
        if (r != null) {
            handler.removeCallbacks(r);
            r = null;
        }

        if (future != null) {
            try {
                // cancel(true) may interrupt a running load; any exception from cancel is ignored.
                future.cancel(true);
            } catch (Exception e) {
            }

        }
        if (recyleBitmap) {
            imageLoaderCalback = null;
        }
    }

}
