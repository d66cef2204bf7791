/*
 * Manages one APK download for a single URL and package. start() or startSilently() either resume
 * the existing OkDownload task or create one through DownloadHelper, and the inner callback
 * receives its progress and end events. The fields paused, isRail and downloadProgress are shared
 * between the public controls and that callback: they gate notification updates, stats events
 * (type 157) and the automatic install. A string stored under the URL key as "millis,taskId" lets
 * clearExpired() drop day-old breakpoint data before a fresh task is created.
 */
package com.bravavik.android.base.download;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseThreadUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.PackageHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 基础下载封装
 */
abstract class BaseDownloadHandler implements DownloadController {

    /**
     * Equals 24 × 60 × 60 × 1000 = 86,400,000 ms; a stored record older than this is expired by
     * clearExpired().
     */
    private final long expireMillis = 24 * 60 * 60 * 1000L;
    private String url;
    private String packageName;
    private String tuiaId;
    /**
     * Written by start, startSilently and stop, and read through both isStopped() methods;
     * volatile so a thread that polls the flag sees the latest write.
     */
    private volatile boolean paused;
    private boolean isRail;
    /**
     * The last progress value the callback received. It is kept in the same units as the 100f
     * check in onEnd and is cast to int for notifications.
     */
    private float downloadProgress;
    private DownloadTask downloadTask;
    private String iconUrl;

    private final DownloadCallback listener = new DownloadCallback() {
        @Override
        public void onStart() {
            // A resumed task already has progress above zero, so the start event (businessType 2)
            // is logged only when downloadProgress is still 0.
            if (downloadProgress > 0) {
                return;
            }
            StatsLogger.ofType(157)
                    .put("businessType", Integer.toString(2))
                    .put("package_name", packageName)
                    .put("url_package", url)
                    .put("tuia_id", tuiaId)
                    .put("is_rail", isRail ? "1" : "-1")
                    .sendTestLog();
        }

        @Override
        public void onProgress(float progress) {
            downloadProgress = progress;
            // Progress is always recorded, but the notification is only redrawn while isRail is
            // true, so a silent download updates no notification.
            if (!isRail) {
                return;
            }
            DownloadHelper.getInstance().showDownloadNotification(url, packageName, iconUrl, (int) progress, paused, tuiaId, true);
        }

        @Override
        public void onEnd() {
            // The completion steps run only once the last reported progress reaches 100; an
            // earlier end leaves the stored URL record in place.
            if (downloadProgress < 100f) {
                return;
            }
            onDownloadComplete(url);
            // Removing the record means a later fresh start finds nothing to expire for this URL.
            FoxBaseSPUtils.getInstance().remove(url);

            StatsLogger.ofType(157).put("businessType", "3")
                    .put("package_name", packageName)
                    .put("url_package", url)
                    .put("tuia_id", tuiaId)
                    .put("is_rail", isRail ? "1" : "-1")
                    .sendTestLog();

            // The install starts on its own only for a download shown in the rail; installApk(0)
            // then logs is_rail as "0".
            if (isRail) {
                installApk(0);
            }
        }

        @Override
        public boolean isStopped() {
            // This is how the download side learns of a stop() request.
            return paused;
        }

    };

    public BaseDownloadHandler(String url, String packageName, String icon, String tuiaId) {
        this.url = url;
        this.packageName = packageName;
        this.iconUrl = icon;
        this.tuiaId = tuiaId;
    }

    /**
     * Subclass hook, called from onEnd with the task URL before the stored record is removed and
     * before any automatic install.
     */
    public abstract void onDownloadComplete(String url);

