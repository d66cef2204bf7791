/*
 * Draws a rounded progress bar with a centered status label. Measurement builds the paints, the
 * bounds and an offscreen bitmap. Each draw pass strokes the border, fills the bitmap up to the
 * progress width and paints the rounded rect with that bitmap as a shader. It then draws the label
 * twice: once in the current color, and once in white, clipped to the filled part. setProgress,
 * setStop, finish and reset change the shared progress, stopped, finished and currentColor fields.
 * onMeasure must run before onDraw, because the paints and rectangles used for drawing are created
 * only there.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bravavik.android.R;
import com.bravavik.android.base.util.crash.CrashHandler;

/**
 * Description :自定义下载进度条
 */
public class FoxBaseDownloadBar extends View {

    /**
     * Inset by borderWidth on each side so the stroked border stays inside the view; rebuilt in
     * initPaints from the measured size.
     */
    private RectF boundsRect;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint borderPaint;

    /**
     * Offscreen bitmap, borderWidth smaller than the view in each dimension; drawProgress fills it
     * with currentColor up to the progress width and uses it as the fill shader. It stays null
     * until the measured size exceeds borderWidth in both dimensions.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Rect textBounds;
    /**
     * Set by drawText on each draw and reused by drawClippedText, so drawText must run first.
     */
    private String progressText;

    /**
     * Capped at maxProgress by setProgress; reaching the cap also finishes the bar.
     */
    private float progress; //进度
    private int radius; //圆角半径
    private int textSize; //文字大小
    private int currentColor; //当前颜色
    private int loadingColor; //下载中颜色
    private int stopColor; //停止颜色
    private int borderWidth; //边框宽度

    /**
     * While true, setProgress ignores new values and, unless finished, the label shows the resume
     * text; finish sets it.
     */
    private boolean stopped;//是否 停止状态

    /**
     * Makes the label show the completed text regardless of stopped; only reset clears it.
     */
    private boolean finished; //是否已完成
    private float maxProgress = 100.f; //最大进度
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * Height used when the parent does not fix one; at density 2.0 this gives 88 px through
     * dpToPx.
     */
    private int defaultHeightDp = 44; //默认高度
    BitmapShader shader;

    public FoxBaseDownloadBar(Context context) {
        this(context, null);
    }

    public FoxBaseDownloadBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxBaseDownloadBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Missing attributes fall back to the defaults below; getDimension returns the fallback
        // unchanged, so those numbers are pixels, not dp.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FileDownloadProgressBar);
        try {
            textSize = (int) typedArray.getDimension(R.styleable.FileDownloadProgressBar_f_textSize, 38f);
            loadingColor = typedArray.getColor(R.styleable.FileDownloadProgressBar_f_loadingColor, Color.parseColor("#FD4D27"));
            stopColor = typedArray.getColor(R.styleable.FileDownloadProgressBar_f_stopColor, Color.parseColor("#FD4D27"));
            radius = (int) typedArray.getDimension(R.styleable.FileDownloadProgressBar_f_radius, 4f);
            borderWidth = (int) typedArray.getDimension(R.styleable.FileDownloadProgressBar_f_borderWidth, 1f);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }


    /**
     * Rebuilds the paints, the bounds and the cache bitmap from the current measured size and
     * picks currentColor from stopped; called from onMeasure after setMeasuredDimension, so the
     * measured size is already the new one.
     */
    private void initPaints() {
        //border
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        //progress
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        //text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        textBounds = new Rect();
        // With a 1 px border on a 300x88 view this is (1,1)-(299,87), so the stroke, which is
        // centered on the path, stays within the view.
        boundsRect = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);

        if (stopped) { //初始默认颜色值
            currentColor = stopColor;
        } else {
            currentColor = loadingColor;
        }

