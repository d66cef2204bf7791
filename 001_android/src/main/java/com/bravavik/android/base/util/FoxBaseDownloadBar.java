/*
 * Draws a download button whose rounded outline, left-to-right fill and centered label follow a
 * progress value between 0 and maxProgress, with the part of the label covered by the fill redrawn
 * in white. onMeasure fixes the size and, through initPaints and initBitmap, builds the paints,
 * the inset rect and an offscreen bitmap. onDraw then strokes the outline, paints the bitmap up to
 * the progress edge and fills the rect with that bitmap as a shader, draws the label in the
 * current color, and repaints the covered part of the label in white. setProgress, setStop,
 * markFinished and reset change progress, the stopped and finished flags and currentColor, and the
 * next draw reads them.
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 可下载的进度条控件
 * 支持开始、结束、中断
 */
public class FoxBaseDownloadBar extends View {
    /**
     * Consulted by every PatchProxy check below; when a check reports the call as supported, the
     * method returns the patch result and its own body does not run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Created in initPaints, so they stay null until the first onMeasure; onDraw depends on
     * measure having run before it.
     */
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint textPaint;

    /**
     * Read in loadAttributes, where the getDimension fallbacks 38, 4 and 1 are used as pixels and
     * are not scaled by density.
     */
    private int textSize;
    private int loadingColor;
    private int stopColor;
    private int radius;
    private int borderWidth;

    /**
     * Set by drawProgressText on each frame and reused by drawClippedText, which must therefore
     * run after it.
     */
    private String progressText;
    /**
     * setProgress stores any value at or above maxProgress as maxProgress; lower values, negatives
     * included, are stored as given. For example, 25 of 100 on a 400 px view puts the fill edge at
     * 100 px.
     */
    private float progress;
    private float maxProgress = 100;
    /**
     * finished takes priority over stopped when the label is chosen. markFinished sets both;
     * finished is cleared only by reset, and stopped also by setStop(false).
     */
    private boolean finished;
    private boolean stopped;
    /**
     * Color shared by the outline, the fill and the first label pass: stopColor while stopped,
     * loadingColor otherwise.
     */
    private int currentColor;
    private Rect textBounds;
    /**
     * Bounds of the outline and the fill, inset by borderWidth on every side and rebuilt from the
     * measured size in initPaints.
     */
    private RectF rect;
    /**
     * This value is in dp and is used only when the height spec is AT_MOST or UNSPECIFIED. At
     * density 2.0 it becomes 88 px.
     */
    private int defaultHeight = 44;

    /**
     * Offscreen image of the fill, sized to the measured size minus borderWidth. drawProgress
     * paints into it through bitmapCanvas and keeps what earlier frames painted, so only a new
     * bitmap from initBitmap clears it.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * Rebuilt from the current bitmap on every drawProgress call.
     */
    BitmapShader shader;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * 构造方法
     * @param context
     */
    public FoxBaseDownloadBar(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public FoxBaseDownloadBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public FoxBaseDownloadBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes are read here; the paints, rect and bitmap wait for onMeasure because
        // they need the measured size.
        loadAttributes(attrs);
    }

    /**
     * 加载属性
     * @param attrs
     */
    private void loadAttributes(AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{attrs}, this, changeQuickRedirect, false, 687, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        // Both colors default to the same value, so stopping changes the color only when one of
        // them is set in XML.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FileDownloadProgressBar);

        try {
            textSize = (int) typedArray.getDimension(R.styleable.FileDownloadProgressBar_f_textSize, 38);
            loadingColor = typedArray.getColor(R.styleable.FileDownloadProgressBar_f_loadingColor, Color.parseColor("#FD4D27"));
            stopColor = typedArray.getColor(R.styleable.FileDownloadProgressBar_f_stopColor, Color.parseColor("#FD4D27"));
            radius = (int) typedArray.getDimension(R.styleable.FileDownloadProgressBar_f_radius, 4);
            borderWidth = (int) typedArray.getDimension(R.styleable.FileDownloadProgressBar_f_borderWidth, 1);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 688, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 边框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // The stroke is centered on the rect's edges; the borderWidth inset keeps it inside the
        // view.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // 填充画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // 初始化文字边界矩形
        textBounds = new Rect();

        // 初始化圆角矩形
        rect = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);

        // 初始化颜色
        currentColor = stopped ? stopColor : loadingColor;

        // Runs after rect is built from the same measured size; the bitmap's width and height
        // equal the rect's right and bottom edges.
        initBitmap();
    }

    /**
     * Replaces bitmap and bitmapCanvas with a blank ARGB_8888 image. When the inset size is zero
     * or negative, or creation throws, the previous bitmap stays, and it is null before the first
     * success.
     */
    private void initBitmap() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 689, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 创建矩形bitmap
        try {
            if (getMeasuredWidth() - borderWidth > 0 && getMeasuredHeight() - borderWidth > 0) {
                bitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 测量View的大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 690, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width comes from the spec size whatever its mode, so under UNSPECIFIED it can be 0, and
        // then no bitmap is created.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = measuredHeight;
                break;
            // UNSPECIFIED may carry a spec size of 0, so it takes the default height as well.
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // At density 1.5 the 44 dp default becomes (int) 66.0, which is 66 px.
                height = dpToPx(defaultHeight);

                break;
            default:
                break;
        }
        setMeasuredDimension(measuredWidth, height);
        // Paints, rect and bitmap are built on the first measure that yields a bitmap, and built
        // again whenever the measured size no longer matches the bitmap.
        if (bitmap == null || bitmap.getWidth() != getMeasuredWidth() - borderWidth
                || bitmap.getHeight() != getMeasuredHeight() - borderWidth) {
            initPaints();
        }
    }

