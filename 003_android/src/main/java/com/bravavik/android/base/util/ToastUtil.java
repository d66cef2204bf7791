package com.bravavik.android.base.util;

import android.widget.Toast;

/**
 * A short toast over the app, from any thread.
 */
public class ToastUtil {

    public static void show(final CharSequence text) {
        FoxBaseUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FoxBaseUtils.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
