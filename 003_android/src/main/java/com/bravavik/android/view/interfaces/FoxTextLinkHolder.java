package com.bravavik.android.view.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bravavik.android.view.holder.FoxTextLintAd;

/**
 * Holder of the text link ad.
 */
public interface FoxTextLinkHolder {
    void setConfigInfo(String appKey, String appSecret);

    void loadInfoAd(int slotId, @NonNull LoadInfoAdListener listener);

    void loadInfoAd(int slotId, String userId, @NonNull LoadInfoAdListener listener);

    void loadInfoAd(Activity activity, int slotId, @NonNull LoadInfoAdListener listener);

    void loadInfoAd(Activity activity, int slotId, String userId, @NonNull LoadInfoAdListener listener);

    void sendMessage(int code, String message);

    void destroy();

    interface LoadInfoAdListener extends FoxListener {
        void onError(String errorMsg);

        void infoAdSuccess(FoxTextLintAd ad);
    }
}
