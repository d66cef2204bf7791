/*
 * Hosts an in-app browser for ad landing pages, built from a controller bar, a thin progress bar,
 * an owned FoxSdkWebView and a bottom FoxJFView, plus a process-wide preload web view kept in
 * FoxSDK.mPreweb. preLoadUrl warms that shared view, and loadUrl later shows the page in the owned
 * view. Page callbacks from both views feed reportTrack and reportPreload, which send tracking and
 * preload events. Static flags such as pageValid, pendingReport, currentUrl, preloadedUrl and
 * jfPending are shared by every instance and by both views. Links passing through handleUrl may
 * fetch a FoxPackageBaen for an order, after which a delayed FoxJFView or a JfDialogFragment can
 * appear, and a JavaScript bridge named TAHandler lets the page close the page, store reward data
 * and request app info or downloads.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.bravavik.android.R;
import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.UrlHelper;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.util.AdReportUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.video.utils.FoxSdkWebView;
import com.bravavik.android.view.video.utils.VideoJsonUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Everything is built once from the constructors through init and initController, with the
 * controller bar on top, the progress bar and web view below it and the JF view aligned to the
 * bottom; the owned web view stays hidden until loadUrl shows it.
 */
public class FoxBrowserLayout extends RelativeLayout {


    /**
     * Expected to be an Activity: JsInterface.close casts it to Activity, the close button acts
     * only for a FoxActivity, and showJFDialog needs a FragmentActivity.
     */
    private Context context = null;
    private FoxSdkWebView webView;
    private TextView titleView = null;
    private View controllerBar;
    private ImageButton backButton = null;
    private ImageButton closeButton = null;
    /**
     * Applied with unit 0, which is pixels, so the bar is 5 px tall on every screen density.
     */
    private int progressHeight = 5;
    private ProgressBar progressBar = null;
    /**
     * Called by the back button only when the visible web view has no history left to go back
     * through.
     */
    private View.OnClickListener backClickListener;
    /**
     * Created in initJFView and hidden at start; showJFDialogDelayed binds and shows it, and
     * goBack hides it again.
     */
    private FoxJFView jfView;

    /**
     * Updated on each page start of the owned view and again in updatePageState; it decides
     * controller visibility through the magicVideoSDK check and is passed as the page and promote
     * URL to JF reports, views and dialogs.
     */
    private String loadUrl;
    /**
     * Set by reportTrack when an ad page starts (event 42) and reported with event 43 and cleared
     * when the user follows a link or goes back, so those two paths report each started ad page
     * once.
     */
    private String lastPageUrl;
    private String downloadUrl;
    public DownloadTask downloadTask;
    public DownloadTask secondDownloadTask;
    /**
     * Filled by handleUrl from the orderId query parameter of a redirect link or set through
     * setmTuiaId; reports and the dialog bundle use it as the order id.
     */
    public String tuiaId;

    /**
     * Written by page script through JsInterface.reward and read back through getData.
     */
    private String rewardData;
    /**
     * Starts as an empty bean; handleUrl replaces it with a fetched bean or sets it to null on an
     * empty response, a parse failure or a request error, so every reader checks for null first.
     */
    private FoxPackageBaen packageBaen = new FoxPackageBaen();

    private boolean showDownloadBar = true;
    private String slotId;

