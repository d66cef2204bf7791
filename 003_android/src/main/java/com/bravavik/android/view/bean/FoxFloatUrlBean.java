package com.bravavik.android.view.bean;

/**
 * Response of the floating web ad's entry request: the URL of the page to show.
 */
public class FoxFloatUrlBean {
    private String code;
    private String desc;
    private boolean success;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String webSckUrl;

        public String getWebSckUrl() {
            return webSckUrl;
        }
    }
}
