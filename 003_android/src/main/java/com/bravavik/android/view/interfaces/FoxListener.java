package com.bravavik.android.view.interfaces;

import com.bravavik.android.view.bean.MessageData;

/**
 * Callbacks of an ad view to the host app.
 */
public interface FoxListener {
    void onReceiveAd();

    void onFailedToReceiveAd(int code, String msg);

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();

    /**
     * The landing page was closed; msg is what the page handed back.
     */
    void onAdActivityClose(String msg);

    /**
     * A message the landing page sent to the host.
     */
    void onAdMessage(MessageData data);
}
