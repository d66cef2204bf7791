package com.bravavik.android.view.bean;

/**
 * Data that the floating web page sends through FloatWebView, parsed from JSON.
 */
public class FloatWebBean {

    /**
     * An area of the page in percent of its width and height.
     */
    public static class AreaInfo {
        private float left;
        private float top;
        private float width;
        private float height;

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /**
     * What a tap on the entrance does: the click beacon and the URL that gives the activity page.
     */
    public static class ClickInfo {
        private String reportClickUrl;
        private String getActivityUrl;

        public String getReportClickUrl() {
            return reportClickUrl;
        }

        public String getGetActivityUrl() {
            return getActivityUrl;
        }
    }
}
