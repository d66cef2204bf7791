/*
 * Loads one ad for a slot through a signed HTTP POST, keeps the returned data, and reports
 * exposure and click events at most once per loaded ad. At construction each instance registers
 * itself with AdEventCenter under a random UUID, so update receives close notices for the activity
 * opened by openFoxActivity and passes them to the listener; destroy removes that registration.
 * Callers should set the listener and, optionally, setConfigInfo before calling a loadAd overload,
 * because requestAd reads both. adExposed and adClicked do nothing until a successful load has
 * stored adData.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.HttpClient;
import com.bravavik.android.base.okgo.request.HttpRequest;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.interfaces.FoxNsTmListener;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.util.AdReportUtils;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.bravavik.android.view.video.utils.FoxBeanConverter;

import java.util.Map;
import java.util.UUID;

public class FoxCustomerTm implements AdObserver {
    private int adSlotId;
    private Context context;
    private FoxNsTmListener listener;
    private String uuid;
    /**
     * Together with exposed, stops duplicate event reports; both flags are reset on every
     * successful load.
     */
    private boolean clicked = false;
    private boolean exposed = false;
    private FoxResponseBean.DataBean adData;
    /**
     * Sent as isimageUrl on every request; only the three-argument loadAd changes it, and the new
     * value stays for later loads.
     */
    private int isImageUrl = 1;
    private String userId;
    private String appKey;
    private String appSecret;

    public FoxCustomerTm(Context context) {
        this.context = context;
        // The UUID is both the registration key in AdEventCenter and the preferences key written
        // by openFoxActivity.
        uuid = UUID.randomUUID().toString();
        AdEventCenter.getInstance().register(uuid, this);
    }

    public void setAdListener(FoxNsTmListener listener) {
        this.listener = listener;
    }

    /**
     * Request ad
     *
     * @param adslot_id ad slot id
     */
    public void loadAd(int adslot_id) {
        this.adSlotId = adslot_id;
        // Cleared so that a userId from an earlier call is neither sent nor appended to the
        // activity URL.
        userId = "";
        requestAd(adSlotId, userId);
    }

    /**
     * Request ad with userId
     *
     * @param adslot_id ad slot id
     * @param userId    user id appended to the activity url
     */
    public void loadAd(int adslot_id, String userId) {
        this.adSlotId = adslot_id;
        this.userId = userId;
        requestAd(adSlotId, this.userId);
    }

    /**
     * Request ad with userId
     *
     * @param adslot_id  ad slot id
     * @param userId     user id appended to the activity url
     * @param isimageUrl value sent as the isimageUrl request parameter
     */
    public void loadAd(int adslot_id, String userId, int isimageUrl) {
        this.adSlotId = adslot_id;
        this.userId = userId;
        isImageUrl = isimageUrl;
        requestAd(adSlotId, this.userId);
    }


    /**
     * @param appKey    app key
     * @param appSecret app secret
     */
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void openFoxActivity(String foxActivityUrl) {
        if (!StringUtils.isEmpty(foxActivityUrl)) {
            FoxBaseLogUtils.d("FoxCustomerTm——>openFoxActivity:" + "url->" + foxActivityUrl);
            // The current slot id is stored as a string under this instance's UUID before the
            // activity starts.
            if (!StringUtils.isEmpty(uuid)) {
                FoxBaseSPUtils.getInstance().setString(uuid, adSlotId + "");
            }
            FoxActivity.startWebActivity(context, uuid, foxActivityUrl, 7);
        }

    }

    public void adExposed() {
        // The flag is set only after reportEvent returns, so a report that throws leaves exposed
        // false.
        if (adData != null && !exposed) {
            reportEvent(0);
            exposed = true;
        }
    }

    public void adClicked() {
        if (adData != null && !clicked) {
            reportEvent(1);
            clicked = true;
        }
    }

    @Override
    public void update(String id, Object data) {
        try {
            // Matches any id containing the substring. data is cast to String, so a non-String
            // value throws ClassCastException, which the catch below absorbs.
            if (!StringUtils.isEmpty(id) && id.contains("key_ad_clos")) {
                if (listener != null) {
                    FoxBaseLogUtils.d("FoxCustomerTm——>onAdActivityClose:" + (String) data);
                    listener.onAdActivityClose((String) data);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxCustomerTm——>destroy:");
            // After unregistering, no further close notices reach the listener.
            AdEventCenter.getInstance().unregister(uuid, this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void requestAd(final int adType, String userId) {
        try {
            FoxBaseLogUtils.d("FoxCustomerTm——>loadAdRequest->start");
            // If either value is empty, both are replaced together by the global keys.
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                appKey = StringUtils.getAppKey();
                appSecret = StringUtils.getAppSecret();
            }
            // A slot id of 0 counts as missing. The listener gets code 101 and no request is sent.
            if (adType == 0 || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                if (listener != null) {
                    listener.onFailedToReceiveAd(101, "adslot_id\u6216appKey\u6216appSecret\u53c2\u6570\u4e3a\u7a7a");
                }
                return;
            }
            FoxBaseLogUtils.d("FoxCustomerTm——>loadAdRequest");
            // Hashes the field adSlotId rather than adType; every caller sets the field first, so
            // the two are equal.
            String md = StringUtils.encodeMd(String.valueOf(adSlotId));
            // six-digit nonce between 100000 and 999999
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // request signature over secret, md, nonce and timestamp
            String vasstr = "appSecret=" + appSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp;
            String signature = StringUtils.sign(vasstr);
            String deviceId = StringUtils.getDeviceId();
            HttpRequest request = HttpClient.post(AutoConfig.getConfigHostUrl());
            request
                    .params("adslotId", adType + "")
                    .params("appKey", appKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("sourceType", "1")
                    .params("isimageUrl", isImageUrl)
                    .params("device_id", deviceId + "")
                    .params("slotAccessType", 1);

            // userId is sent only when non-empty, which matches the URL rewrite in the callback.
            if (!StringUtils.isEmpty(userId)) {
                request.params("userId", userId);
            }
            request.execute(new ServingCallback(false) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean bean) {
                    adData = bean;
                    // A URL that already has a query gets "&userId=u1", for example "/p?a=1"
                    // becomes "/p?a=1&userId=u1"; otherwise "/p" becomes "/p?userId=u1". The
                    // result is saved under the slot id string.
                    if (!StringUtils.isEmpty(FoxCustomerTm.this.userId)) {
                        if (bean.getActivityUrl().contains("?")) {
                            adData.setActivityUrl(bean.getActivityUrl() + "&userId=" + FoxCustomerTm.this.userId);
                        } else {
                            adData.setActivityUrl(bean.getActivityUrl() + "?userId=" + FoxCustomerTm.this.userId);
                        }
                        AdReportUtils.saveActivityUrl(String.valueOf(adType), adData.getActivityUrl());
                    }
                    // Resets the flags so the newly loaded ad can be reported once, even if the
                    // previous ad was already exposed or clicked.
                    exposed = false;
                    clicked = false;
                    if (listener != null) {
                        listener.onReceiveAd(FoxBeanConverter.convert(adData));
                    }
                }

                @Override
                public void onServingDataError(int code, String msg) {

                    if (listener != null) {
                        listener.onFailedToReceiveAd(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception raised while building or sending the request reaches the listener as
            // code 300 with the exception message, which may be null.
            if (listener != null) {
                listener.onFailedToReceiveAd(300, e.getMessage());
            }
        }
    }

    /**
     * Callers pass 0 for exposure and 1 for a click. The report carries the current adData, so it
     * describes the most recently loaded ad.
     */
    private void reportEvent(int eventType) {
        Map<String, String> params = new ArrayMap<>();
        params.put("slotAccessType", "1");
        params.put("device_id", StringUtils.getDeviceId());
        AdEventReporter.report(adSlotId, eventType, adData, params);
    }
}
