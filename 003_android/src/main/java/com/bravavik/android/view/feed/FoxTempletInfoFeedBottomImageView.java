/*
 * Renders one ad as a single large image above a title, with an ad icon and a close button, in a
 * vertical LinearLayout inflated from fox_list_feed_bottom_img. setData stores a
 * FoxResponseBean.DataBean and runs bindData, which loads the first image URL, sets the title and
 * shows or hides the icon and close button from the bean's flags. Results go back through the
 * LoadInfoAdListener given to setListener: exposure when the image finishes, a failure pair when
 * loading or binding fails, and a close event on tap. The styling setters can run before or after
 * setData, and destroy cancels the image load and drops the image view, after which the
 * image-related setters do nothing.
 */
package com.bravavik.android.view.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAdView;
import com.bravavik.android.view.util.UrlUtils;

import java.util.List;

public class FoxTempletInfoFeedBottomImageView extends LinearLayout implements IFoxTempletInfoFeedAdView {
    private View contentView;
    private ImageView adIconView, closeButton;
    private FoxImageView mainImageView;
    private TextView titleView;
    /**
     * Holds the last bean accepted by setData and stays null until then, which is why getSpecType
     * returns -1 before any bind.
     */
    private FoxResponseBean.DataBean data;
    /**
     * The field is read when each callback fires, not when the callback is registered, so a
     * listener set after setData still receives later load results.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener adListener;

    public FoxTempletInfoFeedBottomImageView(Context context) {
        super(context);
        initView(context);
    }

    public FoxTempletInfoFeedBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FoxTempletInfoFeedBottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        // View.inflate with this as root attaches the layout to this view and returns the root, so
        // contentView is this view itself and hiding it on close hides the whole ad.
        contentView = View.inflate(context, R.layout.fox_list_feed_bottom_img, this);
        this.setOrientation(LinearLayout.VERTICAL);
        mainImageView = contentView.findViewById(R.id.iv_image_view);
        titleView = contentView.findViewById(R.id.tv_info_feed_title);
        closeButton = contentView.findViewById(R.id.adClose);
        adIconView = contentView.findViewById(R.id.adIcon);
        // Closing only hides the view; bindData never makes contentView visible again, so a closed
        // instance stays gone even after new data is bound.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setVisibility(GONE);
                if (null != adListener) {
                    adListener.onCloseClick();
                }
            }
        });

        attachDebugListeners(contentView);
    }

    // Logs drag, focus, hover, touch and system UI events on the given view
    private void attachDebugListeners(View view) {
        view.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                Log.e("RightImageView", "setOnDragListener===" + event.getAction());
                return false;
            }
        });

        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("RightImageView", "setOnFocusChangeListener===" + hasFocus);
            }
        });

        view.setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                Log.e("RightImageView", "setOnHoverListener===" + event.getAction());
                return false;
            }
        });

        // Each of these listeners returns false, so the event is not consumed and the view's
        // default handling still runs after logging.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("RightImageView", "setOnTouchListener===" + event.getAction());
                return false;
            }
        });

        view.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.e("RightImageView", "setOnSystemUiVisibilityChangeListener===" + visibility);
            }
        });

    }

    /**
     * 设置图片缩放样式
     *
     * @param scaleType
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // mainImageView is null after destroy, so the call is ignored from then on.
        if (null != mainImageView) {
            mainImageView.setScaleType(scaleType);
        }
    }

    /**
     * 设置图片宽高
     *
     * @param imageWidth 宽
     * @param imageHeigh 高
     */
    @Override
    public void setImageSize(float imageWidth, float imageHeigh) {
        try{
            if (null != mainImageView) {
                int width = 0, height = 0;
                // Positive values are treated as dp and converted to pixels, while zero and
                // negatives are cast unchanged so layout constants pass through: -1 stays
                // MATCH_PARENT, -2 stays WRAP_CONTENT, and -1.5 truncates to -1.
                if(imageWidth>0){
                    width = DensityUtils.dp2px(getContext(), imageWidth);
                }else {
                    width = (int)imageWidth;
                }
                if(imageHeigh>0){
                    height = DensityUtils.dp2px(getContext(), imageHeigh);
                }else {
                    height = (int)imageHeigh;
                }
                // The cast assumes the image's parent in the layout is a LinearLayout; any
                // exception, including a failed cast, is caught below and leaves the size as it
                // was.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height =height;
                // Editing the fields alone does not relayout the view; passing the params back
                // through setLayoutParams requests the new layout.
                mainImageView.setLayoutParams(layoutParams);
            }
        }catch (Exception e){

        }


    }

