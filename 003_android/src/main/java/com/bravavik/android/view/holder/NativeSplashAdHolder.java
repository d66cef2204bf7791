/*
 * Loads a splash ad into a FoxNewShView, optionally with a caller-supplied fallback image for
 * responses that carry none. Every load entry stores the listener and calls loadSplash, which
 * builds a fresh view and sends the request through FoxView. handleSplashData then appends the
 * userId to the click URL and picks the image from the response or from the custom image. It also
 * sets the close-button and icon visibility and hands the view to the listener. The custom image
 * fields last across loads until loadSplashAd clears them or another loadCustomImage replaces
 * them.
 */
package com.bravavik.android.view.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.FoxNewShView;
import com.bravavik.android.view.base.FoxView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>package:com.bravavik.android.view.holder</p>
 * <p><b>Description:</b>开屏广告请求holder类</p>
 */
public class NativeSplashAdHolder implements FoxNativeSplashHolder {
    private Context context;
    private int slotId;
    private String userId;
    /**
     * The bean from the last response; its click URL is rewritten in place.
     */
    private FoxResponseBean.DataBean adData;
    FoxNewShView splashView;
    private FoxNativeSplashHolder.LoadSplashAdListener loadListener;
    private String appKey;
    private String appSecret;

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadSplashAd(int slotId, @NonNull LoadSplashAdListener loadListener) {
        loadSplashAd(slotId, "", loadListener);
    }

    @Override
    public void loadSplashAd(int slotId, String userId, @NonNull LoadSplashAdListener loadListener) {
        // Always the SDK context: this holder takes no host activity.
        context = FoxBaseSdk.getContext();
        this.loadListener = loadListener;
        // Clears custom images from earlier loads, so a response with sckId 0 after this call
        // fails with INVALID_CUSTOM_IMAGE_URI.
        this.customImageUrl = null;
        this.customBitmap = null;
        loadSplash(slotId, userId);
    }

    /**
     * splashView exists only after loadSplash has run. Calling this before any load does
     * nothing.
     */
    @Override
    public void sendMessage(int code, String message) {
        if (null != splashView) {
            splashView.sendMessage(code, message);
        }
    }

    private boolean showDefaultImage = true;
    /**
     * Remote fallback image; when set, it takes precedence over customBitmap in handleSplashData.
     */
    private String customImageUrl;
    /**
     * Decoded or supplied fallback bitmap. It is null after a failed decode.
     */
    private Bitmap customBitmap;

    /**
     * An empty customImageUrl fails with INVALID_CUSTOM_IMAGE_URI without loading. startsWith("http")
     * also covers https. Any other string is treated as a local file path. If decoding fails,
     * customBitmap is null, and an sckId of 0 then fails with INVALID_CUSTOM_IMAGE_URI.
     */
    @Override
    public void loadCustomImage(int slotId, String userId, String customImageUrl, @NonNull LoadSplashAdListener loadListener) {
        showDefaultImage = false;
        this.loadListener = loadListener;
        if (DeviceInfoUtils.isStringEmpty(customImageUrl)) {
            notifyLoadFailed(loadListener, FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode(), FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getMessage());
            return;
        } else {
            if (customImageUrl.startsWith("http") || customImageUrl.startsWith("https")) {
                this.customImageUrl = customImageUrl;
            } else {
                //本地文件
                this.customImageUrl = null;
                // A file that cannot be decoded gives null here; the load still runs, and the
                // failure only shows when the response has sckId 0.
                customBitmap = BitmapFactory.decodeFile(customImageUrl);
            }
        }
        loadSplash(slotId, userId);
    }

    @Override
    public void loadCustomImage(int slotId, String userId, Bitmap customImage, @NonNull LoadSplashAdListener loadListener) {
        showDefaultImage = false;
        this.loadListener = loadListener;
        this.customImageUrl = null;
        this.customBitmap = customImage;
        loadSplash(slotId, userId);
    }

    @Override
    public void loadCustomImage(int slotId, String userId, @DrawableRes int customImageResId, @NonNull LoadSplashAdListener loadListener) {
        // The resource is decoded with the SDK context's resources; a resource that does not
        // decode yields a null bitmap and so no fallback.
        loadCustomImage(slotId, userId, BitmapFactory.decodeResource(FoxBaseSdk.getContext().getResources(), customImageResId), loadListener);
    }

