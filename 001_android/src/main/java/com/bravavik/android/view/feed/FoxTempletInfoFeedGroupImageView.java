/*
 * Shows one feed ad as up to three images with a title and a close button, inflated from
 * fox_list_feed_group_img into this vertical LinearLayout. A host styles it through the
 * IFoxTempletInfoFeedAdView setters, registers a LoadInfoAdListener, then calls setData. setData
 * stores the DataBean and runs bindData, which maps URLs at indexes 0 to 2 onto the three image
 * views and sets the title. The view itself is the FoxImageLoaderCalback for all three images, so
 * each finish or failed call from any image goes on to the listener. Every guarded method first
 * lets PatchProxy handle the call and returns early when it does; destroy cancels all three loads.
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
public class FoxTempletInfoFeedGroupImageView extends LinearLayout implements FoxImageLoaderCalback, IFoxTempletInfoFeedAdView {
    /**
     * Redirect slot that PatchProxy reads at the start of each guarded method; a supported proxy
     * result takes the place of the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holds what View.inflate returns with this as root, which is this view, so the close button
     * hides the whole ad.
     */
    private View rootView;
    /**
     * The three image slots match URL indexes 0, 1 and 2; destroy sets each to null, and every
     * later use checks for null first.
     */
    private FoxImageView imageView1;
    private FoxImageView imageView2;
    private FoxImageView imageView3;
    private TextView titleView;
    /**
     * Holds all three images; setImageSize and setImageMargin both change this container's layout
     * params, not the size of each image.
     */
    private LinearLayout container;
    private ImageView closeView;

    /**
     * Last DataBean accepted by setData; bindData dereferences it, so it runs only after setData
     * has set it.
     */
    private FoxResponseBean.DataBean data;
    /**
     * May stay null; each report checks it first, so events raised before setListener are lost.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener listener;

    public FoxTempletInfoFeedGroupImageView(Context context) {
        super(context);
        initView(context);
    }

    public FoxTempletInfoFeedGroupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each constructor runs initView, so the layout is in place for both code and XML creation.
     */
    public FoxTempletInfoFeedGroupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Attaches logging listeners to the given view; those that return a value return false, so
     * drags, hovers and touches stay unconsumed and normal handling continues.
     */
    private void bindTouchListeners(View lastView) {
        if (PatchProxy.proxy(new Object[]{lastView}, this, changeQuickRedirect, false, 2246, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        lastView.setOnDragListener(new OnDragListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onDrag(View v, DragEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2259, new Class[]{View.class, DragEvent.class}, Boolean.TYPE);
                if (!result.isSupported) {
                    Log.e("RightImageView", "setOnDragListener===" + event.getAction());
                    return false;
                }
                return ((Boolean) result.result).booleanValue();
            }
        });
        lastView.setOnFocusChangeListener(new OnFocusChangeListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            public void onFocusChange(View v, boolean hasFocus) {
                // The boolean is boxed as a Byte of 1 or 0 for PatchProxy's argument array, while
                // the declared type stays Boolean.TYPE.
                if (PatchProxy.proxy(new Object[]{v, Byte.valueOf(hasFocus ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2260, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnFocusChangeListener===" + hasFocus);
            }
        });

        lastView.setOnHoverListener(new OnHoverListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            public boolean onHover(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2261, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (!result.isSupported) {
                    Log.e("RightImageView", "setOnHoverListener===" + event.getAction());
                    return false;
                }
                return ((Boolean) result.result).booleanValue();
            }
        });
        lastView.setOnTouchListener(new OnTouchListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2262, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (!result.isSupported) {
                    Log.e("RightImageView", "setOnTouchListener===" + event.getAction());
                    return false;
                }
                return ((Boolean) result.result).booleanValue();
            }
        });

        lastView.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            public void onSystemUiVisibilityChange(int visibility) {
                if (PatchProxy.proxy(new Object[]{Integer.valueOf(visibility)}, this, changeQuickRedirect, false, 2263, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("RightImageView", "setOnSystemUiVisibilityChangeListener===" + visibility);
            }
        });

    }

    /**
     * The lint suppression covers the three near-identical findViewById lookups for the image
     * views.
     */
    @SuppressLint("CutPasteId")
    private void initView(Context context) {

        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2247, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }

        // Inflates the layout into this view; the layout must contain adClose, since its click
        // listener is set without a null check.
        rootView = View.inflate(context, R.layout.fox_list_feed_group_img, this);
        // Set after inflation, so this view stacks its children vertically whatever orientation
        // the XML gives.
        setOrientation(LinearLayout.VERTICAL);
        imageView1 = (FoxImageView) rootView.findViewById(R.id.iv_image_view_01);
        imageView2 = (FoxImageView) rootView.findViewById(R.id.iv_image_view_02);
        imageView3 = (FoxImageView) rootView.findViewById(R.id.iv_image_view_03);
        titleView = rootView.findViewById(R.id.tv_info_feed_title);
        container = rootView.findViewById(R.id.fl_info_feed_container);
        closeView = rootView.findViewById(R.id.adClose);
        closeView.setOnClickListener(new OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2264, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Hides the ad before notifying, so closing works even when no listener is set.
                rootView.setVisibility(View.GONE);
                if (null != listener) {
                    listener.onCloseClick();
                }
            }
        });
        // The logging listeners go on rootView, which is this whole view.
        bindTouchListeners(rootView);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 2248, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        // The same scale type goes to every image that destroy has not yet cleared.
        if (null != imageView1) {
            imageView1.setScaleType(scaleType);
        }
        if (null != imageView2) {
            imageView2.setScaleType(scaleType);
        }
        if (null != imageView3) {
            imageView3.setScaleType(scaleType);
        }
    }

    /**
     * Positive values go through DensityUtils.dip2px, while zero and negative values keep the
     * truncated int, so -1f becomes MATCH_PARENT and -2f becomes WRAP_CONTENT.
     */
    @Override
    public void setImageSize(float width, float height) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(width), Float.valueOf(height)}, this, changeQuickRedirect, false, 2249, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != container) {
            int w = (int) width;
            int h = (int) height;
            if (width > 0) {
                w = DensityUtils.dip2px(getContext(), width);
            }
            if (height > 0) {
                h = DensityUtils.dip2px(getContext(), height);
            }
            // New LinearLayout params replace the container's old ones and reset its margins to
            // zero, so setImageMargin(10, 10, 10, 10) followed by setImageSize(300, 100) leaves no
            // margins; call setImageMargin after setImageSize.
            LayoutParams layoutParams = new LayoutParams(w, h);
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setTextSize(float size) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(size)}, this, changeQuickRedirect, false, 2250, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Zero or negative sizes are ignored and the current size stays.
        if (null != titleView && size > 0) {
            titleView.setTextSize(size);
        }
    }

    @Override
    public void setTextColor(int color) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(color)}, this, changeQuickRedirect, false, 2251, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // color must be a color resource id; a raw ARGB value or a missing titleView throws,
            // the stack trace is printed, and the color is left unchanged.
            titleView.setTextColor(this.getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)}, this, changeQuickRedirect, false, 2252, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null == container) {
            return;
        }
        try {
            // The cast expects container's params to be LinearLayout params; any exception,
            // including a failed cast, is swallowed and the margins stay unchanged.
            LayoutParams lp = (LayoutParams) container.getLayoutParams();
            // Only positive values are converted, so setImageMargin(4, 0, 4, -2) passes just the
            // two 4s through dip2px and applies 0 and -2 as given.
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
            container.setLayoutParams(lp);
        } catch (Exception e) {
        }

    }

    @Override
    public void setData(Object object) {
        if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 2253, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        // null or any other type is ignored, leaving earlier data and views untouched.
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
        // Cancels each pending load and drops each image reference; afterwards bindData skips
        // every image but still sets the title.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2254, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (imageView1 != null) {
                imageView1.cancelPending(true);
                imageView1 = null;
            }
            if (imageView2 != null) {
                imageView2.cancelPending(true);
                imageView2 = null;
            }
            if (imageView3 != null) {
                imageView3.cancelPending(true);
                imageView3 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2255, new Class[0], Integer.TYPE);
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
     * Shared by all three image views, so each completion any of them reports produces its own
     * onAdExposure call.
     */
    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2256, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    /**
     * Shared by all three images; each failure reported by any of them produces onLoadFailed and
     * onError, with the same code bindData uses for exceptions.
     */
    @Override
    public void failed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2257, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onLoadFailed();
            listener.onError("1006");
        }
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2258, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Each index is tried in turn; for ["a", "", "c", "d"], index 0 loads imageView1,
            // index 1 is empty so imageView2 keeps its earlier state, index 2 loads imageView3,
            // and index 3 matches no case and is skipped.
            final List<String> imageUrlList = data.getImageUrlList();
            if (!StringUtils.isListEmpty(imageUrlList)) {
                int size = imageUrlList.size();
                for (int i = 0; i < size; i++) {
                    String url = imageUrlList.get(i);
                    if (!StringUtils.isTextEmpty(url)) {
                        switch (i) {
                            case 0:
                                if (null != imageView1) {
                                    // Only slots that receive a URL are made visible; the others
                                    // keep whatever visibility the layout or an earlier bind gave
                                    // them.
                                    imageView1.setVisibility(View.VISIBLE);
                                    imageView1.setBackgroundDrawable(null);
                                    imageView1.loadImage(UrlUtils.convertUrl(url), R.drawable.default_image_background);
                                    // Registers this view as the callback, so the listener's
                                    // exposure and failure reports come through finish and failed
                                    // above.
                                    imageView1.setLoadCallback(this);
                                }
                                break;
                            case 1:
                                if (null != imageView2) {
                                    imageView2.setVisibility(View.VISIBLE);
                                    imageView2.setBackgroundDrawable(null);
                                    imageView2.loadImage(UrlUtils.convertUrl(url), R.drawable.default_image_background);
                                    imageView2.setLoadCallback(this);
                                }
                                break;
                            case 2:
                                if (null != imageView3) {
                                    imageView3.setVisibility(View.VISIBLE);
                                    imageView3.setBackgroundDrawable(null);
                                    imageView3.loadImage(UrlUtils.convertUrl(url), R.drawable.default_image_background);
                                    imageView3.setLoadCallback(this);
                                }
                                break;
                        }
                    }

                }
            }
            // An empty title leaves the previous text, which matters when the view is reused for
            // another ad.
            if (!StringUtils.isTextEmpty(data.getExtTitle())) {
                titleView.setText(data.getExtTitle());
            }
        } catch (Exception e) {
            // Any exception while binding, such as a null titleView, is reported with the same two
            // calls that failed uses.
            if (listener != null) {
                listener.onLoadFailed();
                listener.onError("1006");
            }
        }
    }

}
