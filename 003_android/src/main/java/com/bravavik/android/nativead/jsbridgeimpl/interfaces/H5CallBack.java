package com.bravavik.android.nativead.jsbridgeimpl.interfaces;

import org.json.JSONObject;

/**
 * What the page's handlers ask of the native side. webViewType is the type of the web view the
 * page runs in (100 activity, 200 reward, 300 embedded); data is the inner "data" object the page
 * sent.
 */
public interface H5CallBack {

    void modalClose(int webViewType, JSONObject data);

    void modalShow(int webViewType, JSONObject data);

    void initRewardWebView(int webViewType, JSONObject data);

    void btnClick(int webViewType, JSONObject data);

    void imgClick(int webViewType, JSONObject data);

    void hasNoTimes(int webViewType, JSONObject data);

    void userStartBtn(int webViewType, JSONObject data);

    void jump2Land(int webViewType, JSONObject data);

    void myPrize(int webViewType, JSONObject data);

    void changeActivity(int webViewType, JSONObject data);

    void setRewardShow(boolean show);

    void setLandPageShow(boolean show);
}
