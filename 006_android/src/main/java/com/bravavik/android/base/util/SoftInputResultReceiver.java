package com.bravavik.android.base.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统默认是收回键盘，但业务是唤起键盘
 *
 */
public final class SoftInputResultReceiver extends ResultReceiver {
    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public SoftInputResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Either code means the keyboard is hidden after the request, already or newly. Toggling
        // shows it again, so this receiver keeps the keyboard up.
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                || resultCode == InputMethodManager.RESULT_HIDDEN) {
            KeyboardUtils.toggleKeyboard();
        }
    }
}
