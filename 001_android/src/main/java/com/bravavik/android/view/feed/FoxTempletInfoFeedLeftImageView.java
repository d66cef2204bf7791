/*
 * Builds a feed ad cell that shows one image beside a title by inflating the left-image layout
 * into itself and binding it to a FoxResponseBean.DataBean. The host sets the style first (scale
 * type, size, margins, text size and colour), then calls setListener and setData. setData stores
 * the bean and binds its first image URL and its extra title. Image load results and close clicks
 * go out through the shared LoadInfoAdListener field, which may be null and is checked before each
 * call. destroy cancels pending image work and drops the image view, so image setters and later
 * binding then skip the image.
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
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAdView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 信息流广告 图片在左边模板
 *
 */
public class FoxTempletInfoFeedLeftImageView extends RelativeLayout implements IFoxTempletInfoFeedAdView {
    /**
     * Robust redirect field read by PatchProxy; in every method below, when the proxy result
     * reports isSupported, the method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Holds what View.inflate returns when given this view as root, which is this view itself, so
     * hiding it hides the whole cell.
     */
    private View contentView;
    /**
     * 主体
     */
    private FoxImageView imageView;

    /**
     * 主标题
     */
    private TextView titleView;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    /**
     * Bean from the last setData call that passed the type check; while it is null, getSpecType
     * returns -1.
     */
    private FoxResponseBean.DataBean adData;

    /**
     * Receives exposure, failure and close events; may stay null, so every use is guarded.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener loadListener;

    /**
     * All three constructors call initView, so the child views are looked up before any setter or
     * setData can run.
     */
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

    private void initView(Context context) {
        // If PatchProxy takes this call, nothing is inflated and all child fields stay null, which
        // the null checks in the setters absorb.
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2265, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        contentView = View.inflate(context, R.layout.fox_list_feed_left_img, this);

        imageView = contentView.findViewById(R.id.iv_image_view);
        titleView = contentView.findViewById(R.id.tv_info_feed_title);
        closeButton = contentView.findViewById(R.id.adClose);
        // A close click hides the content and then tells the listener; it does not call destroy or
        // clear adData.
        closeButton.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2275, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                contentView.setVisibility(GONE);
                if (null != loadListener) {
                    loadListener.onCloseClick();
                }
            }
        });


    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 2266, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        // Skipped when inflation did not happen or destroy has already cleared the image view.
        if (null != imageView) {
            imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageSize(float width, float height) {
        if (PatchProxy.proxy(new Object[]{new Float(width), new Float(height)}, this, changeQuickRedirect, false, 2267, new Class[]{float.class, float.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null != imageView) {
            // Positive sizes go through DensityUtils.a; zero and negatives are only truncated, so
            // -1f stays MATCH_PARENT and -2f stays WRAP_CONTENT.
            int w = width > 0 ? DensityUtils.a(getContext(), width) : (int) width;
            int h = height > 0 ? DensityUtils.a(getContext(), height) : (int) height;
            // New params carry no margins or rules, so margins set earlier are lost;
            // setImageMargin must come after this call.
            LayoutParams params = new LayoutParams(w, h);
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void setTextSize(float size) {
        if (PatchProxy.proxy(new Object[]{new Float(size)}, this, changeQuickRedirect, false, 2268, new Class[]{float.class}, Void.TYPE).isSupported) {
            return;
        }
        // A size of zero or below is ignored and the layout's size stays;
        // TextView.setTextSize(float) reads the value as sp.
        if (null != titleView && size > 0) {
            titleView.setTextSize(size);
        }
    }

    @Override
    public void setTextColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 2269, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // The argument is a colour resource id, not an ARGB value; an id that cannot be
            // resolved throws, the exception is only printed, and the old colour stays.
            titleView.setTextColor(getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 2270, new Class[]{int.class, int.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null == imageView) {
            return;
        }
        try {
            // Edits the current params in place, applying setImageSize's per-side rule: positive
            // values go through DensityUtils.a, while 0 and negatives pass unchanged. Any
            // exception is swallowed and the margins stay as they were.
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(left > 0 ? DensityUtils.a(getContext(), left) : left,
                    top > 0 ? DensityUtils.a(getContext(), top) : top,
                    right > 0 ? DensityUtils.a(getContext(), right) : right,
                    bottom > 0 ? DensityUtils.a(getContext(), bottom) : bottom);
            imageView.setLayoutParams(layoutParams);
        } catch (Exception e) {

        }

    }

    @Override
    public void setData(Object responseBean) {
        if (PatchProxy.proxy(new Object[]{responseBean}, this, changeQuickRedirect, false, 2271, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null or any other type is ignored, so the previous bean and the current display remain.
        if (responseBean instanceof FoxResponseBean.DataBean) {
            this.adData = (FoxResponseBean.DataBean) responseBean;
            bindData();
        }
    }

    @Override
    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener loadListener) {
        this.loadListener = loadListener;
    }

    @NonNull
    @Override
    public View getView() {
        // The cell itself is the view the host adds to its list.
        return this;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2272, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (imageView != null) {
                // Cancels pending image work before the reference is dropped; after that, bindData
                // and the image setters skip the image.
                imageView.cancelPending(true);
                imageView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2273, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (null != adData) {
            return adData.getSpecType();
        }
        return -1;
    }

    private void bindData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2274, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Only the first URL is shown; when StringUtils.a returns true for the list, the image
            // step is skipped but the title is still bound.
            if (!StringUtils.a(adData.getImageUrlList())) {
                String imageUrl = adData.getImageUrlList().get(0);
                if (!StringUtils.d(imageUrl) && imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    // Clears any background, then loads the URL as returned by UrlUtils.a, passing
                    // default_image_background along with it.
                    imageView.setBackgroundDrawable(null);

                    imageView.loadImage(UrlUtils.a(imageUrl), R.drawable.default_image_background);
                    // finish reports exposure; failed calls onLoadFailed and then onError with the
                    // code string, in that order.
                    imageView.setLoadCallback(new FoxImageLoaderCalback() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void finish() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2276, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            if (FoxTempletInfoFeedLeftImageView.this.loadListener != null) {
                                loadListener.onAdExposure();
                            }
                        }

                        @Override
                        public void failed() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2277, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            if (FoxTempletInfoFeedLeftImageView.this.loadListener != null) {
                                loadListener.onLoadFailed();

                                loadListener.onError("1006");
                            }
                        }

                    });
                }
            }
            // The title text is replaced only when StringUtils.d returns false for the extra
            // title; otherwise the layout's text stays.
            if (!StringUtils.d(adData.getExtTitle())) {
                titleView.setText(adData.getExtTitle());
            }
        } catch (Exception e) {
            // Any exception during binding, such as a null titleView after skipped inflation, is
            // reported with the same two calls as a failed image load.
            if (FoxTempletInfoFeedLeftImageView.this.loadListener != null) {
                loadListener.onLoadFailed();

                loadListener.onError("1006");
            }
        }

    }
}
