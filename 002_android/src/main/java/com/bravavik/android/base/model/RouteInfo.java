/*
 * Serializable holder for one route. It carries a url, title, numeric type and response bean, plus
 * the packageName, filePath and tuiaId that drive an app launch or install.
 */
package com.bravavik.android.base.model;

import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.meituan.robust.ChangeQuickRedirect;

import java.io.Serializable;

public class RouteInfo implements Serializable {

    public String getUrl() {
        return url;
    }

    public FoxBaseSdkDsmLogRspBean getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTuiaId() {
        return tuiaId;
    }
    /**
     * No setter or constructor in this class assigns these fields.
     */
    private String url;
    private int type;
    private FoxBaseSdkDsmLogRspBean extra;
    private String title;

    private String packageName;

    private String filePath;

    private String tuiaId;


    public static ChangeQuickRedirect changeQuickRedirect;
}
