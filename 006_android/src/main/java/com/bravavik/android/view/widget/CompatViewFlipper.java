/*
 * Wraps the framework ViewFlipper so that an exception thrown while it detaches from its window is
 * caught and logged rather than propagated, letting the rest of the view teardown continue.
 */
package com.bravavik.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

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
        // When the patch redirect reports the call as supported, the patched code has already
        // handled it, so the normal detach below is skipped entirely.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2432, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Detaching ViewFlipper can throw on some devices; log it instead of crashing.
        try {
            super.onDetachedFromWindow();
        } catch (Exception ignore) {
            // Only a fixed message is logged; the caught exception and its stack trace are not
            // passed along.
            FoxBaseLogUtils.e("ViewFlipper detach exception");
        }
    }
}
