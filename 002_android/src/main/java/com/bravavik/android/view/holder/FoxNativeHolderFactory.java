/*
 * Maps each holder interface to its concrete class, building a new instance on every call so that
 * holders never share state.
 */
package com.bravavik.android.view.holder;

import com.bravavik.android.view.interfaces.FoxTextLinkHolder;

/**
 * 工厂创建，原生广告对象
 */

public class FoxNativeHolderFactory {

    /**
     * The private constructor allows only static use.
     */
    private FoxNativeHolderFactory() {
    }

    /**
     * 获取开屏广告的布局holder
     */
    public static FoxNativeSplashHolder getSplashNativeHolder() {
        return new NativeSplashAdHolder();
    }

    /**
     * 获取信息流广告的布局holder
     */
    public static FoxNativeInfoHolder getNativeInfoHolder() {
        return new NativeInfoAdHolder();
    }


    /**
     * 获取模板信息流广告的布局holder
     */
    public static FoxTempletInfoFeedHolder getFoxTempletInfoFeedHolder() {
        return new TempletInfoFeedHolder();
    }

    public static FoxTextLinkHolder getFoxTextLinkHolder() {
        // Text-link holders come from this class too, built as FoxTextLinkHolderImpl.
        return new FoxTextLinkHolderImpl();
    }
}
