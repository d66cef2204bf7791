/*
 * Renders one ad as an image beside a title, with an ad icon and a close button, inside a
 * RelativeLayout inflated from fox_list_feed_left_img. setData stores a FoxResponseBean.DataBean
 * and runs bindData, which loads the first image URL, sets the title and shows or hides the icon
 * and close button from the bean's flags. Results and close taps go to the LoadInfoAdListener from
 * setListener, which is read when each event fires. After destroy cancels the load and drops the
 * image view, the image setters and image binding are skipped.
 */
package com.bravavik.android.view.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class FoxTempletInfoFeedLeftImageView extends RelativeLayout implements IFoxTempletInfoFeedAdView {
    private View contentView;
    private ImageView adIconView, closeButton;
    private FoxImageView mainImageView;
    private TextView titleView;
    private FoxResponseBean.DataBean data;
    private FoxTempletInfoFeedHolder.LoadInfoAdListener adListener;

    public FoxTempletInfoFeedLeftImageView(Context context) {
        super(context);
        initView(context);
    }

    public FoxTempletInfoFeedLeftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FoxTempletInfoFeedLeftImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        // View.inflate with this as root returns the root, so contentView is this view itself and
        // hiding it on close hides the whole ad.
        contentView = View.inflate(context, R.layout.fox_list_feed_left_img, this);
        mainImageView = contentView.findViewById(R.id.iv_image_view);
        titleView = contentView.findViewById(R.id.tv_info_feed_title);
        closeButton = contentView.findViewById(R.id.adClose);
        adIconView = contentView.findViewById(R.id.adIcon);
        // Closing only hides the view; bindData never restores its visibility, so a closed
        // instance stays gone after a new bind.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setVisibility(GONE);
                if (null != adListener) {
                    adListener.onCloseClick();
                }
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
        try {
            if (null != mainImageView) {
                int width = 0, height = 0;
                // Positive values are dp converted to pixels; zero and negatives are cast
                // unchanged, so -1 stays MATCH_PARENT, -2 stays WRAP_CONTENT, and -1.5 truncates
                // to -1.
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
                // LayoutParams resolves to RelativeLayout.LayoutParams through the superclass, so
                // the cast assumes the image sits in a RelativeLayout; a failed cast is caught and
                // changes nothing.
                LayoutParams layoutParams = (LayoutParams) mainImageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                mainImageView.setLayoutParams(layoutParams);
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
        if (null == mainImageView) return;
        try {
            LayoutParams layoutParams =
                    (LayoutParams) mainImageView.getLayoutParams();
            // Positive margins are dp converted to pixels and zero or negatives pass unchanged,
            // e.g. (8, 0, 8, -4) converts left and right and keeps 0 and -4.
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
        // Anything that isn't a DataBean, null included, is ignored and the previous data stays
        // bound.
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
        // The layout was inflated into this view, so the view itself is the ad container.
        return FoxTempletInfoFeedLeftImageView.this;
    }

    /**
     * 销毁广告View
     */
    @Override
    public void destroy() {
        try {
            // Nulling the field after cancelling makes bindData and the image setters skip the
            // image from now on, while title, icon and close button still bind.
            if (null != mainImageView) {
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
        if (null != data) {
            return data.getSpecType();
        }
        return -1;
    }

    /**
     * Only the first URL is used; an empty list or an empty first URL leaves the image as the
     * layout defined it and reports neither exposure nor failure.
     */
    private void bindData() {
        try {
            List<String> imageUrlList = data.getImageUrlList();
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
