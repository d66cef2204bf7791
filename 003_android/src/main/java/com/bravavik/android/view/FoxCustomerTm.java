/*
 * Serves one ad slot for the host: it requests ad data, reports exposure and click at most once
 * per received ad, opens the ad page in FoxActivity and relays that page's events to the host
 * listener. Each instance registers with CallbackRegistry under a random UUID key and passes that
 * key to FoxActivity as its source key, so the close, message and activity-instance events the
 * page posts come back through update. loadAd stores slotId and userId before requestAd checks
 * them and sends the request. onAdReceived appends userId to the activity URL, preloads it and
 * resets the report flags. destroy removes the registration.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.FoxView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxNsTmListener;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.BrowserUrlUtils;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.JsonUtils;
import com.bravavik.android.view.util.ViewReportUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FoxCustomerTm implements FoxEventObserver{

    private Context context;
    private FoxNsTmListener adListener;
    /**
     * Random per instance; shared as the CallbackRegistry listener key, the preferences key for
     * the slot id and FoxActivity's fromAd.
     */
    private String instanceKey;
    /**
     * Stays 0 until loadAd; requestAd rejects 0.
     */
    private int slotId;

    /**
     * Filled by update when FoxActivity registers itself; null until then.
     */
    private WeakReference<FoxActivity> activityRef;
    private FoxResponseBean.DataBean adData;

    //是否调用过，广告点击上报
    private boolean adClickReported = false;
    //是否调用过，广告展现上报
    private boolean adExposeReported = false;

    private String userId;
    //是否返回网络图片地址
    private int imageUrlFlag = 1;

    //配置的appId和appKey
    private String configAppId;
    /**
     * When either credential is empty, requestAd replaces both with the SDK-wide values from
     * DeviceInfoUtils.
     */
    private String configAppKey;

    /**
     * Registration happens at construction, so it lasts until destroy is called.
     */
    public FoxCustomerTm(Context context) {
        this.context = context;
        instanceKey = UUID.randomUUID().toString();
        CallbackRegistry.getInstance().addListener(instanceKey,this);

    }

    /**
     *
     * @param activityId 发送给活动详情页的消息类型
     * @param message 用作发送给活动详情页的消息message
     */
    public void sendMessage(int activityId,String message){
        try{
            // If the activity has been collected, get() returns null; the NullPointerException is
            // caught and reported, not thrown.
            if (activityRef!=null){
                activityRef.get().sendMessage(activityId,message);
            }
        }catch (Exception e){
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }

    public void setAdListener(FoxNsTmListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(int slotId) {
        this.slotId = slotId;
        // An empty userId means onAdReceived neither appends a userId nor preloads the URL.
        userId = "";
        requestAd(slotId,userId);
    }

    public void loadAd(int slotId, String userId) {
        this.slotId = slotId;
        this.userId = userId;
        requestAd(slotId,this.userId);
    }

    /**
     *
     * @param slotId 广告位id
     * @param userId 用户id
     * @param imageUrlFlag 是否返回网络图片地址
     */
    public void loadAd(int slotId, String userId, int imageUrlFlag) {
        this.slotId = slotId;
        this.userId = userId;
        // Kept for later requests: the other loadAd overloads do not reset it.
        this.imageUrlFlag = imageUrlFlag;
        requestAd(slotId,this.userId);
    }
    /**
     * 配置信息，appId和appKey
     */
    public void setConfigInfo(String configAppId, String configAppKey){
        // Only takes effect for requests sent after this call.
        this.configAppId = configAppId;
        this.configAppKey = configAppKey;
    }

    public void openFoxActivity(String url){
        if (!DeviceInfoUtils.isStringEmpty(url)){
            FoxBaseLogUtils.d("FoxCustomerTm——>openFoxActivity:url->"+url);
            if (!DeviceInfoUtils.isStringEmpty(instanceKey)){
                // The slot id is stored under instanceKey so FoxActivity can recover its ad id,
                // because startWithUrl sends none.
                FoxBaseSPUtils.getInstance().setString(instanceKey,this.slotId+"");
            }
            FoxActivity.startWithUrl(context,instanceKey,url,FoxSDKType.FOX_CUSTOMER_TM.getCode());
        }
    }

    public void adExposed() {
        // Reports once per received ad; before any ad arrives it does nothing. Log type 0 marks
        // exposure.
        if (adData != null && !adExposeReported) {
            reportAdEvent(0);
            adExposeReported = true;
        }
    }

    public void adClicked() {
        // Same rule as adExposed, with log type 1 for a click.
        if (adData != null && !adClickReported) {
            reportAdEvent(1);
            adClickReported = true;
        }
    }

    private void requestAd(int slotId, String userId) {
        try {
            FoxBaseLogUtils.d("FoxCustomerTm——>loadAdRequest->start");

            Map<String, String> params = new HashMap<>();
            params.put("slotAccessType", "1");
            params.put("slotSceneType",Integer.toString(FoxSDKType.FOX_CUSTOMER_TM.getCode()));
            params.put("isimageUrl",Integer.toString(imageUrlFlag));

            // Both values are replaced even when only one is missing, e.g. an app id with a null
            // key gives both from DeviceInfoUtils.
            if (DeviceInfoUtils.isStringEmpty(configAppId)||DeviceInfoUtils.isStringEmpty(configAppKey)){
                configAppId = DeviceInfoUtils.getAppKey();
                configAppKey = DeviceInfoUtils.getAppSecret();
            }

            // slotId 0 or missing credentials fail immediately with INVALID_PARAM and send no
            // request.
            if (slotId == 0 || DeviceInfoUtils.isStringEmpty(configAppId) || DeviceInfoUtils.isStringEmpty(configAppKey)) {

                if (adListener!=null){
                    adListener.onFailedToReceiveAd(FoxSDKError.INVALID_PARAM.getCode(),FoxSDKError.INVALID_PARAM.getMessage());
                }
                return;
            }

            // The result arrives through the callback: correct data goes to onAdReceived, and
            // errors pass their code and message to the listener unchanged.
            FoxView.build().loadAdRequest(slotId, userId, false, configAppId, configAppKey, params, null, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean adData) {
                    onAdReceived(adData);
                }

                @Override
                public void onServingDataError(int errCode, String errMsg) {
                    if (adListener != null) {
                        adListener.onFailedToReceiveAd(errCode, errMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request reaches the listener as UNKNOWN.
            CrashHandler.reportCachedError(e);
            if (adListener!=null){
                adListener.onFailedToReceiveAd(FoxSDKError.UNKNOWN.getCode(),FoxSDKError.UNKNOWN.getMessage());
            }
        }
    }

    /**
     * 广告信息请求到
     */
    private void onAdReceived(FoxResponseBean.DataBean adData) {
        this.adData = adData;

        if (!DeviceInfoUtils.isStringEmpty(userId)){
            if (adData.getActivityUrl().contains("?")){
                this.adData.setActivityUrl(adData.getActivityUrl()+"&userId="+Uri.encode(userId));
            }else {
                this.adData.setActivityUrl(adData.getActivityUrl()+"?userId="+Uri.encode(userId));
            }
            BrowserUrlUtils.preloadUrl(String.valueOf(slotId),this.adData.getActivityUrl(),FoxSDKType.FOX_CUSTOMER_TM.getCode());
        }
        // A new ad resets both flags, so its exposure and click are reported again.
        adExposeReported = false;
        adClickReported = false;
        if (adListener != null) {
            // The listener gets the stored data, including the changed URL, as JSON.
            adListener.onReceiveAd(JsonUtils.toJson(this.adData));
        }
    }

    /**
     * 广告事件上报
     */
    private void reportAdEvent(int logType) {
        // Both log types send the same single parameter with the current slotId and adData.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("slotAccessType", "1");
        ViewReportUtils.reportByLogType(slotId, logType, adData, params);
    }

    @Override
    public void update(String key, Object object) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)){
                return;
            }

            // Keys are matched by substring. Close data reaches the listener only as a String and
            // messages only as MessageData; other types are dropped.
            if (key.contains("key_ad_clos")){
                if (adListener!=null&&object instanceof String){
                    adListener.onAdActivityClose((String) object);
                }
                return;
            }

            if (key.contains("key_ad_message")){
                if (adListener!=null&&object instanceof MessageData){
                    adListener.onAdMessage((MessageData) object);
                }
                return;
            }

            if (key.contains("key_activity_example")){
                // A non-FoxActivity object makes the cast throw, which the catch reports, leaving
                // activityRef unchanged.
                activityRef = new WeakReference<>((FoxActivity) object);
                return;
            }

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxCustomerTm——>destroy:");
            // After this, events FoxActivity posts under this key no longer reach this instance
            // through update.
            CallbackRegistry.getInstance().removeListener(instanceKey,this);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }
}
