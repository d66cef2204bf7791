/*
 * Renders one ad as up to three images above a title, with an ad icon and a close button, inflated
 * from fox_list_feed_group_img into a vertical LinearLayout. setData stores a
 * FoxResponseBean.DataBean, clears the exposure flag and runs bindData, which loads each non-empty
 * URL into the image slot that matches its list index and then sets the title and the flag-driven
 * icon and close button. The view registers itself as the load callback of every image, so finish
 * and failed here receive events from all three slots; exposureReported limits exposure to one
 * report per bind, while failures are reported each time. Sizing and margins apply to the image
 * container, not to single images, and destroy cancels and drops all three image views.
 */
package com.bravavik.android.view.feed;

import android.annotation.SuppressLint;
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

public class FoxTempletInfoFeedGroupImageView extends LinearLayout implements FoxImageLoaderCalback, IFoxTempletInfoFeedAdView {
    private View contentView;
    private LinearLayout imageContainer;
    private ImageView adIconView, closeButton;
    private FoxImageView firstImageView, secondImageView, thirdImageView;
    private TextView titleView;
    private FoxResponseBean.DataBean data;
    private FoxTempletInfoFeedHolder.LoadInfoAdListener adListener;
    /**
     * Set by the first finish after a bind and cleared by setData, so onAdExposure fires at most
     * once per bound bean.
     */
    private boolean exposureReported;

    public FoxTempletInfoFeedGroupImageView(Context context) {
        super(context);
        initView(context);
    }

    public FoxTempletInfoFeedGroupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FoxTempletInfoFeedGroupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    @SuppressLint("CutPasteId")
    private void initView(Context context) {
        // View.inflate with this as root returns the root, so contentView is this view itself and
        // hiding it on close hides the whole ad.
        contentView = View.inflate(context, R.layout.fox_list_feed_group_img, this);
        this.setOrientation(LinearLayout.VERTICAL);
        firstImageView = contentView.findViewById(R.id.iv_image_view_01);
        secondImageView = contentView.findViewById(R.id.iv_image_view_02);
        thirdImageView = contentView.findViewById(R.id.iv_image_view_03);
        titleView = contentView.findViewById(R.id.tv_info_feed_title);
        imageContainer = contentView.findViewById(R.id.fl_info_feed_container);
        closeButton = contentView.findViewById(R.id.adClose);
        adIconView = contentView.findViewById(R.id.adIcon);
        // Closing only hides the view; bindData never restores contentView's visibility, so a
        // closed instance stays gone after a new bind.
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
        // Each slot is checked on its own because destroy nulls all three; the same scale type
        // goes to every image.
        if (null != firstImageView) {
            firstImageView.setScaleType(scaleType);
        }
        if (null != secondImageView) {
            secondImageView.setScaleType(scaleType);
        }
        if (null != thirdImageView) {
            thirdImageView.setScaleType(scaleType);
        }
    }


