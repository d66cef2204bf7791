package com.bravavik.android.base.download;

/**
 * One APK download as IntegrateH5DownloadManager drives it (BaseDownloadTask, BaseDownloadHandler).
 */
public interface DownloadController {
    /** Starts or resumes the download with progress in the notification bar. */
    void start();

    /** Starts or resumes the download without notification. */
    void startSilently();

    void stop();

    float getProgress();

    void installApk(int isRail);

    void setRail(boolean rail, String iconUrl);

    boolean isRail();

    void launchApp(int isRail);

    boolean isStopped();

    boolean isKeepAlive();

    void setKeepAlive(boolean keepAlive);

    String getPackageName();

    String getIconUrl();

    String getTuiaId();
}