    /**
     * 加载开屏广告
     */
    private void loadSplash(int slotId, String userId) {
        if (context == null) {
            context = FoxBaseSdk.getContext();
        }
        this.slotId = slotId;
        this.userId = userId;
        // A new view per load replaces splashView, so sendMessage and destroy act on the latest
        // view only.
        splashView = new FoxNewShView(context);
        splashView.setAdListener(loadListener);
        // The response goes to the view and listener of the load that asked for it; destroy still
        // drops it by clearing loadListener.
        final FoxNewShView view = splashView;
        final LoadSplashAdListener listener = loadListener;
        try {
            Map<String, String> mMap = new HashMap<>();
            mMap.put("slotAccessType", "0");
            mMap.put("slotSceneType", Integer.toString(FoxSDKType.FOX_NATIVE_SPLASH.getCode()));
            // The request itself gets no listener; outcomes reach the caller only through the
            // ServingCallback.
            FoxView.build().
                    loadAdRequest(slotId, userId, false,
                            appKey, appSecret, mMap,
                            null, new ServingCallback() {
                                @Override
                                public void onServingDataCorrect(FoxResponseBean.DataBean data) {
                                    // If destroy ran before the response, loadListener is null, so
                                    // the view is still filled but no listener is told.
                                    handleSplashData(data, view, null != loadListener ? listener : null, slotId, userId);
                                }

                                @Override
                                public void onServingDataError(int code, String msg) {
                                    //error
                                    notifyLoadFailed(null != loadListener ? listener : null, code, msg);
                                }
                            });
        } catch (Exception e) {
            //意外情况，输出日志
            CrashHandler.reportCachedError(e);
            // Only exceptions thrown while building or sending the request reach here.
            notifyLoadFailed(loadListener, FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
        }
    }

    /**
     * 处理开屏广告数据信息
     *
     * @param data 广告信息
     */
    private void handleSplashData(FoxResponseBean.DataBean data, FoxNewShView splashView,
                                  LoadSplashAdListener loadListener, int slotId, String userId) {
        this.adData = data;
        if (!DeviceInfoUtils.isStringEmpty(userId)) {
            //只有当user_id不为空则修改原始的点击地址
            if (adData.getActivityUrl().contains("?")) {
                this.adData.setActivityUrl(data.getActivityUrl() + "&userId=" + Uri.encode(userId));
            } else {
                this.adData.setActivityUrl(data.getActivityUrl() + "?userId=" + Uri.encode(userId));
            }
        }
        splashView.setData(this.adData);
        splashView.setSlotId(slotId);
        // An sckId of 0 means the response carries no image. A custom URL takes precedence over a
        // custom bitmap. With neither set, the listener gets INVALID_CUSTOM_IMAGE_URI and no ad.
        if (data.getSckId() == 0) {
            //默认处理
            if (!DeviceInfoUtils.isStringEmpty(customImageUrl)) {
                splashView.setImageUrl(customImageUrl);
            } else if (null != customBitmap) {
                splashView.setImageSrc(customBitmap);
            } else {
                notifyLoadFailed(loadListener,
                        FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode(),
                        FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getMessage());
                return;
            }
        } else {
            //从接口中获取image显示图片资源
            splashView.setImageUrl(UrlUtils.withHttpPrefix(data.getImageUrl()));
        }
        // Visibility flags come from the response and are set only once an image was chosen; the
        // INVALID_CUSTOM_IMAGE_URI path returns before them.
        splashView.setTimeViewIsDisplay(data.isVisibleOfCloseButton());
        splashView.setAdViewIsDisplay(data.isVisibleOfIcon());
        if (null != loadListener) {
            loadListener.splashAdSuccess(splashView);
        }
    }

    /**
     * 统一处理加载失败的回调
     *
     * @param loadListener LoadSplashAdListener
     * @param code         code
     * @param msg          msg
     */
    private void notifyLoadFailed(LoadSplashAdListener loadListener, int code, String msg) {
        // Both callbacks fire in this order; a null listener gets neither.
        if (null != loadListener) {
            loadListener.onError(msg);
            loadListener.onFailedToReceiveAd(code, msg);
        }
    }

    @Override
    public void destroy() {
        // Cleared first so that callbacks for a pending response find no listener; the view is
        // then destroyed.
        loadListener = null;
        if (null != splashView) {
            splashView.destroy();
        }
    }
}
