/*
 * A WebView that behaves like the platform one except for setOverScrollMode, whose exceptions are
 * caught and logged instead of propagating. The three constructors pass straight to the matching
 * WebView constructors.
 */
package com.bravavik.android.view.video.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class FoxSdkWebView extends WebView {
    public static ChangeQuickRedirect changeQuickRedirect;

    public FoxSdkWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FoxSdkWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public FoxSdkWebView(Context context) {
        super(context);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Patch redirect as in the other classes; the int is boxed for the argument array.
        if (PatchProxy.proxy(new Object[]{new Integer(mode)}, this, changeQuickRedirect, false, 1112, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            // Only a fixed debug message is logged; the exception details and the requested mode
            // are dropped.
            FoxBaseLogUtils.d("setOverScrollModeError");
        }
    }
}
