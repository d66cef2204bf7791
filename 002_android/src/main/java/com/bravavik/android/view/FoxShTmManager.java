/*
 * Holds one process-wide instance that keeps an application Context and a Class chosen by callers.
 * getInstance creates it lazily under a class-level lock, and clear resets only the stored class.
 */
package com.bravavik.android.view;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class FoxShTmManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static FoxShTmManager FoxShTmManager;
    private Context mContext;
    private Class mTargetClass;

    /**
     * The first caller's context fixes mContext; contexts passed on later calls are ignored. A
     * Robust patch may supply the returned instance instead.
     */
    public static synchronized FoxShTmManager getInstance(final Context ctx) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{ctx}, null,
                changeQuickRedirect, true, 743, new Class[]{Context.class},
                FoxShTmManager.class);
        if (proxy.isSupported) {
            return (FoxShTmManager) proxy.result;
        }
        if (FoxShTmManager == null) {
            FoxShTmManager = new FoxShTmManager(ctx);
        }
        return FoxShTmManager;
    }

    private FoxShTmManager(Context context) {
        // Keeps the application context rather than the caller's own context.
        mContext = context.getApplicationContext();
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        // Stores the given context as is, without converting it to the application context.
        this.mContext = mContext;
    }

    public Class getmTargetClass() {
        return mTargetClass;
    }

    public void setmTargetClass(Class mTargetClass) {
        this.mTargetClass = mTargetClass;
    }

    public void clear() {
        this.mTargetClass = null;
    }
}
