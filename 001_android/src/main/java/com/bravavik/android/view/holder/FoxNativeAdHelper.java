/*
 * Static getters that return a new control-layer holder for each ad kind by calling HolderFactory.
 * Each getter first lets a Robust patch supply the result through PatchProxy.proxy and returns it
 * when supported; otherwise it calls the matching factory method, so every call gives a new
 * instance.
 */
package com.bravavik.android.view.holder;

import com.bravavik.android.view.interfaces.FoxTextLinkHolder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @Title: FoxNativeAdHelper
 * @Description:基础广告控制层/控制负责
 */
public class FoxNativeAdHelper {
    /**
     * Static Robust hook. The getters pass null as the target and true to mark a static method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private void FoxNativeAdHelper(){};

    /**
     * 获取开屏广告内部宿主
     */
    public static FoxNativeSplashHolder getNativeSplashHolder() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2295, new Class[0], FoxNativeSplashHolder.class);
        if (proxyResult.isSupported) {
            return (FoxNativeSplashHolder) proxyResult.result;
        }
        // A new NativeSplashAdHolder on each call.
        return HolderFactory.createSplashHolder();
    }

    public static FoxNativeInfoHolder getNativeInfoHolder() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2296, new Class[0], FoxNativeInfoHolder.class);

        if (proxyResult.isSupported) {
            return (FoxNativeInfoHolder) proxyResult.result;
        }
        // A new NativeInfoAdHolder on each call.
        return HolderFactory.createNativeInfoHolder();
    }

    public static FoxTempletInfoFeedHolder getFoxTempletInfoFeedHolder() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2297, new Class[0], FoxTempletInfoFeedHolder.class);

        if (proxyResult.isSupported) {
            return (FoxTempletInfoFeedHolder) proxyResult.result;
        }
        // A new TempletInfoFeedHolder on each call.
        return HolderFactory.createFeedHolder();
    }

    public static FoxTextLinkHolder getFoxTextLinkHolder() {
       
		PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2298, new Class[0], FoxTextLinkHolder.class);

        if (proxyResult.isSupported) {
            return (FoxTextLinkHolder) proxyResult.result;
        }
        // A new FoxTextLinkHolderImpl on each call.
        return HolderFactory.createTextLinkHolder();
    }
	

    public static FoxFloatingWebHolder getFoxFloatingWebHolder() {
       
		PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2299, new Class[0], FoxFloatingWebHolder.class);

        if (proxyResult.isSupported) {
            return (FoxFloatingWebHolder) proxyResult.result;
        }
        // A new FloatingWebAdHolder on each call, so each caller must destroy the holder it
        // received.
        return HolderFactory.createFloatingWebHolder();
    }
}
