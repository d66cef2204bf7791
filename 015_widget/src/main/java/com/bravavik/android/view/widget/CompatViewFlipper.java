/*
 * A ViewFlipper whose detach step catches any Exception thrown by the framework's own detach
 * handling and logs a fixed message instead of crashing. Before that, a Robust redirect check may
 * bypass the whole step.
 */
package com.bravavik.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 捕获 {@link android.widget.ViewFlipper#onDetachedFromWindow()} 抛出的异常，避免崩溃
 */

public class CompatViewFlipper extends ViewFlipper {
    /**
     * Static, so one value is shared by every instance; PatchProxy reads it to decide whether
     * onDetachedFromWindow is redirected.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public CompatViewFlipper(Context context) {
        super(context);
    }

    public CompatViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        // 热修复补丁入口
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2439, new Class[0], void.class).isSupported) {
            // A supported redirect stands in for this method, so the framework detach is skipped
            // entirely.
            return;
        }
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            // Only a fixed message is logged and the exception itself is dropped; Errors are not
            // caught here.
            FoxBaseLogUtils.e("ViewFlipper detach exception");
        }
    }
}
