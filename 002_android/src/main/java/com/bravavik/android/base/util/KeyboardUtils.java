/*
 * Shows or hides the soft keyboard by toggling it through the system input method service.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class KeyboardUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static int toggleCount = 0;

    /**
     * toggle SoftKeyboard
     */
    public static void toggleSoftKeyboard() {
        if(PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,250,new Class[0], Void.TYPE).isSupported){
            return;
        }
        // Uses FoxBaseUtils' context. A missing input method service makes the call a no-op.
        InputMethodManager imm =
                (InputMethodManager)FoxBaseUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // toggleSoftInput with no flags shows the keyboard when it is hidden and hides it when it
        // is shown.
        imm.toggleSoftInput(0, 0);
    }
}
