/*
 * Holds one lazily created okdownload UnifiedListenerManager that callers share to attach
 * listeners to download tasks.
 */
package com.bravavik.android.base.util;

import com.liulishuo.okdownload.UnifiedListenerManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 该Holder用来创建Download模块的监听器
 */
public class DownloadTaskManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * manager.
     */
    private static volatile UnifiedListenerManager instance;

    public static UnifiedListenerManager getInstance(){
        // When a Robust patch handles the call, its result is returned instead of the shared
        // instance.
        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,244,new Class[0], com.liulishuo.okdownload.UnifiedListenerManager.class);
        if(result.isSupported){
            return (com.liulishuo.okdownload.UnifiedListenerManager) result.result;
        }
        if (null == instance) {
            synchronized (TuiPreferences.class) {
                if (null == instance) {
                    instance = new UnifiedListenerManager();
                }
            }
        }
        return instance;
    }
}
