package com.bravavik.android.base.data;

import java.io.Serializable;

/**
 * The APK a download dialog offers: what the dialog shows, the notification text and the ids its
 * logs carry. It travels in a Bundle under "data", hence Serializable.
 */
public class FoxBaseNewDownloadBean implements Serializable {
    private String url;
    private String slotId;
    private String packageName;
    private String applicationName;
    private String appIconUri;
    private String title;
    private String desc;
    private int styleControl;
    private String tuiaId;
    private FoxBaseAdvertSdkRspBean advertSdkRspBean;
    private FoxBaseSdkDsmLogRspBean sdkDsmLogRspBean;

    public FoxBaseNewDownloadBean() {
    }

    public FoxBaseNewDownloadBean(String url, String slotId, String packageName,
                                  FoxBaseAdvertSdkRspBean advertSdkRspBean, FoxBaseSdkDsmLogRspBean sdkDsmLogRspBean) {
        this.url = url;
        this.slotId = slotId;
        this.packageName = packageName;
        this.advertSdkRspBean = advertSdkRspBean;
        this.sdkDsmLogRspBean = sdkDsmLogRspBean;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getAppIconUri() {
        return appIconUri;
    }

    public void setAppIconUri(String appIconUri) {
        this.appIconUri = appIconUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStyleControl() {
        return styleControl;
    }

    public void setStyleControl(int styleControl) {
        this.styleControl = styleControl;
    }

    public String getTuiaId() {
        return tuiaId;
    }

    public void setTuiaId(String tuiaId) {
        this.tuiaId = tuiaId;
    }

    public FoxBaseSdkDsmLogRspBean getSdkDsmLogRspBean() {
        return sdkDsmLogRspBean;
    }
}
