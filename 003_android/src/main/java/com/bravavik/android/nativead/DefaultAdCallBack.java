package com.bravavik.android.nativead;

import com.bravavik.android.view.bean.FoxResponseBean;

/**
 * An AdCallBack that does nothing until overridden, and that also gets the received ad's data
 * right after onReceiveAd().
 */
public abstract class DefaultAdCallBack implements AdCallBack {

    public void onReceiveAd(FoxResponseBean.DataBean data) {
    }

    @Override
    public void onReceiveAd() {
    }

    @Override
    public void onFailedToReceiveAd(int code, String msg) {
    }

    @Override
    public void onActivityShow() {
    }

    @Override
    public void onActivityClose() {
    }

    @Override
    public void onRewardShow() {
    }

    @Override
    public void onRewardClose() {
    }

    @Override
    public void onPrizeShow() {
    }

    @Override
    public void onPrizeClose() {
    }
}
