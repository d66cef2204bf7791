/*
 * Shows a splash ad image with a skip countdown, reports show and click events, and opens the
 * landing URL on tap. The view starts INVISIBLE and becomes visible only when the image loader
 * calls finish(). At that point it starts a one-second Handler countdown that updates the skip
 * label and calls onTimeOut at zero, and it reports the show to the server and to the listener. A
 * tap stops the countdown, notifies the listener, opens FoxActivity and reports the click once per
 * ad. Like the feed view, it registers a random uuid in CallbackRegistry so that update() can
 * receive close, message and activity events, and destroy() undoes the registration and the
 * countdown.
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
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.holder.FoxSplashAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxBaseAdListener;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 开屏广告
 */
public class FoxNewShView extends RelativeLayout implements View.OnClickListener, FoxSplashAd, FoxEventObserver {

    private Context context;
    /**
     * Static, so every instance shares it: a value set through setCountTtime on one view becomes
     * the start value for later countdowns and labels in all views; it starts at 5.
     */
    private static int countdownSeconds = 5;
    private FoxImageView imageView;
    private TextView timeButton;
    private ImageView adIcon;
    /**
     * Created on the first load finish and set to null in destroy(); the countdown stops reposting
     * once it is null.
     */
    private Handler handler = null;
    private Runnable countdownRunnable = null;
    private FoxBaseAdListener adListener;
    private WeakReference<FoxActivity> activityRef;
    private FoxResponseBean response;
    private FoxResponseBean.DataBean data;
    private boolean clicked = false;
    private Bitmap bitmap;
    private String uuid;
    private int slotId;
    /**
     * When set, the landing page opens through startWithIntent with this intent instead of
     * startWithUrl.
     */
    private Intent intent;

