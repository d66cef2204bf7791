/*
 * Shows an ad as a non-cancelable dialog on an Activity, with an image, a close button and an ad
 * icon taken from an inflated layout. loadAd or loadCustomImage stores the slot and user id and
 * calls requestAd, which goes through FoxView with the optional appKey and appSecret from
 * setConfigInfo. onAdDataReceived fills the image, and the dialog is shown only after the image
 * has loaded while the activity is still running. The constructor registers under a random
 * observerKey in CallbackRegistry, which update uses to relay close and message events to the
 * listener. destroy unregisters and dismisses.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.FoxView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControl;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.BrowserUrlUtils;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 弹窗广告
 */
public class FoxTbScreen implements View.OnClickListener, FoxViewControl, FoxEventObserver {
    /**
     * Created in the constructor and set to null by destroy; the show, dismiss and click paths
     * each check it for null.
     */
    private Dialog dialog;
    private FoxImageView adImageView;
    private ImageButton closeButton;
    private ImageView adIconView;
    private Activity activity;
    //维护广告资源
    private FoxResponseBean.DataBean adData;

    //广告位id
    private int slotId;
    //用户额外参数
    private String userId;
    //用户传参
    private String appKey;
    private String appSecret;
    //消息监听key,同时作为SP内存储当前点击广告位的key
    private String observerKey;
    /**
     * Set by update when a key containing key_activity_example arrives and read by sendMessage. It
     * is held weakly so this object does not keep that FoxActivity alive.
     */
    private WeakReference<FoxActivity> activityRef;
    //当前广告点击状态，仅统计一次点击上报
    private boolean clicked = false;

