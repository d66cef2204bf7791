/*
 * Shows a splash ad as a full layout with an image, a countdown skip button and an ad badge, and
 * passes its lifecycle to a FoxBaseAdListener. Construction inflates the layout, gives the view a
 * random slot id registered with AdEventCenter, and hides the view until the image loads. Callers
 * supply data through setData and an image through setImageUrl or setImageSrc. The image loader's
 * finish callback then shows the view, starts a one-second countdown that ends in onTimeOut, and
 * reports exposure. A click on the image stops the countdown, opens the data's activity URL and
 * reports the click once per data set; destroy removes the registration and the timer.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.holder.FoxSplashAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxBaseAdListener;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.bravavik.android.view.video.utils.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.UUID;

public class FoxNewShView extends RelativeLayout implements View.OnClickListener, FoxSplashAd, AdObserver {
    /**
     * Read by PatchProxy.proxy at the top of each method; when the proxy result is supported, the
     * method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    //按钮
    private TextView timeButton;
    //按钮倒计时时间
    private static int countdownSeconds = 5;
    //Context
    private Context context;
    /**
     * Created lazily in the image loader's finish callback and cleared by destroy.
     */
    private Handler handler = null;
    /**
     * The pending countdown step, kept so that onClick, destroy and a later finish can remove it
     * from the handler.
     */
    private Runnable countdownRunnable = null;
    //广告返回实体
    private FoxResponseBean responseBean;
    /**
     * Source of the activity URL opened on click and of the data passed to AdEventReporter; either
     * setData overload replaces it.
     */
    private FoxResponseBean.DataBean dataBean;
    //接口
    private FoxBaseAdListener adListener;
    private FoxImageView imageView;
    private Bitmap imageBitmap;
    /**
     * When non-null, onClick opens the landing page with this intent through
     * startActivityWithIntent instead of startWebActivity.
     */
    private Intent activityIntent;
    private ImageView adIcon;
    /**
     * A random UUID set in initView; it keys this view's registration in AdEventCenter and the
     * preference written on click, and is passed to FoxActivity when the page opens.
     */
    private String slotId;
    /**
     * Written to preferences under slotId on click and passed to AdEventReporter with each report.
     */
    private int adSlotType;
    // 是否已经上报了点击事件
    private boolean clickReported = false;

    private String configName;
    private String configValue;

    /**
     * This constructor reads no XML attributes before initView.
     */
    public FoxNewShView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public FoxNewShView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FoxNewShView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        // Obtains and at once recycles the FoxShView styleable attributes; no attribute value is
        // read from them.
        context.obtainStyledAttributes(attributeSet, R.styleable.FoxShView).recycle();
        initView(context);
    }

    /**
     * 设置监听接口
     *
     * @param adListener
     */
    public void setAdListener(FoxBaseAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * 设置返回数据实体
     *
     * @param responseBean
     */
    public void setData(FoxResponseBean responseBean) {
        if (PatchProxy.proxy(new Object[]{responseBean}, this, changeQuickRedirect, false, 2073, new Class[]{FoxResponseBean.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only a non-null response with non-null data replaces dataBean and re-arms click
        // reporting; a response with null data still replaces responseBean but keeps the previous
        // dataBean.
        if (responseBean != null) {
            this.responseBean = responseBean;
            if (responseBean.getData() != null) {
                this.dataBean = responseBean.getData();
                clickReported = false;
            }
        }
    }

    /**
     * 设置返回数据实体
     *
     * @param dataBean
     */
    public void setData(FoxResponseBean.DataBean dataBean) {
        // A null argument leaves the current data and the click flag untouched.
        if (dataBean != null) {
            this.dataBean = dataBean;
            clickReported = false;
        }
    }

    /**
     * 设置倒计时
     *
     * @param f_time
     */
    @Override
    public void setCountTtime(int f_time) {
        if (PatchProxy.proxy(new Object[]{new Integer(f_time)}, this, changeQuickRedirect, false, 2074, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Values of zero or less are ignored. countdownSeconds is static, so setCountTtime(3) sets
        // "3 跳过" here and makes the next countdown started by any instance begin at 3; a countdown
        // already running keeps its own copied count.
        if (f_time > 0) {
            countdownSeconds = f_time;
            timeButton.setText(countdownSeconds + " 跳过");
        }
    }

    public void setConfigInfo(String configName, String configValue) {
        this.configName = configName;
        this.configValue = configValue;
    }

    /***
     * 设置图片url
     * @param url
     */
    public void setImageUrl(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 2075, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        FoxImageView foxImageView = this.imageView;
        if (foxImageView != null) {
            // 0 is View.VISIBLE; this shows the image view itself, while the whole layout stays
            // INVISIBLE until the loader's finish callback runs.
            foxImageView.setVisibility(0);
            this.imageView.loadImage(url, R.drawable.default_image_background);
        }
    }

    /***
     * 设置图片 bmp
     * @param bitmap
     */
    public void setImageSrc(Bitmap bitmap) {
        if (PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 2076, new Class[]{Bitmap.class}, Void.TYPE).isSupported) {
            return;
        }
        // The bitmap is stored even when imageView is null, in which case nothing is displayed.
        this.imageBitmap = bitmap;
        FoxImageView foxImageView = this.imageView;
        if (foxImageView != null) {
            foxImageView.setVisibility(0);
            this.imageView.setImageSrc(this.imageBitmap);
        }
    }

    /***
     * 显示或隐藏倒计时按钮
     * @param isVisible
     */
    public void setTimeViewIsDisplay(boolean isVisible) {
        if (PatchProxy.proxy(new Object[]{new Byte(isVisible ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 2077, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        TextView textView = this.timeButton;
        if (textView != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so a hidden button takes no space in the
            // layout.
            textView.setVisibility(isVisible ? 0 : 8);
        }
    }

    public void setAdViewIsDisplay(boolean isVisible) {
        if (PatchProxy.proxy(new Object[]{new Byte(isVisible ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 2078, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ImageView imageView = this.adIcon;
        if (imageView != null) {
            imageView.setVisibility(isVisible ? 0 : 8);
        }
    }

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2079, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogUtils.d("FoxNewShView——>destroy");
            // Unregistering stops AdEventCenter from calling update on this view after teardown.
            AdEventCenter.getInstance().unregister(this.slotId, this);
            FoxImageView foxImageView = this.imageView;
            if (foxImageView != null) {
                // After the pending load is cancelled the reference is dropped, so setImageUrl,
                // setImageSrc and setScaleType do nothing from then on.
                foxImageView.cancelPending(true);
                this.imageView = null;
            }
            // Removing the queued step prevents a later onTimeOut once the view is destroyed.
            if (!(this.handler == null || this.countdownRunnable == null)) {
                this.handler.removeCallbacks(this.countdownRunnable);
            }
            this.handler = null;
            this.countdownRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.bravavik.android.view.video.AdObserver
    public void update(String ac, Object data) {
        if (PatchProxy.proxy(new Object[]{ac, data}, this, changeQuickRedirect, false, 2080, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Only actions whose name contains "key_ad_clos" are forwarded, and only when a
            // listener is set; data is cast to String, so another type throws ClassCastException,
            // which the catch below prints.
            if (!StringUtils.isEmpty(ac) && ac.contains("key_ad_clos") && this.adListener != null) {
                FoxBaseLogUtils.d("FoxNewShView——>onAdActivityClose:" + (String) data);
                this.adListener.onAdActivityClose((String) data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.bravavik.android.view.holder.FoxSplashAd
    @NonNull
    public View getView() {
        // The view itself is the splash content that callers add to their hierarchy.
        return this;
    }

    @Override // com.bravavik.android.view.holder.FoxSplashAd
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 2081, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        FoxImageView foxImageView = this.imageView;
        if (foxImageView != null) {
            foxImageView.setScaleType(scaleType);
        }
    }


    /*** 点击事件**/
    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2082, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Clicks are ignored unless the view is VISIBLE (0), which it becomes only after the
            // image has loaded.
            if (getVisibility() == 0) {
                // Stopping the countdown here means onTimeOut is not called after the user has
                // clicked.
                if (!(this.handler == null || this.countdownRunnable == null)) {
                    this.handler.removeCallbacks(this.countdownRunnable);
                }
                if (this.adListener != null) {
                    this.adListener.onAdClick();
                }
                // With no data the listener still gets onAdClick, but no page opens.
                if (this.dataBean != null) {
                    if (!StringUtils.isEmpty(this.slotId)) {
                        // Records adSlotType as a string under this view's slotId in preferences;
                        // skipped when slotId is empty.
                        FoxBaseSPUtils.getInstance().setString(this.slotId, this.adSlotType + "");
                    }
                    FoxBaseLogUtils.d("FoxNewShView——>onAdClick" + this.dataBean.getActivityUrl());
                    // Both branches pass the activity URL through UrlUtils.buildUrl; they differ
                    // only in whether activityIntent is used.
                    if (this.activityIntent == null) {
                        FoxActivity.startWebActivity(this.context, this.slotId, UrlUtils.buildUrl(this.dataBean.getActivityUrl()), 3);
                    } else {
                        FoxActivity.startActivityWithIntent(this.context, this.slotId, UrlUtils.buildUrl(this.dataBean.getActivityUrl()), this.activityIntent, 3);
                    }
                }

                // Reports the click (code 1) only on the first click after the latest setData, so
                // repeated clicks open the page again but send one report.
                if (!this.clickReported) {
                    reportAdEvent(1);
                    this.clickReported = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongViewCast")
    private void initView(Context context2) {
        if (PatchProxy.proxy(new Object[]{context2}, this, changeQuickRedirect, false, 2083, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Each instance gets its own UUID, so views do not share a registration in AdEventCenter.
        this.slotId = UUID.randomUUID().toString();
        AdEventCenter.getInstance().register(this.slotId, this);
        // Inflates into this layout, so the children found below belong to it.
        View.inflate(context2, R.layout.fox_splash_container, this);
        this.imageView = (FoxImageView) findViewById(R.id.iv_image);
        this.timeButton = (TextView) findViewById(R.id.time_button);
        this.adIcon = (ImageView) findViewById(R.id.ad_icon);
        // The initial label uses the static countdownSeconds, e.g. "5 跳过" by default.
        this.timeButton.setText(countdownSeconds + " 跳过");
        this.timeButton.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2085, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The skip button only calls onCloseClick; it neither stops the countdown nor
                // hides the view, so onTimeOut can still follow.
                if (FoxNewShView.this.adListener != null) {
                    FoxNewShView.this.adListener.onCloseClick();
                    FoxBaseLogUtils.d("FoxNewShView——>onCloseClick");
                }
            }
        });
        this.imageView.setOnClickListener(this);
        this.imageView.setLoadCallback(new FoxImageLoaderCalback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // com.bravavik.android.view.interfaces.FoxImageLoaderCalback
            public void finish() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2086, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // A one-element array lets the anonymous Runnable decrement a count copied
                    // from the static countdownSeconds at load time.
                    final int[] remaining = {FoxNewShView.countdownSeconds};
                    // A Handler made with no argument binds to the looper of the thread running
                    // finish.
                    if (FoxNewShView.this.handler == null) {
                        FoxNewShView.this.handler = new Handler();
                    }
                    // Removing any earlier step keeps two countdowns from running at once if the
                    // image finishes loading again.
                    if (FoxNewShView.this.countdownRunnable != null) {
                        FoxNewShView.this.handler.removeCallbacks(FoxNewShView.this.countdownRunnable);
                    }
                        FoxNewShView.this.countdownRunnable = new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override // java.lang.Runnable
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2088, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                int[] iArr = remaining;
                                // With the default 5, the first run, one second after load, shows
                                // "4 跳过" and reposts; the fifth run shows "0 跳过" and calls
                                // onTimeOut. The timeout therefore fires about five seconds after
                                // the image loads, and nothing is reposted after it.
                                iArr[0] = iArr[0] - 1;
                                if (FoxNewShView.this.timeButton != null) {
                                    FoxNewShView.this.timeButton.setText(remaining[0] + " 跳过");
                                }
                                if (remaining[0] > 0) {
                                    FoxNewShView.this.handler.postDelayed(this, 1000);
                                } else if (FoxNewShView.this.adListener != null) {
                                    FoxNewShView.this.adListener.onTimeOut();
                                    FoxBaseLogUtils.d("FoxNewShView——>onTimeOut");
                                }
                            }
                        };
                    // The first step runs one second after load, so the label set earlier stays
                    // shown for that second.
                    FoxNewShView.this.handler.postDelayed(FoxNewShView.this.countdownRunnable, 1000);
                    // Shows the layout that initView hid, then reports exposure (code 0) and calls
                    // onReceiveAd followed by onAdExposure.
                    FoxNewShView.this.setVisibility(0);
                    FoxNewShView.this.reportAdEvent(0);
                    if (FoxNewShView.this.adListener != null) {
                        FoxNewShView.this.adListener.onReceiveAd();
                        FoxNewShView.this.adListener.onAdExposure();
                        FoxBaseLogUtils.d("FoxNewShView——>onReceiveAd");
                        FoxBaseLogUtils.d("FoxNewShView——>onAdExposure");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // com.bravavik.android.view.interfaces.FoxImageLoaderCalback
            public void failed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2087, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // On a failed load the view stays INVISIBLE and no countdown starts; only the
                // listener hears onLoadFailed.
                if (FoxNewShView.this.adListener != null) {
                    FoxNewShView.this.adListener.onLoadFailed();
                    FoxBaseLogUtils.d("FoxNewShView——>onLoadFailed");
                }
            }
        });
        // 4 is View.INVISIBLE: the layout keeps its size but shows nothing, and onClick ignores
        // clicks until finish makes it visible.
        setVisibility(4);
    }

    /**
     * 上报广告事件
     *
     * @param eventCode 上报的事件代码，0—展示；1—点击；
     */
    private void reportAdEvent(int eventCode) {
        if (PatchProxy.proxy(new Object[]{new Integer(eventCode)}, this, changeQuickRedirect, false, 2084, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Every report carries slotAccessType "0" along with the slot type, the event code and the
        // current dataBean, which is null if no data has been set.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("slotAccessType", "0");
        AdEventReporter.report(this.adSlotType, eventCode, this.dataBean, params);
    }
}
