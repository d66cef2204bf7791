/*
 * Wraps one APK download URL as a DownloadItem: start or startSilent creates a task through
 * DownloadTaskManager on the first call and resumes that same task afterwards. The inner listener
 * records progress, forwards it to DownloadTaskManager only in auto mode, and on reaching 100
 * calls the subclass's onComplete, clears the saved record and, in auto mode, installs the file. A
 * shared-preferences entry keyed by the URL holds "millis,taskId" so a later start can drop a
 * breakpoint older than 24 hours. The stopped flag is shared with the listener through isPaused.
 */
package com.bravavik.android.base.download;

import android.content.Intent;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.base.util.ApkUtils;
import com.bravavik.android.base.util.EventTracker;
import com.bravavik.android.base.util.FileUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.ThreadUtils;
import com.bravavik.android.base.util.UrlHashUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

abstract class AbstractDownloadTask implements DownloadItem {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age after which removeExpiredRecord drops the
     * stored breakpoint for this URL.
     */
    private final long expireMillis = 24 * 60 * 60 * 1000L;//24小时

    //当前的url
    private String url;
    //包名
    private String packageName;
    //应用名
    private String title;
    //tuiaId
    private String tuiaId;
    //是否自动下载
    private boolean autoDownload;
    //标记进度
    private float progress;
    //是否暂停
    private volatile boolean stopped;
    //是否被限流
    private boolean flagged = false;

    /**
     * Null until the first start or startSilent; after that both methods resume this task instead
     * of creating another one.
     */
    private DownloadTask downloadTask;

    /**
     * The one listener handed to createTask; it reads and writes this object's progress, stopped
     * and autoDownload fields.
     */
    private final DownloadProgressListener listener;

    /**
     * Called from the listener's onFinish once progress has reached 100, before the saved record
     * is removed and the finish event is sent.
     */
    public abstract void onComplete(String url);

    public AbstractDownloadTask(String url, String packageName, String title, String tuiaId) {
        this.url = url;
        this.packageName = packageName;
        this.title = title;
        this.tuiaId = tuiaId;

        listener = new DownloadProgressListener() {
            @Override
            public void onStart() {
                // A progress above zero means an earlier run already got data, so the start event
                // is sent only for a download beginning from nothing.
                if (progress > 0) {
                    return;
                }
                EventTracker.create(157)
                        .put("businessType", Integer.toString(2))
                        .put("package_name", packageName)
                        .put("url_package", url)
                        .put("tuia_id", tuiaId)
                        .put("is_rail", autoDownload ? "1" : "-1")
                        .send();
            }

            @Override
            public void onProgress(float progress) {
                AbstractDownloadTask.this.progress = progress;
                // Silent downloads keep the value for getProgress but don't push it to
                // DownloadTaskManager.
                if (!autoDownload) {
                    return;
                }
                DownloadTaskManager.getInstance().updateProgress(url, packageName, title, (int) progress, stopped, tuiaId, true);
            }

            @Override
            public void onFinish() {
                // Only a download that reached 100 counts as finished; with progress at, say, 40
                // the call returns and the saved record stays.
                if (progress < 100) {
                    return;
                }
                onComplete(url);
                // DownloadManager.setProgress and getStatus both test for this key, so removing it
                // marks the URL as no longer holding a download record.
                FoxBaseSPUtils.getInstance().remove(url);
                EventTracker.create(157)
                        .put("businessType", "3")
                        .put("package_name", packageName)
                        .put("url_package", url)
                        .put("tuia_id", tuiaId)
                        .put("is_rail", autoDownload ? "1" : "-1")
                        .send();
                // Only auto-mode downloads go straight on to install; silent ones wait for an
                // explicit finishDownload call.
                if (autoDownload) {
                    finishDownload(0);
                }
            }

            @Override
            public boolean isPaused() {
                return stopped;
            }
        };
    }

    @Override
    public void start() {
        // A null or empty URL makes this a no-op and leaves autoDownload and stopped unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        autoDownload = true;
        stopped = false;
        // Resuming the existing task writes no new preference record, so the original timestamp
        // and task id stay.
        if (downloadTask != null) {
            DownloadTaskManager.getInstance().resume(downloadTask, downloadTask.getListener(), 1);
            return;
        }

        // Runs before createTask so a breakpoint older than expireMillis is removed before the new
        // task is made.
        this.removeExpiredRecord();
        // The file name is the URL hash plus "tm.apk", the same name finishDownload and
        // DownloadManager.createItem use to find the file.
        downloadTask = DownloadTaskManager.getInstance().createTask(url, UrlHashUtils.hash(url) + "tm.apk", this.title, false, 10, listener);
        // Stored as "millis,taskId"; removeExpiredRecord and DownloadManager.createItem split it
        // on the comma to get the OkDownload id back.
        FoxBaseSPUtils.getInstance().setString(url, System.currentTimeMillis() + "," + downloadTask.getId());
    }