    @Override
    public void start() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The only difference from startSilently() is that isRail is set to true here.
        isRail = true;
        paused = false;
        // Reuses the existing task with its own listener and writes no new record, so the stored
        // timestamp keeps the first start time.
        if (downloadTask != null) {
            DownloadHelper.getInstance().runTask(downloadTask, downloadTask.getListener(), 1);
        } else {
            clearExpired();
            // The file name is md5(url) + "tm.apk", the same name installApk() looks up. The
            // record written below looks like "<millis>,42" for task id 42.
            downloadTask = DownloadHelper.getInstance().startDownload(url, Md5Utils.md5(url) + "tm.apk", iconUrl, false, 10, listener);
            FoxBaseSPUtils.getInstance().setString(url, System.currentTimeMillis() + "," + downloadTask.getId());
        }
    }

    @Override
    public void startSilently() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // isRail is false here, so progress never touches the notification and onEnd skips the
        // install.
        isRail = false;
        paused = false;
        if (downloadTask != null) {
            DownloadHelper.getInstance().runTask(downloadTask, downloadTask.getListener(), 1);
        } else {
            clearExpired();
            downloadTask = DownloadHelper.getInstance().startDownload(url, Md5Utils.md5(url) + "tm.apk", iconUrl, false, 10, listener);
            FoxBaseSPUtils.getInstance().setString(url, System.currentTimeMillis() + "," + downloadTask.getId());
        }
    }

    @Override
    public void stop() {
        // Only the flag is set here; the task sees the stop through isStopped(). A visible
        // download is redrawn as paused at its current progress.
        paused = true;
        if (isRail) {
            DownloadHelper.getInstance().showDownloadNotification(url, packageName, iconUrl, (int) downloadProgress, true, tuiaId, true);
        }
    }

    @Override
    public float getProgress() {
        return downloadProgress;
    }

    @Override
    public void installApk(int isRail) {
        // Without an app context there is no stats event and no install.
        if (FoxBaseUtils.getApp() == null)
            return;
        StatsLogger.ofType(157).put("businessType", "4").put("sub_type", "1")
                .put("package_name", packageName)
                .put("url_package", url)
                .put("tuia_id", tuiaId)
                .put("is_rail", "" + isRail).sendTestLog();

        // Marks the notification as 100 after a 500 ms delay on a single background executor; the
        // install below does not wait for it.
        FoxBaseThreadUtils.executeBySingleWithDelay(new FoxBaseThreadUtils.Task<Float>() {
            @Override
            public Float doInBackground() throws Throwable {
                //将notify改为已下载完成
                DownloadHelper.getInstance().showDownloadNotification(url, packageName, iconUrl, 100, false, tuiaId, true);
                return null;
            }

            @Override
            public void onSuccess(Float aFloat) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        }, 500, TimeUnit.MILLISECONDS);

        // The lookup uses the same md5-based name under "tm" that start() wrote; if no file is
        // found, nothing is installed.
        File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm.apk");
        if (file != null && file.exists()) {
            PackageHelper.installApk(FoxBaseUtils.getApp(), file);
        }

    }

    @Override
    public void setRail(boolean rail, String iconUrl) {
        // Only switching to false pushes a notification update, with the current progress and
        // pause state. The iconUrl argument is used for that call alone; the field stays
        // unchanged.
        isRail = rail;
        if (!isRail) {
            DownloadHelper.getInstance().showDownloadNotification(url, packageName, iconUrl, (int) downloadProgress, paused, tuiaId, false);
        }
    }

    @Override
    public boolean isRail() {
        return isRail;
    }

    @Override
    public void launchApp(int isRail) {
        if (FoxBaseUtils.getApp() == null)
            return;
        StatsLogger.ofType(157).put("sub_type", "2").put("businessType", "6")
                .put("package_name", packageName)
                .put("url_package", url)
                .put("tuia_id", tuiaId)
                .put("is_rail", "" + isRail).sendTestLog();
        // Any exception from the package lookup or the activity start is ignored.
        try {
            PackageManager packageManager = FoxBaseUtils.getApp().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            FoxBaseUtils.getApp().startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isStopped() {
        return paused;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public String getTuiaId() {
        return tuiaId;
    }

    /**
     * 清除过期数据
     */
    private void clearExpired() {
        //如果没有记录下载 返回
        if (!FoxBaseSPUtils.getInstance().containsKey(url)) {
            return;
        }
        String spString = FoxBaseSPUtils.getInstance().getString(url, "");
        if (TextUtils.isEmpty(spString)) {
            return;
        }
        // Expects the "millis,taskId" form written by start(); a value with fewer than two parts
        // is left untouched.
        String[] splits = spString.split(",");
        if (splits == null || splits.length <= 1) {
            return;
        }
        // Example: a record stored 25 h ago gives 90,000,000 > 86,400,000, so that task's
        // breakpoint entry and the record are both removed. A parse error keeps the record.
        try {
            long timestamp = Long.parseLong(splits[0]);
            //判断过期时间 清除数据库
            if (System.currentTimeMillis() - timestamp > expireMillis) {
                OkDownload.with().breakpointStore().remove(Integer.parseInt(splits[1]));
                FoxBaseSPUtils.getInstance().remove(url);
            }
        } catch (Exception ignored) {
        }
    }

}
