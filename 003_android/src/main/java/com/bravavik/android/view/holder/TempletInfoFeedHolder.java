/*
 * Loads template feed ads. Every loadInfoAd overload ends in the four-argument form, which records
 * the host, slot, user and listener; loadFeed then sends a request through FoxView marked with
 * specTemplateFlag. Each successful response becomes one FoxTempletInfoFeedAd. The ad is built
 * with the context held at that moment and added both to the list handed to that load's listener
 * and to adList, which lasts for the holder's lifetime. sendMessage goes to the first ad in
 * adList, and destroy destroys every ad and clears the shared CallbackRegistry.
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
import com.bravavik.android.view.base.FoxView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.feed.FoxTempletInfoFeedAd;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.CallbackRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>package:com.bravavik.android.view.holder</p>
 * <p><b>Description:</b>Feed模板请求holder类</p>
 */
public class TempletInfoFeedHolder implements FoxTempletInfoFeedHolder {
    private Context context;
    private int slotId;
    private String userId;
    /**
     * adList keeps every ad from every load, for sendMessage and destroy. adsForCallback holds
     * only the current load's ads and is the list object handed to the listener. Each load starts
     * a new list, so what the caller received earlier is kept.
     */
    List<IFoxTempletInfoFeedAd> adList = new ArrayList<>();
    List<IFoxTempletInfoFeedAd> adsForCallback;
    /**
     * The bean from the last response; its click URL is rewritten in place.
     */
    private FoxResponseBean.DataBean adData;
    private FoxTempletInfoFeedHolder.LoadInfoAdListener loadListener;
    /**
     * Set on each load; true only when that load's activity was live, which adds isSupportApk to
     * the request.
     */
    private boolean hasHostActivity = false;
    private String appKey;
    private String appSecret;

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadInfoAd(int slotId, @NonNull LoadInfoAdListener loadListener) {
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

    /**
     * A host counts only when it is non-null and not finishing. Only then is isSupportApk sent.
     * Without one, the SDK context is used.
     */
    @Override
    public void loadInfoAd(Activity activity, int slotId, String userId, @NonNull LoadInfoAdListener loadListener) {
        if (null != activity && !activity.isFinishing()) {
            context = activity;
            hasHostActivity = true;
        } else {
            // A null or finishing activity also clears any host from an earlier load.
            context = null;
            hasHostActivity = false;
        }
        this.slotId = slotId;
        this.userId = userId;
        this.loadListener = loadListener;
        loadFeed(slotId, userId);
    }

    @Override
    public void sendMessage(int code, String message) {
        // The cast holds because handleFeedData adds only FoxTempletInfoFeedAd instances. Messages
        // go to the earliest ad loaded, not the latest.
        if (null != adList && !adList.isEmpty()) {
            ((FoxTempletInfoFeedAd) adList.get(0)).notifyActivity(code, message);
        }
    }

    /**
     * 加载Feed模板
     */
    private void loadFeed(int slotId, String userId) {
        // Falls back to the SDK context when the load had no live host.
        if (null == context) {
            context = FoxBaseSdk.getContext();
        }
        // The list is replaced rather than reused, so the reference a listener got from an earlier
        // load is left intact.
        adsForCallback = new ArrayList<>();
        // Each request keeps its own listener and list, so overlapping loads answer their own caller.
        final LoadInfoAdListener listener = loadListener;
        final List<IFoxTempletInfoFeedAd> ads = adsForCallback;
        try {
            Map<String, String> mMap = new HashMap<>();
            mMap.put("slotAccessType", "0");
            // The other parameters here match those sent by the info-stream holder;
            // specTemplateFlag is the one this holder adds.
            mMap.put("specTemplateFlag", "1");
            mMap.put("slotSceneType", Integer.toString(FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode()));
            if (hasHostActivity) {
                mMap.put("isSupportApk", "1");
            }
            // loadListener also goes to the request; this holder handles results only through the
            // ServingCallback.
            FoxView.build().
                    loadAdRequest(slotId, userId, false,
                            appKey, appSecret, mMap,
                            loadListener, new ServingCallback() {
                                @Override
                                public void onServingDataCorrect(FoxResponseBean.DataBean data) {
                                    handleFeedData(data, listener, ads, slotId, userId);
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
            // Only exceptions thrown while preparing or sending the request are reported here as
            // UNKNOWN.
            notifyLoadFailed(loadListener, FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
        }
    }

    private void handleFeedData(FoxResponseBean.DataBean data, LoadInfoAdListener loadListener,
                                List<IFoxTempletInfoFeedAd> adsForCallback, int slotId, String userId) {
        this.adData = data;
        if (!DeviceInfoUtils.isStringEmpty(userId) && !adData.getActivityUrl().endsWith(".apk")) {
            //只有当user_id不为空则修改原始的点击地址
            if (adData.getActivityUrl().contains("?")) {
                this.adData.setActivityUrl(data.getActivityUrl() + "&userId=" + Uri.encode(userId));

            } else {
                this.adData.setActivityUrl(data.getActivityUrl() + "?userId=" + Uri.encode(userId));
            }
        }
        final FoxTempletInfoFeedAd ad = new FoxTempletInfoFeedAd(context);
        ad.setListener(loadListener);
        ad.setAdData(adData);
        // The slot id is what is stored as the ad's position.
        ad.setPosition(slotId);
        ad.setClicked(false);
        // adsForCallback is this load's own list, so the listener receives only the ads from its
        // own request, while adList gathers them for sendMessage and destroy.
        adsForCallback.add(ad);
        adList.add(ad);
        if (null != loadListener) {
            loadListener.infoAdSuccess(adsForCallback);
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
        if (null != loadListener) {
            loadListener.onError(msg);
            loadListener.onFailedToReceiveAd(code, msg);
        }
    }

    @Override
    public void destroy() {
        try {
            context = null;
            if (!DeviceInfoUtils.isListEmpty(adList)) {
                // Every ad from every load is destroyed, since adList is only ever added to.
                for (IFoxTempletInfoFeedAd ad : adList) {
                    ad.destroy();
                }
            }
            // This acts on the same CallbackRegistry instance that FloatingWebAdHolder registers
            // with.
            CallbackRegistry.getInstance().clearListeners();
        } catch (Exception e) {
            // Failures while destroying are only reported to CrashHandler; the caller is not told.
            CrashHandler.reportCachedError(e);
        }
    }

}
