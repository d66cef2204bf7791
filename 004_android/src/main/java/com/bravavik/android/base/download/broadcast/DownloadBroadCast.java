/*
 * Keeps the latest download task keyed by package name. When the system reports an added package,
 * it checks which pending package is now installed, shows a final notification for it through
 * DownloadManager and rebroadcasts the install under a custom action. addTask must run before the
 * install event arrives, and each call goes through setPackageInfo, which drops earlier tasks. A
 * matching target name also sends a tracking event, whether or not a task is pending.
 */
package com.bravavik.android.base.download.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravavik.android.base.download.DownloadManager;
import com.bravavik.android.base.download.bean.DownloadBean;
import com.bravavik.android.base.util.ApkUtils;
import com.bravavik.android.base.util.DownloadUtils;
import com.bravavik.android.base.util.EventTracker;
import com.bravavik.android.base.util.FoxBaseUtils;

import java.util.HashMap;

/**
 * 监听安装广播，安装时候显示动态通知，安装后进行清理工作
 */
public class DownloadBroadCast extends BroadcastReceiver {

    /**
     * Null until addTask runs; while it is null, onReceive skips the notification step.
     */
    private HashMap<String, DownloadBean> pendingTasks = null;

    private String targetPackageName = "";
    private String urlPackageName = "";

    /**
     * setPackageInfo has just reset the map, so the check below never skips and the map ends up
     * holding only this task; the url argument is stored as urlPackageName.
     */
    public void addTask(String url, String packageName, String icon, String tuiaId) {
        setPackageInfo(packageName, url);

        if (pendingTasks == null) {
            pendingTasks = new HashMap<>();
        }

        if (pendingTasks.containsKey(packageName)) {
            return;
        }
        DownloadBean bean = new DownloadBean(url, packageName, icon, tuiaId);
        pendingTasks.put(packageName, bean);
    }

    public void setPackageInfo(String targetPackageName, String urlPackageName) {
        this.pendingTasks = null;
        this.targetPackageName = targetPackageName;
        this.urlPackageName = urlPackageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action would throw here; the empty catch below swallows that and any failure
            // in the notification or tracking calls.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (pendingTasks != null) {
                    // The installed package is found by querying each pending name, not read from
                    // the intent, so any pending package that is already installed counts.
                    final String packageName = findInstalledPackage();
                    if (!TextUtils.isEmpty(packageName)) {
                        DownloadManager.getInstance().showNotification(pendingTasks.get(packageName).getUrl(),
                                packageName,
                                pendingTasks.get(packageName).getIcon(),
                                200,
                                true, pendingTasks.get(packageName).getTuiaId(), true);

                        sendInstalledBroadcast(pendingTasks.get(packageName).getUrl(), packageName);
                    }
                    // This also runs when nothing was found; a null name then removes only a task
                    // stored under a null key, if one exists.
                    pendingTasks.remove(packageName);
                }

                String data = intent.getDataString();
                // Tracked for any added package whose data string matches the target name, even
                // with no pending task.
                if (!DownloadUtils.isEmpty(data) && !TextUtils.isEmpty(targetPackageName)
                        && data.equals("package:" + targetPackageName)) {
                    EventTracker.create(157)
                            .put("businessType", Integer.toString(5))
                            .put("package_name", targetPackageName)
                            .put("url_package", urlPackageName)
                            .send();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first pending name, in HashMap iteration order, that ApkUtils reports as
     * installed, or null when there is none.
     */
    private String findInstalledPackage() {
        for (String packageName : pendingTasks.keySet()) {
            if (ApkUtils.isAppInstalled(FoxBaseUtils.getApp(), packageName)) {
                return packageName;
            }
        }
        return null;
    }


    /**
     * Receivers of this custom action get the download url and package name as extras.
     */
    private void sendInstalledBroadcast(String url, String packageName) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("packageName", packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.bravavik.installed");
        FoxBaseUtils.getApp().sendBroadcast(intent);
    }
}
