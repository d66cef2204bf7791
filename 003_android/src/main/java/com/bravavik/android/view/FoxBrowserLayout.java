/*
 * Hosts an in-app ad landing-page browser: a RelativeLayout with a title/back/close controller
 * bar, a thin progress bar and its own SDK WebView, plus a static preload WebView (FoxSDK.mPreweb)
 * that preLoadUrl warms up ahead of time and all instances share. loadUrl decides whether to reuse
 * the preloaded page's current URL when the slot matches, then shows the layout's own WebView and
 * hides the preload one; the navigation helpers act on whichever of the two is visible. Page
 * callbacks feed reportTrack, which logs start, end and finish events for activity URLs and drops
 * repeated end events within a second. A JavaScript bridge registered as TAHandler lets the page
 * start package downloads, store reward data, close the page or open a video dialog, and destroy
 * releases both views and may queue the next preload.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.bravavik.android.R;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.download.FoxDownloadManager;
import com.bravavik.android.view.util.BrowserUrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;
import com.bravavik.android.view.video.VideoDialogFragment;
import com.bravavik.android.view.video.VideoDialogListener;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;
import com.bravavik.android.view.webview.callback.WebViewCallback;
import com.bravavik.android.view.webview.helper.WebViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FoxBrowserLayout extends RelativeLayout {
    /**
     * Saved by init; the bridge and close button cast it to Activity, FoxActivity or
     * FragmentActivity, and only some of those casts are guarded by instanceof checks.
     */
    private Context context = null;
    private FoxBaseSdkWebView webView;

    private TextView titleView = null;
    private View controllerView;
    private ImageButton backButton = null;
    private ImageButton closeButton = null;
    private OnClickListener backClickListener;
    /**
     * Applied with COMPLEX_UNIT_PX in initViews, which returns the value unchanged, so the bar is
     * 5 physical pixels high on every screen density.
     */
    private int progressBarHeight = 5;
    private ProgressBar progressBar = null;
    /**
     * Starts as an empty bean, but handlePackageUrl may replace it with a fetched bean or set it
     * to null on any failure, so getPackageBaen callers can receive null.
     */
    private FoxPackageBaen packageBean = new FoxPackageBaen();
    private String downloadUrl;
    private boolean showDownloadBar = true;
    /**
     * Written only by the bridge's reward() call from page JavaScript and read back through
     * getData.
     */
    private String rewardData;
    private String slotId;
    /**
     * Filled from the orderId parameter of a redirect URL in handlePackageUrl, or from outside
     * through setmTuiaId.
     */
    public String tuiaId;
    /**
     * Last activity URL whose start (42) was reported; cleared by its end event (43), or by its
     * finish event (44) when the URLs match.
     */
    private String clickedUrl;
    private String pageUrl;
    private DownloadCallback downloadListener;
    /**
     * Activity URL whose start was reported but whose end has not been; goBack and onUrlChanged
     * report it as 43 and then clear it so it is not reported twice.
     */
    private String pendingUrl;
    /**
     * Static, so it is shared by every instance; the shown code only ever sets it to false, and
     * updateViewState hides the progress bar while it is true.
     */
    private static boolean isPreloading = false;
    /**
     * Armed on each page start and consumed by the first finished activity page while currentUrl
     * is a preload URL, so sendOperateReport runs at most once per page start.
     */
    private static boolean downloadCheckPending = false;
    private BrowserJsBridge jsBridge = null;
    public DownloadTask scheduledTask;
    public DownloadTask delayedTask;
    /**
     * Static copy of the last URL given to loadUrl; destroy reads it to decide whether to preload
     * again, and onPageFinished checks it before sending the operate report.
     */
    private static String currentUrl;
    /**
     * Slot of the last preload that passed the throttle; loadUrl reuses the preloaded page only
     * when its own slot equals this value.
     */
    private static String preloadSlotId = "";
    /**
     * Static and shared: holds the value from the most recent preLoadUrl or loadUrl call of any
     * instance, and picks the native-ad package lookup and the floating-ad paths.
     */
    public static int adType = -1;

    public String getLoadUrl() {
        return pageUrl;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getData() {
        return rewardData;
    }

    public String getTuiaId() {
        return tuiaId;
    }

    public void setmTuiaId(String tuiaId) {
        this.tuiaId = tuiaId;
    }

    public FoxPackageBaen getPackageBaen() {
        return packageBean;
    }

    public void setPackageBaen(FoxPackageBaen packageBaen) {
        this.packageBean = packageBaen;
    }

    public boolean isShowDownloadBar() {
        return showDownloadBar;
    }

    public void setShowDownloadBar(boolean showDownloadBar) {
        this.showDownloadBar = showDownloadBar;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * All three constructors go through init, which builds the whole view tree, creates the
     * WebView and makes sure the shared preload view exists at construction time.
     */
    public FoxBrowserLayout(Context context) {
        super(context);
        init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        this.backClickListener = listener;
    }

    /**
     * Calls the page function sdkPlayVideoCallBack; JSONObject.quote turns data into a JavaScript
     * string literal with quotes and backslashes escaped, so type 1 with data a"b produces
     * sdkPlayVideoCallBack(1,"a\"b"). Nothing is sent once destroy has cleared webView.
     */
    public void sendMessage(int type, String data) {    //发送信息到webview
        if (null != webView) {
            String formatCallBack = "javascript:sdkPlayVideoCallBack(" + type + "," + JSONObject.quote(data) + ")";
            webView.loadUrl(formatCallBack);
        }
    }

    /**
     * Static throttle timestamp shared by every caller of preLoadUrl.
     */
    public static long lastPreloadTime = 0;

    /**
     * At most one preload per 3000 ms: calls at t=0 and t=2500 ms run the first only, though the
     * second still overwrites adType; a call at t=3000 ms proceeds. If mPreweb is still null when
     * checked (creation goes through FoxBaseUtils.runOnUiThread) or the URL is empty, nothing is
     * loaded.
     */
    public static void preLoadUrl(final String url, String slotId, int adType) {
        FoxBrowserLayout.adType = adType;
        if (System.currentTimeMillis() - lastPreloadTime < 3000) {
            return;
        }
        lastPreloadTime = System.currentTimeMillis();
        preloadSlotId = slotId;
        preloadWebView();
        if (null != FoxSDK.mPreweb && !DeviceInfoUtils.isStringEmpty(url)) {
            FoxSDK.mPreweb.loadUrl(url);
        } else {
            isPreloading = false;
        }
    }

    @SuppressLint("WrongConstant")
    public void loadUrl(String url, String slotId, int adType) {
        try {
            FoxBrowserLayout.adType = adType;
            this.slotId = slotId;
            currentUrl = url;
            // The preload path needs a non-empty preload URL and a slot equal to preloadSlotId; a
            // null slotId throws here, and the catch only reports it, leaving webView hidden and
            // nothing loaded.
            if (!DeviceInfoUtils.isStringEmpty(url) && BrowserUrlUtils.isPreloadUrl(url) && slotId.equals(preloadSlotId)) {
                // The preload view's current URL is used because it may have navigated away from
                // the requested one; FoxSDK.mPreweb must be non-null here, otherwise the catch
                // below takes over.
                String preUrl = FoxSDK.mPreweb.getUrl();
                if (!DeviceInfoUtils.isStringEmpty(preUrl)) {
                    // Only the exact text "preloading=1" is removed and its separator stays, so
                    // "a?x=1&preloading=1" loads as "a?x=1&".
                    webView.loadUrl(preUrl.replace("preloading=1", ""));
                } else {
                    webView.loadUrl(url.replace("preloading=1", ""));
                }
                isPreloading = false;
                // Hiding the preload view makes isPrewebShowing false, so back, forward,
                // getWebView and the bridge then work on this layout's own webView.
                FoxSDK.mPreweb.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            } else {
                // For native ads the package lookup starts from the clicked URL before the page
                // itself loads.
                if (adType == FoxSDKType.NATIVE_AD.getCode()) {
                    handlePackageUrl(url);
                }
                webView.loadUrl(url.replace("preloading=1", ""));
                FoxSDK.mPreweb.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    /**
     * Asks the visible view; any exception, for example webView already released to null, is
     * reported and the answer falls back to false.
     */
    public boolean canGoBack() {
        boolean canBack = false;
        try {
            if (isPrewebShowing()) {
                canBack = FoxSDK.mPreweb.canGoBack();
            } else {
                canBack = webView.canGoBack();
            }

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return canBack;
    }

    /**
     * Sends the end event for the page currently in webView; reportTrack drops it unless the URL
     * is a non-empty activity URL.
     */
    public void finishPage() {
        String url = "";
        if (null != webView) {
            url = webView.getUrl();
        }
        reportTrack(url, 43);
    }

    public boolean canGoForward() {
        boolean canForward = false;
        try {

            if (isPrewebShowing()) {
                canForward = FoxSDK.mPreweb.canGoForward();
            } else {
                canForward = webView.canGoForward();
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return canForward;
    }

    public void goBack() {
        try {
            // The pending activity page is reported as ended before leaving it, and clearing it
            // keeps onUrlChanged from reporting the same page again.
            reportTrack(pendingUrl, 43);
            pendingUrl = "";
            if (isPrewebShowing()) {
                FoxSDK.mPreweb.goBack();
            } else {
                webView.goBack();
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the preload view while it is visible, otherwise this layout's own WebView, which is
     * null after destroy.
     */
    public WebView getWebView() {
        if (isPrewebShowing()) {
            return FoxSDK.mPreweb;
        } else {
            return webView;
        }
    }

    public void hideBrowserController() {
        if (controllerView != null) {
            controllerView.setVisibility(GONE);
        }
    }

    public void showBrowserController() {
        if (controllerView != null) {
            controllerView.setVisibility(VISIBLE);
        }
    }

    public void setWebDownloadListener(DownloadCallback listener) {
        this.downloadListener = listener;
    }

    /**
     * Releases the bridge, this layout's WebView with the download manager, and the shared preload
     * view, which is nulled so the next preloadWebView creates a fresh one; this also affects
     * every other instance using FoxSDK.mPreweb.
     */
    public void destroy() {
        if (jsBridge != null) {
            jsBridge.unregisterBroadcast();
        }
        if (null != webView) {
            webView.release();
            webView = null;
            //释放下载管理工具
            FoxDownloadManager.release();
        }
        if (null != FoxSDK.mPreweb) {
            FoxSDK.mPreweb.release();
            FoxSDK.mPreweb = null;
        }
        // Floating web ads fetch their entrance activity URL again; other ad types preload
        // currentUrl for this slot so the next open can reuse the page.
        if (adType == FoxSDKType.FLOATING_WEB_AD.getCode()) {
            FloatingWebAdManager.fetchActivityUrl(FloatingWebAdManager.entranceUrl);
        } else {
            if (!DeviceInfoUtils.isStringEmpty(currentUrl) && BrowserUrlUtils.isPreloadUrl(currentUrl)) {
                BrowserUrlUtils.preloadUrl(slotId, currentUrl, adType);
            }
        }

    }

    private void init(Context context) {
        this.context = context;
        initViews(context);
    }

    /**
     * Adds views in order: controller bar, progress bar, then the WebView placed below the
     * controller and kept GONE until loadUrl shows it. An exception part way through is reported
     * and leaves a partly built layout.
     */
    private void initViews(final Context context) {
        try {
            controllerView = View.inflate(context, R.layout.fox_browser_controller, null);
            backButton = (ImageButton) controllerView.findViewById(R.id.browser_controller_back);
            closeButton = (ImageButton) controllerView.findViewById(R.id.browser_controller_close);
            titleView = (TextView) controllerView.findViewById(R.id.browser_controller_title);
            // Back walks the visible view's history first, and the external listener only runs
            // once there is no history left.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canGoBack()) {
                        goBack();
                    } else {
                        if (backClickListener != null) {
                            backClickListener.onClick(v);
                        }
                    }
                }
            });
            if (closeButton != null) {
                // Close button visibility comes from SDK config JSON cached in shared preferences;
                // missing, unparsable or non-supporting config hides the button.
                String config = FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "");    //SDK 配置
                FoxBaseSDKConfigBean.DataBean sdkConfigData = JsonUtils.fromJson(config, FoxBaseSDKConfigBean.DataBean.class);
                if (sdkConfigData != null && sdkConfigData.isSupportClose()) {
                    closeButton.setVisibility(VISIBLE);
                } else {
                    closeButton.setVisibility(GONE);
                }
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the end event for the current page and closes only when hosted
                        // by a FoxActivity; in any other host a tap does nothing.
                        if (context != null && context instanceof FoxActivity) {
                            String url = "";
                            if (null != webView) {
                                url = webView.getUrl();
                            }
                            reportTrack(url, 43);
                            ((FoxActivity) context).closePage();
                        }
                    }
                });
            }
            addView(controllerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar = (ProgressBar) View.inflate(context, R.layout.fox_progress_horizontal, null);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, progressBarHeight, getResources().getDisplayMetrics()));
            // The value 1 is stored as the WebView's tag; setupWebView runs inside, so the bridge
            // and clients are installed before the view is added.
            createWebView(context, 1);
            // Makes sure the shared preload view exists and has its client installed before any
            // loadUrl call reads it.
            preloadWebView();
            RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(webView, rlp);
            try {

                RelativeLayout.LayoutParams rl = (LayoutParams) webView.getLayoutParams();
                // Changes the params already attached by addView so the WebView is laid out below
                // the view with id ll_browser_controller; failure here is only reported.
                rl.addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
            }

            webView.setVisibility(GONE);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared preload view from the SDK's context, not this layout's context.
     * setupPreloadClient runs straight after, and if creation has not happened by then, the client
     * setup is skipped.
     */
    private static void preloadWebView() {
        if (null == FoxSDK.mPreweb) {
            FoxBaseUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FoxSDK.mPreweb = new FoxBaseSdkWebView(FoxBaseSdk.getContext());
                }
            });
        }
        setupPreloadClient();
    }

    /**
     * The preload client ignores page start and finish, so preloaded loads produce no tracking or
     * progress; URL overrides go to WebViewHelper.handleUrlLoad with false.
     */
    private static void setupPreloadClient() {
        if (null == FoxSDK.mPreweb) {
            return;
        }
        try {
            FoxSDK.mPreweb.setFoxWebViewClientAndChromeClient(new WebViewCallback() {
                @Override
                public void onPageStarted(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return WebViewHelper.handleUrlLoad(url, view, false);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates this layout's WebView only once, then setupWebView installs the bridge, user agent,
     * download listener and clients on it.
     */
    private void createWebView(Context context, int orientation) {
        RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (null == webView) {
            webView = new FoxBaseSdkWebView(context);
            webView.setLayoutParams(rlp);
            webView.setTag(orientation);
        }
        ensureWebView(context, orientation);
        setupWebView();
    }

    private void ensureWebView(Context context, int orientation) {
        if (null == webView) {
            RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView = new FoxBaseSdkWebView(context);
            webView.setLayoutParams(rlp);
            webView.setTag(orientation);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void setupWebView() {
        // Page JavaScript reaches the bridge as TAHandler; the bridge is kept in a field so
        // destroy can unregister its broadcast.
        jsBridge = new BrowserJsBridge(context, webView);
        webView.addJavascriptInterface(jsBridge, "TAHandler");
        String userAgent1 = webView.getSettings().getUserAgentString();
        // A fixed marker is appended straight onto the existing user agent with no separator.
        webView.getSettings().setUserAgentString(userAgent1 + "webua881");

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads the WebView cannot handle are handed to the DownloadCallback, if one
                // was set.
                notifyDownloadStart(url);
            }
        });

        try {
            webView.setFoxWebViewClientAndChromeClient(new WebViewCallback() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    try {
                        if (progressBar != null) {
                            // The bar is shown with the current value while loading and hidden
                            // once progress reaches 100.
                            if (newProgress >= 100) {
                                progressBar.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(newProgress);
                            }
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    super.onPageStarted(view, url);
                    // Reports the start event, which for activity URLs also sets clickedUrl and
                    // pendingUrl, and arms downloadCheckPending for this page.
                    reportTrack(url, 42);
                    pageUrl = url;
                    isPreloading = false;
                    downloadCheckPending = true;

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The finish event is sent for clickedUrl only when the view reports full
                    // progress, and reportTrack clears clickedUrl when the URLs match.
                    if (view.getProgress() == 100) {
                        reportTrack(clickedUrl, 44);
                    }
                    isPreloading = false;


                    // Title and controller state come from the visible view; updateViewState also
                    // overwrites pageUrl with the finished URL.
                    if (isPrewebShowing()) {
                        updateViewState(url, FoxSDK.mPreweb);
                    } else {
                        updateViewState(url, webView);
                    }
                    // updateViewState may have shown the bar again, so it is hidden here once the
                    // page has finished.
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // For non-floating ads this sends the operate report once and returns early,
                    // skipping the controller update below, which updateViewState has already
                    // done.
                    if (BrowserUrlUtils.isActivityUrl(url) && BrowserUrlUtils.isPreloadUrl(currentUrl) && downloadCheckPending) {
                        downloadCheckPending = false;
                        if (adType != FoxSDKType.FLOATING_WEB_AD.getCode()) {
                            BrowserUrlUtils.sendOperateReport(url, currentUrl);
                            return;
                        }
                    }
                    try {
                        // Pages whose URL contains magicVideoSDK are shown without the controller
                        // bar.
                        if (!TextUtils.isEmpty(pageUrl) && pageUrl.contains("magicVideoSDK")) {
                            hideBrowserController();
                        } else {
                            showBrowserController();
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUrlChanged(WebView view, String url) {
                    // The earlier activity page ends when the URL changes, then the new URL is
                    // checked for package information.
                    reportTrack(pendingUrl, 43);
                    pendingUrl = "";
                    handlePackageUrl(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // For http and https, API 26 and above return false so the WebView loads
                        // the URL itself; older versions load it explicitly and consume the event.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (Build.VERSION.SDK_INT >= 26)
                                return false;
                            if (null != webView) {
                                webView.loadUrl(url);
                            }
                            return true;
                        }
                        // Other schemes try to open an external app; the attempt is logged as type
                        // 45 with start_result 1 for success or 2 for failure.
                        boolean openSuc = DeviceInfoUtils.openUriIfResolvable(FoxBaseUtils.getApp(), Uri.parse(url));
                        StatsLogger.ofType(45)
                                .put("start_result", openSuc ? "1" : "2")
                                .put("land_page_url", url)
                                .put("slot_id", slotId)
                                .sendOperateLog();
                        // The page learns the outcome through arouseAppSuccess or arouseAppFail;
                        // if an exception occurs, true is still returned so the WebView does not
                        // load the URL.
                        final String jsCode = "" + (openSuc ? "arouseAppSuccess()" : "arouseAppFail()");
                        view.loadUrl("JavaScript:" + jsCode);
                        return true;
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        } catch (
                Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * With lastTrackedUrl, this throttles repeated end events for the same URL in reportTrack.
     */
    private long lastTrackTime = 0;
    private String lastTrackedUrl = "";

    // 42：页面开始，43：页面结束，44：加载完成
    private void reportTrack(String url, int operateType) {
        // Example: an end event for URL A at t=0 is sent, a second end for A at t=800 ms is
        // dropped, one at t=1200 ms is sent, and an end for URL B at t=800 ms is sent.
        // Non-activity URLs are ignored entirely, state included.
        if (DeviceInfoUtils.isStringEmpty(url)) {
            return;
        }
        if (System.currentTimeMillis() - lastTrackTime < 1000 && 43 == operateType && lastTrackedUrl.equals(url)) {
            return;
        }
        if (BrowserUrlUtils.isActivityUrl(url)) {
            if (42 == operateType) {
                clickedUrl = url;
                pendingUrl = url;
            } else if (43 == operateType) {
                lastTrackedUrl = url;
                clickedUrl = "";
                lastTrackTime = System.currentTimeMillis();
            } else if (44 == operateType) {
                if (url.equals(clickedUrl)) {
                    clickedUrl = "";
                }
            }
            String trackId = DeviceInfoUtils.getUrlParam(url, "trackId");
            // Every event is logged with operateType "102" in the map, while the actual 42, 43 or
            // 44 goes to reportDsmLogWithoutBean as its own argument.
            Map<String, String> map = new HashMap();
            map.put("operateType", "102");
            map.put("track_id", trackId);
            map.put("act_url", url);
            map.put("operate_time", String.valueOf(System.currentTimeMillis()));
            ViewReportUtils.reportDsmLogWithoutBean(operateType, map);
        }
    }

    /**
     * Sets pageUrl and the title from the given view, toggles the controller for magicVideoSDK
     * pages, and shows the progress bar unless isPreloading is true.
     */
    private void updateViewState(String url, FoxBaseSdkWebView webview) {
        try {
            pageUrl = url;
            if (webview != null) {
                setTitle(webview.getTitle());
            }
            if (!TextUtils.isEmpty(pageUrl) && pageUrl.contains("magicVideoSDK")) {
                hideBrowserController();
            } else {
                showBrowserController();
            }
            if (null != progressBar) {
                if (isPreloading) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Titles of 9 or more characters become their first 7 plus "...", so "ABCDEFGHI" shows as
     * "ABCDEFG..."; an 8-character title is shown whole, and an empty title leaves the previous
     * text.
     */
    private void setTitle(String pageTitle) {
        if (!TextUtils.isEmpty(pageTitle)) {
            if (pageTitle.length() >= 9) {
                if (titleView != null) {
                    String substring = pageTitle.substring(0, 7);
                    titleView.setText(substring + "...");
                }
            } else {
                if (titleView != null) {
                    titleView.setText(pageTitle);
                }
            }
        }
    }

    //获取包的信息
    private void handlePackageUrl(String url) {
        // A fixed landing URL gets a fixed demo package bean with styleControl 1; a URL containing
        // /activity/redirect has its package info fetched asynchronously using its orderId, and
        // any other URL leaves packageBean unchanged.
        if (!DeviceInfoUtils.isStringEmpty(url)) {
            if (url.contains("https://landing.example/render?id=NjExMA")) {
                packageBean.setApplicationName("test.apk");
                packageBean.setPackageName("com.bravavik.android.demo");
                packageBean.setStyleControl(1);
            } else {
                if (url.contains("/activity/redirect")) {
                    String order = DeviceInfoUtils.getUrlParam(url, "orderId");
                    // tuiaId is overwritten with whatever orderId yields, and that value is
                    // appended to the info URL as it is.
                    tuiaId = order;
                    //获得包信息
                    OkGo.<String>get(FoxBaseUrl.BASE_SDK_URL_GG_INFO + tuiaId)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        // A parsed bean replaces packageBean; an empty body, a
                                        // parse failure or a request error sets it to null, so
                                        // readers must handle null.
                                        if (response != null && !DeviceInfoUtils.isStringEmpty(response.body())) {
                                            FoxPackageBaen mPackageBean = JsonUtils.fromJson(response.body(), FoxPackageBaen.class);
                                            if (mPackageBean != null) {
                                                packageBean = mPackageBean;
                                            } else {
                                                packageBean = null;
                                            }
                                        } else {
                                            packageBean = null;
                                        }
                                    } catch (Exception e) {
                                        CrashHandler.reportCachedError(e);
                                        packageBean = null;
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    packageBean = null;
                                }
                            });
                }
            }
        }
    }


    /**
     * Methods called from page JavaScript through TAHandler. Android runs them off the UI thread,
     * which is why close and toNewWebView post their work to it. The download calls target the
     * visible view, so FoxDownloadManager works with the page the user sees.
     */
    public class BrowserJsBridge extends com.bravavik.android.view.webview.jsbridge.JsBridge {

        public BrowserJsBridge(Context mContext, WebView mWebView) {
            super(mContext, mWebView);
        }

        @JavascriptInterface
        public void getAppInfo(String json) {
            try {
                if (isPrewebShowing())
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).fetchPackageInfo(json);
                else
                    FoxDownloadManager.getInstance(context, webView, slotId).fetchPackageInfo(json);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void dealH5Download(final String apk) {
            try {
                if (isPrewebShowing())
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).startDownload(apk);
                else
                    FoxDownloadManager.getInstance(context, webView, slotId).startDownload(apk);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toOpenApp() {
            try {
                if (isPrewebShowing())
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).startDownload(FoxDownloadManager.getLastUrl());
                else
                    FoxDownloadManager.getInstance(context, webView, slotId).startDownload(FoxDownloadManager.getLastUrl());
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toInstallApp() {
            try {
                if (isPrewebShowing())
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).startDownload(FoxDownloadManager.getLastUrl());
                else
                    FoxDownloadManager.getInstance(context, webView, slotId).startDownload(FoxDownloadManager.getLastUrl());
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void reward(String data) {
            FoxBrowserLayout.this.rewardData = data;
        }

        @JavascriptInterface
        public void close() {
            if (context == null) {
                return;
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof FoxActivity && !((FoxActivity) context).isFinishing()) {
                        ((FoxActivity) context).closePage();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toNewWebView(final String url, final int code, final String json) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0：弹出视频弹窗
                    if (code == 0) {
                        try {
                            Bundle args = new Bundle();
                            args.putString("BUNDLE_KEY_URL", url);
                            VideoDialogFragment videoDialog = VideoDialogFragment.newInstance(args);
                            String tag = VideoDialogFragment.class.getSimpleName();
                            videoDialog.setListener(new VideoDialogListener() {
                                @Override
                                public void onMessage(String key, String msg) {
                                    String webMsgKey = "KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE";
                                    String webCloseKey = "KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO";
                                    if (webView != null && !TextUtils.isEmpty(key)) {
                                        if (webMsgKey.equals(key)) {
                                            // msg is inserted into the call without quoting, so it
                                            // must already be valid JavaScript, for example JSON
                                            // object text; messages arrive only while webView is
                                            // not null.
                                            String jsCode = "javascript:receiveMsgFromWebview2(" + msg + ")";
                                            webView.loadUrl(jsCode);
                                        } else if (webCloseKey.equals(key)) {
                                            String jsCode = "javascript:webviewCloseByH5(" + msg + ")";
                                            webView.loadUrl(jsCode);
                                        }
                                    }
                                }
                            });
                            if (context instanceof FragmentActivity) {
                                videoDialog.show(((FragmentActivity) context).getSupportFragmentManager(), tag);
                            }
                        } catch (Exception e) {
                            CrashHandler.reportCachedError(e);
                        }
                    } else {
                        if (context != null && context instanceof FoxActivity) {
                            int mCode = 0;
                            try {
                                JSONObject object = new JSONObject(json);
                                // A missing or non-string slotid throws and is caught, leaving
                                // slot 0; "123" becomes 123 and "12a" fails isDigitsOnly and stays
                                // 0.
                                String slotString = (String) object.get("slotid");
                                if (!TextUtils.isEmpty(slotString) && TextUtils.isDigitsOnly(slotString)) {
                                    mCode = Integer.parseInt(slotString);
                                }
                            } catch (Exception e) {
                                CrashHandler.reportCachedError(e);
                                e.printStackTrace();
                            }
                            MessageData messageData = new MessageData();
                            messageData.setCode(code);
                            messageData.setSlotId(mCode);
                            ((FoxActivity) context).postAdMessage(messageData);
                        }
                    }
                }
            });
        }
    }

    /**
     * True only when the shared preload view exists and is VISIBLE; a null view throws inside,
     * which is reported and yields false.
     */
    private boolean isPrewebShowing() {
        boolean isPreweb = false;
        try {
            isPreweb = (View.VISIBLE == FoxSDK.mPreweb.getVisibility());
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return isPreweb;
    }

    private void notifyDownloadStart(String downloadUrl) {
        if (downloadListener != null) {
            downloadListener.onDownloadStart2(downloadUrl);
        }
    }

    /**
     * Implemented by hosts that want WebView download requests; set through
     * setWebDownloadListener.
     */
    public interface DownloadCallback {
        void onDownloadStart2(String downloadUrl);
    }

}
