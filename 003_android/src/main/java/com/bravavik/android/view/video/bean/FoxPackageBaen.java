package com.bravavik.android.view.video.bean;

/**
 * The app behind a landing page, as getSdkMsg (FoxBaseUrl.BASE_SDK_URL_GG_INFO + order id) answers
 * it, flat JSON; the download dialog shows it.
 */
public class FoxPackageBaen {
    private String packageName;
    private String applicationName;
    private String appIconUri;
    private String title;
    private String desc;
    private int styleControl;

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

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getStyleControl() {
        return styleControl;
    }

    public void setStyleControl(int styleControl) {
        this.styleControl = styleControl;
    }
}
