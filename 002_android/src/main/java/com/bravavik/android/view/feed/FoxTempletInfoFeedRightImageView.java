/*
 * Shows one info-feed ad as an image, a title and a close button, the same way
 * FoxTempletInfoFeedLeftImageView does but inflating fox_list_feed_right_img. The constructor
 * inflates and caches the child views. Callers adjust appearance with the setters, register a
 * listener, then call setData, which binds the first image URL and the title. Load outcomes and
 * close clicks reach the listener as exposure, failure, error-code and close events. Most methods
 * first offer the call to PatchProxy and return early when it reports the call as supported.
 */
package com.bravavik.android.view.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.view.R;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.imageloader.FoxGifView;
import com.bravavik.android.view.imageloader.FoxImageLoaderCalback;
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseDensityUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 信息流广告左文右图类型
 */
public class FoxTempletInfoFeedRightImageView extends RelativeLayout implements IFoxTempletInfoFeedAdView {

    /**
     * Static hook given to each PatchProxy.proxy call in this class's own methods; the anonymous
     * listeners hold separate ones.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Because View.inflate is given this view as root, it returns this view, so hiding this field
     * on close hides the whole ad.
     */
    private View mView;
    //gif格式图片
    private FoxGifView mGifImage;

    //常规图片
    private FoxWebImageView mCommonImage;

    //文字
    private TextView mTitle;

    //关闭按钮
    private ImageView adClose;
    /**
     * setImageMargin applies its margins here, casting its params to RelativeLayout.LayoutParams.
     */
    private FrameLayout mImageContainer;
    //data
    private FoxResponseBean.DataBean mData;

    /**
     * Null is allowed; callbacks read it when they fire, so setting it after setData still routes
     * later load results.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener mLinstener;

    /**
     * All three constructors call initView, so the children exist before any setter runs.
     */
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

    /**
     * 初始化控件
     *
     * @param context 上下文
     */
    private void initView(Context context) {

        // If the proxy handles the call, nothing is inflated and the child fields stay null; later
        // methods either check for null or catch the exception.
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 940, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }

