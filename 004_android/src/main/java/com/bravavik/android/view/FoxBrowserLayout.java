/*
 * Hosts an in-app landing browser made of a controller bar (back, optional close, title), a thin
 * progress bar, this layout's own WebView, the shared preload WebView held in FoxSDK.mPreweb, and
 * a bottom reward view. preLoadUrl warms the shared WebView ahead of time. loadUrl later opens the
 * preloaded address when the URL is a preload URL for the same slot, and loads directly otherwise.
 * Page callbacks drive the progress bar, the title and the controller visibility, and they send
 * enter, leave and finish reports (42, 43, 44) through reportTrack; URL changes call
 * fetchPackageInfo, whose result can schedule the reward view. Static fields such as adType,
 * loadingUrl, redirecting, pageFinished, the preload slot and time, and jfPending are shared by
 * every instance and by the preload callbacks, and destroy releases both WebViews before handing
 * the URL back for the next preload.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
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
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.PromoteUrlUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.StatsLogger;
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
import com.bravavik.android.view.webview.jsbridge.JsBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All three constructors end in init, which clears the static jfPending and builds the child
 * views, so a reward left pending by an earlier layout is cleared when a new one is created.
 */
public class FoxBrowserLayout extends RelativeLayout {

    /**
     * 组件对应的上下文
     */
    private Context context = null;
    /**
     * webview
     */
    private FoxBaseSdkWebView webView;
    /**
     * 标题控件
     */
    private TextView titleView = null;
    /**
     * 控制栏布局，分为返回、关闭
     */
    private View controllerView;
    /**
     * 返回按钮
     */
    private ImageButton backButton = null;
    /**
     * 关闭按钮
     */
    private ImageButton closeButton = null;
    /**
     * 顶部返回点击事件
     */
    private View.OnClickListener backClickListener;
    /**
     * 进度条高度
     */
    private int progressHeight = 5;
    /**
     * 进度条
     */
    private ProgressBar progressBar = null;
    /**
     * 即将加载的URL
     */
    private static String loadingUrl;
    /**
     * 当前显示的URL
     */
    private String currentUrl;
    /**
     * 上一次开始加载的URL，离开时上报
     */
    private String lastUrl;
    /**
     * 激励视频返回值
     */
    private String rewardData;
    /**
     * 当前布局应用信息
     */
    private FoxPackageBaen packageBean = new FoxPackageBaen();
    /**
     * 延时显示跳转奖励控件
     */
    private Handler handler = null;
    /**
     * js回调
     */
    private JsBridgeHandler jsBridge = null;
    /**
     * 跳转奖励相关控件
     */
    private FoxJFView jfView;
    /**
     * tuiaId
     */
    public String tuiaId;
    /**
     * Set by loadUrl or setSlotId and compared with preloadSlotId to decide whether the preloaded
     * page can be reused; it is also attached to reports, reward data and FoxDownloadManager
     * lookups.
     */
    private String slotId;
    /**
     * 跳转奖励标识
     */
    public static boolean jfPending = false;
    private String jfPageUrl;
    /**
     * ADType
     */
    public static int adType = -1;
    public DownloadTask scheduledTask;
    public DownloadTask delayedTask;

    /**
     * 获取当前layout所加载的URL地址
     */
    public String getLoadUrl() {
        // currentUrl is overwritten on every page start and every finished page, so this returns
        // the latest address, which may be a redirect target rather than the URL passed to
        // loadUrl.
        return currentUrl;
    }

    /**
     * 获取当前layout加载的广告位Id
     */
    public String getSlotId() {
        return slotId;
    }

    /**
     * 设置slotId
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * 获取视频返回数据
     */
    public String getData() {
        // Holds the last string the page passed to the bridge's reward method; it stays null until
        // the page calls it.
        return rewardData;
    }

    public String getTuiaId() {
        return tuiaId;
    }

    public void setmTuiaId(String tuiaId) {
        this.tuiaId = tuiaId;
    }

