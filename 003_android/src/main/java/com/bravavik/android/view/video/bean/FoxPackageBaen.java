package com.bravavik.android.view.video.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * The app behind a landing page, as getSdkMsg (FoxBaseUrl.BASE_SDK_URL_GG_INFO + order id) answers
 * it, flat JSON; the download dialog shows it, and configType "2" makes the landing page run the
 * WeChat-follow flow with the wechat* fields.
 */
public class FoxPackageBaen implements Serializable {
    private String packageName;
    private String applicationName;
    private String appIconUri;
    private String title;
    private String desc;
    private int styleControl;
    private String configType;
    private String wechatId;
    private String toastDesc;
    private Map<String, String> wechatImageMap;
    private int wechatAutoShowPopup;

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

    public String getConfigType() {
        return configType;
    }

    public String getWechatId() {
        return wechatId;
    }

    public String getToastDesc() {
        return toastDesc;
    }

    public Map<String, String> getWechatImageMap() {
        return wechatImageMap;
    }

    public int getWechatAutoShowPopup() {
        return wechatAutoShowPopup;
    }
}
