package com.bravavik.android.view.video;

/**
 * Callbacks of FoxVideoView: the request starts, the ad is served, empty or failed, the page is
 * clicked and shown, and it closes with the page's reward data.
 */
public interface FoxVideoListener {
    void onFoxRequestRewardVideo();

    void onFoxAdSuccessed();

    void onFoxAdEmpty();

    void onFoxAdFailed(String msg);

    void onFoxAdClick();

    void onFoxAdShow();

    void onFoxAdClose(String data);
}
