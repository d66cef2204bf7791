/*
 * Receives the result of a soft-keyboard request. When the input method reports the keyboard
 * hidden, either just now or already, it toggles the keyboard through KeyboardUtils.
 */
package com.bravavik.android.base.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class KeyboardResultReceiver extends ResultReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Results are posted to the given handler's thread. With a null handler they arrive on an
     * arbitrary thread.
     */
    public KeyboardResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if(PatchProxy.proxy(new Object[]{new Integer(resultCode),resultData},this,changeQuickRedirect,false,182,new Class[]{Integer.TYPE,Bundle.class}, Void.TYPE).isSupported){
            return;
        }
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                || resultCode == InputMethodManager.RESULT_HIDDEN) {
            KeyboardUtils.toggleKeyboard();
        }
    }
}
