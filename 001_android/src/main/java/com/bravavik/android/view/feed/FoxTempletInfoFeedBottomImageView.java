/*
 * Shows one feed ad as a single image with a title and a close button, inflated from
 * fox_list_feed_bottom_img into this vertical LinearLayout. A host styles it through the
 * IFoxTempletInfoFeedAdView setters, registers a LoadInfoAdListener, and passes a
 * FoxResponseBean.DataBean to setData. setData stores the bean and runs bindData, which loads the
 * first image URL and sets the title. A successful image load reports onAdExposure, a failed load
 * or binding reports onLoadFailed then onError, and the close button hides the view and reports
 * onCloseClick. Every guarded method first lets PatchProxy handle the call through
 * changeQuickRedirect and returns early when it does; destroy cancels the image load and drops the
 * image reference.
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

import com.bravavik.android.R;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAdView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**
 * @Description data feed广告
 */
public class FoxTempletInfoFeedBottomImageView extends LinearLayout implements IFoxTempletInfoFeedAdView {
    /**
     * Redirect slot that PatchProxy reads at the start of each guarded method; when the proxy
     * result is supported, that result takes the place of the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holds what View.inflate returns when given this as root, which is this view itself, so
     * hiding it on close hides the whole ad.
     */
    private View rootView;
    /**
     * The only image of the ad; destroy sets it to null, and after that the null checks in
     * setScaleType, setImageSize and bindData skip it.
     */
    private FoxImageView imageView;
    private TextView titleView;
    /**
     * Wrapper whose margins setImageMargin changes; setImageSize sizes imageView instead, so the
     * two setters work on different views and do not overwrite each other.
     */
    private FrameLayout infoContainer;
    private ImageView closeView;

    /**
     * Last DataBean accepted by setData; getSpecType reads it, and bindData dereferences it, so
     * bindData only runs once it is set.
     */
    private FoxResponseBean.DataBean data;
    /**
     * May stay null; each callback site checks it before reporting, so events raised before
     * setListener are dropped.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener listener;

    /**
     * Each constructor runs initView, so the layout exists whether the view is built in code or
     * inflated from XML.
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
     * Attaches logging listeners to the given view; each one logs the event and, where a return
     * value is needed, returns false so the event is not consumed.
     */
    private void bindTouchListeners(View lastView) {
        if (PatchProxy.proxy(new Object[]{lastView}, this, changeQuickRedirect, false, 2227, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        lastView.setOnDragListener(new OnDragListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onDrag(View v, DragEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2238, new Class[]{View.class, DragEvent.class}, Boolean.TYPE);
                if (!result.isSupported) {
                    // Returning false on a drag start means this view receives no further events
                    // for that drag.
                    Log.e("RightImageView", "setOnDragListener===" + event.getAction());
                    return false;
                }
                return ((Boolean) result.result).booleanValue();
            }
        });
        lastView.setOnFocusChangeListener(new OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onFocusChange(View v, boolean hasFocus) {
                // The boolean travels through PatchProxy's argument array boxed as a Byte of 1 or
                // 0, while the declared parameter type stays Boolean.TYPE.
                if (PatchProxy.proxy(new Object[]{v, Byte.valueOf(hasFocus ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2239, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnFocusChangeListener===" + hasFocus);
            }
        });
        lastView.setOnHoverListener(new OnHoverListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onHover(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2240, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (!result.isSupported) {
                    Log.e("RightImageView", "setOnHoverListener===" + event.getAction());
                    return false;
                }
                return ((Boolean) result.result).booleanValue();
            }
        });
        lastView.setOnTouchListener(new OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2241, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs after the log line.
                if (!result.isSupported) {
                    Log.e("RightImageView", "setOnTouchListener===" + event.getAction());
                    return false;
                }
                return ((Boolean) result.result).booleanValue();
            }
        });

        lastView.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onSystemUiVisibilityChange(int visibility) {
                if (PatchProxy.proxy(new Object[]{Integer.valueOf(visibility)}, this, changeQuickRedirect, false, 2242, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnSystemUiVisibilityChangeListener===" + visibility);
            }
        });


    }

