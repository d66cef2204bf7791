/*
 * Keeps one process-wide holder, created lazily under the class lock on the first getInstance
 * call, that stores a Class for other code to set, read and clear. Contexts passed to later calls
 * are ignored.
 */
package com.bravavik.android.view;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 持有目标类的单例
 */
public class TargetClassHolder {

    public static ChangeQuickRedirect changeQuickRedirect;

    private static TargetClassHolder instance;
    /**
     * Null until setTargetClass runs, and null again after clearTargetClass; no lock guards it.
     */
    private Class targetClass;
    private Context appContext;

    public static synchronized TargetClassHolder getInstance(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 2089, new Class[]{Context.class}, TargetClassHolder.class);
        if (result.isSupported) {
            return (TargetClassHolder) result.result;
        }
        if (instance == null) {
            instance = new TargetClassHolder(context);
        }
        return instance;
    }

    private TargetClassHolder(Context context) {
        // Keeping only the application context stops the singleton from holding on to an Activity.
        appContext = context.getApplicationContext();
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public void clearTargetClass() {
        targetClass = null;
    }

}
