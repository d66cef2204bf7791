/*
 * Wraps one template info-feed ad. setAdData takes a data bean, builds one of four layout views
 * chosen by its spec type, and the styling setters pass straight through to that view. A tap opens
 * the ad URL in a download dialog or in FoxActivity, and exposure and click reports are POSTed to
 * URLs taken from the bean. The constructor registers the ad in CallbackRegistry under a random
 * UUID, so the page it opened can send events back through update(); destroy() removes it again.
 * Call setListener before setAdData, because the listener is handed to the view only when the view
 * is created.
 */
package com.bravavik.android.view.feed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAdView;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.DownloadDialogHelper;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class FoxTempletInfoFeedAd implements View.OnClickListener, IFoxTempletInfoFeedAd, FoxEventObserver {
    /**
     * Gets click, close, message, exposure and error callbacks. It is copied into the layout view
     * only inside createAdView, so a listener set after setAdData never reaches that view.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener listener;

    private Context context;
    private IFoxTempletInfoFeedAdView adView;
    private FoxResponseBean.DataBean dataBean;
    private int templetType;
    private int position;
    /**
     * Random UUID that keys this ad in CallbackRegistry. It is passed to FoxActivity so the page's
     * events come back to update(), and onClick also uses it as a preference key.
     */
    private String adId;
    /**
     * Weak reference to the FoxActivity opened for this ad. It is set only when update() receives
     * a key containing "key_activity_example", so notifyActivity does nothing before that.
     */
    private WeakReference<FoxActivity> activityRef;

    /**
     * Makes sure the click report goes out once per bound bean, however many times the view is
     * tapped.
     */
    private boolean clicked = false;

    public FoxTempletInfoFeedAd(Context context) {
        this.context = context;
        adId = UUID.randomUUID().toString();
        // Registered as soon as the ad exists, so events can arrive even before any data is bound.
        CallbackRegistry.getInstance().addListener(adId, this);
    }

    public void setAdData(FoxResponseBean.DataBean mDataBean) {
        this.dataBean = mDataBean;
        // Resetting the flag lets the first tap on new data send its own click report.
        clicked = false;
        bindData();


    }

    /**
     * 通知activity事件
     */
    public void notifyActivity(int type, String msg) {
        try {
            if (this.activityRef != null) {
                // Forwards the event to the page that was opened from this ad. Any exception is
                // caught and reported below, not thrown to the caller.
                activityRef.get().sendMessage(type, msg);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener listener) {
        this.listener = listener;
    }

    /**
     * 设置ImageView的ScaleType
     */
    @Override
    public void setScaleType(ImageView.ScaleType type) {
        if (null != adView) {
            adView.setScaleType(type);
        }
    }

    /**
     * 设置图片的尺寸 单位dp
     */
    @Override
    public void setImageSize(float widthDp, float heightDp) {
        if (null != adView) {
            adView.setImageSize(widthDp, heightDp);
        }
    }

    /**
     * 设置文字尺寸
     *
     * @param textSize 单位sp
     */
    @Override
    public void setTextSize(float textSize) {
        if (null != adView) {
            adView.setTextSize(textSize);
        }
    }

    /**
     * 设置文字颜色
     */
    @Override
    public void setTextColor(int color) {
        if (null != adView) {
            adView.setTextColor(color);
        }
    }

    /**
     * 设置Margin
     */
    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (null != adView) {
            adView.setImageMargin(left, top, right, bottom);
        }
    }

    @Override
    @NonNull
    public View getView() {
        // adView stays null until setAdData binds a known spec type. Till then an empty view
        // stands in, so the host has a view that shows nothing.
        return null != adView ? adView.getView() : new View(context);
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>destroy()");
            // Dropping the context lets this object stop holding on to the Activity.
            context = null;
            if (null != adView) {
                adView.destroy();
            }
            // After unregistering, update() no longer gets events for this adId.
            CallbackRegistry.getInstance().removeListener(adId, this);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }

    @Override
    public int getSpecType() {
        if (null != adView) {
            return adView.getSpecType();
        }
        // -1 means setAdData has not yet produced a view.
        return -1;
    }

    @Override
    public void onClick(View v) {
        try {
            // Taps that arrive before any data is bound are ignored, so nothing is opened or
            // reported.
            if (null == dataBean) {
                return;
            }
            if (listener != null) {
                listener.onAdClick();
            }
            if(!DeviceInfoUtils.isStringEmpty(adId)){
                // Stores the list position as text under adId, e.g. position 3 is saved as "3".
                FoxBaseSPUtils.getInstance().setString(adId, position + "");
            }
            FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>onAdClick" + dataBean.getActivityUrl());
            if (!DeviceInfoUtils.isStringEmpty(dataBean.getActivityUrl())) {
                // A download ad shows the dialog only when the context is a live Activity. In
                // every other case the URL opens in FoxActivity with an http prefix added.
                if (dataBean.getDownloadAd() && context instanceof Activity && !((Activity) context).isFinishing()) {
                    // The ".apk" test separates direct package links, which get the download
                    // dialog, from landing pages.
                    if (dataBean.getActivityUrl().contains(".apk")) {
                        DownloadDialogHelper.showDownloadDialog((Activity) context, dataBean.getActivityUrl(), 1, "", dataBean);
                    } else {
                        FoxActivity.startWithUrl(FoxSDK.getContext(), adId, UrlUtils.withHttpPrefix(dataBean.getActivityUrl()), FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode());
                    }
                } else {
                    FoxActivity.startWithUrl(FoxSDK.getContext(), adId, UrlUtils.withHttpPrefix(dataBean.getActivityUrl()), FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode());
                }
            }
            // The click report is sent after the navigation, and only on the first tap.
            if (!clicked) {
                reportEvent(1);
                clicked = true;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void update(String key, Object arg) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)) {
                return;
            }
            // The keys are matched with contains and tested in this order, so the first matching
            // branch wins.
            if (key.contains("key_ad_clos")) {
                if (listener != null && arg instanceof String) {
                    listener.onAdActivityClose((String) arg);
                }
            } else if (key.contains("key_ad_message")) {
                if (listener != null && arg instanceof MessageData) {
                    listener.onAdMessage((MessageData) arg);
                }
            } else if (key.contains("key_activity_example")) {
                // The argument is cast without a check. A value that is not a FoxActivity throws
                // here, and the exception is caught and reported below.
                activityRef = new WeakReference<>((FoxActivity) arg);
            }

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }


    }

    private void bindData() {
        if (null != dataBean) {
            // The spec type is cached so createAdView can pick the layout from it.
            templetType = dataBean.getSpecType();
            createAdView();
        }
    }

    private void createAdView() {
        // spec type: 1 right image, 2 bottom image, 3 left image, 4 image group
        if (templetType == 1) {
            adView = new FoxTempletInfoFeedRightImageView(context);
        } else if (templetType == 2) {
            adView = new FoxTempletInfoFeedBottomImageView(context);
        } else if (templetType == 3) {
            adView = new FoxTempletInfoFeedLeftImageView(context);
        } else if (templetType == 4) {
            adView = new FoxTempletInfoFeedGroupImageView(context);
        } else if (null != adView) {
            adView.getView().setOnClickListener(null);
            adView.getView().setVisibility(View.GONE);
            adView = null;
        }
        // An unknown spec type leaves adView null, and any previous view is hidden and no longer
        // clickable.
        if (null != adView) {
            // The listener and data are set before the click handler, since setData can start an
            // image load whose callbacks go to the listener.
            adView.setListener(listener);
            adView.setData(dataBean);
            // Taps anywhere on the layout are routed to onClick.
            adView.getView().setOnClickListener(this);
            // Exposure is reported only when a view was created.
            reportEvent(0);
        }
    }

    /**
     * @param logType 0:展示，1：点击
     */
    private void reportEvent(int logType) {
        try {
            if (dataBean == null) {
                return;
            }
            // url stays null for any logType other than 0 or 1, so the empty check below returns
            // early.
            String url = null;
            if (logType == 0) {
                reportDownloadLog("AppId.66.101.6", 0);
                url = dataBean.getReportExposureUrl();
            } else if (logType == 1) {
                reportDownloadLog("AppId.66.101.6", 1);
                url = dataBean.getReportClickUrl();
            }
            if (DeviceInfoUtils.isStringEmpty(url)) {
                return;
            }
            FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>doResponse——>logType:" + logType + "——>url:" + url);
            // Fire-and-forget POST: nothing is done with the response on success or on error.
            OkGo.<String>post(url).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    private void reportDownloadLog(String type, int operate) {
        // Only download ads whose URL contains ".apk" log stats, the same test onClick uses.
        if (dataBean != null && dataBean.getDownloadAd() && dataBean.getActivityUrl().contains(".apk")) {
            // Adds the scene, promote URL and operate type to the stats log, then sends it with
            // the bean's log response object.
            StatsLogger.ofType(0x9D).put("dpm", "" + type).put("apk_down_scenes", "1").put("promote_url", "" + dataBean.getActivityUrl()).put("operateType", "" + operate).sendDsmLog(dataBean.getSdkDsmLogRsp());
        }
    }
}
