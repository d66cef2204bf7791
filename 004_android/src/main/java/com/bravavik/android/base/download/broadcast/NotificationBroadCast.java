/*
 * Handles a tapped download notification: it reads the url, packageName, icon and tuiaId extras,
 * asks IntegrateH5DownloadManager for the download status and acts on it.
 */
package com.bravavik.android.base.download.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;

/**
 * 处理通知点击：下载完成则安装，已安装则打开
 */
public class NotificationBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        String packageName = intent.getStringExtra("packageName");
        String icon = intent.getStringExtra("icon");
        String tuiaId = intent.getStringExtra("tuiaId");
        int result = IntegrateH5DownloadManager.getInstance().getDownloadStatus(url, packageName, tuiaId);
        // Status 3 installs the app and 4 opens it, each passing the fixed value 1; 2, 5 and any
        // other status do nothing.
        if (result != 2 && result != 5) {
            if (result == 3) {
                IntegrateH5DownloadManager.getInstance().installApp(url, packageName, icon, 1, tuiaId);
            } else if (result == 4) {
                IntegrateH5DownloadManager.getInstance().openApp(url, packageName, icon, 1, tuiaId);
            }
        }
    }
}