    public String getLoadUrl() {
        return loadUrl;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * 设置slot id
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getData() {
        return rewardData;
    }

    public String getTuiaId() {
        return tuiaId;
    }

    /**
     * 设置打开的tuiaid
     *
     * @param tuiaId id
     */
    public void setmTuiaId(String tuiaId) {
        this.tuiaId = tuiaId;
    }


    public FoxPackageBaen getPackageBaen() {
        return packageBaen;
    }

    public void setPackageBaen(FoxPackageBaen packageBaen) {
        this.packageBaen = packageBaen;
    }


    /**
     * 是否显示下载条
     */
    public boolean isShowDownloadBar() {
        return showDownloadBar;
    }

    /**
     * 设置下载条显示状态
     */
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
     * Static and shared with the preload view; cleared on each page start and finish, and set true
     * only by the client preLoadUrl installs, when a finished URL passes both AdReportUtils
     * checks. updatePageState hides the progress bar only while it is true.
     */
    private static boolean pageValid = false;

    /**
     * Title of the shared view read right after preLoadUrl issues its load.
     */
    private static String preWebTitle;
    /**
     * Static flag armed by every page start in any of the three web view clients; the first
     * finished URL that passes isAdUrl and isTuiaUrl clears it and calls reportPreload, so a chain
     * of redirects in one load reports only once.
     */
    private static boolean pendingReport = false;

    /**
     * Last URL passed to loadUrl by any instance; reportPreload takes its query part and destroy
     * reports the page destroy for it.
     */
    private static String currentUrl;
    /**
     * Key given to the last accepted preLoadUrl call; loadUrl reuses the preloaded page only when
     * its prePageUrl equals this value.
     */
    private static String preloadedUrl = "";


    /**
     * Records the URL the visible view showed when the delayed JF view appeared.
     */
    private String currentPageUrl;
    public static boolean jfPending = false; // 是否有积分弹窗

    /**
     * All three constructors end in init, so a layout inflated from XML is built the same way as
     * one made in code.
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

    public void setOnBackClickListener(View.OnClickListener clickListener) {
        this.backClickListener = clickListener;
    }


    // 在共享的预加载WebView中提前加载url
    public static void preLoadUrl(final String view, String url) {
        // Like every method here that calls PatchProxy.proxy, returns at once when the proxy
        // reports the call as supported; static methods pass null as the target.
        if (PatchProxy.proxy(new Object[]{view, url}, null, changeQuickRedirect, true, 1874, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Accepts at most one preload per 3000 ms: after an accepted call at 10000 ms, a call at
        // 11500 ms returns here and one at 13000 ms proceeds, since the difference is no longer
        // below 3000. A rejected call leaves preloadedUrl and the shared view untouched.
        if (System.currentTimeMillis() - lastPreloadTime < 3000) {
            return;
        }
        lastPreloadTime = System.currentTimeMillis();
        // The view argument is the address actually loaded, while url is only the key that loadUrl
        // later compares its prePageUrl against.
        preloadedUrl = url;

        // May only post creation of the shared view to the UI thread; when FoxSDK.mPreweb is still
        // null afterwards, or view is empty, the block is skipped and pageValid is cleared.
        initPreWeb();
        if (null != FoxSDK.mPreweb && !StringUtils.isEmpty(view)) {
            FoxSDK.mPreweb.loadUrl(view);
            // loadUrl only starts an asynchronous load, so this title is whatever the shared view
            // shows at this moment.
            preWebTitle = FoxSDK.mPreweb.getTitle();

            // Replaces the client installed by initPreWebClients: while this one is set, a
            // finished page only updates pageValid and never calls reportPreload, and links with
            // other schemes are absorbed without opening anything.
            FoxSDK.mPreweb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 1903, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onPageStarted(view, url, favicon);
                    pageValid = false;
                    pendingReport = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1904, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onPageFinished(view, url);
                    // pageValid turns true only for a URL that passes both isAdUrl and isTuiaUrl.
                    pageValid = AdReportUtils.isAdUrl(url) && AdReportUtils.isTuiaUrl(url);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1905, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                    if (proxyResult.isSupported) {
                        return ((Boolean) proxyResult.result).booleanValue();
                    }
                    try {
                        if (super.shouldOverrideUrlLoading(view, url)) {
                            return true;
                        }
                        // On API 26 and above returning false lets the WebView follow http and
                        // https links by itself; on older releases the link is loaded into the
                        // shared view explicitly and consumed.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                return false;
                            }
                            if (FoxSDK.mPreweb != null) {
                                FoxSDK.mPreweb.loadUrl(url);
                            }
                            return true;
                        } else {
                            // Any other scheme, and any exception, is consumed without action.
                            return true;
                        }
                    } catch (Exception e) {

                    }
                    return true;
                }

            });
            return;
        }
        pageValid = false;
    }

    @SuppressLint("WrongConstant")
    public void loadUrl(final String view, String prePageUrl, int loadType) {
        if (PatchProxy.proxy(new Object[]{view, prePageUrl, new Integer(loadType)}, this, changeQuickRedirect, false, 1875, new Class[]{String.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Stored statically before any branch can throw, for reportPreload and destroy.
            currentUrl = view;
            // Reuses the preload only when view passes isTuiaUrl and prePageUrl equals the key
            // last given to preLoadUrl; when the first two checks pass, a null prePageUrl throws
            // and the catch ends the call with nothing loaded.
            if (!StringUtils.isEmpty(view) && AdReportUtils.isTuiaUrl(view) && prePageUrl.equals(preloadedUrl)) {
                // The shared view's current URL already reflects any redirects it followed, so the
                // owned view opens that address directly, falling back to view when the shared
                // view has no URL yet.
                String url = FoxSDK.mPreweb.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl(view);
                }
                pageValid = false;
                // Hiding the shared view makes isPreWebVisible false, so back, forward, getWebView
                // and bridge calls all target the owned view from here on.
                FoxSDK.mPreweb.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                // loadType 8 also runs handleUrl on the URL, which may start an order request
                // before the page loads.
                if (loadType == 8) {
                    handleUrl(view);
                }
                webView.loadUrl(view);
                FoxSDK.mPreweb.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canGoBack() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1876, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // Asks whichever view isPreWebVisible selects; an exception, such as one from a destroyed
        // owned view, leaves the answer false.
        boolean canGoBack = false;
        try {
            canGoBack = isPreWebVisible() ? FoxSDK.mPreweb.canGoBack() : webView.canGoBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canGoBack;
    }

    public void finishPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1877, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Sends event 43 for the owned view's current URL; reportTrack drops it when the URL is
        // empty or not an ad URL, or when the same URL already got 43 within the last second.
        reportTrack(null != webView ? webView.getUrl() : "", 43);
    }

    /**
     * Mirrors canGoBack for forward history, with the same view choice and false on exceptions.
     */
    public boolean canGoForward() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1878, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        boolean canGoForward = false;
        try {
            canGoForward = isPreWebVisible() ? FoxSDK.mPreweb.canGoForward() : webView.canGoForward();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canGoForward;
    }

    public void goBack() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1879, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // While the JF view is pending and FoxJFView.copied is still false, the first back
            // press shows the dialog instead of navigating and sets copied, so the next press goes
            // back normally.
            if (jfPending && !FoxJFView.copied) {
                showJFDialog();
                FoxJFView.copied = true;
            } else {
                // Reports leaving the last started ad page and clears it so a later link or back
                // press cannot report it twice.
                reportTrack(lastPageUrl, 43);
                lastPageUrl = "";
                if (isPreWebVisible()) {
                    FoxSDK.mPreweb.goBack();
                } else {
                    webView.goBack();
                }
                // Going back ends the pending state, which also stops skipToWechatStaytime from
                // reporting, and hides the bottom view.
                jfPending = false;
                if (null != jfView) {
                    jfView.hide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebView getWebView() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1880, new Class[0], WebView.class);
        if (proxyResult.isSupported) {
            return (WebView) proxyResult.result;
        }
        // Returns the shared preload view only while it is visible, otherwise the owned view,
        // which is null after destroy.
        return isPreWebVisible() ? FoxSDK.mPreweb : this.webView;
    }

    public void hideBrowserController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1881, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Both controller methods do nothing when inflation failed in initController and
        // controllerBar stayed null.
        if (this.controllerBar != null) {
            this.controllerBar.setVisibility(View.GONE);
        }
    }

