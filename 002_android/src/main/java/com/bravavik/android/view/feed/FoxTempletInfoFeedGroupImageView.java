/*
 * Shows one feed ad as a vertical layout with a title and three image slots, each holding a GIF
 * view and a static image view, of which only one is made visible. setData stores a DataBean,
 * clears the exposure flag and fills the slots from its image URL list, registering this object as
 * the load callback of every filled view. finish and failed then pass load results to the listener
 * set by setListener. The styling setters change the title and the image container. Most methods
 * first let a PatchProxy redirect handle the call and return early when it reports support.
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

import java.util.List;

/**
 * <pre>
 *     desc   : 自切图信息流视图--3小图模板
 * </pre>
 */

public class FoxTempletInfoFeedGroupImageView extends LinearLayout implements IFoxTempletInfoFeedAdView, FoxImageLoaderCalback {
    /**
     * Static redirect handed to each PatchProxy check in this class's methods; the anonymous
     * listeners below each declare their own.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private FoxGifView mGifImage01;
    private FoxGifView mGifImage02;
    private FoxGifView mGifImage03;
    private FoxWebImageView mCommonImage01;
    private FoxWebImageView mCommonImage02;
    private FoxWebImageView mCommonImage03;
    ;
    private TextView mTitle;
    private ImageView adClose;
    private LinearLayout mImageContainer;
    /**
     * Root returned by inflate in initView, which is this view itself, so hiding it hides the
     * whole ad.
     */
    private View mView;
    private FoxResponseBean.DataBean mData;
    private FoxTempletInfoFeedHolder.LoadInfoAdListener mLinstener;
    /**
     * Guards finish so exposure is reported at most once per setData call; setData resets it to
     * false.
     */
    private boolean mExposureReported;


    /**
     * Each constructor binds the child views through initView, so the setters and setData can be
     * used right after construction.
     */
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
     * Attaches drag, focus, hover, touch and system UI visibility listeners to v that only write
     * the event action or state to the error log. The three that return a boolean return false, so
     * no event is consumed and normal handling goes on. initView calls it on the root view.
     */
    private void testListener(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 906, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        v.setOnDragListener(new OnDragListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onDrag(View view, DragEvent dragEvent) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{view, dragEvent}, this, changeQuickRedirect, false, 919, new Class[]{View.class, DragEvent.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                Log.e("RightImageView", "setOnDragListener===" + dragEvent.getAction());
                return false;
            }
        });

