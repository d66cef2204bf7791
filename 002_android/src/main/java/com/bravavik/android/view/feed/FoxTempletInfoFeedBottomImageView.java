/*
 * Shows one info-feed ad as a vertical layout holding a title, an image area and a close icon,
 * filled from a FoxResponseBean.DataBean passed to setData. The host tunes scale type, image size,
 * margins and text style through the IFoxTempletInfoFeedAdView methods, then calls setData, which
 * binds the first image URL to either the GIF view or the plain web image view and sets the title.
 * The LoadInfoAdListener given to setListener hears exposure when an image finishes loading,
 * failure plus an error code when loading or binding fails, and a close event when the close icon
 * is tapped. Each method that calls PatchProxy does so first and returns at once when the proxy
 * reports the call as supported.
 */
package com.bravavik.android.view.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FoxTempletInfoFeedBottomImageView extends LinearLayout implements IFoxTempletInfoFeedAdView {
    /**
     * Consulted by every PatchProxy.proxy call in this class; when that call reports isSupported,
     * the method returns straight away, returning proxy.result where a value is due.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    //view holder
    private View mView;
    private TextView mTitle;
    private FrameLayout mImageContainer;
    private FoxWebImageView mCommonImage;
    private FoxGifView mGifImage;
    private ImageView adClose;

    /**
     * Last DataBean accepted by setData; it stays null until then, which getSpecType reports as
     * -1.
     */
    private FoxResponseBean.DataBean mData;
    /**
     * May be null at any time, so every callback that uses it checks it first.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener mLinstener;


    /**
     * All three constructors end in initView, so the child views and the close handler exist as
     * soon as construction returns.
     */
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
     * Attaches drag, focus, hover, touch and system UI visibility listeners that only write the
     * event action or value with Log.e. The boolean ones return false, so they consume nothing and
     * the view's normal touch and click handling still runs.
     */
    private void testListener(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 885, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        v.setOnDragListener(new OnDragListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onDrag(View v, DragEvent event) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 896, new Class[]{View.class, DragEvent.class}, Boolean.TYPE);
                if (proxy.isSupported) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                Log.e("RightImageView", "setOnDragListener===" + event.getAction());
                return false;
            }
        });

        v.setOnFocusChangeListener(new OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (PatchProxy.proxy(new Object[]{v, Byte.valueOf(hasFocus ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 897, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnFocusChangeListener===" + hasFocus);
            }
        });
        v.setOnHoverListener(new OnHoverListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onHover(View v, MotionEvent event) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 898, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (proxy.isSupported) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                Log.e("RightImageView", "setOnHoverListener===" + event.getAction());
                return false;
            }
        });
        v.setOnTouchListener(new OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 899, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (proxy.isSupported) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                Log.e("RightImageView", "setOnTouchListener===" + event.getAction());
                return false;
            }
        });
        v.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (PatchProxy.proxy(new Object[]{Integer.valueOf(visibility)}, this, changeQuickRedirect, false, 900, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnSystemUiVisibilityChangeListener===" + visibility);
            }
        });
    }

    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 886, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // With this as the root, inflate attaches the layout's children to this view and returns
        // this view, so mView is the ad view itself and hiding it hides the whole ad.
        mView = inflate(context, R.layout.fox_list_feed_bottom_img, this);
        setOrientation(LinearLayout.VERTICAL);
        mGifImage = mView.findViewById(R.id.gif_info_feed);
        mCommonImage = mView.findViewById(R.id.iv_info_feed);
        mTitle = mView.findViewById(R.id.tv_info_feed_title);
        mImageContainer = mView.findViewById(R.id.fl_info_feed);
        adClose = (ImageView) mView.findViewById(R.id.adClose);
        // Tapping close hides the ad first and then tells the listener, if one is set; GONE also
        // frees the space the ad took in its parent.
        adClose.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 901, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                mView.setVisibility(GONE);
                if (null != mLinstener)
                    mLinstener.onCloseClick();
            }
        });
        // Runs on mView, which is this view, so the logging listeners watch the whole ad.
        testListener(mView);
    }

    @Override
    public void setScaleType(ImageView.ScaleType type) {
        if (PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 887, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        // Both image views must still exist; once destroy has nulled mCommonImage this call does
        // nothing.
        if (null != mCommonImage && null != mGifImage) {
            mGifImage.setScaleType(type);
            mCommonImage.setScaleType(type);
        }
    }

    @Override
    public void setImageSize(float imgW, float imgH) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(imgW), Float.valueOf(imgH)}, this, changeQuickRedirect, false, 888, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != mCommonImage && null != mGifImage) {
            // Positive values are dp and are turned into pixels; zero or negative values pass
            // through unchanged, so -1 and -2 act as MATCH_PARENT and WRAP_CONTENT. For example,
            // imgW = -2 gives WRAP_CONTENT, while imgW = 100 gives dp2px(100).
            int imgWight = imgW > 0 ? FoxBaseDensityUtils.dp2px(getContext(), imgW) : (int) imgW;
            int imgHeight = imgH > 0 ? FoxBaseDensityUtils.dp2px(getContext(), imgH) : (int) imgH;
            // One LayoutParams instance is shared by both image views, so the GIF and plain image
            // always get the same size.
            FrameLayout.LayoutParams wh = new FrameLayout.LayoutParams(imgWight, imgHeight);
            mCommonImage.setLayoutParams(wh);
            mGifImage.setLayoutParams(wh);
        }
    }

    @Override
    public void setTextSize(float size) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(size)}, this, changeQuickRedirect, false, 889, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Sizes of zero or less are ignored; a positive size goes to TextView.setTextSize(float),
        // which reads it as scaled sp.
        if (null != mTitle && size > 0)
            mTitle.setTextSize(size);
    }

    @Override
    public void setTextColor(int color) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(color)}, this, changeQuickRedirect, false, 890, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // color is read as a color resource id, not an ARGB value. An unknown id, or a missing
            // title view, throws; the exception is printed and the text color stays as it was.
            mTitle.setTextColor(getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)}, this, changeQuickRedirect, false, 891, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Without the container there is nothing to change, so the call ends here.
        if (null == mImageContainer) return;
        LayoutParams lp = null;
        try {
            // The container's params are cast to LinearLayout.LayoutParams; if the cast fails or
            // the params are null, the exception is caught with no action and the margins stay as
            // they were.
            lp = (LayoutParams) mImageContainer.getLayoutParams();
            // As in setImageSize, only positive values are converted from dp: left = 8 gives
            // dp2px(8), 0 stays 0 and a negative value passes through as raw pixels.
            int dpLeft = left > 0 ? FoxBaseDensityUtils.dp2px(getContext(), left) : left;
            int dpTop = top > 0 ? FoxBaseDensityUtils.dp2px(getContext(), top) : top;
            int dpRight = right > 0 ? FoxBaseDensityUtils.dp2px(getContext(), right) : right;
            int dpBOttom = bottom > 0 ? FoxBaseDensityUtils.dp2px(getContext(), bottom) : bottom;
            lp.setMargins(dpLeft, dpTop, dpRight, dpBOttom);
            mImageContainer.setLayoutParams(lp);
        } catch (Exception e) {

        }
    }

    @Override
    public void setData(Object data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 892, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        // Objects of any other type are ignored, leaving the previous data and UI in place.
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
        // The holder places this view itself in the feed.
        return this;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 893, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mCommonImage != null) {
                // Asks the plain image view to stop its current load, then drops it. From then on
                // setScaleType and setImageSize do nothing, and dealViewUi skips the plain-image
                // branch.
                mCommonImage.stopCurrentFuture(true);
                mCommonImage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 894, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        // Returns -1 until setData has accepted a DataBean.
        if (null != mData)
            return mData.getSpecType();
        else
            return -1;
    }

    private void dealViewUi() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 895, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Only the first URL is used. A null or empty list skips image binding, but the title
            // is still set.
            if (!FoxBaseCommonUtils.isEmpty(mData.getImageUrlList())) {
                String image_url = mData.getImageUrlList().get(0);
                // The check is case-sensitive, so a URL ending in ".GIF" goes to the plain-image
                // branch, and so does an empty URL.
                if (!FoxBaseCommonUtils.isEmpty(image_url) && image_url.endsWith(".gif")) {
                    if (mCommonImage != null)
                        mCommonImage.setVisibility(GONE);

                    if (mGifImage != null) {
                        mGifImage.setVisibility(VISIBLE);
                        mGifImage.setGifUrl(image_url);
                        mGifImage.setLoadCallback(new FoxImageLoaderCalback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void finish() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 902, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                // Exposure is reported only when an image actually finishes
                                // loading, not when binding starts.
                                if (mLinstener != null)
                                    mLinstener.onAdExposure();
                            }

                            @Override
                            public void failed() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 903, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (mLinstener != null) {
                                    mLinstener.onLoadFailed();
                                    // GIF load failures report code "1005"; plain-image failures
                                    // and exceptions during binding report "1006".
                                    mLinstener.onError("1005");
                                }
                            }
                        });
                    }
                } else {
                    if (mGifImage != null)
                        mGifImage.setVisibility(GONE);

                    if (mCommonImage != null) {
                        mCommonImage.setVisibility(VISIBLE);
                        mCommonImage.setBackgroundDrawable(null);
                        // Unlike the GIF branch, the URL goes through FoxStringUtil.appandUrl
                        // first; R.drawable.default_image_background is passed along with it.
                        mCommonImage.setImageUrl(FoxStringUtil.appandUrl(image_url), R.drawable.default_image_background);
                        mCommonImage.setLoadCallback(new FoxImageLoaderCalback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void finish() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 904, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (mLinstener != null)
                                    mLinstener.onAdExposure();
                            }

                            @Override
                            public void failed() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 905, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (mLinstener != null) {
                                    mLinstener.onLoadFailed();
                                    mLinstener.onError("1006");
                                }
                            }
                        });
                    }
                }
            }

            // An empty title leaves the old text in place, so a reused view keeps its previous
            // title.
            if (!FoxBaseCommonUtils.isEmpty(mData.getExtTitle())) {
                mTitle.setText(mData.getExtTitle());
            }
        } catch (Exception ex) {
            // Any exception while binding, such as a null title view or a null URL list element,
            // is reported as a load failure with code "1006".
            if (mLinstener != null) {
                mLinstener.onLoadFailed();
                mLinstener.onError("1006");
            }
        }
    }
}
