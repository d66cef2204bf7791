/*
 * WebView client for ad pages that injects the JS bridge, records which host serves the activity
 * page, and sends a device and signing config object to the page after each load. An Ad-based
 * client also picks the target path that marks the activity entry page; a slot-only client keeps
 * the default path and cannot save a host. onPageFinished ties the parts together: it saves the
 * host for matching URLs into the Ad, adjusts images and back buttons, notifies the
 * WebViewCallBack, clears history when asked, then calls sendConfigToJs. shouldOverrideUrlLoading
 * lets http and https load in the view and hands other schemes to the system.
 */
package com.bravavik.android.nativead;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridge.BridgeWebViewClient;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.JsBridgeInjector;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.WebViewCallBack;
import com.bravavik.android.nativead.util.DeviceScreenUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebViewClient extends BridgeWebViewClient {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Guards the JsBridgeInjector call so that a client injects only once.
     */
    private boolean initialized = false;
    private Ad ad;
    private long pageStartTime;

    private WebViewCallBack webViewCallBack;
    private H5CallBack h5CallBack;
    private String slotId;

    /**
     * Read by the next onPageFinished, which clears the history once and then resets the flag.
     */
    private boolean clearHistoryPending;

    public void setClearHistoryPending(boolean clearHistoryPending) {
        this.clearHistoryPending = clearHistoryPending;
    }

    /**
     * With no Ad, targetPath keeps its default and saveActivityHost does nothing, so no activity
     * host is ever recorded.
     */
    public AdWebViewClient(BaseJsBridgeWebView webView, String slotId, WebViewCallBack webViewCallBack, H5CallBack h5CallBack) {
        super(webView);
        this.webViewCallBack = webViewCallBack;
        this.slotId = slotId;
        this.h5CallBack = h5CallBack;
        if (!initialized) {
            //初始化js 注入
            JsBridgeInjector jsBridgeInjector = new JsBridgeInjector();
            jsBridgeInjector.inject(webView, h5CallBack);
            initialized = true;
        }
    }

    /**
     * The Ad must be non-null, since slotId is read from it here.
     */
    public AdWebViewClient(Ad ad, BaseJsBridgeWebView webView, WebViewCallBack webViewCallBack, H5CallBack h5CallBack) {
        super(webView);
        this.ad = ad;
        slotId = ad.getSlotId();
        this.webViewCallBack = webViewCallBack;
        this.h5CallBack = h5CallBack;
        if (!initialized) {
            //初始化js 注入
            JsBridgeInjector jsBridgeInjector = new JsBridgeInjector();
            jsBridgeInjector.inject(this.ad, webView, h5CallBack);
            initialized = true;
        }
        // Field initializers run before this constructor body, so this call overrides the default
        // targetPath declared at the bottom of the class.
        updateTargetPath(ad);
    }

    private void updateTargetPath(Ad ad) {
        if (PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 1728, new Class[]{Ad.class}, Void.TYPE).isSupported) {
            return;
        }
        // Ad type 2 uses the interstitial path; every other type uses the activity index path.
        if (ad.getAd_type() == 2) {
            targetPath = "/native/interstitial";
        } else {
            targetPath = "/activity/index";
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 1729, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onPageStarted(view, url, favicon);
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (PatchProxy.proxy(new Object[]{view, new Integer(errorCode), description, failingUrl}, this, changeQuickRedirect, false, 1730, new Class[]{WebView.class, Integer.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("AdWebViewClient", "=====onReceivedError=====errorCode=" + errorCode + "  description===》" + description);
        // An error also runs the callback's page-finished handler, so the callback sees the load
        // end whether or not it succeeded.
        if (webViewCallBack != null && view instanceof AdWebView) {
            webViewCallBack.onPageFinished(view, ((AdWebView) view).getWebViewType());
        }
        ReportHelper.forEvent("onReceivedError", ad)
                .addParam("url", failingUrl)
                .sendEventLog();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1731, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1732, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onPageFinished(view, url);
        try {
            // Blank and empty URLs skip everything below; this is how the about:blank loaded when
            // the dialog closes avoids config and reporting.
            if (url.equals("about:blank") || TextUtils.isEmpty(url)) {
                return;
            }
            URL sUrl = new URL(url);
            String path = sUrl.getPath();
            FoxBaseLogUtils.vTag("AdWebViewClient", "path====>" + path);

            // A page whose path equals targetPath saves its scheme and host as the Ad's activity
            // host.
            if (path.equals(targetPath)) {
                saveActivityHost(url);
            }
            // && binds tighter than ||, so any URL carrying the debug flag saves the host, while
            // port 5555 counts only when the URL also ends in /entry.html.
            if (sUrl.getPort() == 5555 && url.endsWith("/entry.html") || url.contains("dui88debug=true")) {
                saveActivityHost(url);
            }
            // The cast throws for a view that is not an AdWebView; the outer catch then drops the
            // rest of the handling.
            if (((AdWebView) view).getWebViewType() == 100) {

                // For type 100 views, images are turned back on after the load, and on the target
                // path the activity dialog's back arrow is hidden.
                view.getSettings().setBlockNetworkImage(false);
                view.getSettings().setLoadsImagesAutomatically(true);
                if (path.equals(targetPath)) {
                    saveActivityHost(url);
                    setBackButtonVisibility(View.GONE);
                }
            }

            if (webViewCallBack != null && view instanceof AdWebView) {
                webViewCallBack.onPageFinished(view, ((AdWebView) view).getWebViewType());
            }
            if (!initialized) {
                //初始化js 注入
                JsBridgeInjector jsBridgeInjector = new JsBridgeInjector();
                jsBridgeInjector.inject(this.ad, (BaseJsBridgeWebView) view, h5CallBack);
                initialized = true;
            }

            if (clearHistoryPending) {
                view.clearHistory();
                clearHistoryPending = false;
            }
            if (ad != null) {

                BasePopupView popupView = ad.getRewardDialog();
                // For the reward dialog, the back button is hidden while the page URL equals the
                // saved activity host and shown on any other page.
                if (popupView != null && popupView.p()) {
                    if (((AdRewardDialog) popupView).getBack() != null) {
                        if (url.equals(ad.getActivityHost())) {
                            ((AdRewardDialog) popupView).getBack().setVisibility(View.GONE);
                        } else {
                            ((AdRewardDialog) popupView).getBack().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Config goes to the page on every non-blank load, after the history and button
            // handling.
            sendConfigToJs((AdWebView) view);
            ReportHelper.forEvent("onPageFinished", ad)
                    .addParam("url", url)
                    .sendEventLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置返回按钮的可见性
    private void setBackButtonVisibility(int visibility) {
        if (PatchProxy.proxy(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1733, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // This cast expects the Ad's activity dialog to be an AdActivityDialog; its only caller is
        // the type 100 branch of onPageFinished.
        ImageView ivBack = ((AdActivityDialog) ad.getActivityDialog()).getIvBack();
        if (ivBack != null) {
            ivBack.setVisibility(visibility);
        }
    }

    private void saveActivityHost(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1734, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (ad == null) {
            return;
        }
        try {
            URL sUrl = new URL(url);
            String protocol = sUrl.getProtocol();
            // Only scheme and host are kept; port, path and query are dropped, so a URL on port
            // 5555 is saved as its host without the port.
            String activityHost = protocol + "://" + sUrl.getHost() + "/";
            FoxBaseLogUtils.vTag("AdWebViewClient", "ActivityHost====>" + activityHost);
            ad.setActivityHost(activityHost);
        } catch (Exception e) {
            // A URL that cannot be parsed falls back to the configured activity host plus a
            // trailing slash.
            ad.setActivityHost(AutoConfig.getConfigHostActivity() + "/");
        }
    }

    private void sendConfigToJs(AdWebView adWebView) throws JSONException {
        if (PatchProxy.proxy(new Object[]{adWebView}, this, changeQuickRedirect, false, 1735, new Class[]{AdWebView.class}, Void.TYPE).isSupported) {
            return;
        }
        JSONObject configData = new JSONObject();
        configData.put("sdkVersion", "3.0.4.0");
        configData.put("appName", "" + StringUtils.getAppName());
        configData.put("manufacturer", "" + Build.MANUFACTURER);
        configData.put("model", "" + StringUtils.getModel());
        configData.put("androidId", "" + StringUtils.getAndroidId());
        configData.put("osVersion", "" + Build.VERSION.RELEASE);
        configData.put("appKey", StringUtils.getAppKey());
        if (ad != null) {
            configData.put("slotId", ad.getSlotId());
        } else {
            if (!TextUtils.isEmpty(slotId)) {
                configData.put("slotId", slotId);
            } else {
                configData.put("slotId", "");
            }
        }
        configData.put("os", "Android");

        String md = DeviceScreenUtils.buildMd(FoxBaseUtils.getApp());
        configData.put("md", md);

        long timestamp = System.currentTimeMillis();
        configData.put("timestamp", timestamp);
        // The nonce always has six digits: Math.random() in [0,1) maps to [1,10) and is then
        // multiplied by 100000, so 0.5 gives 550000, and the range is 100000 to 999999.
        int nonce = (int) ((Math.random() * 9 + 1) * 100000);
        configData.put("nonce", nonce);
        //解码两次
        String meDecod;
        try {
            // md is URL-decoded twice before signing, e.g. %2541 becomes %41 and then A; if UTF-8
            // were unsupported, the raw md would be signed.
            meDecod = URLDecoder.decode(md, "UTF-8");
            meDecod = URLDecoder.decode(meDecod, "UTF-8");
            FoxBaseLogUtils.dTag(null, "md  is  " + md, "  meDecod is  " + meDecod);
        } catch (UnsupportedEncodingException e) {
            meDecod = md;
        }
        // The signature covers the decoded md, nonce and timestamp together with the app secret,
        // while the page receives the still-encoded md along with the same nonce and timestamp.
        String signature = DeviceScreenUtils.sign(TuiaAdConfig.getAppSecret(), meDecod, nonce, timestamp);
        FoxBaseLogUtils.dTag(null, "md  is  " + md, "  meDecod is  " + meDecod, " signature is " + signature);
        configData.put("signature", signature);
        configData.put("device_Id", ad == null ? "" : "" + ad.getDeviceId());
        configData.put("userId", ad == null ? "" : "" + ad.getUserId());
        if (ad != null) {
            // type is "pop" when the Ad has no ad wrap and "insert" when it has one; the field is
            // left out when no Ad is set.
            configData.put("type", ad.getAdWrap() == null ? "pop" : "insert");
        }
        //设备分辨率
        configData.put("dpr", "" + (int) ScreenUtils.getDensity());
        // These are the view's current layout width and height when the page finishes, which is 0
        // if the view has not been laid out yet.
        configData.put("webViewWidth", adWebView.getWidth());
        configData.put("webViewHeight", adWebView.getHeight());

        // The config is sent as a JSON string to the JS handler functionInJs, with no response
        // callback.
        adWebView.callHandler(
                "functionInJs",
                configData.toString()
                , null);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (PatchProxy.proxy(new Object[]{view, url, new Byte(isReload ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1736, new Class[]{WebView.class, String.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1737, new Class[]{WebView.class, String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        try {
            if (url == null) {
                return false;
            }
            // The bridge superclass gets the first look; a URL it handles is not loaded.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            // startsWith("http") already covers https; these URLs load inside the WebView.
            if (url.startsWith("http") || url.startsWith("https")) {

                return false;
            }
            // Other schemes are opened outside the WebView through StringUtils.openUri, and the
            // load is cancelled.
            StringUtils.openUri(FoxBaseUtils.getApp(), Uri.parse(url));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which also cancels the load.
        return true;
    }

    /**
     * This is the default path for clients built without an Ad; the Ad constructor replaces it
     * through updateTargetPath.
     */
    private String targetPath = "/native/nativeApi";
}