        createCacheBitmap(); //创建缓存Bitmap

    }

    /**
     * 创建缓存Bitmap
     */
    private void createCacheBitmap() {
        try {
            // Skips allocation while the measured size is not larger than the border, leaving any
            // earlier bitmap and canvas in place.
            if (getMeasuredWidth() - borderWidth > 0 && getMeasuredHeight() - borderWidth > 0) {
                // A 300x88 view with a 1 px border gets a 299x87 bitmap; onMeasure compares
                // against these same sizes to decide when to rebuild.
                cacheBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is taken straight from the spec size, whatever its mode.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int finalHeight = 0;

        // Only EXACTLY takes the spec height; AT_MOST and UNSPECIFIED both ignore the spec size
        // and use the default height.
        switch (measureHeightMode) {
            case MeasureSpec.EXACTLY:
                finalHeight = measuredHeight;
                break;
            // UNSPECIFIED may carry a spec size of 0, so it takes the default height as well.
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                finalHeight = dpToPx(defaultHeightDp);
                break;
        }

        setMeasuredDimension(measuredWidth, finalHeight);
        // Paints and bounds are built once a measure pass gives a usable size, and rebuilt when the
        // measured size no longer matches cacheBitmap. While cacheBitmap is null they are rebuilt on
        // every pass. onDraw relies on this having run.
        if (null == cacheBitmap || cacheBitmap.getWidth() != getMeasuredWidth() - borderWidth
                || cacheBitmap.getHeight() != getMeasuredHeight() - borderWidth) {
            initPaints();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawText fills progressText and textBounds, which drawClippedText reuses, and the white
        // copy must come last so it covers the colored label over the filled part.
        drawBackground(canvas);
        drawProgress(canvas);
        drawText(canvas);
        drawClippedText(canvas);
    }

    /**
     * 绘制背景
     *
     * @param canvas 画布
     */
    private void drawBackground(Canvas canvas) {
        borderPaint.setColor(currentColor);
        canvas.drawRoundRect(boundsRect, radius, radius, borderPaint); //外层边框border
    }

    /**
     * 绘制进度
     *
     * @param canvas 画布
     */
    private void drawProgress(Canvas canvas) {
        progressPaint.setColor(currentColor);
        // Progress 30 of 100 on a 300 px view gives 90 px.
        float widthProgress = (progress / maxProgress) * getMeasuredWidth();

        if (null != cacheCanvas) {
            cacheCanvas.save();
            // Only that left strip is painted. The area to its right is left untouched, so it
            // stays transparent until progress reaches it, since reset replaces the bitmap.
            cacheCanvas.clipRect(0, 0, widthProgress, getMeasuredHeight());
            cacheCanvas.drawColor(currentColor);
            cacheCanvas.restore();
        }

        if (!stopped) {
            progressPaint.setXfermode(xfermode);
            progressPaint.setXfermode(null);
        }
        if (null != cacheBitmap) {
            // The round rect below takes its colors from this bitmap, so it is filled only up to
            // the progress width and shows just the border beyond it. When cacheBitmap is null,
            // the paint keeps any earlier shader, or with none fills the whole rect with
            // currentColor.
            shader = new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            progressPaint.setShader(shader);

        }
        canvas.drawRoundRect(boundsRect, radius, radius, progressPaint); //绘制前景
    }

    /**
     * 绘制文字
     *
     * @param canvas 画布
     */
    private void drawText(Canvas canvas) {
        textPaint.setColor(currentColor);
        progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);

        int textWidth = textBounds.width();
        int textHeight = textBounds.height();

        // Integer division centers the text bounds: on a 300x88 view with text 120 wide and 30
        // tall, x is 90 and the baseline y is 59.
        float startX = (getMeasuredWidth() - textWidth) / 2;
        float startY = (getMeasuredHeight() + textHeight) / 2;
        canvas.drawText(progressText, startX, startY, textPaint);
    }

    /**
     * 绘制裁剪文字
     *
     * @param canvas 画布
     */
    private void drawClippedText(Canvas canvas) {
        // Reuses textBounds and progressText from drawText, so the white copy lands exactly on the
        // colored one.
        textPaint.setColor(Color.WHITE);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();

        float startTextX = (getMeasuredWidth() - textWidth) / 2;
        float startTextY = (getMeasuredHeight() + textHeight) / 2;

        float widthProgress = (progress / maxProgress) * getMeasuredWidth();

        // Runs only once the fill passes the label's left edge; with the label at x 90, 40% of 300
        // px gives 120 and whitens the first 30 px of the text.
        if (widthProgress > startTextX) {
            canvas.save();
            // Clip ends at the fill edge but no further than 10% past the text width: 120 px text
            // starting at 90 caps it at 222.
            float clipRight = Math.min(widthProgress, startTextX + textWidth * 1.10f);
            //裁剪文本以达到全区域变色效果
            canvas.clipRect(startTextX, 0, clipRight, getMeasuredHeight());
            canvas.drawText(progressText, startTextX, startTextY, textPaint);
            canvas.restore();
        }
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(float progress) {
        // Ignored while stopped, so after finish or setStop(true) updates have no effect until
        // setStop(false) or reset.
        if (!stopped) {
            // Values of maxProgress or more are stored as exactly maxProgress and finish the bar;
            // 150 becomes 100 and the label switches to the completed text.
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                this.progress = maxProgress;
                finish();
            }

            invalidate();
        }
    }

    /**
     * 设置Stop状态
     *
     * @param stopped 是否stop
     */
    public void setStop(boolean stopped) {
        // Changes only stopped and currentColor; finished is kept, so after finish the label stays
        // on the completed text even if stopped is cleared.
        this.stopped = stopped;
        if (this.stopped) {
            currentColor = stopColor;
        } else {
            currentColor = loadingColor;
        }

        invalidate();
    }

    /**
     * 完成
     */
    public void finish() {
        // Without this flag, setStop alone would make the label show the resume text instead of
        // the completed one.
        this.finished = true;
        setStop(true);
    }

    /**
     * 重置
     */
    public void reset() {
        // Here setStop only schedules a redraw; the lines after it overwrite stopped and
        // currentColor with the loading state.
        setStop(true);
        progress = 0;
        finished = false;
        stopped = false;
        currentColor = loadingColor;
        progressText = "";
        // A fresh bitmap discards the filled area so the bar starts empty; it is skipped if the
        // measured size is not above borderWidth.
        createCacheBitmap();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * finished takes precedence, then stopped, otherwise the loading prefix is followed by the
     * float progress, so 42 shows as "42.0%" and 42.5 as "42.5%".
     */
    private String getProgressText() {
        final String loading = "下载中 ";
        final String loaded = "已下载";
        final String loadStop = "继续";

        String text = "";
        if (!finished) {
            if (!stopped) {
                text = loading + progress + "%";
            } else {
                text = loadStop;
            }
        } else {
            text = loaded;
        }

        return text;
    }

    /**
     * Truncates toward zero; 44 dp at density 1.5 gives 66 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