    public FoxPackageBaen getPackageBaen() {
        // May return null after an app-info fetch that failed, returned an empty body or could not
        // be parsed.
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

    /**
     * 下载地址
     */
    private String downloadUrl;
    /**
     * 是否显示下载进度条
     */
    private boolean showDownloadBar = true;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    public FoxBrowserLayout(Context context) {
        super(context);
        this.init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public void setOnBackClickListener(View.OnClickListener backClickListener) {
        // The back button calls this listener only when the visible WebView cannot go back, so it
        // serves as the back button's exit path.
        this.backClickListener = backClickListener;
    }

    /**
     * JSONObject.quote wraps data in double quotes and escapes it, so the page receives a
     * JavaScript string literal; code is inserted as a bare number. Does nothing once destroy has
     * cleared webView.
     */
    public void sendMessage(int code,String data) {
        if (webView != null) {
            String url = "javascript:sdkPlayVideoCallBack("+code+","+ JSONObject.quote(data)+")";
            webView.loadUrl(url);
        }
    }

    /**
     * 预加载URL，3秒内重复调用会被忽略
     */
    public static void preLoadUrl(String url, String slotId, int adType) {
        // adType is stored before the throttle check, so even a call that is ignored changes the
        // static ad type. Example: calls at t=0 and t=2500 ms leave the second one returning here,
        // while a call at t=3000 ms proceeds because 3000 is not below 3000.
        FoxBrowserLayout.adType = adType;
        if (System.currentTimeMillis() - preloadTime < 3000) {
            return;
        }
        // The timestamp is taken before the URL is checked, so a call with an empty URL still
        // opens a new 3-second window.
        preloadTime = System.currentTimeMillis();

        preloadSlotId = slotId;
        // Creates the shared WebView if it is missing and binds the default preload client; if
        // mPreweb is still null afterwards, preloading is abandoned below and redirecting is
        // cleared.
        initPreWebView();

        if (null == FoxSDK.mPreweb || DeviceInfoUtils.isStringEmpty(url)) {
            redirecting = false;
            return;
        }

        // WebView.loadUrl starts loading asynchronously, so the title read next is whatever the
        // WebView holds right now, not the new page's title.
        FoxSDK.mPreweb.loadUrl(url);
         preloadTitle = FoxSDK.mPreweb.getTitle();

        try {
            // Replaces the client bound by initPreWebView. This one sets redirecting on finish
            // only for a URL that is both an activity URL and a preload URL, and it does not send
            // the operate report that bindPreWebViewClient's client sends.
            FoxSDK.mPreweb.setFoxWebViewClientAndChromeClient(new WebViewCallback() {
                @Override
                public void onPageStarted(WebView view, String url) {
                    super.onPageStarted(view, url);
                    redirecting = false;
                    pageFinished = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    redirecting = BrowserUrlUtils.isActivityUrl(url) && BrowserUrlUtils.isPreloadUrl(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // On Android O and later, http(s) navigation is left to the WebView by
                        // returning false; below O, the preload WebView reloads the URL itself and
                        // the event is consumed. Other schemes, and any exception, are consumed
                        // with no action.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                return false;
                            }
                            if (null != FoxSDK.mPreweb) {
                                FoxSDK.mPreweb.loadUrl(url);
                            }
                            return true;
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载URL，命中预加载时加载预加载WebView的当前地址
     */
    @SuppressLint("WrongConstant")
    public void loadUrl(String url, String adSlotId, int adType) {
        try {
            FoxBrowserLayout.adType = adType;
            slotId = adSlotId;
            loadingUrl = url;
            // The preload path needs a non-empty preload URL whose slot equals the slot from the
            // last preLoadUrl. A null adSlotId makes equals throw here, and the catch then leaves
            // nothing loaded.
            if (!DeviceInfoUtils.isStringEmpty(url) && BrowserUrlUtils.isPreloadUrl(url) && slotId.equals(preloadSlotId)) {

                // Uses the address the preload WebView has reached, which may lie past redirects,
                // and falls back to url when preloading produced no address.
                String preloadUrl = FoxSDK.mPreweb.getUrl();

                if (!DeviceInfoUtils.isStringEmpty(preloadUrl)) {
                    this.webView.loadUrl(preloadUrl);
                }else {
                    this.webView.loadUrl(url);
                }
                redirecting = false;
                // Hiding the preload WebView makes isPreWebShowing false, so back, forward,
                // getWebView and the bridge methods route to webView from now on.
                FoxSDK.mPreweb.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            } else {
                // Only native ads look up app info at this point; other types get it later through
                // onUrlChanged.
                if (adType == FoxSDKType.NATIVE_AD.getCode()) {
                    // 原生广告需要查询应用信息
                    fetchPackageInfo(url);
                }

                this.webView.loadUrl(url);
                // If FoxSDK.mPreweb is null this call throws, the catch runs, and webView stays
                // GONE as setupViews left it.
                FoxSDK.mPreweb.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前web页面是否可以返回
     */
    public boolean canGoBack() {
        // Asks whichever WebView is visible. A null preload WebView makes isPreWebShowing false,
        // and an exception from webView leaves the answer false.
        boolean canBack = false;
        try {
            if (isPreWebShowing()) {
                canBack = FoxSDK.mPreweb.canGoBack();
            } else {
                canBack = webView.canGoBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canBack;
    }

    /**
     * 页面关闭时上报当前页面，配合{@link #reportTrack(String, int)}使用
     */
    public void finishPage() {
        // Sends a leave report (43) for webView's current address; reportTrack drops it when the
        // URL is empty, is not an activity URL, or was reported as left within the last second.
        reportTrack(null == this.webView ? "" : this.webView.getUrl(), 43);
    }

    public boolean canGoForward() {
        boolean canForward = false;
        try {
            if (isPreWebShowing()) {
                canForward = FoxSDK.mPreweb.canGoForward();
            } else {
                canForward = webView.canGoForward();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canForward;
    }

    public void goBack() {
        try {
            // While a reward is pending and FoxJFView.isToWechat is false, the first back press
            // shows the reward dialog instead of navigating and sets isToWechat, so the next press
            // navigates.
            if (jfPending && !FoxJFView.isToWechat) {
                showJFDialog();
                FoxJFView.isToWechat = true;
            } else {
                // Reports leaving the last entered page, then clears lastUrl so that neither
                // onUrlChanged nor another back press reports the same page again.
                reportTrack(lastUrl, 43);
                lastUrl = "";
                if (isPreWebShowing()) {
                    FoxSDK.mPreweb.goBack();
                } else {
                    webView.goBack();
                }

                // Navigating back ends any pending reward and hides the reward view.
                jfPending = false;
                if (null != jfView) {
                    jfView.hidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebView getWebView() {
        // Returns the preload WebView only while it is visible, matching how every other method
        // picks its target.
        return isPreWebShowing() ? FoxSDK.mPreweb : webView;
    }

    /**
     * 隐藏控制栏
     */
    public void hideBrowserController() {
        if (controllerView != null) {
            controllerView.setVisibility(GONE);
        }
    }

    /**
     * 显示控制栏
     */
    public void showBrowserController() {
        if (controllerView != null) {
            controllerView.setVisibility(VISIBLE);
        }
    }

    /**
     * WebDownloadCallback
     */
    private WebDownloadCallback downloadListener;

    public void setWebDownloadListener(WebDownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Receives the URL from webView's download listener through notifyDownloadStart; when no
     * listener is set, downloads started by pages are dropped.
     */
    public interface WebDownloadCallback {
        void onDownload(String fileUrl);
    }

    /**
     * 跳转微信后的停留时长统计
     */
    public void skipToWechatStaytime() {
        try {
            // Reports only while a reward is pending and FoxJFView.toWechatTime is set. staytime
            // is the elapsed time in seconds as a float: a toWechatTime 10,500 ms ago gives 10.5.
            // Exceptions are swallowed.
            if (jfPending && FoxJFView.toWechatTime != 0L) {

                /** 单位/秒 */
                float staytime = (float) (System.currentTimeMillis() - FoxJFView.toWechatTime) / 1000;
                // order_id and tuiaId carry the same value, and concatenating with "" turns a null
                // tuiaId into the text "null".
                StatsLogger.ofType(0)
                        .put("slot_id", slotId)
                        .put("order_id", "" + tuiaId)
                        .put("tuiaId", ""+tuiaId)
                        .put("promote_url", "" + PromoteUrlUtils.getPromoteUrl(getLoadUrl()))
                        .put("url", "" + getLoadUrl())
                        .put("location", "701020")
                        .put("staytime", String.valueOf(staytime))
                        .sendDsmLog(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the bridge's broadcast first, then releases this WebView and the download
     * manager, then the shared preload WebView, so the next preLoadUrl or layout must create a new
     * one through initPreWebView.
     */
    public void destroy() {
        if (jsBridge != null) {
            jsBridge.unregisterBroadcast();
        }
        if (webView != null) {
            webView.release();
            webView = null;

            // Runs only when webView was still set, so a second destroy call does not release the
            // download manager again.
            FoxDownloadManager.release();
        }

        if (FoxSDK.mPreweb != null) {
            FoxSDK.mPreweb.release();
            FoxSDK.mPreweb = null;
        }

        if (jfView != null) {
            jfView.destroy();
        }

        // Cancels the pending one-second reward runnable so it cannot run against released views.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        // Prepares the next visit: floating web ads refetch from FloatingWebAdManager.entranceUrl,
        // and other types hand the static loadingUrl back to BrowserUrlUtils.preloadUrl when it is
        // a preload URL.
        if (adType == FoxSDKType.FLOATING_WEB_AD.getCode()) {
            FloatingWebAdManager.fetchActivityUrl(FloatingWebAdManager.entranceUrl);
        } else {
            if (!DeviceInfoUtils.isStringEmpty(loadingUrl) && BrowserUrlUtils.isPreloadUrl(loadingUrl)) {
                BrowserUrlUtils.preloadUrl(slotId, loadingUrl, adType);
            }
        }
    }

    /**
     * jfPending is static, so it is reset here to stop a reward left pending by an earlier layout
     * from changing this layout's first back press.
     */
    private void init(Context context) {
        this.context = context;
        jfPending = false;
        this.setupViews(context);
    }

    /**
     * Adds children in the order controller bar, progress bar, webView, reward view, so the reward
     * view draws on top. Any exception stops the remaining steps, which can leave webView or
     * jfView unset.
     */
    private void setupViews(final Context context) {
        try {
            // Inflating with a null root returns the inflated view itself; it is attached later by
            // addView with full width and wrapped height.
            controllerView = inflate(context, R.layout.fox_browser_controller, null);
            backButton = controllerView.findViewById(R.id.browser_controller_back);
            closeButton = controllerView.findViewById(R.id.browser_controller_close);
            titleView = controllerView.findViewById(R.id.browser_controller_title);
            // 设置返回响应事件
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigates back inside the visible WebView while it has history, and hands
                    // the click to the outside listener otherwise.
                    if (canGoBack()) {
                        goBack();
                    } else if (backClickListener != null) {
                        backClickListener.onClick(v);
                    }
                }
            });

            // 设置关闭响应事件
            if (closeButton != null) {
                // The close button's visibility comes from the JSON stored under tuia_sdk_config;
                // when that parses to null or isSupportClose is false, the button stays hidden.
                String tuiaConfigStr = FoxBaseSPUtils.getInstance().getString("tuia_sdk_config","");
                FoxBaseSDKConfigBean.DataBean  sdkConfigBean = JsonUtils.fromJson(tuiaConfigStr, FoxBaseSDKConfigBean.DataBean.class);
                if (sdkConfigBean != null &&  sdkConfigBean.isSupportClose()) {
                    closeButton.setVisibility(VISIBLE);
                } else {
                    closeButton.setVisibility(GONE);
                }

                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing works only when the context is a FoxActivity; it first reports
                        // leaving the current page, and on other contexts the click does nothing.
                        if (context != null && context instanceof FoxActivity) {
                            reportTrack(null != webView ? webView.getUrl() : "", 43);
                            ((FoxActivity) context).closePage();
                        }
                    }
                });
            }

            this.addView(controllerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            progressBar = (ProgressBar) inflate(context, R.layout.fox_progress_horizontal, null);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // COMPLEX_UNIT_PX returns the value unchanged, so the bar is exactly progressHeight
            // (5) pixels tall at any screen density.
            this.addView(progressBar, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, progressHeight, this.getResources().getDisplayMetrics()));

            // Creates webView with tag 1 and attaches the bridge, user agent, download listener
            // and client before it is added below.
            initWebView(context, 1);
            // Makes sure the shared preload WebView exists with its default client before any
            // loadUrl reads it.
            initPreWebView();
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(webView, p);
            try {
                LayoutParams layoutParams = (LayoutParams) webView.getLayoutParams();
                // The rule goes on the params that addView just attached, placing webView below
                // the view with id ll_browser_controller; failures are ignored and leave webView
                // at the top.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
            } catch (Exception e) {
            }
            // Stays hidden until loadUrl shows it, so the preload WebView can be displayed first.
            webView.setVisibility(GONE);

            initJFView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJFView() {
        // Added after webView so it draws above it, aligned to the parent bottom, and hidden until
        // scheduleJFDialog shows it.
        jfView = new FoxJFView(context);
        jfView.setVisibility(GONE);
        addView(jfView);
        try {
            LayoutParams params = (LayoutParams) jfView.getLayoutParams();
            params.addRule(ALIGN_PARENT_BOTTOM);
        } catch (Exception e) {
        }
    }

    /**
     * 延时1秒，如果配置为跳转奖励，则显示跳转奖励控件
     */
    private void scheduleJFDialog() {

        // packageBean is checked now and read again one second later inside the runnable, where it
        // may have been replaced or nulled; a null there throws and is caught.
        if (null == packageBean) {
            return;
        }
        if (null == handler) {
            // new Handler() binds to the looper of the thread that first calls this method, and
            // the handler is reused for later schedules.
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DeviceInfoUtils.isStringEmpty(packageBean.getConfigType())) {
                        return;
                    }

                    // Only config type "2" shows the reward view; an empty or different value
                    // exits without change.
                    if (!packageBean.getConfigType().equals("2")) {
                        return;
                    }

                    if (null != jfView) {
                        jfView.show();
                        jfView.setData(
                                packageBean,
                                getSlotId(),
                                getLoadUrl(),
                                PromoteUrlUtils.getPromoteUrl(getLoadUrl()),
                                getTuiaId()
                        );

                        // Records the address of whichever WebView is visible at the moment the
                        // reward view appears.
                        if (isPreWebShowing()) {
                            jfPageUrl = FoxSDK.mPreweb.getUrl();
                        } else {
                            jfPageUrl = webView.getUrl();
                        }

                        // Setting jfPending makes the next goBack show the reward dialog and
                        // allows skipToWechatStaytime to report.
                        jfPending = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }


    /**
     * Builds the shared WebView with FoxBaseSdk.getContext() rather than this layout's context.
     * bindPreWebViewClient returns early if the WebView does not exist yet when it runs.
     */
    private static void initPreWebView() {
        if (null == FoxSDK.mPreweb) {
            FoxBaseUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FoxSDK.mPreweb = new FoxBaseSdkWebView(FoxBaseSdk.getContext());
                }
            });
        }

        bindPreWebViewClient();
    }

    /**
     * onPageFinished sends the operate report once per page start: onPageStarted sets the static
     * pageFinished, and the first finished URL that is both an activity URL and a preload URL
     * clears it. Floating web ads never send the report.
     */
    private static void bindPreWebViewClient() {
        if (FoxSDK.mPreweb == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        try {
            FoxSDK.mPreweb.setFoxWebViewClientAndChromeClient(new WebViewCallback() {
                @Override
                public void onPageStarted(WebView view, String url) {
                    redirecting = false;
                    pageFinished = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    redirecting = false;
                    if (BrowserUrlUtils.isActivityUrl(url) && BrowserUrlUtils.isPreloadUrl(url) && pageFinished) {
                        pageFinished = false;
                        if (adType != FoxSDKType.FLOATING_WEB_AD.getCode()) {
                            BrowserUrlUtils.sendOperateReport(url, loadingUrl);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URL handling is delegated entirely to WebViewHelper.handleUrlLoad, with
                    // false as its third argument.
                    return WebViewHelper.handleUrlLoad(url, view, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates webView only when it is missing; the tag records the type it was created for.
     */
    private void ensureWebView(Context context, int type) {
        // webview
        if (null == webView) {
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView = new FoxBaseSdkWebView(context);
            webView.setLayoutParams(p);
            webView.setTag(type);
        }
    }

    /**
     * setupWebView dereferences webView, so it must exist before that call.
     */
    private void initWebView(Context context, int type) {
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (null == webView) {
            webView = new FoxBaseSdkWebView(context);
            webView.setLayoutParams(p);
            webView.setTag(type);
        }

        ensureWebView(context, type);
        setupWebView();
    }

    @SuppressLint("AddJavascriptInterface")
    private void setupWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // Exposes the bridge to page scripts as window.TAHandler, where each @JavascriptInterface
        // method of JsBridgeHandler can be called.
        jsBridge = new JsBridgeHandler(context, webView);
        webView.addJavascriptInterface(jsBridge, "TAHandler");

        String ua = webView.getSettings().getUserAgentString();
        // The marker is appended with no separator, so a user agent ending in "Safari/537.36"
        // becomes "Safari/537.36sdkagent881".
        webView.getSettings().setUserAgentString(ua + "sdkagent881");

        // Only the URL of a download request is forwarded; the user agent, content disposition,
        // MIME type and length are discarded.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
                            // Progress of 100 or more hides the bar; lower values show it and set
                            // the progress against the maximum of 100 set in setupViews.
                            if (newProgress >= 100) {
                                progressBar.setVisibility(GONE);
                            } else {
                                progressBar.setVisibility(VISIBLE);
                                progressBar.setProgress(newProgress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onPageStarted(WebView view, final String url) {
                    super.onPageStarted(view, url);

                    // Sends the enter report (42) before currentUrl changes; reportTrack stores
                    // the URL in pendingTrackUrl and lastUrl for the later finish and leave
                    // reports.
                    reportTrack(url, 42);
                    currentUrl = url;
                    redirecting = false;
                    pageFinished = true;
                }

                @Override
                public void onPageFinished(final WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Sends the finish report (44) only at full progress, using pendingTrackUrl
                    // rather than url so that it matches the page whose entry was reported.
                    if (view.getProgress() == 100) {
                        reportTrack(pendingTrackUrl, 44);
                    }

                    redirecting = false;
                    // Reads the title from the preload WebView if it is visible, and from webView
                    // otherwise.
                    if (isPreWebShowing()) {
                        FoxBrowserLayout.this.onPageFinished(url, FoxSDK.mPreweb);
                    } else {
                        FoxBrowserLayout.this.onPageFinished(url, webView);
                    }

                    if (null != progressBar) {
                        progressBar.setVisibility(GONE);
                    }

                    // The first finished URL after a page start that is both an activity URL and a
                    // preload URL sends the operate report once and returns, skipping the
                    // controller toggle below, which the call above already applied. Floating web
                    // ads fall through.
                    if (BrowserUrlUtils.isActivityUrl(url) && BrowserUrlUtils.isPreloadUrl(url) && pageFinished) {
                        pageFinished = false;

                        if (adType != FoxSDKType.FLOATING_WEB_AD.getCode()) {
                            BrowserUrlUtils.sendOperateReport(url, loadingUrl);
                            return;
                        }
                    }

                    try {
                        if (TextUtils.isEmpty(currentUrl) == false && currentUrl.contains("magicVideoSDK")) {
                            hideBrowserController();
                        } else {
                            showBrowserController();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUrlChanged(WebView view, String url) {
                    // A URL change counts as leaving the previously entered page. lastUrl is
                    // cleared so the leave is not reported twice, and the new URL is checked for
                    // app info.
                    reportTrack(lastUrl, 43);
                    lastUrl = "";
                    fetchPackageInfo(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // Below Android O, http(s) URLs are reloaded into webView and the event is
                        // consumed; from O on, returning false lets the WebView navigate itself.
                        // Other schemes go to the system through openUriIfResolvable, and the
                        // result is logged (1 success, 2 failure) and passed back to the page as
                        // arouseAppSuccess() or arouseAppFail().
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                return false;
                            }

                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                        } else {
                            boolean success = DeviceInfoUtils.openUriIfResolvable(FoxBaseUtils.getApp(), Uri.parse(url));
                            StatsLogger.ofType(45)
                                    .put("start_result", success ? "1" : "2")
                                    .put("land_page_url", url)
                                    .put("slot_id", slotId)
                                    .sendOperateLog();
                            String callbackUrl = success ? "arouseAppSuccess()" : "arouseAppFail()";
                            view.loadUrl("JavaScript:" + callbackUrl);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long lastTrackTime = 0;
    private String lastTrackUrl = "";

    /**
     * 页面访问上报，1秒内同一URL的重复离开事件不再上报
     */
    private void reportTrack(String url, int actionType) {
        // Only leave events (43) are deduplicated. Example: a leave for page A at t=0 is sent,
        // another for A at t=600 ms is dropped, and one at t=1200 ms is sent; a leave for page B
        // at t=600 ms is sent. URLs that are not activity URLs are ignored after this check.
        if (DeviceInfoUtils.isStringEmpty(url)) {
            return;
        }
        if (System.currentTimeMillis() - lastTrackTime < 1000 && 43 == actionType && lastTrackUrl.equals(url)) {
            return;
        }
        if (!BrowserUrlUtils.isActivityUrl(url)) {
            return;
        }

        // Type 42 remembers the entered page, type 43 starts the one-second window and drops the
        // pending finish, and type 44 clears the pending page only when the URL matches. Any other
        // type is reported without changing state.
        if (42 == actionType) {
            pendingTrackUrl = url;
            lastUrl = url;
        } else if (43 == actionType) {
            lastTrackUrl = url;
            pendingTrackUrl = "";
            lastTrackTime = System.currentTimeMillis();
        } else if (44 == actionType) {
            if (url.equals(pendingTrackUrl)) {
                pendingTrackUrl = "";
            }
        }

        // Every type sends operateType 102 with the URL's trackId parameter, the URL and the send
        // time; actionType selects the report kind in ViewReportUtils.
        String trackId = DeviceInfoUtils.getUrlParam(url, "trackId");
        Map<String,String> map= new HashMap<>();
        map.put("operateType","102");
        map.put("track_id",trackId);
        map.put("act_url",url);
        map.put("operate_time",String.valueOf(System.currentTimeMillis()));

        ViewReportUtils.reportDsmLogWithoutBean(actionType,map);

    }

    /**
     * Hides the progress bar only while redirecting is true. The webView client clears redirecting
     * before calling this, so the bar is set visible here and then hidden again by that caller.
     */
    private void onPageFinished(String url, FoxBaseSdkWebView web) {
        try {
            currentUrl = url;
            if (web != null) {
                setTitle(web.getTitle());
            }

            if (TextUtils.isEmpty(currentUrl) == false && currentUrl.contains("magicVideoSDK")) {
                hideBrowserController();
            } else {
                showBrowserController();
            }

            if (null != progressBar) {
                if (redirecting) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titles of 9 or more characters are cut to the first 7 plus "...": "Download center app" (19
     * characters) shows "Downloa...", while an 8-character title shows whole. An empty or null
     * title leaves the old text.
     */
    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.length() >= 9) {
                if (titleView != null) {
                    titleView.setText(title.substring(0, 7) + "...");
                }
            } else {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        }
    }

    /**
     * 根据落地页url获取应用信息
     */
    private void fetchPackageInfo(String url) {
        // A URL containing the fixed landing address fills packageBean with fixed name, package
        // and style values and makes no request, so no reward view is scheduled. A URL containing
        // /activity/redirect fetches app info, and any other URL leaves packageBean unchanged.
        if (DeviceInfoUtils.isStringEmpty(url)) {
            return;
        }

        if (url.contains("https://landing.example/render?id=NjExMA")) {
            if (null == packageBean) {
                packageBean = new FoxPackageBaen();
            }
            packageBean.setApplicationName("test.apk");
            packageBean.setPackageName("com.bravavik.android.demo");
            packageBean.setStyleControl(1);
        } else if (url.contains("/activity/redirect")) {
            // tuiaId takes the URL's orderId parameter, and the request address is
            // FoxBaseUrl.BASE_SDK_URL_GG_INFO with that value appended.
            tuiaId = DeviceInfoUtils.getUrlParam(url, "orderId");
            String tuiaInfoUrl = FoxBaseUrl.BASE_SDK_URL_GG_INFO + tuiaId;

            OkGo.<String>get(tuiaInfoUrl).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        // An empty body, a parse failure or an error response all set packageBean
                        // to null, which blocks both scheduleJFDialog and showJFDialog until a
                        // later fetch succeeds. scheduleJFDialog is still called after a null
                        // parse but returns at once.
                        if (null == response || DeviceInfoUtils.isStringEmpty(response.body())) {
                            packageBean = null;
                            return;
                        }

                        FoxPackageBaen fetched = JsonUtils.fromJson(response.body(), FoxPackageBaen.class);
                        if (null != fetched) {
                            packageBean = fetched;
                        } else {
                            packageBean = null;
                        }
                        scheduleJFDialog();
                    } catch (Exception e) {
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

    private void notifyDownloadStart(String url) {
        if (null != downloadListener) {
            downloadListener.onDownload(url);
        }
    }

    /**
     * Unlike scheduleJFDialog, an empty config type passes here; only a non-empty type other than
     * "2" stops it. The dialog gets the app info, slot, URL, tuiaId and promote URL through the
     * bundle, and it is shown only when the context is a FragmentActivity.
     */
    private void showJFDialog() {
        if (null == packageBean) {
            return;
        }
        if (!DeviceInfoUtils.isStringEmpty(packageBean.getConfigType()) && !packageBean.getConfigType().equals("2")) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_info_data", packageBean);
        bundle.putString("jf_slot_id", getSlotId());
        bundle.putString("jf_url", getLoadUrl());
        bundle.putString("jf_tuiaid", getTuiaId());
        bundle.putString("jf_promote_url", PromoteUrlUtils.getPromoteUrl(getLoadUrl()));
        try {
            FoxJFDialog dialog = FoxJFDialog.newInstance(bundle);
            String simpleName = FoxJFDialog.class.getSimpleName();
            if (context instanceof FragmentActivity) {
                dialog.showAllowingStateLoss(((FragmentActivity) context).getSupportFragmentManager(), simpleName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 判断预加载的WebView是否可见
     */
    private boolean isPreWebShowing() {
        // A null FoxSDK.mPreweb throws inside the try and yields false, so after destroy every
        // branch falls back to webView.
        boolean isShowing = false;
        try {
            isShowing = FoxSDK.mPreweb.getVisibility() == VISIBLE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShowing;
    }


    public class JsBridgeHandler extends JsBridge {
        public JsBridgeHandler(Context context, WebView webView) {
            super(context, webView);
        }

        // 激励视频激励发放回调
        @JavascriptInterface
        public void reward(String module) {
            // Overwrites any earlier value; callers read it back through getData.
            rewardData = module;
        }

        // 关闭页面回调
        @JavascriptInterface
        public void close() {
            // context must be an Activity for the cast below. A FoxActivity that is not finishing
            // closes through closePage; any other Activity, or a FoxActivity already finishing,
            // calls finish.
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

        /**
         * Passes the order id to the FoxDownloadManager instance obtained for the visible WebView
         * and this slot.
         */
        @JavascriptInterface
        public void getAppInfo(String orderId) {
            try {
                if (isPreWebShowing()) {
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).fetchPackageInfo(orderId);
                } else {
                    FoxDownloadManager.getInstance(context, webView, slotId).fetchPackageInfo(orderId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts the download through the same manager lookup as getAppInfo, choosing between the
         * preload WebView and webView in the same way.
         */
        @JavascriptInterface
        public void dealH5Download(String url) {
            try {
                if (isPreWebShowing()) {
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).startDownload(url);
                } else {
                    FoxDownloadManager.getInstance(context, webView, slotId).startDownload(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Restarts the download of FoxDownloadManager.getLastUrl() through the visible WebView's
         * manager.
         */
        @JavascriptInterface
        public void toOpenApp() {
            try {
                if (isPreWebShowing()) {
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).startDownload(FoxDownloadManager.getLastUrl());
                } else {
                    FoxDownloadManager.getInstance(context, webView, slotId).startDownload(FoxDownloadManager.getLastUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does the same as toOpenApp: a fresh startDownload for the last URL the download manager
         * recorded.
         */
        @JavascriptInterface
        public void toInstallApp() {
            try {
                if (isPreWebShowing()) {
                    FoxDownloadManager.getInstance(context, FoxSDK.mPreweb, slotId).startDownload(FoxDownloadManager.getLastUrl());
                } else {
                    FoxDownloadManager.getInstance(context, webView, slotId).startDownload(FoxDownloadManager.getLastUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the dialog built from packageBean, under the same config-type check that goBack's
         * first press uses.
         */
        @JavascriptInterface
        public void TAHandlerShowJFDialog(String bundle) {
            showJFDialog();
        }

        /**
         * Type 0 opens a VideoDialogFragment on url and relays its two callback keys into webView
         * as receiveMsgFromWebview2(value) and webviewCloseByH5(value), with value inserted as raw
         * script. Any other type posts a MessageData to the FoxActivity carrying the type and the
         * slot id taken from params.
         */
        @JavascriptInterface
        public void toNewWebView(final String url, final int type, final String params) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_KEY_URL", url);
                            VideoDialogFragment videoDialog = VideoDialogFragment.newInstance(bundle);
                            String simpleName = FoxJFDialog.class.getSimpleName();
                            videoDialog.setListener(new VideoDialogListener() {
                                @Override
                                public void onMessage(String key, String value) {
                                    if (webView == null || TextUtils.isEmpty(key)) {
                                        return;
                                    }

                                    if ("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE".equals(key)) {
                                        webView.loadUrl("javascript:receiveMsgFromWebview2(" + value + ")");
                                    } else if ("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO".equals(key)) {
                                        webView.loadUrl("javascript:webviewCloseByH5(" + value + ")");
                                    }
                                }
                            });

                            if (context instanceof FragmentActivity) {
                                videoDialog.showAllowingStateLoss(((FragmentActivity) context).getSupportFragmentManager(), simpleName);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        if (context == null || !(context instanceof FoxActivity)) {
                            return;
                        }

                        // adId stays 0 when params is not JSON, lacks slotid, holds a non-digit
                        // string, or holds a number rather than a string (the cast throws); a
                        // digit string beyond int range makes parseInt throw and also leaves 0.
                        int adId = 0;
                        try {
                            JSONObject json = new JSONObject(params);
                            String adIdString = (String) json.get("slotid");
                            if (!TextUtils.isEmpty(adIdString) && TextUtils.isDigitsOnly(adIdString)) {
                                adId = Integer.parseInt(adIdString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MessageData data = new MessageData();
                        data.setCode(type);
                        data.setSlotId(adId);

                        ((FoxActivity) context).postAdMessage(data);
                    }
                }
            });
        }
    }

    /**
     * 预加载对应的广告位Id
     */
    private static String preloadSlotId = "";
    /**
     * URL of the last entered page that still awaits its finish report; set by a 42 report, and
     * cleared by a 43 report or by a matching 44 report.
     */
    private String pendingTrackUrl;
    private static String preloadTitle;
    /**
     * Shared by all WebView clients. Only the finish handler installed in preLoadUrl can set it
     * true, and onPageFinished(String, FoxBaseSdkWebView) hides the progress bar while it is true.
     */
    private static boolean redirecting = false;
    /**
     * Set on every page start by any client and cleared by the first qualifying finish, which
     * limits the operate report to one per load.
     */
    private static boolean pageFinished = false;
    /**
     * preLoadUrl compares against this for its 3-second throttle, so resetting it to 0 lets the
     * next call through.
     */
    public static long preloadTime = 0;

}
