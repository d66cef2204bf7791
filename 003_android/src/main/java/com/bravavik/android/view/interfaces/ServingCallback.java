/*
 * Turns the raw string of a serving request into an outcome, delivered through
 * onServingDataCorrect with the parsed data or onServingDataError with a code and message.
 * onSuccess runs its checks in a fixed order: SDK initialized, non-empty body, parseable JSON,
 * success flag, data present, activity URL present, SDK type allowed, and image URLs present when
 * useMaterial is set. The first check that fails decides the error. Transport failures arrive
 * through onError instead, and subclasses override the two empty hooks to receive the result.
 */
package com.bravavik.android.view.interfaces;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;

import java.util.List;

public class ServingCallback extends StringCallback {
    /**
     * When true, the response must also carry a non-empty image URL and a non-empty image URL
     * list; the no-argument constructor leaves it false.
     */
    private boolean useMaterial = false;

    public ServingCallback() {
    }

    public ServingCallback(boolean useMaterial) {
        this.useMaterial = useMaterial;
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            // Checked before the body is read, so an uninitialized SDK reports UNINITIATED even
            // for a valid response.
            if (!FoxBaseSdk.initialized) {
                onServingDataError(FoxSDKError.UNINITIATED.getCode(), FoxSDKError.UNINITIATED.getMessage());
                return;
            }
            if (null == response || response.body().isEmpty()) {
                onServingDataError(FoxSDKError.INVALID_SERVING_DATA.getCode(), FoxSDKError.INVALID_SERVING_DATA.getMessage());
                return;
            }
            String value = response.body();
            FoxResponseBean responseBean = JsonUtils.fromJson(value, FoxResponseBean.class);
            if (responseBean == null) {
                onServingDataError(FoxSDKError.INVALID_SERVING_DATA.getCode(), FoxSDKError.INVALID_SERVING_DATA.getMessage());
                return;
            }
            if (responseBean.isSuccess()) {
                FoxResponseBean.DataBean data = responseBean.getData();
                if (data == null) {
                    onServingDataError(FoxSDKError.INVALID_SERVING_DATA.getCode(), FoxSDKError.INVALID_SERVING_DATA.getMessage());
                    return;
                }
                String activityUrl = data.getActivityUrl();
                if (activityUrl == null || activityUrl.isEmpty()) {
                    onServingDataError(FoxSDKError.INVALID_ACTIVITY_URL.getCode(), FoxSDKError.INVALID_ACTIVITY_URL.getMessage());
                    return;
                }
                if (!data.isSdkType()) {
                    onServingDataError(FoxSDKError.SDK_TYPE_LIMIT.getCode(), FoxSDKError.SDK_TYPE_LIMIT.getMessage());
                    return;
                }

                String imageUrl = data.getImageUrl();
                List imageUrlList = data.getImageUrlList();
                // Both the list and the single image URL must be non-empty; if either is missing
                // the result is INVALID_IMAGE_URL.
                if (useMaterial) {
                    if (imageUrlList == null || imageUrlList.isEmpty()) {
                        onServingDataError(FoxSDKError.INVALID_IMAGE_URL.getCode(), FoxSDKError.INVALID_IMAGE_URL.getMessage());
                        return;
                    }
                    if (imageUrl == null || imageUrl.isEmpty()) {
                        onServingDataError(FoxSDKError.INVALID_IMAGE_URL.getCode(), FoxSDKError.INVALID_IMAGE_URL.getMessage());
                        return;
                    }
                }
                onServingDataCorrect(data);
                return;
            } else {
                // The server's own code string is parsed to an int and passed on with its
                // description; a code that is not numeric throws here and ends in the fallback
                // after the catch.
                onServingDataError(Integer.parseInt(responseBean.getCode()), responseBean.getDesc());
                return;
            }
        } catch (Exception e) {
            // Reached only when a step above throws; the exception is reported and control falls
            // through to the error callback below.
            CrashHandler.reportCachedError(e);
        }
        onServingDataError(FoxSDKError.UNINITIATED.getCode(), FoxSDKError.UNINITIATED.getMessage());
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        // After the base handling, every failed request maps to REQUEST_SERVING_ERROR, whatever
        // the response holds.
        onServingDataError(FoxSDKError.REQUEST_SERVING_ERROR.getCode(), FoxSDKError.REQUEST_SERVING_ERROR.getMessage());
    }


    public void onServingDataError(int errorCode, String error) {
    }

    public void onServingDataCorrect(FoxResponseBean.DataBean data) {
    }
}