    @Override
    public void startSilent() {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Same flow as start, but autoDownload false keeps progress local and stops onFinish from
        // installing.
        autoDownload = false;
        stopped = false;
        if (downloadTask != null) {
            DownloadTaskManager.getInstance().resume(downloadTask, downloadTask.getListener(), 1);
            return;
        }

        this.removeExpiredRecord();
        downloadTask = DownloadTaskManager.getInstance().createTask(url, UrlHashUtils.hash(url) + "tm.apk", this.title, false, 10, listener);
        FoxBaseSPUtils.getInstance().setString(url, System.currentTimeMillis() + "," + downloadTask.getId());
    }

    @Override
    public void pause() {
        // Only the flag changes here; the listener reports it through isPaused, and the current
        // progress is pushed with stopped set.
        this.stopped = true;
        DownloadTaskManager.getInstance().updateProgress(url, packageName, title, (int) progress, true, tuiaId, true);
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public void finishDownload(int isRail) {
        // Without an application context neither the event nor the install can happen.
        if (FoxBaseUtils.getApp() == null) {
            return;
        }

        EventTracker.create(157)
                .put("businessType", "4")
                .put("sub_type", "1")
                .put("package_name", packageName)
                .put("url_package", url)
                .put("tuia_id", tuiaId)
                .put("is_rail", "" + isRail)
                .send();

        // The 100 progress update is posted to run after 500 ms, while the install below starts
        // without waiting for it.
        ThreadUtils.executeDelayed(new ThreadUtils.Task<Float>() {
            @Override
            public Float doInBackground() throws Throwable {
                DownloadTaskManager.getInstance().updateProgress(url, packageName, title, 100, false, tuiaId, true);
                return null;
            }

            @Override
            public void onSuccess(Float aFloat) {

            }

            @Override
            public void onFail(Throwable throwable) {

            }
        }, 500L, TimeUnit.MILLISECONDS);

        File apkFile = FileUtils.getFile("tm", UrlHashUtils.hash(url) + "tm.apk");
        // A file that is missing, for example deleted when createItem evicted this URL, means no
        // install.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        ApkUtils.install(FoxBaseUtils.getApp(), apkFile);
    }

    @Override
    public void setAutoDownload(boolean autoDownload, String title) {
        this.autoDownload = autoDownload;
        // Turning auto mode on only sets the flag; turning it off pushes the current progress once
        // with false as the last argument.
        if (this.autoDownload) {
            return;
        }
        DownloadTaskManager.getInstance().updateProgress(url, packageName, title, (int) progress, stopped, tuiaId, false);
    }

    @Override
    public boolean isAutoDownload() {
        return autoDownload;
    }

    @Override
    public void launchApp(int isRail) {
        if (FoxBaseUtils.getApp() == null) {
            return;
        }

        EventTracker.create(157)
                .put("sub_type", "2")
                .put("businessType", "6")
                .put("package_name", packageName)
                .put("url_package", url)
                .put("tuia_id", tuiaId)
                .put("is_rail", "" + isRail)
                .send();

        Intent intent = FoxBaseUtils.getApp().getPackageManager().getLaunchIntentForPackage(packageName);
        //应用未安装时没有启动Intent
        if (intent == null) {
            return;
        }
        FoxBaseUtils.getApp().startActivity(intent);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTuiaId() {
        return tuiaId;
    }

    /**
     * Reads the "millis,taskId" record for this URL; for one saved 25 hours ago, 90,000,000 ms
     * exceeds 86,400,000, so that task id's breakpoint is removed from OkDownload. The preference
     * entry itself is left for start to overwrite.
     */
    private void removeExpiredRecord() {
        if (!FoxBaseSPUtils.getInstance().containsKey(url)) {
            return;
        }
        String[] element = FoxBaseSPUtils.getInstance().getString(url, "").split(",");
        long time = Long.parseLong(element[0]);
        if (System.currentTimeMillis() - time > expireMillis) {
            OkDownload.with().breakpointStore().remove(Integer.parseInt(element[1]));
        }
    }

}