    public void showBrowserController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1882, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.controllerBar != null) {
            this.controllerBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 上报积分弹窗复制后的停留时长
     */
    public void skipToWechatStaytime() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1883, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // A copyTimeMillis of 0 means no copy time was recorded, so nothing is sent without
            // one.
            if (jfPending && FoxJFView.copyTimeMillis != 0) {
                // Elapsed seconds as a float: a copy at 1000000 ms and a call at 1004500 ms give
                // 4500 / 1000.0 = 4.5.
                float staytime = (System.currentTimeMillis() - FoxJFView.copyTimeMillis) / 1000.0f;
                // tuiaId goes under both order_id and tuiaId; concatenating with an empty string
                // turns a null value into the text null instead of throwing, and any exception is
                // swallowed.
                ReportHelper.forType(0).addParam("slot_id", this.slotId).addParam("order_id", tuiaId + "").addParam("tuiaId", tuiaId + "").addParam("promote_url", UrlHelper.getPromoteUrl(getLoadUrl()) + "").addParam("url", getLoadUrl() + "").addParam("location", "701020").addParam("staytime", String.valueOf(staytime)).sendDsmLog((FoxBaseSdkDsmLogRspBean) null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Optional host listener set through setWebDownloadListener; notifyDownload skips it while it
     * is null.
     */
    private WebDownloadListener webDownloadListener;

    public void setWebDownloadListener(WebDownloadListener downloadListener) {
        webDownloadListener = downloadListener;
    }

    // 释放WebView及预加载WebView
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1884, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The owned view is detached from its parent, which initController set to this layout,
        // before it is destroyed, and the JsBridgeHelper state is released with it.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            JsBridgeHelper.release();
        }
        // The shared preload view is static, so destroying one layout also destroys it for other
        // instances; setting it to null lets the next initPreWeb create a fresh one.
        if (FoxSDK.mPreweb != null) {
            FoxSDK.mPreweb.clearHistory();
            FoxSDK.mPreweb.destroy();
            FoxSDK.mPreweb = null;
        }
        // currentUrl is static and outlives this layout, so the destroy report covers the last URL
        // any instance loaded through loadUrl.
        if (!StringUtils.isEmpty(currentUrl) && AdReportUtils.isTuiaUrl(currentUrl)) {
            AdReportUtils.reportPageDestroy(slotId, currentUrl);
        }
    }


    private void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1885, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Stored before initController, since the JF view, the click handlers and the bridge all
        // read it.
        this.context = context;
        initController(context);
    }

    private void initController(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1886, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Inflated without a parent and added as the first child, at full width and
            // wrap-content height (-1, -2).
            this.controllerBar = View.inflate(context, R.layout.fox_browser_controller, null);
            this.backButton = (ImageButton) this.controllerBar.findViewById(R.id.browser_controller_back);
            this.closeButton = (ImageButton) this.controllerBar.findViewById(R.id.browser_controller_close);
            this.titleView = (TextView) this.controllerBar.findViewById(R.id.browser_controller_title);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1912, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Back steps through web history first and falls back to backClickListener
                    // only when none remains; with no listener set, the tap does nothing.
                    if (canGoBack()) {
                        goBack();
                    } else if (backClickListener != null) {
                        backClickListener.onClick(v);
                    }
                }
            });

            if (this.closeButton != null) {
                // Visibility comes from the JSON config stored under tuia_sdk_config; when that
                // parses to null or isSupportClose is false, the button is hidden but keeps its
                // listener.
                FoxBaseSDKConfigBean.DataBean configBean = JsonUtils.fromJson(FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""), FoxBaseSDKConfigBean.DataBean.class);
                if (configBean != null && configBean.isSupportClose()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
                this.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1913, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Only a FoxActivity host closes: the exit event for the owned view's URL
                        // is reported first, then closePage runs; any other host ignores the tap.
                        if (FoxBrowserLayout.this.context != null && FoxBrowserLayout.this.context instanceof FoxActivity) {
                            reportTrack(null != webView ? webView.getUrl() : "", 43);
                            ((FoxActivity) FoxBrowserLayout.this.context).closePage();
                        }
                    }
                });
            }
            addView(this.controllerBar, -1, -2);

            this.progressBar = (ProgressBar) View.inflate(context, R.layout.fox_progress_horizontal, null);
            // A maximum of 100 matches the 0 to 100 range of onProgressChanged, so progress values
            // are passed through without scaling.
            this.progressBar.setMax(100);
            this.progressBar.setProgress(0);
            // Unit 0 is pixels, so the bar is progressHeight pixels tall at full width.
            addView(this.progressBar, -1, (int) TypedValue.applyDimension(0, (float) this.progressHeight, getResources().getDisplayMetrics()));

            // Creates and configures the owned view with tag 1 and its clients, then makes sure
            // the shared preload view exists and is set up.
            initWebView(context, 1);
            initPreWeb();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            addView(this.webView, layoutParams);
            try {
                // Rule 3 places the view below the one with id ll_browser_controller; if the
                // params cast fails the rule is skipped and the view fills the layout from the
                // top.
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.webView.getLayoutParams();
                layoutParams2.addRule(3, R.id.ll_browser_controller);
            } catch (Exception ignored) {

            }
            // Stays hidden until loadUrl makes it visible.
            this.webView.setVisibility(View.GONE);

            // Added last so it is drawn above the web view.
            initJFView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJFView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1887, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        jfView = new FoxJFView(context);
        jfView.setVisibility(GONE);
        addView(jfView);
        try {
            // addView gave it default RelativeLayout params, and rule 12 aligns it to the parent's
            // bottom edge.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) jfView.getLayoutParams();
            layoutParams2.addRule(12);
        } catch (Exception e) {
        }
    }

    private void showJFDialogDelayed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1888, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A null bean is what handleUrl leaves after an empty, failed or unparsable fetch, so
        // nothing is scheduled.
        if (null == packageBaen) {
            return;
        }

        // new Handler() binds to the looper of the calling thread, so the check runs on that
        // thread 1000 ms later and reads packageBaen again at that time; a null bean then ends in
        // the catch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1914, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // Only configType 2 shows the bottom view; it is bound with the slot, page
                    // URL, promote URL and order id, and the visible page URL is recorded before
                    // jfPending is set.
                    if (!StringUtils.isEmpty(packageBaen.getConfigType()) && packageBaen.getConfigType().equals("2")) {
                        if (null != jfView) {
                            jfView.onShow();
                            jfView.bindData(packageBaen, getSlotId(), getLoadUrl(), UrlHelper.getPromoteUrl(getLoadUrl()), getTuiaId());
                            if (isPreWebVisible()) {
                                currentPageUrl = FoxSDK.mPreweb.getUrl();
                            } else {
                                currentPageUrl = webView.getUrl();
                            }
                            jfPending = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    private static void initPreWeb() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1889, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Created with AppContext.getContext() on the UI thread only when no shared view exists
        // yet; an existing view is reused and set up again.
        if (null == FoxSDK.mPreweb) {
            FoxBaseUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1915, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    FoxSDK.mPreweb = new FoxSdkWebView(AppContext.getContext());
                }
            });
        }
        // Both helpers return early while FoxSDK.mPreweb is null, so when creation is still queued
        // on the UI thread the new view is not configured by this call.
        configPreWebSettings();
        initPreWebClients();
    }

    private static void configPreWebSettings() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1890, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (FoxSDK.mPreweb == null) {
            return;
        }
        // Mirrors configWebView setting by setting: JavaScript, DOM storage and multiple windows
        // on, wide viewport with overview mode, and zoom off.
        FoxSDK.mPreweb.getSettings().setJavaScriptEnabled(true);
        FoxSDK.mPreweb.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        FoxSDK.mPreweb.getSettings().setDefaultTextEncodingName("UTF-8");
        FoxSDK.mPreweb.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        FoxSDK.mPreweb.getSettings().setBuiltInZoomControls(false);
        FoxSDK.mPreweb.getSettings().setSupportMultipleWindows(true);
        FoxSDK.mPreweb.getSettings().setUseWideViewPort(true);
        FoxSDK.mPreweb.getSettings().setLoadWithOverviewMode(true);
        FoxSDK.mPreweb.getSettings().setSupportZoom(false);
        // Safe browsing is turned off from API 26 and autoplay without a user gesture is allowed
        // from API 17; the version checks keep each call off releases that lack it.
        if (Build.VERSION.SDK_INT >= 26) {
            FoxSDK.mPreweb.getSettings().setSafeBrowsingEnabled(false);
        }
        FoxSDK.mPreweb.getSettings().setPluginState(WebSettings.PluginState.ON);
        FoxSDK.mPreweb.getSettings().setDomStorageEnabled(true);
        // Text zoom fixed at 100 percent keeps page text from following the system font scale.
        FoxSDK.mPreweb.getSettings().setTextZoom(100);
        FoxSDK.mPreweb.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 17) {
            FoxSDK.mPreweb.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Database storage is enabled with a path built from the app files directory followed by
        // cache/.
        String dir = AppContext.getContext().getFilesDir().getAbsolutePath() + "cache/";
        FoxSDK.mPreweb.getSettings().setDatabasePath(dir);
        FoxSDK.mPreweb.getSettings().setDatabaseEnabled(true);
    }

    private static void initPreWebClients() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1891, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (FoxSDK.mPreweb == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
        }

        // The poster bitmap is decoded again on each request; a decode failure returns null.
        FoxSDK.mPreweb.setWebChromeClient(new WebChromeClient() {

            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1916, new Class[0], Bitmap.class);
                if (proxyResult.isSupported) {
                    return (Bitmap) proxyResult.result;
                }
                Bitmap surface = null;
                try {
                    surface = BitmapFactory.decodeResource(FoxBaseUtils.getApp().getResources(), R.drawable.video_poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return surface;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (PatchProxy.proxy(new Object[]{view, new Integer(newProgress)}, this, changeQuickRedirect, false, 1917, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // Progress is not shown for the shared view; only the owned view's client drives
                // the bar.
                super.onProgressChanged(view, newProgress);
            }
        });
        FoxSDK.mPreweb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 1918, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Arms pendingReport on every start and leaves pageValid false on finish; only the
                // first finished URL passing isAdUrl and isTuiaUrl clears the flag and calls
                // reportPreload.
                pageValid = false;
                pendingReport = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1919, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageFinished(view, url);
                pageValid = false;
                if (AdReportUtils.isAdUrl(url) && AdReportUtils.isTuiaUrl(url)) {
                    if (pendingReport) {
                        pendingReport = false;
                        reportPreload(url);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1920, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                if (proxyResult.isSupported) {
                    return ((Boolean) proxyResult.result).booleanValue();
                }
                try {
                    // A null URL is left to the WebView to handle.
                    if (url == null) {
                        return false;
                    }
                    if (super.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                    // On API 26 and above http and https links are followed by the WebView itself;
                    // older releases load them explicitly and consume them.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            return false;
                        }
                        if (FoxSDK.mPreweb != null) {
                            FoxSDK.mPreweb.loadUrl(url);
                        }
                        return true;
                    }
                    // Other schemes go to StringUtils.openUri with the application context and are
                    // consumed, as are any exceptions.
                    StringUtils.openUri(FoxBaseUtils.getApp(), Uri.parse(url));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }

        });
    }


    private void configWebView(Context context, int position) {
        if (PatchProxy.proxy(new Object[]{context, new Integer(position)}, this, changeQuickRedirect, false, 1892, new Class[]{Context.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Creates the view only when initWebView has not already done so, keeping position as the
        // view tag.
        if (null == this.webView) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            this.webView = new FoxSdkWebView(context);
            this.webView.setLayoutParams(layoutParams);
            this.webView.setTag(Integer.valueOf(position));
        }

        // The owned view gets the same settings as the shared preload view in
        // configPreWebSettings, including safe browsing off from API 26 and text zoom fixed at
        // 100.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= 26) {
            this.webView.getSettings().setSafeBrowsingEnabled(false);
        }
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setTextZoom(100);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 17) {
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Database storage path is built from the app files directory followed by cache/.
        String dir = AppContext.getContext().getFilesDir().getAbsolutePath() + "cache/";
        this.webView.getSettings().setDatabasePath(dir);
        this.webView.getSettings().setDatabaseEnabled(true);
    }

    private void initWebView(Context context, int position) {
        if (PatchProxy.proxy(new Object[]{context, new Integer(position)}, this, changeQuickRedirect, false, 1893, new Class[]{Context.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // A view created here already carries the tag, so configWebView skips its own creation
        // branch and only applies settings.
        if (null == this.webView) {
            this.webView = new FoxSdkWebView(context);
            this.webView.setLayoutParams(layoutParams);
            this.webView.setTag(Integer.valueOf(position));
        }

        configWebView(context, position);
        initWebViewClients();
    }

    private void initWebViewClients() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1894, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
        }
        // The bridge is exposed to page scripts as TAHandler on the owned view only; the shared
        // preload view never gets it here.
        this.webView.addJavascriptInterface(new JsInterface(), "TAHandler");
        // Downloads started by the page are forwarded through notifyDownload to
        // webDownloadListener; with no listener set they are dropped.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (PatchProxy.proxy(new Object[]{url, userAgent, contentDisposition, mimeType, new Long(contentLength)}, this, changeQuickRedirect, false, 1921, new Class[]{String.class, String.class, String.class, String.class, Long.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                notifyDownload(url);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1922, new Class[0], Bitmap.class);
                if (proxyResult.isSupported) {
                    return (Bitmap) proxyResult.result;
                }
                Bitmap surface = null;
                try {
                    surface = BitmapFactory.decodeResource(FoxBaseUtils.getApp().getResources(), R.drawable.video_poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return surface;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (PatchProxy.proxy(new Object[]{view, new Integer(newProgress)}, this, changeQuickRedirect, false, 1923, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                super.onProgressChanged(view, newProgress);
                try {
                    // Below 100 the bar shows the value directly, and at 100 or more it is hidden.
                    if (FoxBrowserLayout.this.progressBar != null) {
                        if (newProgress >= 100) {
                            FoxBrowserLayout.this.progressBar.setVisibility(View.GONE);
                        } else {
                            FoxBrowserLayout.this.progressBar.setVisibility(View.VISIBLE);
                            FoxBrowserLayout.this.progressBar.setProgress(newProgress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 1906, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Event 42 for the starting URL records it as pendingUrl and lastPageUrl when it
                // is an ad URL; loadUrl then follows the started page.
                reportTrack(url, 42);
                loadUrl = url;
                pageValid = false;
                pendingReport = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1907, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageFinished(view, url);
                // Event 44 is sent only when the page reached full progress, using pendingUrl from
                // the last ad start; reportTrack clears pendingUrl when it matches, and an empty
                // one is dropped.
                if (view.getProgress() == 100) {
                    reportTrack(pendingUrl, 44);
                }
                // pageValid is cleared before updatePageState, so that call shows the progress
                // bar; the GONE a few lines below then hides it again.
                pageValid = false;
                // Title and URL state come from whichever view is visible, even though this client
                // belongs to the owned view.
                if (isPreWebVisible()) {
                    updatePageState(url, FoxSDK.mPreweb);
                } else {
                    updatePageState(url, webView);
                }
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
                // Same single-report rule as the shared view: only the first finished URL passing
                // both checks after a start calls reportPreload.
                if (AdReportUtils.isAdUrl(url) && AdReportUtils.isTuiaUrl(url)) {
                    if (pendingReport) {
                        pendingReport = false;
                        reportPreload(url);
                    }
                }
                try {
                    // Repeats the controller check against the loadUrl just updated by
                    // updatePageState.
                    if (TextUtils.isEmpty(loadUrl) || !loadUrl.contains("magicVideoSDK")) {
                        showBrowserController();
                    } else {
                        hideBrowserController();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (PatchProxy.proxy(new Object[]{view, handler, error}, this, changeQuickRedirect, false, 1909, new Class[]{WebView.class, SslErrorHandler.class, SslError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Cancelling stops loading the resource on any certificate error instead of
                // proceeding with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1908, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                if (proxyResult.isSupported) {
                    return ((Boolean) proxyResult.result).booleanValue();
                }
                try {
                    // Every link taken inside the owned view first reports leaving the last
                    // started ad page and clears it, then lets handleUrl look for an order id.
                    reportTrack(lastPageUrl, 43);
                    lastPageUrl = "";
                    handleUrl(url);
                    if (url == null) {
                        return false;
                    }
                    if (super.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                    // On API 26 and above http and https links stay in the WebView by returning
                    // false; older releases reload them into the owned view and consume them.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            return false;
                        }
                        if (webView != null) {
                            webView.loadUrl(url);
                        }
                        return true;
                    }
                    // Non-web schemes go to StringUtils.openUri, and event 45 records start_result
                    // 1 on success or 2 on failure, together with the link and the slot.
                    boolean result = StringUtils.openUri(FoxBaseUtils.getApp(), Uri.parse(url));
                    ReportHelper.forType(45)
                            .addParam("start_result", result ? "1" : "2")
                            .addParam("land_page_url", url)
                            .addParam("slot_id", FoxBrowserLayout.this.slotId)
                            .sendOperateLog();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        });
    }

    private void reportTrack(String view, int event) {
        if (PatchProxy.proxy(new Object[]{view, new Integer(event)}, this, changeQuickRedirect, false, 1895, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Empty URLs are never reported, which also covers an empty pendingUrl or lastPageUrl.
        if (StringUtils.isEmpty(view)) {
            return;
        }
        // Drops a repeated event 43 for the same URL within 1000 ms: an exit for URL A at 5000 ms
        // suppresses another exit for A at 5600 ms, but not one at 6000 ms or one for URL B.
        if (System.currentTimeMillis() - lastJumpTime < 1000 && 43 == event && lastJumpUrl.equals(view)) {
            return;
        }
        // Only ad URLs are tracked; for them the bookkeeping below runs before the event is sent.
        if (AdReportUtils.isAdUrl(view)) {
            // 42 marks a started page and sets both pending and last URLs, 43 an exit that clears
            // pendingUrl and opens the repeat window, and 44 a finished page that clears
            // pendingUrl when it matches.
            if (42 == event) {
                pendingUrl = view;
                lastPageUrl = view;
            } else if (43 == event) {
                lastJumpUrl = view;
                pendingUrl = "";
                lastJumpTime = System.currentTimeMillis();
            } else if (44 == event) {
                if (view.equals(pendingUrl)) {
                    pendingUrl = "";
                }
            }
            // The trackId query parameter, the URL and the send time go, with operateType 102, to
            // AdEventReporter under the event number.
            String trackId = StringUtils.getQueryParam(view, "trackId");
            Map<String, String> params = new HashMap<>();
            params.put("operateType", "102");
            params.put("track_id", trackId);
            params.put("act_url", view);
            params.put("operate_time", String.valueOf(System.currentTimeMillis()));
            AdEventReporter.report(event, params);
        }
    }

    /**
     * Set on an ad page start and cleared on an exit or the matching finish; onPageFinished sends
     * it with event 44.
     */
    private String pendingUrl;

    /**
     * Time and URL of the last exit event 43, used by the one-second repeat check in reportTrack.
     */
    private long lastJumpTime = 0;
    private String lastJumpUrl = "";

    private void updatePageState(String view, FoxSdkWebView webView) {
        if (PatchProxy.proxy(new Object[]{view, webView}, this, changeQuickRedirect, false, 1896, new Class[]{String.class, FoxSdkWebView.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Records the finished URL, shows its title, and hides the controller only for URLs
            // containing magicVideoSDK.
            this.loadUrl = view;
            if (webView != null) {
                setTitle(webView.getTitle());
            }
            if (!TextUtils.isEmpty(this.loadUrl) && this.loadUrl.contains("magicVideoSDK")) {
                hideBrowserController();
            } else {
                showBrowserController();
            }
            if (null != progressBar) {
                // The progress bar is hidden only while pageValid is true; onPageFinished clears
                // pageValid just before calling this.
                if (pageValid) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitle(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 1897, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Empty titles keep the old text. Titles of 9 or more characters become the first 7 plus
        // an ellipsis: the 10-character title ABCDEFGHIJ shows as ABCDEFG..., while an 8-character
        // title shows whole.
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
     * Start time of the last accepted preLoadUrl call, shared by all callers; 0 lets the first
     * call through.
     */
    public static long lastPreloadTime = 0;

    private void handleUrl(String view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1898, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }

        // A URL containing the fixed landing address fills the current bean with a fixed file
        // name, package name and style control 1 without any request.
        if (!StringUtils.isEmpty(view)) {
            if (view.contains("https://landing.example/render?id=NjExMA")) {
                packageBaen.setApplicationName("test.apk");
                packageBaen.setPackageName("com.bravavik.android.demo");
                packageBaen.setStyleControl(1);

            } else if (view.contains("/activity/redirect")) {
                // Redirect links carry the order id in orderId; it becomes tuiaId and is appended
                // to BASE_SDK_URL_GG_INFO for the request.
                tuiaId = StringUtils.getQueryParam(view, "orderId");
                OkGo.a(FoxBaseUrl.BASE_SDK_URL_GG_INFO + tuiaId)
                        .a(new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {
                                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1910, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                    return;
                                }

                                try {
                                    // A non-empty response.c() is parsed into a bean; a null parse
                                    // result stores null, and showJFDialogDelayed, which runs in
                                    // both cases, then returns at once.
                                    if (response != null && !StringUtils.isEmpty(response.c())) {
                                        FoxPackageBaen baen = VideoJsonUtils.fromJson(response.c(), FoxPackageBaen.class);
                                        if (baen != null) {
                                            packageBaen = baen;
                                        } else packageBaen = null;
                                        showJFDialogDelayed();
                                    } else {
                                        // An empty response, a parse exception or onError all
                                        // leave packageBaen null, which stops both the delayed
                                        // view and the dialog.
                                        packageBaen = null;
                                    }
                                } catch (Exception e) {
                                    packageBaen = null;
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1911, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                    return;
                                }
                                super.onError(response);
                                packageBaen = null;
                            }
                        });
            }
        }
    }

    private static void reportPreload(String url) {
        if (PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 1899, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Empty URLs send neither the request nor the log.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {
            // Requests the same URL with actloading=1 added after preloading=1 and ignores the
            // response: ...?preloading=1&a=b becomes ...?preloading=1&actloading=1&a=b, and a URL
            // without preloading=1 is requested unchanged.
            OkGo.a(url.replace("preloading=1", "preloading=1&actloading=1")).a(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });

            // 上报actId/actMd
            String actId = StringUtils.getQueryParam(url, "actId");
            // actId and actMd come from the finished ad URL, while the query comes from the static
            // currentUrl after URL decoding.
            String actMd = StringUtils.getQueryParam(url, "actMd");
            String currentUrl = URLDecoder.decode(FoxBrowserLayout.currentUrl, "UTF-8");
            int index = currentUrl.indexOf("?");
            // Keeps the part from the first question mark on, so /page?x=1 gives ?x=1; with no
            // question mark or a null currentUrl a RuntimeException ends the report after the
            // request above was already sent.
            currentUrl = currentUrl.substring(index, currentUrl.length());
            Map<String, String> map = new HashMap<>();
            map.put("operateType", "4");
            // Each id is added only when the decoded query does not already mention it.
            if (!currentUrl.contains("actId")) {
                map.put("actId", actId);
            }
            if (!currentUrl.contains("actMd")) {
                map.put("actMd", actMd);
            }
            ReportHelper.forType(0).sendUrlLog(map, currentUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void notifyDownload(String downloadUrl) {
        if (PatchProxy.proxy(new Object[]{downloadUrl}, this, changeQuickRedirect, false, 1900, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Forwards the URL of a download the owned view starts; does nothing while no listener is
        // set.
        if (webDownloadListener != null) {
            webDownloadListener.onDownload(downloadUrl);
        }
    }

    private void showJFDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1901, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Needs a bean; a non-empty configType other than 2 returns, while an empty configType
        // still shows the dialog.
        if (null == packageBaen) {
            return;
        }
        if (!StringUtils.isEmpty(packageBaen.getConfigType()) && !packageBaen.getConfigType().equals("2")) {
            return;
        }

        Bundle bundle = new Bundle();
        // The bean and ids travel in the bundle to JfDialogFragment.newInstance.
        bundle.putSerializable("dialog_info_data", packageBaen);
        bundle.putString("jf_slot_id", getSlotId());
        bundle.putString("jf_tuiaid", getLoadUrl());
        bundle.putString("jf_tuiaid", getTuiaId());
        bundle.putString("jf_promote_url", UrlHelper.getPromoteUrl(getLoadUrl()));
        try {
            // The dialog appears only when the context is a FragmentActivity, tagged with the
            // class simple name; failures are swallowed.
            JfDialogFragment mJfDialogFragment = JfDialogFragment.newInstance(bundle);
            final String dialogTag = JfDialogFragment.class.getSimpleName();
            if (context instanceof FragmentActivity) {
                mJfDialogFragment.show2(((FragmentActivity) context).getSupportFragmentManager(), dialogTag);
            }
        } catch (Exception e) {
        }
    }

    private boolean isPreWebVisible() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1902, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // Any exception, including one from a null shared view, leaves the result false, so
        // callers fall back to the owned view.
        boolean preWebVisibility = false;
        try {
            preWebVisibility = View.VISIBLE == FoxSDK.mPreweb.getVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preWebVisibility;
    }


    /**
     * Methods annotated JavascriptInterface are called from page script on a WebView background
     * thread, not the UI thread.
     */
    public class JsInterface {
        @JavascriptInterface
        public void reward(String data) {
            if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1924, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Stores the page's reward payload as given, for the host to read through getData.
            rewardData = data;
        }

        @JavascriptInterface
        public void close() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1925, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            // UI work is posted to the activity's UI thread, so the context must be an Activity
            // for the cast.
            if (context == null) return;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1931, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // A FoxActivity that is not finishing closes through closePage; any other
                    // activity, or a finishing FoxActivity, is finished directly.
                    if (context instanceof FoxActivity && !((FoxActivity) context).isFinishing()) {
                        ((FoxActivity) context).closePage();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getAppInfo(String data) {
            if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1926, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            try {
                // Each bridge call builds a JsBridgeHelper handler for the visible view and the
                // slot; exceptions are printed and dropped.
                if (isPreWebVisible()) {
                    JsBridgeHelper.createHandler(context, FoxSDK.mPreweb, slotId).handleAppInfo(data);
                } else {
                    JsBridgeHelper.createHandler(context, webView, slotId).handleAppInfo(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void dealH5Download(String downloadUrl) {
            if (PatchProxy.proxy(new Object[]{downloadUrl}, this, changeQuickRedirect, false, 1927, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            try {
                // Routes the URL the page supplies to the download handler of the visible view.
                if (isPreWebVisible()) {
                    JsBridgeHelper.createHandler(context, FoxSDK.mPreweb, slotId).handleDownload(downloadUrl);
                } else {
                    JsBridgeHelper.createHandler(context, webView, slotId).handleDownload(downloadUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toOpenApp() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1928, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            try {
                if (isPreWebVisible()) {
                    // Passes JsBridgeHelper.getAppUrl() to the download handler, the same path
                    // toInstallApp takes.
                    JsBridgeHelper.createHandler(context, FoxSDK.mPreweb, slotId).handleDownload(JsBridgeHelper.getAppUrl());
                } else {
                    JsBridgeHelper.createHandler(context, webView, slotId).handleDownload(JsBridgeHelper.getAppUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toInstallApp() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1929, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            try {
                if (isPreWebVisible()) {
                    JsBridgeHelper.createHandler(context, FoxSDK.mPreweb, slotId).handleDownload(JsBridgeHelper.getAppUrl());
                } else {
                    JsBridgeHelper.createHandler(context, webView, slotId).handleDownload(JsBridgeHelper.getAppUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void TAHandlerShowJFDialog(String data) {
            if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1930, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Runs showJFDialog directly from the bridge thread, with the same bean and configType
            // checks as a back press.
            showJFDialog();
        }
    }

    /**
     * Implemented by the host to receive the URLs of downloads the owned web view starts.
     */
    public interface WebDownloadListener {
        void onDownload(String downloadUrl);
    }

    /**
     * Passed to PatchProxy.proxy at the start of the guarded methods, including those of the
     * anonymous classes; when the result reports isSupported, the method returns at once, with the
     * proxy's result where it returns a value.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
}
