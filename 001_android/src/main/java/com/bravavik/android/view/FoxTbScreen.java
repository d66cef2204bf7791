/*
 * Shows one image ad in a centred modal dialog, from the server request through display, click and
 * close. A load call validates the slot id and credentials, then sends a signed POST and keeps the
 * returned ad in adData. The ad image is either a caller-supplied local image or the first remote
 * URL, chosen by the response. The dialog appears only once the image view reports a finished
 * load, and exposure is reported at that point. Image clicks open the ad page and report a click
 * at most once per response. The instance registers with AdEventCenter under its own requestId,
 * and destroy() removes that registration.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControl;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.util.AdReportUtils;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.bravavik.android.view.video.utils.UrlUtils;

import java.util.Map;
import java.util.UUID;

public class FoxTbScreen implements View.OnClickListener, FoxViewControl, AdObserver {
    private FoxListener adListener;
    private FoxImageView adImageView;
    private ImageView adIconView;
    private ImageButton closeButton;
    private Activity activity;
    private FoxResponseBean.DataBean adData;
    private Dialog dialog;
    private String userId;
    private String appKey, appSecret;
    private int adSlotId;
    /**
     * A random UUID created once per instance. It is the event-center subscription key, the
     * preference key written on click, and the id passed to the web activity, so closing events
     * are matched back to this instance.
     */
    private String requestId;
    /**
     * Reset to false on every successful response, so each served ad reports at most one click,
     * however often it is tapped.
     */
    private boolean hasClicked = false;

    private boolean noCache;
    /**
     * These hold only what a loadCustomImage overload supplied. They are used only when the
     * response's sckId is 0.
     */
    private Bitmap localBitmap;
    private String localImagePath;

    public FoxTbScreen(Activity activity) {
        try {
            this.activity = activity;
            // 对事件广播进行订阅
            requestId = UUID.randomUUID().toString();
            // Registration happens before any view work, so update() can receive broadcasts for
            // this requestId until destroy() unregisters it.
            AdEventCenter.getInstance().register(requestId, this);
            dialog = new Dialog(activity, R.style.Theme_CustomDialog);
            View view = View.inflate(activity, R.layout.fox_dialog_tmit, null);
            dialog.setContentView(view);
            closeButton = (ImageButton) view.findViewById(R.id.close_button);
            adImageView = (FoxImageView) view.findViewById(R.id.iv_image);
            adIconView = (ImageView) view.findViewById(R.id.ad_icon);
            adImageView.setOnClickListener(this);
            // The dialog is shown here, after the image has loaded, rather than when the response
            // arrives, so the user never sees an empty frame. The exposure report is tied to the
            // actual display.
            adImageView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    try {
                        // The adData check stops a load finished by anything other than a served
                        // ad from showing the dialog or reporting exposure. The isFinishing check
                        // avoids showing a dialog over a dying activity.
                        if (activity != null && !activity.isFinishing() && adData != null
                                && dialog != null) {
                            dialog.show();
                            // 曝光上报
                            reportAdAction(0);
                            // onReceiveAd and onAdExposure are fired together, after the exposure
                            // report has been queued.
                            if (adListener != null) {
                                adListener.onReceiveAd();
                                adListener.onAdExposure();
                                FoxBaseLogUtils.d("FoxWallView——>onReceiveAd");
                                FoxBaseLogUtils.d("FoxWallView——>onAdExposure");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    // 图片加载失败回调对外透出
                    if (adListener != null) {
                        adListener.onLoadFailed();
                        FoxBaseLogUtils.d("FoxWallView——>onLoadFailed");
                    }
                }
            });

            // Closing only dismisses the dialog. It does not call destroy, so the instance can be
            // loaded again.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            if (adListener != null) {
                                adListener.onCloseClick();
                                FoxBaseLogUtils.d("FoxWallView——>onCloseClick");

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Back presses cannot dismiss the dialog, so the only exits are the close button and
            // the ad click.
            dialog.setCancelable(false);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // The height also uses widthPixels, so the dialog is a square at 80% of screen width.
            // On a 1080-pixel-wide screen it is 864 by 864.
            params.width = (int) (displayMetrics.widthPixels * 0.8);
            params.height = (int) (displayMetrics.widthPixels * 0.8);

            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            // Each step is null-guarded, so calling destroy twice is harmless. Afterwards dialog
            // and adImageView are null, and the click handlers' null checks turn further taps into
            // no-ops.
            FoxBaseLogUtils.d("FoxWallView——>destroy:");
            // 对事件广播进行取消订阅
            AdEventCenter.getInstance().unregister(requestId,this);
            if (adImageView != null) {
                adImageView.release(true);
                adImageView = null;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdListener(FoxListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd(int adSlotId) {
        this.adSlotId = adSlotId;
        this.userId = "";
        // An empty userId means requestAd sends no userId parameter, and no userId is appended to
        // the activity URL.
        requestAd(adSlotId, userId);

    }

    @Override
    public void loadAd(int adSlotId, String userId) {
        this.adSlotId = adSlotId;
        this.userId = userId;
        requestAd(adSlotId, this.userId);
    }

    /**
     * Call this before loadAd. If either value is empty, requestAd replaces both with the values
     * from StringUtils.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void update(String key, Object value) {
        try {
            // Only keys containing the "key_ad_clos" substring are forwarded, and their value is
            // cast to String. A non-String value throws ClassCastException, which the catch below
            // absorbs.
            if (StringUtils.isEmpty(key)) {
                return;
            }
            // 处理广播消息分发
            if (key.contains("key_ad_clos") && adListener != null) {
                FoxBaseLogUtils.d("FoxWallView——>onAdActivityClose:" + (String) value);
                adListener.onAdActivityClose((String) value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                // With no ad data, a tap still closes the dialog but reports nothing.
                if (adData != null) {
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                    if (!StringUtils.isEmpty(requestId)) {
                        // Stores the slot id under this instance's requestId, as a string such as
                        // "123", before the web page is opened.
                        FoxBaseSPUtils.getInstance().setString(requestId, adSlotId + "");
                    }
                    FoxBaseLogUtils.d("FoxWallView——>onAdClick" + adData.getActivityUrl());
                    FoxActivity.startWebActivity(activity, requestId, UrlUtils.formatUrl(adData.getActivityUrl()), 2);
                    // The web activity is opened on every qualifying tap, but the click report is
                    // sent only on the first tap per served ad.
                    if (!hasClicked) {
                        reportAdAction(1);
                        hasClicked = true;
                    }
                }
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求自定义图片样式
     */
    public void loadCustomImage(int adSlotId, String userId, String imagePath) {
        // noCache is forced to false on each custom-image load and passed to ServingCallback. The
        // image itself is applied only after the response arrives with sckId 0.
        noCache = false;
        this.adSlotId = adSlotId;
        this.userId = userId;
        if (StringUtils.isEmpty(imagePath)) {
            return;
        }

        // Anything starting with "http" is kept as a URL for the image loader. Any other string is
        // decoded as a file path, and an unreadable path leaves localBitmap null.
        if (imagePath.startsWith("http") || imagePath.startsWith("https")) {
            // url
            localImagePath = imagePath;
        } else {
            // local
            localBitmap = BitmapFactory.decodeFile(imagePath);
        }

        requestAd(adSlotId, userId);
    }

    public void loadCustomImage(int adSlotId, String userId, Bitmap imageBitmap) {
        noCache = false;
        this.adSlotId = adSlotId;
        this.userId = userId;
        localBitmap = imageBitmap;
        requestAd(adSlotId, userId);
    }

    public void loadCustomImage(int adSlotId, String userId, @DrawableRes int resId) {
        // The resource is decoded against the application context, not the activity, and then
        // handled like a caller-supplied Bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(AppContext.getContext().getResources(), resId);
        loadCustomImage(adSlotId, userId, bmp);
    }


    private void requestAd(final int slotType, String userId) {
        try {
            FoxBaseLogUtils.d("FoxWallView——>loadAdRequest->start");
            // Empty explicit credentials fall back to the defaults from StringUtils. Both are
            // replaced together, even if only one was empty.
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                appKey = StringUtils.getAppKey();
                appSecret = StringUtils.getAppSecret();
            }
            // A slot id of 0, or credentials that are still empty after the fallback, fails
            // immediately with code 101. No network call is made.
            if (slotType == 0 || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                if (adListener != null) {
                    adListener.onFailedToReceiveAd(101, "adslot_id或appKey或appSecret参数为空");
                }
                return;
            }
            FoxBaseLogUtils.d("FoxWallView——>loadAdRequest");

            // 对广告位id进行加密
            String md = StringUtils.encrypt(String.valueOf(slotType));
            // 随机数
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            // 当前时间戳
            long timestamp = System.currentTimeMillis();
            // signature
            String signature = StringUtils.sign("appSecret=" + appSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String deviceCode = StringUtils.getDeviceId();

            // 创建请求实体类
            PostRequest<FoxResponseBean> request = OkGo.post(AutoConfig.getConfigHostUrl());
            // The nonce is a six-digit value from 100000 to 999999; for example, a random 0.5
            // gives 5.5 × 100000 = 550000. The appSecret goes into the signed string but is not
            // itself sent. The server receives md, nonce, timestamp and signature so it can
            // rebuild the signature.
            request.params("adslotId", slotType + "")
                    .params("appKey", appKey)
                    .params("md", md + "")
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature + "")
                    .params("isimageUrl", "1")
                    .params("device_id", deviceCode + "")
                    .params("slotAccessType", 0);
            // userId is optional and is added only when it is non-empty.
            if (!StringUtils.isEmpty(userId)) {
                request.params("userId", userId);
            }
            // 对网络请求结果进行回调
            request.execute(new ServingCallback(noCache) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    // adData is replaced before the image loads, so the image-load callback and
                    // the click handler always work with the latest response.
                    adData = dataBean;
                    // userId is appended to the activity URL as a query parameter. A URL that
                    // already contains "?" gets "&userId=u1"; otherwise it gets "?userId=u1".
                    if (!StringUtils.isEmpty(FoxTbScreen.this.userId)) {

                        if (dataBean.getActivityUrl().contains("?")) {
                            adData.setActivityUrl(dataBean.getActivityUrl() + "&userId=" + FoxTbScreen.this.userId);
                        } else {
                            adData.setActivityUrl(dataBean.getActivityUrl() + "?userId=" + FoxTbScreen.this.userId);
                        }
                    }
                    // Clearing the click flag here lets a newly served ad report its own first
                    // click.
                    hasClicked = false;
                    // The slot id is converted to a string to key the recorded URL, which already
                    // includes any appended userId.
                    AdReportUtils.recordActivityUrl(String.valueOf(slotType), adData.getActivityUrl());
                    if (adImageView != null) {
                        // sckId 0 means the caller's own material is used, with a Bitmap preferred
                        // over a URL. If neither was supplied, the request fails with code 201 and
                        // the dialog never appears. Any other sckId loads the first URL in the
                        // response's image list.
                        if (dataBean.getSckId() == 0) {
                            // cdn加载本地图片
                            if (localBitmap != null) {
                                adImageView.setImageSrc(localBitmap);
                            } else if (!StringUtils.isEmpty(localImagePath)) {
                                adImageView.loadImage(localImagePath, R.drawable.default_image_background);
                            } else {
                                if (adListener != null) {
                                    adListener.onFailedToReceiveAd(201, "使用本地素材，但提供的素材资源路径不正确!");
                                }
                            }
                        } else {
                            // cdn加载远程图片资源
                            adImageView.loadImage(UrlUtils.formatUrl(dataBean.getImageUrlList().get(0)), R.drawable.default_image_background);
                        }
                        adImageView.setVisibility(View.VISIBLE);
                    }

                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    if (adIconView != null) {
                        // The ad badge follows the response flag. GONE frees its layout space
                        // instead of leaving a blank area.
                        adIconView.setVisibility(dataBean.isVisibleOfIcon() ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onServingDataError(int code, String errorMsg) {
                    if (adListener != null) {
                        adListener.onFailedToReceiveAd(code, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while building and sending the request.
            // They are reported as code 300 with the exception message, while server errors use
            // the codes ServingCallback provides.
            if (adListener != null) {
                adListener.onFailedToReceiveAd(300, e.getMessage());
            }
        }
    }

    /**
     * action类型：
     * 0曝光
     * 1点击
     */
    private void reportAdAction(final int type) {

        // slotAccessType "0" matches the value sent in the ad request. The report uses whatever
        // adData and adSlotId are current when it is called.
        Map<String,Object> params = new ArrayMap<>();
        params.put("slotAccessType","0");
        AdEventReporter.report(adSlotId,type,adData,params);
    }


}