        v.setOnFocusChangeListener(new OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onFocusChange(View view, boolean hasFocus) {
                if (PatchProxy.proxy(new Object[]{view, new Byte(hasFocus ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 920, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnFocusChangeListener===" + hasFocus);
            }
        });

        v.setOnHoverListener(new View.OnHoverListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onHover(View view, MotionEvent motionEvent) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{view, motionEvent}, this, changeQuickRedirect, false, 921, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                Log.e("RightImageView", "setOnHoverListener===" + motionEvent.getAction());
                return false;
            }
        });

        v.setOnTouchListener(new OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onTouch(View view, MotionEvent motionEvent) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{view, motionEvent}, this, changeQuickRedirect, false, 922, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                Log.e("RightImageView", "setOnTouchListener===" + motionEvent.getAction());
                return false;
            }
        });

        v.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onSystemUiVisibilityChange(int visibility) {
                if (PatchProxy.proxy(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 923, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnSystemUiVisibilityChangeListener===" + visibility);
            }
        });
    }


    /**
     * Fills this view from the layout and binds every child field used by the rest of the class;
     * the later null checks keep methods from failing if a field is missing or was cleared by
     * destroy.
     */
    @SuppressLint("CutPasteId")
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 907, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Passing this as root attaches the inflated layout and returns the root, so mView and
        // this are the same object.
        mView = inflate(context, R.layout.fox_list_feed_group_img, this);
        setOrientation(LinearLayout.VERTICAL);
        mGifImage01 = mView.findViewById(R.id.gif_info_feed01);
        mCommonImage01 = mView.findViewById(R.id.iv_info_feed01);
        mGifImage02 = mView.findViewById(R.id.gif_info_feed02);
        mCommonImage02 = mView.findViewById(R.id.iv_info_feed02);
        mGifImage03 = mView.findViewById(R.id.gif_info_feed03);
        mCommonImage03 = mView.findViewById(R.id.iv_info_feed03);
        mTitle = mView.findViewById(R.id.tv_info_feed_title);
        mImageContainer = mView.findViewById(R.id.fl_info_feed_container);
        adClose = mView.findViewById(R.id.adClose);
        adClose.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 924, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // GONE also frees the ad's space in its parent; the listener is told only if one
                // has been set, and data and image loads are left as they are.
                mView.setVisibility(View.GONE);
                if (null != mLinstener) mLinstener.onCloseClick();
            }
        });
        // The logging listeners go on the root view, that is on this view.
        testListener(mView);
    }


    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 908, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        // A slot is updated only when both of its views exist, so after destroy clears a slot's
        // static view, that slot's GIF view no longer gets the scale type either.
        if (null != mCommonImage01 && null != mGifImage01) {
            mGifImage01.setScaleType(scaleType);
            mCommonImage01.setScaleType(scaleType);
        }
        if (null != mCommonImage02 && null != mGifImage02) {
            mGifImage02.setScaleType(scaleType);
            mCommonImage02.setScaleType(scaleType);
        }
        if (null != mCommonImage03 && null != mGifImage03) {
            mGifImage03.setScaleType(scaleType);
            mCommonImage03.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageSize(float width, float height) {
        if (PatchProxy.proxy(new Object[]{new Float((float) width), new Float((float) height)}, this, changeQuickRedirect, false, 909, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null == mImageContainer) {
            return;
        }
        // Positive values are dp and are converted to pixels; zero and negative values pass
        // through unchanged, so -1 gives LayoutParams.MATCH_PARENT and -2 gives WRAP_CONTENT.
        // Example: width -1 and height 100 give a container matching the parent's width and 100 dp
        // tall in pixels.
        int widthPx, heightPx;
        if (width > 0) {
            widthPx = FoxBaseDensityUtils.dp2px(getContext(), width);
        } else {
            widthPx = (int) width;
        }

        if (height > 0) {
            heightPx = FoxBaseDensityUtils.dp2px(getContext(), height);
        } else {
            heightPx = (int) height;
        }
        // Fresh params carry zero margins, so calling this after setImageMargin drops those
        // margins; call it first.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(widthPx, heightPx);
        mImageContainer.setLayoutParams(lParams);

    }

    @Override
    public void setTextSize(float textSize) {
        if (PatchProxy.proxy(new Object[]{new Float((float) textSize)}, this, changeQuickRedirect, false, 910, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null == mTitle) {
            return;
        }
        // Zero or negative sizes leave the current size; TextView.setTextSize(float) reads the
        // value as scaled pixels.
        if (textSize > 0) {
            mTitle.setTextSize(textSize);
        }
    }

    @Override
    public void setTextColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 911, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // color is a color resource id, resolved through the resources; an id that does not
            // resolve throws, the exception is printed and the title keeps its color.
            mTitle.setTextColor(getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 912, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null == mImageContainer) {
            return;
        }
        LinearLayout.LayoutParams lParams = null;
        // Any exception here, such as a failed cast of the container's params, is swallowed and
        // the margins stay as they were.
        try {
            // The cast holds once setImageSize has set LinearLayout params, and otherwise depends
            // on the container's parent in the layout.
            lParams = (LinearLayout.LayoutParams) mImageContainer.getLayoutParams();
            // Each side follows the rule in setImageSize: left 8 becomes 8 dp in pixels, left 0
            // stays 0, and a negative value is used as raw pixels.
            int iLeft = 0, iTop = 0, iRight = 0, iBottom = 0;
            if (left > 0) {
                iLeft = FoxBaseDensityUtils.dp2px(getContext(), left);
            } else {
                iLeft = (int) left;
            }

            if (top > 0) {
                iTop = FoxBaseDensityUtils.dp2px(getContext(), top);
            } else {
                iTop = (int) top;
            }

            if (right > 0) {
                iRight = FoxBaseDensityUtils.dp2px(getContext(), right);
            } else {
                iRight = (int) right;
            }
            if (bottom > 0) {
                iBottom = FoxBaseDensityUtils.dp2px(getContext(), bottom);
            } else {
                iBottom = (int) bottom;
            }
            lParams.setMargins(iLeft, iTop, iRight, iBottom);
            mImageContainer.setLayoutParams(lParams);
        } catch (Exception e) {

        }


    }

    @Override
    public void setData(Object data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 913, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        // Any other object, null included, is ignored and the view keeps showing the previous
        // data.
        if (data instanceof FoxResponseBean.DataBean) {
            this.mData = (FoxResponseBean.DataBean) data;
            // Reset before the slots are filled, so the first load completion for the new data
            // reports exposure again.
            mExposureReported = false;
            dealViewUi();
        }

    }

    @Override
    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener listener) {
        // Replaces any earlier listener; with null, finish, failed and the close button report
        // nothing.
        mLinstener = listener;
    }

    @NonNull
    @Override
    public View getView() {
        // Returns this view, so the caller adds the ad itself to its parent.
        return this;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 914, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only the three static image views are asked to stop their current load and then cleared;
        // the GIF views are left as they are, and later calls skip the cleared slots through their
        // null checks.
        try {
            if (mCommonImage01 != null) {
                mCommonImage01.stopCurrentFuture(true);
                mCommonImage01 = null;
            }
            if (mCommonImage02 != null) {
                mCommonImage02.stopCurrentFuture(true);
                mCommonImage02 = null;
            }
            if (mCommonImage03 != null) {
                mCommonImage03.stopCurrentFuture(true);
                mCommonImage03 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        // Returns the spec type of the current data, or -1 if setData has not yet accepted any
        // data.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 915, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        } else if (null != mData) {
            return mData.getSpecType();
        }
        return -1;
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 916, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // This object is registered as the load callback on every shown slot, so exposure is
        // reported only for the first slot that signals completion for the current data.
        if (mLinstener != null && !mExposureReported) {
            mExposureReported = true;
            mLinstener.onAdExposure();
        }
    }

    @Override
    public void failed() {
        // Called by any slot whose load fails.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 917, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Unlike finish this has no once-only guard, so two failing slots report onLoadFailed and
        // the error code twice.
        if (mLinstener != null) {
            mLinstener.onLoadFailed();
            mLinstener.onError("1006");
        }
    }

    /**
     * Shows the first three URLs of the data's image list in slots one to three, then the title. A
     * URL ending in ".gif" (case-sensitive) goes to the slot's GIF view and hides its static view;
     * any other URL goes through FoxStringUtil.appandUrl into the static view with a placeholder
     * and hides the GIF view. Example: ["a.gif", "b.jpg"] shows a GIF in slot one, a static image
     * in slot two and leaves slot three as the previous data set it.
     */
    private void dealViewUi() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 918, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {

            // Reads mData without a null check; setData sets it just before calling this, and any
            // exception in the block is reported as a load failure.
            List<String> imgList = mData.getImageUrlList();
            if (!FoxBaseCommonUtils.isEmpty(imgList)) {
                // URLs beyond index 2 reach the default cases and are ignored, and slots past the
                // list's end are not hidden or cleared.
                for (int i = 0; i < imgList.size(); i++) {
                    String url = imgList.get(i);
                    // A URL that fails the non-empty check takes the static branch and is passed
                    // to appandUrl as it is.
                    if (!FoxBaseCommonUtils.isEmpty(url) && url.endsWith(".gif")) {
                        switch (i) {
                            case 0:
                                if (mCommonImage01 != null) {
                                    mCommonImage01.setVisibility(View.GONE);
                                }
                                if (mGifImage01 != null) {
                                    mGifImage01.setVisibility(View.VISIBLE);
                                    mGifImage01.setGifUrl(url);
                                    // Registering this view as the callback sends this slot's
                                    // result to finish or failed.
                                    mGifImage01.setLoadCallback(this);
                                }
                                break;
                            case 1:
                                if (mCommonImage02 != null) {
                                    mCommonImage02.setVisibility(View.GONE);
                                }
                                if (mGifImage02 != null) {
                                    mGifImage02.setVisibility(View.VISIBLE);
                                    mGifImage02.setGifUrl(url);
                                    mGifImage02.setLoadCallback(this);
                                }
                                break;
                            case 2:
                                if (mCommonImage03 != null) {
                                    mCommonImage03.setVisibility(View.GONE);
                                }
                                if (mGifImage03 != null) {
                                    mGifImage03.setVisibility(View.VISIBLE);
                                    mGifImage03.setGifUrl(url);
                                    mGifImage03.setLoadCallback(this);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (i) {
                            case 0:
                                if (mGifImage01 != null) {
                                    mGifImage01.setVisibility(View.GONE);
                                }
                                if (mCommonImage01 != null) {
                                    mCommonImage01.setVisibility(View.VISIBLE);
                                    // Clears any background before loading;
                                    // default_image_background is passed along with the URL to
                                    // setImageUrl.
                                    mCommonImage01.setBackgroundDrawable(null);
                                    mCommonImage01.setImageUrl(FoxStringUtil.appandUrl(url), R.drawable.default_image_background);
                                    mCommonImage01.setLoadCallback(this);
                                }
                                break;
                            case 1:
                                if (mGifImage02 != null) {
                                    mGifImage02.setVisibility(View.GONE);
                                }
                                if (mCommonImage02 != null) {
                                    mCommonImage02.setVisibility(View.VISIBLE);
                                    mCommonImage02.setBackgroundDrawable(null);
                                    mCommonImage02.setImageUrl(FoxStringUtil.appandUrl(url), R.drawable.default_image_background);
                                    mCommonImage02.setLoadCallback(this);
                                }
                                break;
                            case 2:
                                if (mGifImage03 != null) {
                                    mGifImage03.setVisibility(View.GONE);
                                }
                                if (mCommonImage03 != null) {
                                    mCommonImage03.setVisibility(View.VISIBLE);
                                    mCommonImage03.setBackgroundDrawable(null);
                                    mCommonImage03.setImageUrl(FoxStringUtil.appandUrl(url), R.drawable.default_image_background);
                                    mCommonImage03.setLoadCallback(this);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // An empty title leaves the text from earlier data or from the layout in place.
            if (!FoxBaseCommonUtils.isEmpty(mData.getExtTitle())) {
                mTitle.setText(mData.getExtTitle());
            }
        } catch (Exception e) {
            // A failure while filling the view is reported the same way as a failed image load,
            // with the same error code, if a listener is set.
            if (mLinstener != null) {
                mLinstener.onLoadFailed();
                mLinstener.onError("1006");
            }
        }


    }


}