    /**
     * 设置文字大小
     *
     * @param textSize
     */
    @Override
    public void setTextSize(float textSize) {
        if (null != titleView) {
            // Zero or negative sizes are ignored and keep the current size; accepted values go to
            // TextView.setTextSize(float), which reads them as sp.
            if (textSize > 0)
                titleView.setTextSize(textSize);
        }

    }

    /**
     * 设置文字颜色
     *
     * @param textColor
     */
    @Override
    public void setTextColor(int textColor) {
        try {
            // textColor must be a color resource id, not an ARGB value; getColor throws for an id
            // that doesn't exist, which is reported here and leaves the color unchanged.
            titleView.setTextColor(getResources().getColor(textColor));
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 设置图片边距
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (null == mainImageView) return;
        try {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
            // Margins follow the same rule as setImageSize: positive values are dp converted to
            // pixels and zero or negatives pass unchanged, e.g. (8, 0, 8, -4) converts left and
            // right and keeps 0 and -4.
            layoutParams.setMargins(left > 0 ? DensityUtils.dp2px(getContext(), left) : left,
                    top > 0 ? DensityUtils.dp2px(getContext(), top) : top,
                    right > 0 ? DensityUtils.dp2px(getContext(), right) : right,
                    bottom > 0 ? DensityUtils.dp2px(getContext(), bottom) : bottom);
            mainImageView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }

    }

    /**
     * 外部实现自渲染数据填充
     *
     * @param o 数据实体
     */
    @Override
    public void setData(Object o) {
        // Anything that isn't a DataBean, null included, is ignored, and the previous data and
        // image stay as they were.
        if (o instanceof FoxResponseBean.DataBean) {
            data = (FoxResponseBean.DataBean) o;
            bindData();
        }
    }

    /**
     * 广告回调
     *
     * @param listener
     */
    @Override
    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener listener) {
        this.adListener = listener;
    }

    /**
     * 获取广告容器View
     */
    @NonNull
    @Override
    public View getView() {
        // The layout was inflated into this view, so the view itself is the ad container handed to
        // the caller.
        return FoxTempletInfoFeedBottomImageView.this;
    }

    /**
     * 销毁广告View
     */
    @Override
    public void destroy() {
        try {
            if (null != mainImageView) {
                // Nulling the field after cancelling makes bindData and every image setter skip
                // the image from now on, while title, icon and close button still bind.
                mainImageView.cancelLoad(true);
                mainImageView = null;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        // Returns -1 until setData has accepted a bean.
        if(null!=data){
            return data.getSpecType();
        }
        return -1;
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        try {
            List<String> imageUrlList = data.getImageUrlList();
            // Only the first URL is used; an empty list or an empty first URL leaves the image
            // view as the layout defined it, and no exposure or failure is reported for it.
            if (!DeviceInfoUtils.isListEmpty(imageUrlList)) {
                String imageUrl = imageUrlList.get(0);
                if (!DeviceInfoUtils.isStringEmpty(imageUrl) && null != mainImageView) {
                    mainImageView.setVisibility(View.VISIBLE);
                    mainImageView.setBackgroundDrawable(null);
                    // finish maps to onAdExposure and failed to onLoadFailed followed by onError
                    // with code 1006, the same pair the catch block sends when binding throws.
                    mainImageView.setLoadCallback(new FoxImageLoaderCalback() {
                        @Override
                        public void finish() {
                            if (adListener != null) {
                                adListener.onAdExposure();
                            }
                        }

                        @Override
                        public void failed() {
                            if (adListener != null) {
                                adListener.onLoadFailed();
                                adListener.onError("1006");
                            }
                        }
                    });
                    mainImageView.loadImage(UrlUtils.withHttpPrefix(imageUrl), R.drawable.default_image_background);
                }
            }
            // The title is replaced only when the new one is non-empty, so a reused view keeps the
            // previous title if the bean has none.
            if (!DeviceInfoUtils.isStringEmpty(data.getExtTitle())) {
                titleView.setText(data.getExtTitle());
            }
            // Icon and close button visibility are set on every bind from the bean's flags:
            // VISIBLE when true, GONE when false.
            if (null != adIconView) {
                adIconView.setVisibility(data.isVisibleOfIcon() ? View.VISIBLE : View.GONE);
            }
            if (null != closeButton) {
                closeButton.setVisibility(data.isVisibleOfCloseButton() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            // Any exception while binding is reported and then surfaced to the listener as a load
            // failure with code 1006.
            CrashHandler.reportCachedError(e);
            if (adListener != null) {
                adListener.onLoadFailed();
                adListener.onError("1006");
            }
        }

    }
}
