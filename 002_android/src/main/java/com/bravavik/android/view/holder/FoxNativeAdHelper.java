/*
 * Static entry points for the ad holder types. Each getter passes straight through to
 * FoxNativeHolderFactory, so every call returns a new holder object.
 */
package com.bravavik.android.view.holder;

import com.bravavik.android.view.interfaces.FoxTextLinkHolder;

/**
 * 原生广告加载帮助类
 */
public class FoxNativeAdHelper {

    private void FoxNativeAdHelper() {
    }

    /**
     * @return FoxNativeSplashHolder
     * 开屏广告构造器
     */
    public static FoxNativeSplashHolder getNativeSplashHolder() {
        // Each call gets a new NativeSplashAdHolder, so two callers never share one splash
        // holder's state.
        return FoxNativeHolderFactory.getSplashNativeHolder();
    }
    

    /**
     * @return FoxNativeInfoHolder
     * 信息流广告构造器
     */
    public static FoxNativeInfoHolder getNativeInfoHolder() {
        return FoxNativeHolderFactory.getNativeInfoHolder();
    }

    /**
     * 模板信息流广告构造器
     */
    public static FoxTempletInfoFeedHolder getFoxTempletInfoFeedHolder() {
        return FoxNativeHolderFactory.getFoxTempletInfoFeedHolder();
    }


    /**
     * @return FoxTextLinkHolder
     * 文字链广告构造器
     */
    public static FoxTextLinkHolder getFoxTextLinkHolder() {
        return FoxNativeHolderFactory.getFoxTextLinkHolder();
    }

}
