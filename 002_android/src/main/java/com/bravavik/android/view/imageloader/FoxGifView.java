/*
 * Plays an animated GIF as an android.graphics.Movie, taken from a raw resource (named by XML
 * attributes or set later) or downloaded from a URL by the inner GifTask. onMeasure scales the
 * Movie to the width spec and onLayout centres it. onDraw then draws a frame chosen from uptime
 * and, unless paused, invalidates again, so the view keeps redrawing itself. The visibility
 * callbacks update mVisible, which decides whether that re-invalidation happens. Load results
 * reach an optional FoxImageLoaderCalback through finish or failed, and most methods first ask
 * PatchProxy whether a patch handles the call, returning early if so.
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
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.view.R;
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

/**
 * A custom view that represents a Movie object.
 * <p>
 * The Movie is drawn scaled to the width given by the measure spec; the height
 * follows from the Movie's aspect ratio.
 */
@SuppressLint("AppCompatCustomView")
public class FoxGifView extends ImageView implements ImageLoader.LoadCallback{

	/**
	 * Static redirect handed to this class's PatchProxy.proxy checks; when a check reports
	 * isSupported, the method returns at once, with the proxy's result if it has a return type.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;

	/**
	 * Fallback loop length in milliseconds for a Movie whose duration is 0, so the modulo in
	 * updateAnimationTime never divides by zero.
	 */
	private static final int DEFAULT_MOVIE_VIEW_DURATION = 1000;

	/**
	 * Holds -1 when no GIF resource was given in XML.
	 */
	private int mMovieResourceId;
	private Movie movie;

	/**
	 * Uptime in milliseconds of the first animated frame; 0 means not started, and
	 * updateAnimationTime sets it on first use.
	 */
	private long mMovieStart;
	/**
	 * Offset in milliseconds within one loop, passed to movie.setTime before each draw.
	 */
	private int mCurrentAnimationTime;

	// Scaling and centering offset variables
	private float mLeft;
	/**
	 * mLeft and mTop are in view pixels; drawMovieFrame divides them by mScale because it draws on
	 * a scaled canvas.
	 */
	private float mTop;
	private float mScale;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;

	/**
	 * When true, onDraw redraws the current frame without advancing the time or scheduling another
	 * draw, so the animation holds still.
	 */
	private volatile boolean mPaused;
	/**
	 * Gates invalidateView; while false, no further frames are scheduled.
	 */
	private boolean mVisible = true;
	private FoxImageLoaderCalback imageLoaderCalback;
	/**
	 * Most recent download; setGifUrl cancels it before starting another.
	 */
	private GifTask mGifTask;

	public FoxGifView(Context context) {
		this(context, null);
	}