    /**
     * Tmit Screen Dialog
     *
     * @param activity
     */
    public FoxTbScreen(Activity activity) {
        try {
            this.activity = activity;
            this.observerKey = UUID.randomUUID().toString();
            // Registered before any ad is requested, so that events for observerKey reach update;
            // destroy removes the registration.
            CallbackRegistry.getInstance().addListener(this.observerKey, this);

            dialog = new Dialog(activity, R.style.Theme_CustomDialog);
            View view = View.inflate(activity, R.layout.fox_dialog_tmit, null);
            dialog.setContentView(view);
            closeButton = view.findViewById(R.id.close_button);
            adImageView = view.findViewById(R.id.iv_image);
            adIconView = view.findViewById(R.id.ad_icon);
            adImageView.setOnClickListener(this);
            //添加图片加载事件
            adImageView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    try {
                        // The dialog is shown only after the image loads, while the host activity
                        // is not finishing and ad data exists. Exposure is reported each time that
                        // happens.
                        if (FoxTbScreen.this.activity != null
                                && !FoxTbScreen.this.activity.isFinishing()
                                && adData != null) {
                            if (dialog != null) {
                                dialog.show();
                                reportEvent(0);
                                if (adListener != null) {
                                    adListener.onReceiveAd();
                                    adListener.onAdExposure();
                                    FoxBaseLogUtils.d("FoxWallView——>onReceiveAd");
                                    FoxBaseLogUtils.d("FoxWallView——>onAdExposure");
                                }
                            }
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
                        FoxBaseLogUtils.d("FoxWallView——>onLoadFailed");
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dismisses only a dialog that is currently showing in a live activity,
                        // and only then tells the listener.
                        if (FoxTbScreen.this.activity != null
                                && !FoxTbScreen.this.activity.isFinishing()
                                && dialog != null
                                && dialog.isShowing()) {
                            dialog.dismiss();
                            if (adListener != null) {
                                adListener.onCloseClick();
                                FoxBaseLogUtils.d("FoxWallView——>onCloseClick");
                            }
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                }
            });
            // Not cancelable, so back presses and outside touches do not dismiss it. Only the
            // close button, an accepted ad click or destroy do.
            dialog.setCancelable(false);
            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Both sides use 80% of the screen width, giving a square window: a screen 1080 pixels
            // wide yields 864 by 864.
            windowParams.width = (int) (metrics.widthPixels * 0.8);
            windowParams.height = (int) (metrics.widthPixels * 0.8);
            dialog.getWindow().setAttributes(windowParams);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }

    /**
     * Forwards a message to the FoxActivity last announced through update. It does nothing until
     * then, and any exception is reported to CrashHandler instead of being thrown.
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
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxWallView——>destroy:");
            //注销消息监听
            CallbackRegistry.getInstance().removeListener(observerKey, this);
            if (adImageView != null) {
                // Cancelling the load and dropping the image view keeps later ad data from
                // touching an image.
                adImageView.cancelLoad(true);
                adImageView = null;
            }
            // Afterwards dialog becomes null, so later show, click and close paths do nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void setAdListener(FoxListener listener) {
        // The listener in place when requestAd runs is the one handed to FoxView for that request.
        this.adListener = listener;
    }

    @Override
    public void loadAd(int slotId) {
        // Clears any user id left from earlier calls; requestAd then sets both fields again.
        this.slotId = slotId;
        this.userId = "";
        requestAd(slotId, userId);
    }

    @Override
    public void loadAd(int slot, String uid) {
        requestAd(slot, uid);
    }

    /**
     * 用户传参注入
     *
     * @param appKey
     * @param appSecret
     */
    public void setConfigInfo(String appKey, String appSecret) {
        // Stored until the next requestAd. Requests made before this call are sent without them.
        this.appKey = appKey;
        this.appSecret = appSecret;
    }


    /**
     * 广播消息
     *
     * @param key
     * @param value
     */
    @Override
    public void update(String key, Object value) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)) return;
            // Each matched key returns, so only the first of the close, message or activity
            // markers found in a key is handled.
            if (key.contains("key_ad_clos")) {
                if (adListener != null && (value instanceof String)) {
                    adListener.onAdActivityClose((String) value);
                }
                return;
            }
            if (key.contains("key_ad_message")) {
                if (adListener != null && (value instanceof MessageData)) {
                    adListener.onAdMessage((MessageData) value);
                }
                return;
            }
            if (key.contains("key_activity_example")) {
                // The cast throws if value is not a FoxActivity; the exception is reported and
                // activityRef keeps its earlier value.
                activityRef = new WeakReference<FoxActivity>((FoxActivity) value);
                return;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Clicks count only while the dialog is showing in a live activity.
            if (activity == null
                    || activity.isFinishing()
                    || dialog == null
                    || !dialog.isShowing()) {
                return;
            }
            if (adData != null) {

                if (adListener != null) {
                    adListener.onAdClick();
                }

                //保存当前点击的广告位信息
                if (!DeviceInfoUtils.isStringEmpty(observerKey)) {
                    // The slot id is saved in shared preferences under observerKey, the same key
                    // handed to FoxActivity below.
                    FoxBaseSPUtils.getInstance().setString(observerKey, slotId + "");
                }

                FoxBaseLogUtils.d("FoxWallView——>onAdClick" + adData.getActivityUrl());
                //启动Activity页面
                FoxActivity.startWithUrl(activity, observerKey, UrlUtils.withHttpPrefix(adData.getActivityUrl()), FoxSDKType.FOX_TB_SCREEN.getCode());

                //上报点击(每广告期间仅上报一次)
                if (!clicked) {
                    // clicked limits click reporting to one per received ad, and onAdDataReceived
                    // clears it. The listener and FoxActivity still fire on every click.
                    reportEvent(1);
                    clicked = true;
                }
            }
            // The dialog is dismissed after every accepted click, even when no ad data is set.
            dialog.dismiss();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    private FoxListener adListener;
    //自定义广告请求参数
    private boolean customImageFlag;
    private String customImageUrl;

    public void loadCustomImage(int slotId, String uid, String imagePath) {
        // Set before the empty-path check, so an empty path still updates the flag but sends no
        // request.
        customImageFlag = false;
        //如果uri为空,不请求广告
        if (DeviceInfoUtils.isStringEmpty(imagePath)) {
            return;
        }
        //来自网络的图片资源
        if (imagePath.startsWith("http") || imagePath.startsWith("https")) {
            // Any path starting with http counts as a URL. Otherwise the path is decoded as a
            // file, and a null from decodeFile later leads to the URL or to
            // INVALID_CUSTOM_IMAGE_URI.
            customImageUrl = imagePath;
            customBitmap = null;
        } else {
            //来自本地的图片资源
            customBitmap = BitmapFactory.decodeFile(imagePath);
        }
        requestAd(slotId, uid);
    }

    private Bitmap customBitmap;

    public void loadCustomImage(int slotId, String uid, Bitmap bitmap) {
        customImageFlag = false;
        customBitmap = bitmap;
        requestAd(slotId, uid);
    }

    public void loadCustomImage(int slotId, String uid, @DrawableRes int imageId) {
        // Decodes the drawable through the SDK's global context, then follows the Bitmap overload.
        Bitmap bitmap = BitmapFactory.decodeResource(FoxBaseSdk.getContext().getResources(), imageId);
        loadCustomImage(slotId, uid, bitmap);
    }

    private void requestAd(final int slotId, final String uid) {
        // Set before the try block, so these fields keep the new slot and user even if the request
        // fails to start.
        this.slotId = slotId;
        this.userId = uid;
        try {
            FoxBaseLogUtils.d("FoxWallView——>loadAdRequest->start");
            Map<String, String> params = new HashMap<String, String>();
            params.put("slotAccessType", "0");
            params.put("slotSceneType", Integer.toString(FoxSDKType.FOX_TB_SCREEN.getCode()));

            // appKey and appSecret are included only if setConfigInfo ran earlier. Errors are
            // left to the listener passed here.
            FoxView.build().loadAdRequest(slotId, uid, customImageFlag, appKey, appSecret, params, adListener, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean adInfo) {
                    onAdDataReceived(adInfo);
                }

                @Override
                public void onServingDataError(int code, String msg) {
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    private void onAdDataReceived(FoxResponseBean.DataBean adInfo) {
        // Replaces the current ad. userId is then appended URL-encoded, with & or ? depending on
        // whether a query already exists: for user id "u 1", a link ending in p becomes
        // p?userId=u%201.
        adData = adInfo;
        //用户id不为空时拼接到活动链接
        if (!DeviceInfoUtils.isStringEmpty(userId)) {
            if (adInfo.getActivityUrl().contains("?")) {
                adData.setActivityUrl(adInfo.getActivityUrl() + "&userId=" + Uri.encode(userId));
            } else {
                adData.setActivityUrl(adInfo.getActivityUrl() + "?userId=" + Uri.encode(userId));
            }
        }

        //广告点击状态恢复,可继续上报点击
        clicked = false;

        // Preloading runs before any image check, using the activity URL with any userId appended.
        BrowserUrlUtils.preloadUrl(String.valueOf(slotId), adData.getActivityUrl(), FoxSDKType.FOX_TB_SCREEN.getCode());

        if (adImageView != null) {
            // sckId 0 uses the caller's image: the bitmap, then the URL, otherwise the listener
            // gets INVALID_CUSTOM_IMAGE_URI. Any other value loads only the first entry of the
            // served image list.
            if (adInfo.getSckId() == 0) {
                if (customBitmap != null) {
                    adImageView.setImageSrc(customBitmap);
                } else if (!DeviceInfoUtils.isStringEmpty(customImageUrl)) {
                    adImageView.loadImage(customImageUrl, R.drawable.default_image_background);
                } else {
                    if (adListener != null) {
                        adListener.onFailedToReceiveAd(
                                FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode(),
                                FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getMessage());
                    }
                }
            } else {
                adImageView.loadImage(UrlUtils.withHttpPrefix(adInfo.getImageUrlList().get(0)), R.drawable.default_image_background);
            }
            adImageView.setVisibility(View.VISIBLE);
        }
        //展示关闭按钮
        if (closeButton != null) {
            // The close button is always made visible here. The icon instead follows
            // isVisibleOfIcon.
            closeButton.setVisibility(View.VISIBLE);
        }
        //广告小图标
        if (adIconView != null) {
            adIconView.setVisibility(adInfo.isVisibleOfIcon() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 广告日志上报
     *
     * @param type 0: 展示; 1:点击
     */
    private void reportEvent(int type) {
        // Type 0 comes from the image load callback and type 1 from onClick, both only after
        // onAdDataReceived has set adData.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("slotAccessType", "0");
        ViewReportUtils.reportByLogType(slotId, type, adData, params);
    }

}
