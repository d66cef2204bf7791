/*
 * Builds and sends signed ad-slot requests: loadAdRequest checks the slot and credentials, adds a
 * SHA-1 signature over the secret, device digest, nonce and timestamp, and posts everything
 * through Fox to the configured host. Results come back through a ServingCallback, and failures
 * also go to the FoxListener. One shared instance serves all callers; the class has no fields, so
 * calls share no state.
 */
package com.bravavik.android.view.base;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.ServingCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告请求相关工具类
 */
public class FoxView {
    private FoxView() {
    }

    /**
     * Holder-class idiom: the instance is created when build() first touches Holder, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        public static FoxView instance = new FoxView();
    }

    public static FoxView build() {
        return FoxView.Holder.instance;
    }

    public void loadAdRequest(final int adSlotId, String userId, final boolean useImage, String appKey, String appSecret, Map<String, String> params, final FoxListener foxListener, final ServingCallback servingCallback) {
        try {
            // A non-null caller map is filled in place, so the caller sees the added keys
            // afterwards.
            Map<String, String> mapParams = params;
            if (null == mapParams) {
                mapParams = new HashMap<>();
            }
            // Both are replaced together when either is empty, so a key is never paired with a
            // secret from a different source.
            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                appKey = DeviceInfoUtils.getAppKey();
                appSecret = DeviceInfoUtils.getAppSecret();
            }
            // Slot id 0 or still-missing credentials end the call with INVALID_PARAM and no
            // request; servingCallback is not invoked in this case.
            if (adSlotId == 0 || DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                if (null != foxListener) {
                    foxListener.onFailedToReceiveAd(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
                }
                return;
            }
            String sourceId = String.valueOf(adSlotId);
            String md = DeviceInfoUtils.buildMdRequest(sourceId);
            // Six-digit random nonce: with r from Math.random() in [0,1), (r*9+1)*100000 lies in
            // [100000, 1000000); for example, r=0.5 gives 550000.
            String nonce = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
            String stamp = String.valueOf(System.currentTimeMillis());
            StringBuilder sb = new StringBuilder();
            // Fields are joined in alphabetical name order; the secret is part of the signed
            // string but is never added to the sent parameters.
            String signStr = sb.append("appSecret=").append(appSecret).append("&md=").append(md).append("&nonce=").append(nonce).append("&timestamp=").append(stamp).toString();
            String signature = DeviceInfoUtils.sha1Hex(signStr);
            String device_id = DeviceInfoUtils.getImei();

            mapParams.put("adslotId", String.valueOf(adSlotId));
            mapParams.put("appKey", appKey);
            mapParams.put("md", md);
            mapParams.put("timestamp", stamp);
            mapParams.put("nonce", nonce);
            mapParams.put("signature", signature);
            // Callers may set isimageUrl themselves; only when they have not is it defaulted.
            if (!mapParams.containsKey("isimageUrl")) {
                mapParams.put("isimageUrl", "1");
            }
            mapParams.put("sourceType", "1");
            mapParams.put("device_id", device_id);
            mapParams.put("userId", userId);
            // On error both listeners are told, foxListener first; on success only servingCallback
            // is told.
            Fox.build().setUrl(AutoConfig.getConfigHostUrl()).addParam(mapParams).post(new ServingCallback(useImage) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    if (null != servingCallback) {
                        servingCallback.onServingDataCorrect(dataBean);
                    }
                }

                @Override
                public void onServingDataError(int code, String message) {
                    if (null != foxListener) {
                        foxListener.onFailedToReceiveAd(code, message);
                    }
                    if (null != servingCallback) {
                        servingCallback.onServingDataError(code, message);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending becomes an UNKNOWN failure for foxListener;
            // servingCallback hears nothing.
            CrashHandler.reportCachedError(e);
            if (null != foxListener) {
                foxListener.onFailedToReceiveAd(FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
            }
        }
    }
}
