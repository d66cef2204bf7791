/*
 * Loads one info-stream ad into a FoxInfoStreamView. Every loadInfoAd overload funnels into the
 * four-argument form, which picks the host context; loadAd then creates a fresh view and sends the
 * request through FoxView with slot parameters. On success, handleAdData adds the userId to the
 * click URL, fills the view and passes it to the listener. On any failure, the listener gets
 * onError followed by onFailedToReceiveAd. Each load replaces infoStreamView, so sendMessage and
 * destroy act only on the latest view.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.FoxInfoStreamView;
import com.bravavik.android.view.base.FoxView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.ServingCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>package:com.bravavik.android.view.holder</p>
 * <p><b>Description:</b>Infomation类型广告请求 holder 类</p>
 */
public class NativeInfoAdHolder implements FoxNativeInfoHolder {
    private Context context;
    private String userId;
    private int slotId;
    /**
     * True only when the latest load received a live host; it adds isSupportApk to that load's
     * request.
     */
    private boolean hostValid = false;
    FoxInfoStreamView infoStreamView;
    private FoxNativeInfoHolder.LoadInfoAdListener loadListener;
    private String appKey;
    private String appSecret;
    /**
     * The bean from the last successful response; its click URL is changed in place when a userId
     * is appended.
     */
    private FoxResponseBean.DataBean adData;


    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadInfoAd(int slotId, @NonNull LoadInfoAdListener loadListener) {
        // No activity and an empty userId, so the SDK context is used and isSupportApk is not
        // sent.
        loadInfoAd(null, slotId, "", loadListener);
    }

    @Override
    public void loadInfoAd(int slotId, String userId, @NonNull LoadInfoAdListener loadListener) {
        loadInfoAd(null, slotId, userId, loadListener);
    }

    @Override
    public void loadInfoAd(Activity activity, int slotId, @NonNull LoadInfoAdListener loadListener) {
        loadInfoAd(activity, slotId, "", loadListener);
    }

    @Override
    public void loadInfoAd(Activity activity, int slotId, String userId, @NonNull LoadInfoAdListener loadListener) {
        // Only a live, non-finishing activity counts as a host and enables isSupportApk. Otherwise
        // context falls back to the SDK context in loadAd.
        if (null != activity && !activity.isFinishing()) {
            context = activity;
            hostValid = true;
        } else {
            // Cleared so a host from an earlier load is not reused by this one.
            context = null;
            hostValid = false;
        }
        this.loadListener = loadListener;
        loadAd(slotId, userId);
    }

    @Override
    public void sendMessage(int code, String message) {
        if (null != infoStreamView)
            infoStreamView.sendMessage(code, message);
    }

    private void loadAd(int slotId, String userId) {
        if (context == null) {
            context = FoxBaseSdk.getContext();
        }
        this.slotId = slotId;
        this.userId = userId;
        // A new view is created on every load and replaces the field.
        infoStreamView = new FoxInfoStreamView(context);
        infoStreamView.setAdListener(loadListener);
        // The response goes to the view and listener of the load that asked for it.
        final FoxInfoStreamView view = infoStreamView;
        final LoadInfoAdListener listener = loadListener;
        try {
            Map<String, String> mMap = new HashMap<>();
            mMap.put("slotAccessType", "0");
            mMap.put("slotSceneType", Integer.toString(FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode()));
            if (hostValid) {
                mMap.put("isSupportApk", "1");
            }
            // loadListener is handed to the request as well; this holder handles the outcome in
            // the ServingCallback below.
            FoxView.build().
                    loadAdRequest(slotId, userId, false,
                            appKey, appSecret, mMap,
                            loadListener, new ServingCallback() {
                                @Override
                                public void onServingDataCorrect(FoxResponseBean.DataBean data) {
                                    handleAdData(data, view, listener, slotId, userId);
                                }

                                @Override
                                public void onServingDataError(int code, String msg) {
                                    //error
                                    notifyLoadFailed(listener, code, msg);
                                }
                            });
        } catch (Exception e) {
            //意外情况，输出日志
            CrashHandler.reportCachedError(e);
            // Only exceptions thrown while building or starting the request land here, and they
            // are reported as UNKNOWN.
            notifyLoadFailed(loadListener, FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
        }
    }

    /**
     * 处理返回数据
     *
     * @param data 属性
     */
    private void handleAdData(FoxResponseBean.DataBean data, FoxInfoStreamView infoStreamView,
                              LoadInfoAdListener loadListener, int slotId, String userId) {
        this.adData = data;
        if (!DeviceInfoUtils.isStringEmpty(userId) && !adData.getActivityUrl().endsWith(".apk")) {
            //只有当user_id不为空则修改原始的点击地址
            if (adData.getActivityUrl().contains("?")) {
                this.adData.setActivityUrl(data.getActivityUrl() + "&userId=" + Uri.encode(userId));

            } else {
                this.adData.setActivityUrl(data.getActivityUrl() + "?userId=" + Uri.encode(userId));
            }
        }
        if (null != infoStreamView) {
            // The view gets the data, is reset to unclicked, is rendered and is tagged with the
            // slot, all before the listener sees it.
            infoStreamView.setData(this.adData);
            infoStreamView.setIs_clicked(false);
            infoStreamView.dealViewUI(this.adData);
            infoStreamView.setSlotId(slotId);
        }
        if (null != loadListener) {
            loadListener.infoAdSuccess(infoStreamView);
        }
    }


    /**
     * 统一处理加载失败的回调
     *
     * @param loadListener LoadInfoAdListener
     * @param code         code
     * @param msg          msg
     */
    private void notifyLoadFailed(LoadInfoAdListener loadListener, int code, String msg) {
        // Both callbacks fire in this order for every failure; a null listener gets neither.
        if (null != loadListener) {
            loadListener.onError(msg);
            loadListener.onFailedToReceiveAd(code, msg);
        }
    }

    @Override
    public void destroy() {
        // Only the latest view is destroyed, since no earlier view is kept in a field.
        if (infoStreamView != null) {
            infoStreamView.destroy();
        }
    }
}
