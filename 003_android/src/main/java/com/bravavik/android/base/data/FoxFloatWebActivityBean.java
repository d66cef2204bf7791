package com.bravavik.android.base.data;

/**
 * Response of the floating web ad's entrance URL: the activity page and how to open it
 * (activityMark 1 preloads it, 2 opens it in the popup, other values in FoxActivity).
 */
public class FoxFloatWebActivityBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String activityUrl;
        private int activityMark;

        public String getActivityUrl() {
            return activityUrl;
        }

        public int getActivityMark() {
            return activityMark;
        }
    }
}
