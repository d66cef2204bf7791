package com.bravavik.android.base.data;

/**
 * An APK download waiting for its install: kept by DownloadBroadCast and IntegrateH5DownloadManager.
 */
public class DownloadTaskBean {
    private String url;
    private String packageName;
    private String icon;
    private String tuiaId;

    public DownloadTaskBean(String url, String packageName, String icon, String tuiaId) {
        this.url = url;
        this.packageName = packageName;
        this.icon = icon;
        this.tuiaId = tuiaId;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTuiaId() {
        return tuiaId;
    }
}
