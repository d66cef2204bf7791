package com.bravavik.android.nativead;

/**
 * What the host app hears from an Ad: whether an ad came in, and each time one of its dialogs
 * (activity, reward, my prize) shows or closes. Given to Ad.init.
 */
public interface AdCallBack {

    void onReceiveAd();

    void onFailedToReceiveAd(int code, String msg);

    void onActivityShow();

    void onActivityClose();

    void onRewardShow();

    void onRewardClose();

    void onPrizeShow();

    void onPrizeClose();
}
