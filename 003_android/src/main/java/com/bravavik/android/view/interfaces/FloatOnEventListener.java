package com.bravavik.android.view.interfaces;

/**
 * Events that the floating web page sends to the app through FloatWebView.
 */
public interface FloatOnEventListener {
    /**
     * Area of the entrance on the page, JSON {left, top, width, height} in percent of the page.
     */
    void reportEntrancePosition(String json);

    /**
     * Area of the close button on the page, JSON {left, top, width, height} in percent of the page.
     */
    void reportClosePosition(String json);

    /**
     * Click data of the entrance, JSON {reportClickUrl, getActivityUrl}.
     */
    void reportEntranceData(String json);

    void close();

    void closeViewHide();
}
