/*
 * Receives package-added broadcasts for downloads registered through addTask() and setTarget(). It
 * holds pending tasks keyed by package name, plus one current target package and URL. When a
 * package is added, the first tracked package found installed gets its notification redrawn with
 * progress 200, a "com.bravavik.installed" broadcast carrying url and packageName, and removal
 * from the map. A businessType 5 stats event is sent only when the added package matches the
 * current target.
 */
package com.bravavik.android.base.download.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravavik.android.base.data.DownloadTaskBean;
import com.bravavik.android.base.download.DownloadHelper;
import com.bravavik.android.base.util.PackageHelper;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;

import java.util.HashMap;
import java.util.Set;

/**
 * 下载完成安装广播接收器
 */

public class DownloadBroadCast extends BroadcastReceiver {

    //下载的包名 应用id url的集合
    private HashMap<String, DownloadTaskBean> taskBeans = null;
    /**
     * Holds the package from the last addTask or setTarget call and is compared against the intent
     * data in onReceive.
     */
    private String packageName = "";//需要安装的报名
    private String urlPackage = "";//跟需要安装的报名相对应的下载地址


    public DownloadBroadCast() {

    }

    /**
     * Each call overwrites the single target. A repeated package keeps the bean from its first
     * call, so a later URL, icon or id for it is dropped.
     */
    public void addTask(String downloadUrl, String packageName, String iconUrl, String tuiaId) {
        this.packageName = packageName;
        this.urlPackage = downloadUrl;
        if (taskBeans == null)
            taskBeans = new HashMap<>();
        if (taskBeans.containsKey(packageName))
            return;
        DownloadTaskBean downloadTaskBean = new DownloadTaskBean(downloadUrl, packageName, iconUrl, tuiaId);
        taskBeans.put(packageName, downloadTaskBean);
    }


    /**
     * 外部传入需要安装监听的包名
     */
    public void setTarget(String packageName, String url) {
        // Drops every pending task, so until addTask runs again only the target stats check in
        // onReceive takes effect.
        taskBeans = null;
        this.packageName = packageName;
        this.urlPackage = url;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String actionName = intent.getAction();
            // 应用安装完成向通知栏发出安装完成通知
            if (actionName.equals(Intent.ACTION_PACKAGE_ADDED)) {
                //recycle tasks
                if (taskBeans != null) {
                    // This returns the first tracked package that is installed now, which need not
                    // be the package in this intent; HashMap iteration order is unspecified.
                    String installedPackage = findInstalledTask();
                    if (!TextUtils.isEmpty(installedPackage)) {
                        DownloadHelper.getInstance().showDownloadNotification(taskBeans.get(installedPackage).getUrl(), installedPackage,
                                taskBeans.get(installedPackage).getIcon(), 200, true, taskBeans.get(installedPackage).getTuiaId(), true);
                        sendInstalledBroadcast(taskBeans.get(installedPackage).getUrl(), installedPackage);
                    }
                    // When no tracked package is installed, this removes the null key, which does
                    // nothing to the map.
                    taskBeans.remove(installedPackage);
                }

                // A package intent's data string has the form "package:<name>", hence the prefix
                // added for the comparison below.
                String packName = intent.getDataString();
                if (!DeviceInfoUtils.isStringEmpty(packName) && !TextUtils.isEmpty(packageName)
                        && packName.equals("package:" + packageName)) {
                    //安装监听
                    StatsLogger.ofType(157)
                            .put("businessType", Integer.toString(5))
                            .put("package_name", packageName)
                            .put("url_package", urlPackage)
                            .sendTestLog();
                }
            }
        } catch (Exception e) {
            // Any failure, such as an intent with a null action, is reported and not rethrown.
            CrashHandler.reportCachedError(e);
        }

    }

    private String findInstalledTask() {
        // Calls isAppInstalled once per tracked package until the first hit.
        Set<String> keySets = taskBeans.keySet();
        for (String packageName: keySets) {
            boolean isInstalled = PackageHelper.isAppInstalled(
                    FoxBaseUtils.getApp(), packageName);
            if (isInstalled) {
                return packageName;
            }
        }
        return null;
    }


    private void sendInstalledBroadcast(String url, String packageName) {
        // Listeners for the "com.bravavik.installed" action read the url and packageName extras.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("packageName", packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.bravavik.installed");
        FoxBaseUtils.getApp().sendBroadcast(intent);
    }

}