    /**
     * 绘制View
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 691, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // The four passes must stay in this order: the label needs the fill beneath it, and the
        // white pass paints over the colored label wherever the fill covers it.
        super.onDraw(canvas);

        // 绘制背景
        drawBackground(canvas);

        // 绘制前景（进度）
        drawProgress(canvas);

        // 绘制进度文本
        drawProgressText(canvas);

        // 绘制被裁剪的文本
        drawClippedText(canvas);
    }

    /**
     * 绘制背景矩形
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 692, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // 绘制边框
        borderPaint.setColor(currentColor);
        // Only the outline is stroked here; drawProgress fills the inside.
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }

    /**
     * 绘制进度前景
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 693, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        fillPaint.setColor(currentColor);

        // 绘制进度条
        float progressWidth = (progress / maxProgress) * getMeasuredWidth();
        // The clip limits drawColor to the strip from 0 to progressWidth, and save and restore
        // remove that clip again before the next frame.
        if (null != bitmapCanvas) {
            bitmapCanvas.save();
            bitmapCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
            bitmapCanvas.drawColor(currentColor);
            bitmapCanvas.restore();
        }

        if (!stopped) {
            fillPaint.setXfermode(xfermode);
            fillPaint.setXfermode(null);
        }
        if (null != bitmap) {
            // The shader maps bitmap pixels onto the canvas from its origin, so the rounded rect
            // shows color only where the bitmap was painted, cut to the rounded corners. For
            // example, progress 50 on a 400 px view shows the left 200 px filled.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        }
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }

    /**
     * 绘制进度文本
     * @param canvas
     */
    private void drawProgressText(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 694, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        textPaint.setColor(currentColor);
        // The label is rebuilt on each frame from finished, stopped and progress.
        progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        // Both operands are int, so the division truncates before the value becomes a float: a 400
        // px view with 121 px of text gives x = 139. The y value is a baseline that centers the
        // text bounds roughly in the middle, for example (88 + 28) / 2 = 58.
        float x = (getMeasuredWidth() - textWidth) / 2;
        float y = (getMeasuredHeight() + textHeight) / 2;
        canvas.drawText(progressText, x, y, textPaint);
    }

    /**
     * 绘制被裁剪的文本区域
     * @param canvas
     */
    private void drawClippedText(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 695, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // 绘制被裁剪的文本区域
        textPaint.setColor(Color.WHITE);
        // Uses the textBounds and progressText left by drawProgressText, so the white copy lands
        // exactly on the colored one.
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        float x = (getMeasuredWidth() - textWidth) / 2;
        float y = (getMeasuredHeight() + textHeight) / 2;

        float progressWidth = (progress / maxProgress) * getMeasuredWidth();
        // Nothing is drawn until the fill edge passes the label's left edge. The clip runs from x
        // to the fill edge, capped at x plus 1.1 times the text width: with x at 139, text 121 px
        // wide and the fill edge at 200, the clip spans 139 to 200, so the left part of the label
        // turns white.
        if (progressWidth > x) {
            canvas.save();
            canvas.clipRect(x, 0, Math.min(progressWidth, x + textWidth * 1.1f), getMeasuredHeight());
            canvas.drawText(progressText, x, y, textPaint);
            canvas.restore();
        }
    }

    /**
     * 设置当前进度
     * @param progress
     */
    public void setProgress(float progress) {
        if (PatchProxy.proxy(new Object[]{new Float(progress)}, this, changeQuickRedirect, false, 696, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // While stopped, including after finishing, the call is ignored and no redraw is
        // requested.
        if (!stopped) {
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                // Reaching the maximum calls markFinished, which stops the bar, so later
                // setProgress calls are ignored until reset.
                this.progress = maxProgress;
                markFinished(); // 如果进度达到最大值，强制标记完成
            }
            invalidate();
        }
    }

    /**
     * 设置停止状态
     * @param stop
     */
    public void setStop(boolean stop) {
        if (PatchProxy.proxy(new Object[]{new Byte(stop ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 697, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.stopped = stop;
        // The color changes at once, and the label follows on the next draw because
        // getProgressText reads stopped.
        currentColor = stopped ? stopColor : loadingColor;
        invalidate();
    }

    /**
     * 标记完成状态
     */
    public void markFinished() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 698, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Leaves the bar stopped, in stopColor, showing the downloaded label.
        finished = true;
        setStop(true);
    }

    /**
     * 重置状态
     */
    public void reset() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 700, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // In effect, setStop(true) here only requests a redraw, because the lines below set
        // stopped back to false and currentColor back to loadingColor.
        setStop(true); // 重置时设置为停止状态
        progress = 0;
        finished = false;
        stopped = false;
        currentColor = loadingColor;
        progressText = "";
        // A fresh bitmap discards the old fill; when the measured size is not positive, the old
        // bitmap stays.
        initBitmap();
    }
    /**
     * 获取当前进度
     * @return
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 获取进度文本
     * @return
     */
    private String getProgressText() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 701, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String str = "";
        // finished is checked first, so a finished bar, which is also stopped, shows the
        // downloaded label instead of the resume label. The running label appends the float as
        // Java formats it, so a progress of 25 shows as 25.0 followed by %.
        if (finished) {
            str = "已下载";
        } else if (!stopped) {
            str = "下载中 " + progress + "%";
        } else {
            str = "继续";
        }
        return str;
    }

    /**
     * dp转px
     * @param dp dp值
     * @return 转换后的px值
     */
    private int dpToPx(int dp) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(dp)}, this, changeQuickRedirect, false, 702, new Class[]{Integer.TYPE}, Integer.TYPE);
        // The cast truncates toward zero: 44 dp at density 2.625 is 115.5, which becomes 115 px.
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
