/*
 * A ViewFlipper that offers its window-detach step to a Robust patch proxy first, then runs the
 * standard detach and logs, rather than rethrows, any exception it raises.
 */
package com.bravavik.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 捕获 onDetachedFromWindow 时抛出异常的 ViewFlipper。<br/>
 */
public class CompatViewFlipper extends ViewFlipper {
    public static ChangeQuickRedirect changeQuickRedirect;

    public CompatViewFlipper(Context context) {
        super(context);
    }

    public CompatViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        // When the proxy reports the call as supported, the standard detach is skipped entirely.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2442, new Class[0], void.class).isSupported) {
            return;
        }
        // Only Exception subtypes are swallowed, so a failing detach never reaches the caller,
        // while Error types still propagate.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            FoxBaseLogUtils.e("ViewFlipper detach exception");
        }
    }
}
