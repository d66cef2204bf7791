/*
 * Checks a slot id and credentials, builds a signed parameter map, and posts it through Fox to the
 * configured host. Missing credentials are first replaced by the values from f.K and f.L. A zero
 * slot or credentials that still fail the f.d check end the call with INVALID_PARAM. Server
 * results go back through the given ServingCallback, and failures also go to the FoxListener.
 */
package com.bravavik.android.view.base;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.util.crash.a;
import com.bravavik.android.base.util.f;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.ServingCallback;

import java.util.HashMap;
import java.util.Map;

public class FoxView {

    private FoxView() {

    }

    /**
     * One shared instance, created by JVM class initialisation on first use. It holds no state, so
     * callers can share it.
     */
    public static FoxView build() {
        return Holder.instance;
    }

    private static class Holder {
        public static FoxView instance = new FoxView();
    }

    public void loadAdRequest(int foxSlotid, String foxBusinessId,
                              boolean useImage, String appKey,
                              String appSecret, Map<String, String> params,
                              final FoxListener foxListener, final ServingCallback servingCallback) {
        try {
            // A caller-supplied map is written into directly, so after the call it holds the
            // request keys below.
            if (null == params) {
                params = new HashMap<>();
            }

            // Both values are replaced together, even when only one of them fails the check.
            if (f.d(appKey) || f.d(appSecret)) {
                appKey = f.K();
                appSecret = f.L();
            }

            // This early exit reports only to the listener. The servingCallback is not called.
            if (0 == foxSlotid
                    || f.d(appKey)
                    || f.d(appSecret)) {
                if (foxListener != null) {
                    foxListener.onFailedToReceiveAd(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
                }
                return;
            }

            String md = f.c(String.valueOf(foxSlotid));
            String nonce = String.valueOf(getRandom());
            String timestamp = String.valueOf(System.currentTimeMillis());
         	String deviceImei = f.f();

            params.put("adslotId", String.valueOf(foxSlotid));
            params.put("appKey", appKey);
            params.put("md", md);
            params.put("timestamp", timestamp);
            params.put("nonce", nonce);

            // The fields are joined in a fixed order with "&", for example
            // appSecret=S&md=M&nonce=123456&timestamp=T. Only the result of f.a is sent, never the
            // secret itself.
            String signatureStr = "appSecret=" + appSecret + "&"
                    + "md=" + md + "&"
                    + "nonce=" + nonce + "&"
                    + "timestamp=" + timestamp;
            String signature = f.a(signatureStr);
            params.put("signature", signature);
            params.put("isimageUrl", "1");
            params.put("sourceType", "1");
            params.put("device_id", deviceImei);
            params.put("userId", foxBusinessId);
            //请求广告-Fox.java
            Fox.build().setUrl(AutoConfig.getConfigHostUrl()).addParam(params).post(new ServingCallback(useImage) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean bean) {
                    if (null != servingCallback) {
                        servingCallback.onServingDataCorrect(bean);
                    }
                }

                @Override
                public void onServingDataError(int code, String message) {
                    if (foxListener != null) {
                        foxListener.onFailedToReceiveAd(code, message);
                    }
                    if (null != servingCallback) {
                        servingCallback.onServingDataError(code, message);
                    }
                }
            });
        } catch (Exception e) {
            // Reached, for example, when Fox.post throws on an empty host url. The listener gets
            // UNKNOWN, but servingCallback is not told.
            a.a(e);
            if (foxListener != null) {
                foxListener.onFailedToReceiveAd(FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
            }
        }
    }

    /**
     * 获取100000-999999以内的随机整数
     *
     * @return
     */
    private int getRandom() {
        // Math.random is in [0,1), so (r*9+1) is in [1,10), and after the cast the result runs
        // from 100000 to 999999. For example, r=0.5 gives 5.5*100000 = 550000.
        return (int) ((Math.random() * 9 + 1) * 100000);
    }


}