    public FoxNewShView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public FoxNewShView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxNewShView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        context.obtainStyledAttributes(attrs, R.styleable.FoxShView).recycle();
        init(context);
    }

    /**
     * 添加监听
     *
     * @param adlistener adlistener
     */
    public void setAdListener(FoxBaseAdListener adlistener) {
        this.adListener = adlistener;
    }

    /**
     * Keeps the response, and takes its inner data only when that is non-null; an empty response
     * keeps the previous ad and its click state.
     */
    public void setData(FoxResponseBean data) {
        if (data != null) {
            this.response = data;
            if (this.response.getData() != null) {
                this.data = response.getData();
                clicked = false;
            }
        }
    }

    public void setData(FoxResponseBean.DataBean data) {
        if (data != null) {
            this.data = data;
            clicked = false;
        }
    }

    /**
     * Does nothing until update() has delivered a FoxActivity; exceptions go to CrashHandler.
     */
    public void sendMessage(int type, String msg) {
        try {
            if (activityRef != null) {
                activityRef.get().sendMessage(type, msg);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void setCountTtime(int time) {
        if (time > 0) {
            countdownSeconds = time;
            timeButton.setText(countdownSeconds + " 跳过");
        }
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * Loading the image triggers the finish or failed callback set in init(), which starts the
     * countdown or reports failure.
     */
    public void setImageUrl(String url) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.loadImage(url, R.drawable.default_image_background);
        }
    }

    public void setImageSrc(Bitmap src) {
        bitmap = src;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageSrc(src);
        }
    }

    public void setTimeViewIsDisplay(boolean isDisplay) {
        if (timeButton != null) {
            timeButton.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }
    }

    public void setAdViewIsDisplay(boolean isDisplay) {
        if (adIcon != null) {
            adIcon.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removing the pending tick stops a later onTimeOut, and clearing the listener stops any
     * further callbacks to the host.
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxNewShView——>destroy");
            CallbackRegistry.getInstance().removeListener(uuid, this);
            if (imageView != null) {
                imageView.cancelLoad(true);
                imageView = null;
            }
            if (handler != null && countdownRunnable != null) {
                handler.removeCallbacks(countdownRunnable);
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
            countdownRunnable = null;
            adListener = null;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void update(String key, Object obj) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)) {
                return;
            }
            if (key.contains("key_ad_clos")) {
                if (adListener != null && obj instanceof String) {
                    adListener.onAdActivityClose((String) obj);
                }
            } else if (key.contains("key_ad_message")) {
                if (adListener != null && obj instanceof MessageData) {
                    adListener.onAdMessage((MessageData) obj);
                }
            } else if (key.contains("key_activity_example")) {
                activityRef = new WeakReference<>((FoxActivity) obj);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (getVisibility() != VISIBLE) {
                return;
            }
            // The countdown is stopped first, so onTimeOut never follows a click.
            if (handler != null && countdownRunnable != null) {
                handler.removeCallbacks(countdownRunnable);
                handler.removeCallbacksAndMessages(null);
            }

            if (adListener != null) {
                adListener.onAdClick();
            }
            // With no data the listener still gets onAdClick and the click report is still sent,
            // but no page is opened.
            if (data != null) {
                if (!DeviceInfoUtils.isStringEmpty(uuid)) {
                    FoxBaseSPUtils.getInstance().setString(uuid, slotId + "");
                }
                FoxBaseLogUtils.d("FoxNewShView——>onAdClick" + data.getActivityUrl());
                if (intent == null) {
                    FoxActivity.startWithUrl(context, uuid, UrlUtils.withHttpPrefix(data.getActivityUrl()), FoxSDKType.FOX_NATIVE_SPLASH.getCode());
                } else {
                    FoxActivity.startWithIntent(context, uuid, UrlUtils.withHttpPrefix(data.getActivityUrl()), intent, FoxSDKType.FOX_NATIVE_SPLASH.getCode());
                }
            }

            // The click is reported once per ad; setData clears the flag.
            if (!clicked) {
                reportEvent(1);
                clicked = true;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongViewCast")
    private void init(Context context) {
        uuid = UUID.randomUUID().toString();
        CallbackRegistry.getInstance().addListener(uuid, this);
        // The layout is inflated into this view as root.
        inflate(context, R.layout.fox_splash_container, this);
        imageView = findViewById(R.id.iv_image);
        timeButton = findViewById(R.id.time_button);
        adIcon = findViewById(R.id.ad_icon);
        // The label shows the current shared value before any countdown starts.
        timeButton.setText(countdownSeconds + " 跳过");

        // The skip button only calls onCloseClick; it does not stop the countdown.
        timeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onCloseClick();
                    FoxBaseLogUtils.d("FoxNewShView——>onCloseClick");
                }
            }
        });
        // Only the image is clickable, so taps on the skip button never reach onClick().
        imageView.setOnClickListener(this);
        imageView.setLoadCallback(new FoxImageLoaderCalback() {
            @Override
            public void finish() {
                try {
                    // A one-element array lets the runnable decrement a captured value; it copies
                    // countdownSeconds at the moment loading finished.
                    final int[] curSeconds = {countdownSeconds};
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // If a second load finishes, the earlier countdown is cancelled and a fresh
                    // one is built, so two countdowns never run together.
                    if (countdownRunnable != null) {
                        handler.removeCallbacks(countdownRunnable);
                        countdownRunnable = null;
                    }
                    if (countdownRunnable == null) {
                        countdownRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // With a start of 5, the ticks show 4, 3, 2, 1 and 0 one second
                                // apart, and the tick that shows 0 calls onTimeOut five seconds
                                // after loading.
                                curSeconds[0]--;
                                if (timeButton != null) {
                                    timeButton.setText(curSeconds[0] + " 跳过");
                                }
                                if (curSeconds[0] > 0 && handler != null) {
                                    handler.postDelayed(this, 1000);
                                } else {
                                    if (adListener != null) {
                                        adListener.onTimeOut();
                                        FoxBaseLogUtils.d("FoxNewShView——>onTimeOut");
                                    }
                                }
                            }
                        };
                    }
                    // The first tick comes one second after loading, so the starting number stays
                    // on screen for a full second.
                    handler.postDelayed(countdownRunnable, 1000);

                    // Visibility is what enables clicks; the show report comes before onReceiveAd
                    // and onAdExposure.
                    setVisibility(View.VISIBLE);
                    reportEvent(0);
                    if (adListener != null) {
                        adListener.onReceiveAd();
                        adListener.onAdExposure();
                        FoxBaseLogUtils.d("FoxNewShView——>onReceiveAd");
                        FoxBaseLogUtils.d("FoxNewShView——>onAdExposure");
                    }
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {
                if (adListener != null) {
                    adListener.onLoadFailed();
                    FoxBaseLogUtils.d("FoxNewShView——>onLoadFailed");
                }
            }
        });
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    /**
     * showclick is 0 for show and 1 for click, and slotAccessType is always sent as "0".
     */
    private void reportEvent(int showclick) {

        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("slotAccessType", "0");
        ViewReportUtils.reportByLogType(slotId, showclick, data, arrayMap);
    }
}