	public FoxGifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FoxGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}

	/**
	 * Sets the view attributes
	 */
	@SuppressLint("NewApi")
	private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
		if (PatchProxy.proxy(new Object[]{context, attrs, defStyle}, this, changeQuickRedirect, false, 997,
				new Class[]{Context.class, AttributeSet.class, int.class}, void.class).isSupported) {
			return;
		}
		/**
		 * Starting in HC, must turn of hardware acceleration to draw
		 * Movie on Canvas
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Moves the view onto a software layer before any Movie is drawn.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Decode the XML for its resource data
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.FoxGifView, defStyle, R.style.Widget_GifView);

		// Reads the GIF resource id and the paused flag
		mMovieResourceId = array.getResourceId(R.styleable.FoxGifView_gif, -1);
		// A missing resource yields the -1 sentinel.
		mPaused = array.getBoolean(R.styleable.FoxGifView_paused, false);
		// The TypedArray must be recycled once both attributes are read.
		array.recycle();

		// With no resource, movie stays null and the view draws as a plain ImageView.
		if (mMovieResourceId != -1) {
			movie = decodeRawResource(mMovieResourceId);
		}
	}

	/**
	 * Sets a new GIF resource
	 *
	 * @param resId Resource ID of the GIF
	 */
	public void setGifResource(int resId) {
		if (PatchProxy.proxy(new Object[]{resId}, this, changeQuickRedirect, false, 998,
				new Class[]{int.class}, void.class).isSupported) {
			return;
		}
		mMovieResourceId = resId;

		movie = decodeRawResource(mMovieResourceId);
		// A new Movie can have a different size, so a layout pass must recompute the scale and
		// offsets.
		requestLayout();
	}

	public void setGifUrl(String url) {
		if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 999,
				new Class[]{String.class}, void.class).isSupported) {
			return;
		}
		if (mGifTask != null) {
			// cancel(false) does not interrupt a running download, but a cancelled AsyncTask never
			// reaches onPostExecute, so a stale result cannot replace a newer Movie.
			mGifTask.cancel(false);
		}
		GifTask task = new GifTask();
		mGifTask = task;
		// Runs on the thread pool rather than the serial default executor, so downloads run in
		// parallel.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	public void setLoadCallback(FoxImageLoaderCalback cb) {
		imageLoaderCalback = cb;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (PatchProxy.proxy(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, 1000,
				new Class[]{int.class, int.class}, void.class).isSupported) {
			return;
		}
		if (movie != null) {
			// Calculate horizontal scaling
			int movieWidth = movie.width();
			int movieHeight = movie.height();
			int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (maximumWidth == 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				maximumWidth = movieWidth;
			}

			// Only the width spec is used, and the height follows the aspect ratio. For example, a
			// 200x100 Movie in a 400 px wide spec gives mScale 2 and a measured size of 400x200. An
			// unspecified width of 0 uses the Movie's own width.
			float scaleH = (float) movieWidth / (float) maximumWidth;
			mScale = 1f / scaleH;

			mMeasuredMovieWidth = maximumWidth;
			// Truncates; for example, a 300x101 Movie in a 150 px spec gives mScale 0.5 and height
			// 50.
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
		} else {
			/**
			 * No movie set, just set minimum available size.
			 */
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (PatchProxy.proxy(new Object[]{Byte.valueOf(changed ? (byte) 1 : (byte) 0), l, t, r, b}, this,
				changeQuickRedirect, false, 1001,
				new Class[]{boolean.class, int.class, int.class, int.class, int.class}, void.class).isSupported) {
			return;
		}
		super.onLayout(changed, l, t, r, b);
		/**
		 * Calculate left / top for drawing in center
		 */
		if (movie != null) {
			// For example, a 500 px wide view holding a 400 px measured Movie gives mLeft 50.
			mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
			mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
			// Picks up the current visibility so animation starts only when the view is shown.
			mVisible = getVisibility() == View.VISIBLE;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 1002,
				new Class[]{Canvas.class}, void.class).isSupported) {
			return;
		}
		if (movie != null) {
			// Advance the time, draw, then schedule the next frame; this order keeps the loop
			// running until mVisible or mPaused stops it.
			if (!mPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		} else {
			// Without a Movie, ImageView draws its normal content.
			super.onDraw(canvas);
		}
	}

	/**
	 * Invalidates the view so that onDraw is called again to update the Movie
	 */
	@SuppressLint("NewApi")
	private void invalidateView() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1003,
				new Class[0], void.class).isSupported) {
			return;
		}
		if (mVisible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// On API 16 and above the redraw is timed to the next animation frame instead of
				// happening immediately.
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Calculate current animation time
	 */
	private void updateAnimationTime() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1004,
				new Class[0], void.class).isSupported) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// First animated draw anchors the loop start.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int dur = movie.duration();
		if (dur == 0) {
			dur = DEFAULT_MOVIE_VIEW_DURATION;
		}
		// For example, start 1000, now 3500 and duration 1000 give (3500 - 1000) % 1000 = 500 ms
		// into the loop.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
	}

	/**
	 * Draw current Movie frame
	 */
	private void drawMovieFrame(Canvas canvas) {
		if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 1005,
				new Class[]{Canvas.class}, void.class).isSupported) {
			return;
		}
		movie.setTime(mCurrentAnimationTime);

		canvas.save();
		// Scaling multiplies the draw coordinates too, so the offsets are divided first: mLeft 50
		// with mScale 2 passes 25, which lands at 50 px.
		canvas.scale(mScale, mScale);
		movie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		if (PatchProxy.proxy(new Object[]{screenState}, this, changeQuickRedirect, false, 1006,
				new Class[]{int.class}, void.class).isSupported) {
			return;
		}
		super.onScreenStateChanged(screenState);
		// The screen turning back on re-invalidates, which restarts the drawing loop.
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@Override
	@SuppressLint("NewApi")
	public void onVisibilityChanged(View changedView, int visibility) {
		if (PatchProxy.proxy(new Object[]{changedView, visibility}, this, changeQuickRedirect, false, 1007,
				new Class[]{View.class, int.class}, void.class).isSupported) {
			return;
		}
		super.onVisibilityChanged(changedView, visibility);
		// Every visibility callback overwrites mVisible, so the latest one decides.
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if (PatchProxy.proxy(new Object[]{visibility}, this, changeQuickRedirect, false, 1008,
				new Class[]{int.class}, void.class).isSupported) {
			return;
		}
		super.onWindowVisibilityChanged(visibility);
		// Window visibility changes are treated the same as view visibility.
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	private Movie decodeRawResource(int resId) {
		// Has no PatchProxy check; the stream is closed in finally, and a failing close is
		// ignored.
		InputStream is = getResources().openRawResource(resId);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads until end of stream without closing it. An IOException is swallowed and null is
	 * returned; otherwise the bytes read are returned, possibly none.
	 */
	private static byte[] streamToBytes(InputStream is) {
		// Static method, so the proxy gets a null target and the static flag true.
		PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{is}, null, changeQuickRedirect, true, 1009,
				new Class[]{InputStream.class}, byte[].class);
		if (proxyResult.isSupported) {
			return (byte[]) proxyResult.result;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// read returns -1 at end of stream; the loop also writes 0-byte reads.
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			return null;
		}
		return os.toByteArray();
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String fileName) {
		if (PatchProxy.proxy(new Object[]{bitmap, fileName}, this, changeQuickRedirect, false, 1010,
				new Class[]{Bitmap.class, String.class}, void.class).isSupported) {
			return;
		}
		// Only a live bitmap reports finish; a null or recycled one reports nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			if (imageLoaderCalback != null) {
				imageLoaderCalback.finish();
			}
		}
	}

	@Override
	public void onLoadFailed() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1011,
				new Class[0], void.class).isSupported) {
			return;
		}
		if (imageLoaderCalback != null) {
			imageLoaderCalback.failed();
		}
	}

	/**
	 * Its result is either the downloaded byte[] or a String describing the failure, which
	 * onPostExecute tells apart by type.
	 */
	public class GifTask extends AsyncTask<String, Void, Object> {
		/**
		 * Instance field, unlike the outer class's static one.
		 */
		public ChangeQuickRedirect changeQuickRedirect;

		@Override
		public Object doInBackground(String... sUrl) {
			PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{sUrl}, this, changeQuickRedirect, false, 1012,
					new Class[]{String[].class}, Object.class);
			if (proxyResult.isSupported) {
				return proxyResult.result;
			}
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// Only the first URL argument is used.
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// Any status other than 200 becomes an error String without reading the body.
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				connection.getContentLength();

				// read the response body
				input = connection.getInputStream();
				byte[] data = streamToBytes(input);

				if (output != null)
					output.close();
				if (input != null)
					input.close();

				// streamToBytes returns null only when reading threw an IOException.
				if (data == null)
					return "Failed to read response body";
				return data;
			} catch (Exception e) {
				// Any exception, including a malformed URL or a connection failure, becomes its
				// toString text.
				return e.toString();
			} finally {
				// Disconnects on every exit path, including the early returns.
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		public void onPostExecute(Object result) {
			if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 1013,
					new Class[]{Object.class}, void.class).isSupported) {
				return;
			}
			// String results report failed.
			if (result instanceof byte[]) {
				byte[] data = (byte[]) result;
				invalidateView();
				// decodeByteArray yields null when the bytes are not a decodable GIF.
				movie = Movie.decodeByteArray(data, 0, data.length);
				requestLayout();
				if (imageLoaderCalback != null) {
					// finish is reported only when the bytes decode to a Movie.
					if (movie != null) {
						imageLoaderCalback.finish();
					} else {
						imageLoaderCalback.failed();
					}
				}
			} else if (imageLoaderCalback != null) {
				// Non-byte results, such as HTTP, read or exception messages, report failed
				// without touching the current Movie.
				imageLoaderCalback.failed();
			}
		}
	}
}