        mView = View.inflate(context, R.layout.fox_list_feed_right_img, this);
        mGifImage = mView.findViewById(R.id.gif_info_feed);
        mCommonImage = mView.findViewById(R.id.iv_info_feed);
        mTitle = mView.findViewById(R.id.tv_info_feed_title);
        adClose = mView.findViewById(R.id.adClose);
        mImageContainer = mView.findViewById(R.id.fl_info_feed);
        adClose.setOnClickListener(new OnClickListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                // The view is set GONE before the listener hears of the close; it remains in its
                // parent but takes no space.
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 950, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                mView.setVisibility(GONE);
                if (null != mLinstener) {
                    mLinstener.onCloseClick();
                }
            }
        });
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {

        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 941, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }

        // Skipped entirely if either image view is null, which holds after destroy has cleared
        // mCommonImage.
        if (null == mCommonImage || null == mGifImage) {
            return;
        }
        mGifImage.setScaleType(scaleType);
        mCommonImage.setScaleType(scaleType);
    }

    @Override
    public void setImageSize(float width, float height) {

        if (PatchProxy.proxy(new Object[]{new Float(width), new Float(height)}, this, changeQuickRedirect, false, 942, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        if (null == mCommonImage || null == mGifImage) {
            return;
        }
        // A positive argument is dp converted by dp2px; anything else is cast to int as pixels, so
        // -1 stays MATCH_PARENT, -2 stays WRAP_CONTENT, and 0 gives a zero size.
        int w = 0, h = 0;
        if (width > 0) {
            w = FoxBaseDensityUtils.dp2px(getContext(), width);
        } else {
            w = (int) width;
        }
        if (height > 0) {
            h = FoxBaseDensityUtils.dp2px(getContext(), height);
        } else {
            h = (int) height;
        }

        // Both image views receive this same params object, so they share one size, and only the
        // visible one is seen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        mCommonImage.setLayoutParams(lp);
        mGifImage.setLayoutParams(lp);
    }

    @Override
    public void setTextSize(float size) {

        if (PatchProxy.proxy(new Object[]{new Float(size)}, this, changeQuickRedirect, false, 943, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        if (null == mTitle) {
            return;
        }
        // Zero or negative leaves the size as it is; positive values are taken by
        // TextView.setTextSize as sp.
        if (size > 0) {
            mTitle.setTextSize(size);
        }
    }

    @Override
    public void setTextColor(int color) {

        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 944, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // color must be a color resource id, looked up via getResources().getColor; a bad id or a
        // null mTitle throws, and the exception is only printed.
        try {
            mTitle.setTextColor(getResources().getColor(color));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {

        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 945, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        if (null == mImageContainer) {
            return;
        }
        try {
            // A ClassCastException here, if the container is not in a RelativeLayout, is caught
            // silently and no margin changes.
            LayoutParams lp = (LayoutParams) mImageContainer.getLayoutParams();
            // Each side follows setImageSize's rule: positive is dp through dp2px, zero or
            // negative stays raw pixels, so (0, 4, 0, 4) becomes (0, dp2px(4), 0, dp2px(4)).
            int l = left, t = top, r = right, b = bottom;
            if (left > 0) {
                l = FoxBaseDensityUtils.dp2px(getContext(), left);
            }
            if (top > 0) {
                t = FoxBaseDensityUtils.dp2px(getContext(), top);
            }
            if (right > 0) {
                r = FoxBaseDensityUtils.dp2px(getContext(), right);
            }
            if (bottom > 0) {
                b = FoxBaseDensityUtils.dp2px(getContext(), bottom);
            }
            lp.setMargins(l, t, r, b);
            mImageContainer.setLayoutParams(lp);
        } catch (Exception ex) {
        }
    }

    @Override
    public void setData(Object data) {

        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 946, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }

        // Null or an unrelated type does nothing, keeping the current data and views.
        if (data instanceof FoxResponseBean.DataBean) {
            mData = (FoxResponseBean.DataBean) data;
            dealViewUi();
        }
    }

    @Override
    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener linstener) {
        mLinstener = linstener;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void destroy() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 947, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        //取消图片请求
        try {
            // Cancels only the regular image's pending request, then nulls the field, after which
            // setScaleType, setImageSize and the regular branch of dealViewUi do nothing.
            if (null != mCommonImage) {
                mCommonImage.stopCurrentFuture(true);
                mCommonImage = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {

        // A proxied call returns the proxy's boxed integer instead of reading mData.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 948, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }

        if (null != mData) {
            return mData.getSpecType();
        }
        // Returned until setData has stored a DataBean.
        return -1;
    }

    /**
     * 设置布局信息
     */
    private void dealViewUi() {

        // Reached only through setData after mData is assigned, so it is never null here.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 949, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        try {
            // The list's first entry alone is shown; when the list is empty, only the title is
            // bound.
            if (!FoxBaseCommonUtils.isEmpty(mData.getImageUrlList())) {
                String imgUrl = mData.getImageUrlList().get(0);
                // The .gif test is a case-sensitive suffix match; "x/ad.gif" shows in the GIF
                // view, but "x/ad.GIF" falls to the regular image.
                if (!FoxBaseCommonUtils.isEmpty(imgUrl) && imgUrl.endsWith(".gif")) {
                    if (null != mCommonImage) {
                        mCommonImage.setVisibility(GONE);
                    }
                    if (null != mGifImage) {
                        //展示gif
                        mGifImage.setVisibility(VISIBLE);
                        mGifImage.setGifUrl(imgUrl);
                        //添加监听
                        mGifImage.setLoadCallback(new FoxImageLoaderCalback() {

                            public static ChangeQuickRedirect changeQuickRedirect;

                            public void finish() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 951, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                //展示成功
                                if (null != mLinstener) {
                                    // Exposure fires only once the image load reports finish, not
                                    // when the data is set.
                                    mLinstener.onAdExposure();
                                }
                            }

                            public void failed() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 952, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                // onLoadFailed is called before onError, and GIF failures carry
                                // "1005".
                                if (null != mLinstener) {
                                    //图片加载失败
                                    mLinstener.onLoadFailed();
                                    //上报请求失败
                                    mLinstener.onError("1005");
                                }
                            }
                        });

                    }

                } else {
                    // Reached for non-GIF URLs and also for a null or empty first URL; the regular
                    // image's background is cleared, and the URL goes through
                    // FoxStringUtil.appandUrl with the default drawable passed as well.
                    if (null != mGifImage) {
                        mGifImage.setVisibility(GONE);
                    }
                    if (null != mCommonImage) {
                        mCommonImage.setVisibility(VISIBLE);
                        mCommonImage.setBackgroundDrawable(null);
                        mCommonImage.setImageUrl(FoxStringUtil.appandUrl(imgUrl), R.drawable.default_image_background);
                        //添加监听
                        mCommonImage.setLoadCallback(new FoxImageLoaderCalback() {

                            public static ChangeQuickRedirect changeQuickRedirect;

                            public void finish() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 953, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                //展示成功
                                if (null != mLinstener) {
                                    mLinstener.onAdExposure();
                                }
                            }

                            public void failed() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 954, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                // Regular-image failures carry "1006", as does the catch at the
                                // end of this method.
                                if (null != mLinstener) {
                                    //图片加载失败
                                    mLinstener.onLoadFailed();
                                    //上报请求失败
                                    mLinstener.onError("1006");
                                }
                            }
                        });
                    }
                }
            }
            //文案
            if(!FoxBaseCommonUtils.isEmpty(mData.getExtTitle())){
                // An empty title leaves whatever text the view already had.
                mTitle.setText(mData.getExtTitle());
            }
        } catch (Exception ex) {
            // Exceptions from any binding step, such as a null mTitle, are reported as a load
            // failure with code "1006".
            if (null != mLinstener) {
                //图片加载失败
                mLinstener.onLoadFailed();
                //上报请求失败
                mLinstener.onError("1006");
            }
        }
    }
}
