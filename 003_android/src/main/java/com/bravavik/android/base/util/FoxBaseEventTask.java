package com.bravavik.android.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Records when the screen was last turned on and off (tuia_sdk_last_on_time and
 * tuia_sdk_last_off_time, in ms), which the crash reports carry.
 */
public class FoxBaseEventTask {
    private static BroadcastReceiver receiver;
    private final Context context;

    /**
     * The two other arguments are unused.
     */
    public FoxBaseEventTask(Context context, String appKey, String appSecret) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String key = Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "tuia_sdk_last_on_time" : "tuia_sdk_last_off_time";
                FoxBaseSPUtils.getInstance().setString(key, System.currentTimeMillis() + "");
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }
}
