package com.bravavik.android.view.interfaces;

import com.bravavik.android.view.bean.MessageData;

/**
 * Callbacks of the custom ad (FoxCustomerTm): the host gets the ad as JSON and draws it itself.
 */
public interface FoxNsTmListener {
    void onReceiveAd(String result);

    void onFailedToReceiveAd(int code, String msg);

    void onAdActivityClose(String msg);

    void onAdMessage(MessageData data);
}
