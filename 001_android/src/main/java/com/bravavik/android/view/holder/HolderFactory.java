/*
 * Creates the concrete object behind each ad control-layer interface, a new one on every call.
 * Each method first checks the Robust patch hook through PatchProxy.proxy and returns the patch's
 * object when it reports support. Otherwise it constructs the implementation class directly.
 */
package com.bravavik.android.view.holder;

import com.bravavik.android.view.interfaces.FoxTextLinkHolder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 创建各类广告控制层的内部实现
 */
public class HolderFactory {
    /**
     * Static Robust hook read by each factory method, with a null target because the methods are
     * static.
     */
    public static ChangeQuickRedirect changeQuickRedirect;


    public static FoxNativeSplashHolder createSplashHolder(  ){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2300, new Class[0], FoxNativeSplashHolder.class);
        if (proxyResult.isSupported) {
            return  (FoxNativeSplashHolder) proxyResult.result;
        }
        // The splash interface is backed by NativeSplashAdHolder.
        return new NativeSplashAdHolder();
    }

    public static FoxNativeInfoHolder createNativeInfoHolder(  ){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2301, new Class[0], FoxNativeInfoHolder.class);
        if (proxyResult.isSupported) {
            return (FoxNativeInfoHolder) proxyResult.result;
        }
        // The native info interface is backed by NativeInfoAdHolder.
        return new NativeInfoAdHolder();
    }

    public static FoxTempletInfoFeedHolder createFeedHolder(  ){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2302, new Class[0], FoxTempletInfoFeedHolder.class);
        if (proxyResult.isSupported) {
            return  (FoxTempletInfoFeedHolder) proxyResult.result;
        }
        // The feed holder's concrete type is TempletInfoFeedHolder.
        return  new TempletInfoFeedHolder();
    }

    public static FoxTextLinkHolder createTextLinkHolder(  ){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2303, new Class[0], FoxTextLinkHolder.class);
        if (proxyResult.isSupported) {
            return (FoxTextLinkHolder) proxyResult.result;
        }
        // The text-link interface comes from the interfaces package, and its implementation is
        // FoxTextLinkHolderImpl in this package.
        return  new FoxTextLinkHolderImpl();
    }

    public static FoxFloatingWebHolder createFloatingWebHolder(  ){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2304, new Class[0], FoxFloatingWebHolder.class);
        if (proxyResult.isSupported) {
            return (FoxFloatingWebHolder) proxyResult.result;
        }
        // Each floating holder registers itself with CallbackRegistry when constructed. Only destroy
        // unregisters it.
        return  new FloatingWebAdHolder();
    }
}