    @Override
    public void setImageSize(float imageWidth, float imageHeigh) {
        try {
            // Resizes the container holding the images, not the images themselves; positive values
            // are dp converted to pixels, while zero and negatives pass unchanged, e.g. -1 stays
            // MATCH_PARENT and -2 stays WRAP_CONTENT.
            if (null != imageContainer) {
                int width = 0, height = 0;
                if (imageWidth > 0) {
                    width = DensityUtils.dp2px(getContext(), imageWidth);
                } else {
                    width = (int) imageWidth;
                }
                if (imageHeigh > 0) {
                    height = DensityUtils.dp2px(getContext(), imageHeigh);
                } else {
                    height = (int) imageHeigh;
                }
                // The cast assumes the container's parent is a LinearLayout; a thrown exception is
                // caught and the size stays as it was.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imageContainer.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {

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
            // Zero or negative sizes are ignored; accepted values go to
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
            // textColor must be a color resource id, not an ARGB value; an unknown id makes
            // getColor throw, which is reported and leaves the color unchanged.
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
        if (null == imageContainer) return;
        try {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
            // Margins go on the container: positive values are dp converted to pixels and zero or
            // negatives pass unchanged, e.g. (8, 0, 8, -4) converts left and right and keeps 0 and
            // -4.
            layoutParams.setMargins(left > 0 ? DensityUtils.dp2px(getContext(), left) : left,
                    top > 0 ? DensityUtils.dp2px(getContext(), top) : top,
                    right > 0 ? DensityUtils.dp2px(getContext(), right) : right,
                    bottom > 0 ? DensityUtils.dp2px(getContext(), bottom) : bottom);
            imageContainer.setLayoutParams(layoutParams);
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
        // Anything that isn't a DataBean, null included, is ignored without touching the exposure
        // flag or the images.
        if (o instanceof FoxResponseBean.DataBean) {
            data = (FoxResponseBean.DataBean) o;
            // Cleared before binding so the first image to finish for this bean reports exposure,
            // even if an earlier bean already did.
            exposureReported = false;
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
        // The layout was inflated into this view, so the view itself is the ad container.
        return FoxTempletInfoFeedGroupImageView.this;
    }

    /**
     * 销毁广告View
     */
    @Override
    public void destroy() {
        try {
            // Each slot is cancelled and nulled under its own check; if one cancelLoad throws, the
            // slots after it keep their views.
            if (null != firstImageView) {
                firstImageView.cancelLoad(true);
                firstImageView = null;
            }
            if (null != secondImageView) {
                secondImageView.cancelLoad(true);
                secondImageView = null;
            }
            if (null != thirdImageView) {
                thirdImageView.cancelLoad(true);
                thirdImageView = null;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        // Returns -1 until setData has accepted a bean.
        if (null != data) {
            return data.getSpecType();
        }
        return -1;
    }

    /**
     * 图片加载成功
     */
    @Override
    public void finish() {
        // Called once per image that finishes; exposure is reported only for the first one of a bind.
        if (adListener != null && !exposureReported) {
            // The flag is set only when a listener is present, so a finish that arrives with no
            // listener does not use up the single report.
            exposureReported = true;
            adListener.onAdExposure();
        }
    }

    /**
     * 图片加载失败
     */
    @Override
    public void failed() {
        // Unlike finish, there is no once-per-bind guard: each failing image sends its own
        // onLoadFailed and onError("1006") pair, so two failures out of three give two pairs, and
        // exposure can still be reported if the third image finishes.
        if (adListener != null) {
            adListener.onLoadFailed();
            adListener.onError("1006");
        }
    }

    /**
     * 数据绑定
     */
    private void bindData() {
        try {
            List<String> imageUrlList = data.getImageUrlList();
            if (!DeviceInfoUtils.isListEmpty(imageUrlList)) {
                // Slots follow list positions, not a count of loaded images: an empty URL at index
                // 1 leaves the second slot untouched while index 2 still loads into the third, and
                // entries past index 2 match no case and are ignored.
                for (int i = 0; i < imageUrlList.size(); i++) {
                    String imageUrl = imageUrlList.get(i);
                    if (DeviceInfoUtils.isStringEmpty(imageUrl)) {
                        continue;
                    }
                    switch (i) {
                        case 0://第一张
                            if (null != firstImageView) {
                                firstImageView.setVisibility(View.VISIBLE);
                                firstImageView.setBackgroundDrawable(null);
                                // The view itself is the callback for every slot, which is what
                                // lets finish and failed see results from all three images.
                                firstImageView.setLoadCallback(FoxTempletInfoFeedGroupImageView.this);
                                firstImageView.loadImage(UrlUtils.withHttpPrefix(imageUrl), R.drawable.default_image_background);
                            }
                            break;
                        case 1://第二张
                            if (null != secondImageView) {
                                secondImageView.setVisibility(View.VISIBLE);
                                secondImageView.setBackgroundDrawable(null);
                                secondImageView.setLoadCallback(FoxTempletInfoFeedGroupImageView.this);
                                secondImageView.loadImage(UrlUtils.withHttpPrefix(imageUrl), R.drawable.default_image_background);
                            }
                            break;
                        case 2://第三张
                            if (null != thirdImageView) {
                                thirdImageView.setVisibility(View.VISIBLE);
                                thirdImageView.setBackgroundDrawable(null);
                                thirdImageView.setLoadCallback(FoxTempletInfoFeedGroupImageView.this);
                                thirdImageView.loadImage(UrlUtils.withHttpPrefix(imageUrl), R.drawable.default_image_background);
                            }
                            break;
                    }
                }
            }
            // The title is replaced only when non-empty, so a reused view keeps the previous title
            // if the bean has none.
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
            // Any exception while binding is reported and surfaced to the listener as a load
            // failure with code 1006.
            CrashHandler.reportCachedError(e);
            if (adListener != null) {
                adListener.onLoadFailed();
                adListener.onError("1006");
            }
        }

    }
}
