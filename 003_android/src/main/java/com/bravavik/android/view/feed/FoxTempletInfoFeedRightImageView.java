/*
 * Shows the "right image" template of the feed ad: a title, an image, an ad icon and a close
 * button, inflated from one layout. setData binds only the first image URL, the title and the
 * visibility of the icon and close button. A finished image load is passed on as onAdExposure, and
 * a failed load as onLoadFailed plus error "1006". Size and margin values are in dp and are turned
 * into pixels only when they are positive, so 0 and negative layout constants such as -1
 * (MATCH_PARENT) pass through unchanged.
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
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAdView;
import com.bravavik.android.view.util.UrlUtils;

public class FoxTempletInfoFeedRightImageView extends RelativeLayout implements IFoxTempletInfoFeedAdView {
    private View rootView;
    private FoxImageView imageView;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView iconView;
    private FoxTempletInfoFeedHolder.LoadInfoAdListener listener;
    private FoxResponseBean.DataBean data;


    public FoxTempletInfoFeedRightImageView(Context context) {
        super(context);
        initView(context);
    }

    public FoxTempletInfoFeedRightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FoxTempletInfoFeedRightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With this view as the root, inflate attaches the layout and returns the root, so
        // rootView is this view and the close button hides the whole ad.
        rootView = View.inflate(context, R.layout.fox_list_feed_right_img, this);
        imageView = rootView.findViewById(R.id.iv_image_view);
        titleView = rootView.findViewById(R.id.tv_info_feed_title);
        closeButton = rootView.findViewById(R.id.adClose);
        iconView = rootView.findViewById(R.id.adIcon);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close tap only hides the view and tells the listener; no view is removed
                // here.
                rootView.setVisibility(GONE);
                if (null != listener) {
                    listener.onCloseClick();
                }
            }
        });
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (null != imageView) {
            imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageSize(float widthDp, float heightDp) {
        try {
            if (null != imageView) {
                // A positive value such as 100 dp becomes pixels for the screen density, while -2
                // stays WRAP_CONTENT. The float cast drops any fraction.
                int width = widthDp > 0 ? DensityUtils.dp2px(getContext(), widthDp) : (int) widthDp;
                int height = heightDp > 0 ? DensityUtils.dp2px(getContext(), heightDp) : (int) heightDp;
                // The cast expects RelativeLayout parameters. If it fails, the empty catch drops
                // the change without reporting it.
                LayoutParams params = (LayoutParams) imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                imageView.setLayoutParams(params);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void setTextSize(float textSize) {
        // Sizes of zero or less are ignored, which keeps the layout's default text size.
        if (null != titleView && textSize > 0) {
            titleView.setTextSize(textSize);
        }
    }

    @Override
    public void setTextColor(int color) {
        try {
            // The argument is treated as a color resource ID and resolved. A raw ARGB value that
            // is not a resource ID throws, and the error is reported.
            titleView.setTextColor(getResources().getColor(color));
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        try {
            if (null == imageView) {
                return;
            }
            final LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            // Each margin uses the same rule as setImageSize: only positive dp values are
            // converted to pixels.
            left = left > 0 ? DensityUtils.dp2px(getContext(), left) : left;
            top = top > 0 ? DensityUtils.dp2px(getContext(), top) : top;
            right = right > 0 ? DensityUtils.dp2px(getContext(), right) : right;
            bottom = bottom > 0 ? DensityUtils.dp2px(getContext(), bottom) : bottom;
            params.setMargins(left, top, right, bottom);
            imageView.setLayoutParams(params);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }

    }

    @Override
    public void setData(Object obj) {
        // Objects of any other type are ignored, and the previously bound data stays in place.
        if (obj instanceof FoxResponseBean.DataBean) {
            data = (FoxResponseBean.DataBean) obj;
            bindData();
        }
    }

    @Override
    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView() {
        // The layout itself is the host view, so whatever getView returns is this layout.
        return FoxTempletInfoFeedRightImageView.this;
    }

    @Override
    public void destroy() {
        try {
            if (imageView!=null) {
                // Any pending load is cancelled before the reference is dropped. After that,
                // bindData skips the image because imageView is null.
                imageView.cancelLoad(true);
                imageView = null;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        if (null != data) {
            return data.getSpecType();
        }
        return -1;
    }

    private void bindData() {
        try {
            // Only the first URL in the list is shown. An empty list leaves the image as it was.
            if (!DeviceInfoUtils.isListEmpty(data.getImageUrlList())) {
                final String imageUrl = data.getImageUrlList().get(0);
                if (!DeviceInfoUtils.isStringEmpty(imageUrl) && imageView != null) {
                    imageView.setVisibility(VISIBLE);
                    // The background is cleared, and the default drawable passed to loadImage
                    // shows until the load finishes.
                    imageView.setBackgroundDrawable(null);
                    imageView.setLoadCallback(new FoxImageLoaderCalback() {
                        @Override
                        public void finish() {
                            if (FoxTempletInfoFeedRightImageView.this.listener != null) {
                                // Exposure is reported through the listener when the image
                                // finishes loading, separately from the exposure report sent when
                                // the wrapper creates this view.
                                FoxTempletInfoFeedRightImageView.this.listener.onAdExposure();
                            }

                        }
                        @Override
                        public void failed() {
                            if (FoxTempletInfoFeedRightImageView.this.listener != null) {
                                FoxTempletInfoFeedRightImageView.this.listener.onLoadFailed();
                                FoxTempletInfoFeedRightImageView.this.listener.onError("1006");
                            }

                        }
                    });
                    imageView.loadImage(UrlUtils.withHttpPrefix(imageUrl), R.drawable.default_image_background);
                }

            }
            // An empty title leaves the existing text in place rather than clearing it.
            if (!DeviceInfoUtils.isStringEmpty(data.getExtTitle())) {
                titleView.setText(data.getExtTitle());
            }
            if (iconView != null) {
                iconView.setVisibility(data.isVisibleOfIcon() ? VISIBLE : GONE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(data.isVisibleOfCloseButton() ? VISIBLE : GONE);
            }
        } catch (Exception e) {
            // Any exception while binding, such as null data, is reported the same way as an image
            // load failure: onLoadFailed followed by "1006".
            CrashHandler.reportCachedError(e);
            if(listener != null){
                listener.onLoadFailed();
                listener.onError("1006");
            }
        }
    }

}