    /**
     * Inflates the layout into this view, looks up the child views by id and wires the close
     * button; the layout must contain adClose, since its listener is set without a null check.
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2228, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        rootView = View.inflate(context, R.layout.fox_list_feed_bottom_img, this);
        // Set after inflation, so children stack top to bottom whatever orientation the XML gives.
        setOrientation(LinearLayout.VERTICAL);
        imageView = rootView.findViewById(R.id.iv_image_view);
        titleView = rootView.findViewById(R.id.tv_info_feed_title);
        infoContainer = rootView.findViewById(R.id.fl_info_feed);
        closeView = rootView.findViewById(R.id.adClose);
        closeView.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2243, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Hides the ad before notifying, so the view is gone even when no listener has
                // been set.
                rootView.setVisibility(View.GONE);
                if (null != listener) {
                    listener.onCloseClick();
                }
            }
        });
        // The logging listeners go on rootView, which is this whole view, not on the close button.
        bindTouchListeners(rootView);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 2229, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null != imageView) {
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Positive values go through DensityUtils.dip2px; zero and negative values keep the truncated
     * int, so -1f stays -1, which is LayoutParams.MATCH_PARENT, and -2f stays WRAP_CONTENT.
     */
    @Override
    public void setImageSize(float width, float height) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(width), Float.valueOf(height)}, this, changeQuickRedirect, false, 2230, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != imageView) {
            int w = (int) width;
            int h = (int) height;
            if (width > 0) {
                w = DensityUtils.dip2px(getContext(), width);
            }
            if (height > 0) {
                h = DensityUtils.dip2px(getContext(), height);
            }
            // A fresh params object replaces the old one, so any margins or gravity earlier set on
            // imageView are dropped.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setTextSize(float size) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(size)}, this, changeQuickRedirect, false, 2231, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Zero or negative sizes are ignored and the current text size stays.
        if (null != titleView && size > 0) {
            titleView.setTextSize(size);
        }
    }

    @Override
    public void setTextColor(int color) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(color)}, this, changeQuickRedirect, false, 2232, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // color is looked up as a color resource id; a raw ARGB value or a missing titleView
            // throws, the stack trace is printed, and the color stays unchanged.
            titleView.setTextColor(this.getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)}, this, changeQuickRedirect, false, 2233, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null == infoContainer) {
            return;
        }
        try {
            // The cast expects infoContainer to sit in a LinearLayout; any exception here,
            // including a failed cast, is swallowed and the margins stay as they were.
            LayoutParams lp = (LayoutParams) infoContainer.getLayoutParams();
            // Only positive values are converted; for setImageMargin(8, 0, 8, -4), only the two 8s
            // pass through dip2px, and 0 and -4 are applied as given.
            if (left > 0) {
                left = DensityUtils.dip2px(getContext(), left);
            }
            if (top > 0) {
                top = DensityUtils.dip2px(getContext(), top);
            }
            if (right > 0) {
                right = DensityUtils.dip2px(getContext(), right);
            }
            if (bottom > 0) {
                bottom = DensityUtils.dip2px(getContext(), bottom);
            }
            lp.setMargins(left, top, right, bottom);
            infoContainer.setLayoutParams(lp);
        } catch (Exception e) {
        }

    }

    @Override
    public void setData(Object object) {
        if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 2234, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        // null or any other type is ignored, leaving the earlier data and views untouched.
        if (object instanceof FoxResponseBean.DataBean) {
            data = (FoxResponseBean.DataBean) object;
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
        return this;
    }

    @Override
    public void destroy() {
        // Cancels the pending load and drops imageView; the title and listener are kept, so a
        // later setData still sets the title but loads no image.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2235, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (imageView != null) {
                imageView.cancelPending(true);
                imageView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2236, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        // -1 is returned until setData has accepted a DataBean.
        if (null != data) {
            return data.getSpecType();
        }
        return -1;
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2237, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Only the first URL is used; an empty list or an empty first URL leaves the image as
            // it was, while the title below is still applied.
            final List<String> imageUrlList = data.getImageUrlList();
            if (!StringUtils.isListEmpty(imageUrlList)) {
                String url = imageUrlList.get(0);
                if (!StringUtils.isTextEmpty(url)) {
                    if (null != imageView) {
                        imageView.setVisibility(View.VISIBLE);
                        // Clears any earlier background before the load; default_image_background
                        // goes to loadImage as its second argument.
                        imageView.setBackgroundDrawable(null);
                        imageView.loadImage(UrlUtils.convertUrl(url), R.drawable.default_image_background);
                        // A new callback is set on every bind; finish reports exposure, and failed
                        // reports onLoadFailed then onError with the same code as the catch block
                        // below.
                        imageView.setLoadCallback(new FoxImageLoaderCalback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            public void finish() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2244, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (listener != null) {
                                    listener.onAdExposure();
                                }
                            }

                            public void failed() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2245, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (listener != null) {
                                    listener.onLoadFailed();
                                    listener.onError("1006");
                                }
                            }
                        });
                    }
                }
            }
            // An empty title leaves the previous text in place, which matters when the view is
            // reused for another ad.
            if (!StringUtils.isTextEmpty(data.getExtTitle())) {
                titleView.setText(data.getExtTitle());
            }
        } catch (Exception e) {
            // Any exception while binding, such as a null titleView, is reported with the same two
            // calls as a failed image load.
            if (listener != null) {
                listener.onLoadFailed();
                listener.onError("1006");
            }
        }
    }
}
