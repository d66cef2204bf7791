/*
 * Hosts an in-app browser page: a controller bar with back, close and title, a thin load-progress
 * bar, a JavaScript-enabled web view, and a hidden bottom JF view, all stacked in one
 * RelativeLayout. Page callbacks keep the current URL and title, and pass each navigation through
 * handleUrl. A redirect carrying an orderId fetches package info, which can show the JF view one
 * second later and set the static jfShowPending flag. That flag and FoxJFView.isToWechat then
 * decide whether the next goBack shows the JF dialog once or really navigates back. Page scripts
 * reach reward, close and download handling through the JsBridge object named TAHandler.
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

import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.PromoteUrlUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.video.utils.FoxSdkWebView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class FoxBrowserLayoutOld extends RelativeLayout {
    /**
     * Passed to every PatchProxy.proxy guard in this class; when a guard reports isSupported, the
     * method returns at once, using the supplied result where it has a return value, and its own
     * body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context = null;
    private FoxSdkWebView webView = null;
    private TextView titleView = null;
    private View controllerView;
    private ImageButton backButton = null;
    private ImageButton closeButton = null;
    private String title;
    /**
     * Written by both onPageStarted and onPageFinished, so during a load it already holds the new
     * URL; the JF view, the dialog bundle and the promote URL all read it through getLoadUrl.
     */
    private String loadUrl;
    /**
     * Set only by the page script through JsBridge.reward and returned unchanged by getData.
     */
    private String rewardData;
    /**
     * Overwritten by handleUrl with the orderId of each redirect URL, so it reflects the most
     * recent redirect rather than the first.
     */
    public String tuiaId;
    /**
     * Used with COMPLEX_UNIT_PX, for which applyDimension returns the value unchanged, so the bar
     * is 5 physical pixels tall on every screen density.
     */
    private int progressBarHeight = 5;
    private ProgressBar progressBar = null;
    private View.OnClickListener backClickListener;
    private WebDownloadCallback webDownloadListener;

    private String slotId;
    private FoxJFView jfView;
    private String downloadUrl;

    /**
     * Starts as an empty bean, then is replaced by the parsed server response in handleUrl, or set
     * to null on any failure; scheduleJFView and showJFDialog both return early when it is null.
     */
    private FoxPackageBaen packageBean = new FoxPackageBaen();
    /**
     * Delay in milliseconds between a successful package-info response and the check that may show
     * the JF view.
     */
    private final static int TIME_SCHEDULE = 1000;
    /**
     * Records the web view URL at the moment the JF view is shown.
     */
    private String lastUrl;

    public String getLoadUrl() {
        return loadUrl;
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

    public void setmTuiaId(String mTuiaId) {
        this.tuiaId = mTuiaId;
    }

    public FoxPackageBaen getPackageBaen() {
        return this.packageBean;
    }

    public void setPackageBaen(FoxPackageBaen packageBaen) {
        this.packageBean = packageBaen;
    }

    private boolean showDownloadBar = true;

    public void setShowDownloadBar(boolean showDownloadBar) {
        this.showDownloadBar = showDownloadBar;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Constructor
     *
     * @param context
     */
    public FoxBrowserLayoutOld(Context context) {
        super(context);
        // All three constructors call initContext after super, so the child views exist for every
        // inflation path, including XML with or without a style.
        initContext(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public FoxBrowserLayoutOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);

    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FoxBrowserLayoutOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);

    }

    public void setOnBackClickListener(OnClickListener listener) {
        this.backClickListener = listener;
    }

    /**
     * Method: canGoBack Description: check WebView can go back or
     * not
     *
     * @return boolean return true:can go back;return false:can not go back
     */
    public boolean canGoBack() {
        // Returns false when the web view was never created, for example if initViews caught an
        // exception before initWebView ran.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1933,
                new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (null != webView) {
            return webView.canGoBack();
        } else {
            return false;
        }
    }


    /**
     * Method: goBack Description: go back Return: void
     */
    public void goBack() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1935, new Class[0],
                Void.TYPE).isSupported) {
            return;
        } else if (null != webView) {
            // The first back press after the JF view has been scheduled shows the dialog instead
            // of navigating, and setting the shared isToWechat flag makes the next press navigate.
            // Example: pending true and isToWechat false gives the dialog; a second press goes
            // back, clears pending and hides the JF view.
            if (jfShowPending && !FoxJFView.isToWechat) {
                showJFDialog();
                FoxJFView.isToWechat = true;
            } else {
                // jfShowPending is cleared only on this path, so any real back navigation resets
                // the dialog trigger until scheduleJFView sets it again.
                webView.goBack();
                jfShowPending = false;
                if (null != jfView) {
                    jfView.hidden();
                }
            }
        }
    }


    public WebView getWebView() {
        return webView;
    }


    /**
     * Method: hideController Description: hide controller Return: void
     */
    public void hideController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1937, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        if (controllerView != null) {
            controllerView.setVisibility(View.GONE);
        }
    }

    public void showController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1938, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        if (controllerView != null) {
            controllerView.setVisibility(View.VISIBLE);
        }
    }

    public void setWebDownloadListener(WebDownloadCallback listener) {
        this.webDownloadListener = listener;
    }

    /* (非 Javadoc) Title: initContext Description: @param context @return void */
    private void initContext(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1941,
                new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        // jfShowPending is static, so constructing any new layout clears the pending dialog for
        // every instance in the process.
        jfShowPending = false;

        initViews(context);
    }

    /* (非 Javadoc) Title: initViews Description: @param context @return void */
    @SuppressLint("JavascriptInterface")
    private void initViews(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1942,
                new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Inflated with a null parent and attached later by addView with explicit width and
            // height, so layout params from the XML root are not applied.
            controllerView = View.inflate(context, R.layout.fox_browser_controller, null);
            backButton = controllerView.findViewById(R.id.browser_controller_back);
            closeButton = controllerView.findViewById(R.id.browser_controller_close);
            titleView = controllerView.findViewById(R.id.browser_controller_title);

            // Navigates inside the web view while it has history; on the first page it hands the
            // click to the listener from setOnBackClickListener, and does nothing if none is set.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1949,
                            new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    } else {
                        if (FoxBrowserLayoutOld.this.canGoBack()) {
                            goBack();
                        } else if (FoxBrowserLayoutOld.this.backClickListener != null) {
                            FoxBrowserLayoutOld.this.backClickListener.onClick(v);
                        }
                    }
                }
            });

            if (closeButton != null) {
                // The close button shows only when the stored "tuia_sdk_config" JSON parses to a
                // config whose isSupportClose is true; an absent or unparsable value leaves it
                // hidden.
                FoxBaseSDKConfigBean.DataBean config = JsonUtils.fromJson(FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""), FoxBaseSDKConfigBean.DataBean.class);
                if (config != null && config.isSupportClose()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1950,
                                new Class[]{View.class}, Void.TYPE).isSupported) {
                            // Closing works only when hosted in a FoxActivity; in any other
                            // Activity the click has no effect.
                            return;
                        } else if (FoxBrowserLayoutOld.this.context != null
                                && FoxBrowserLayoutOld.this.context instanceof FoxActivity) {
                            ((FoxActivity) FoxBrowserLayoutOld.this.context).closePage();
                        }
                    }
                });
            }
            // Children are added in this order: controller, progress bar, web view, then JF view,
            // so later views draw above earlier ones where they overlap.
            addView(controllerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            progressBar = (ProgressBar) View.inflate(context, R.layout.fox_progress_horizontal, null);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // The progress bar gets no position rule, so RelativeLayout places it at the top-left,
            // over the controller area.
            addView(progressBar, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, progressBarHeight, getResources().getDisplayMetrics()));
            initWebView(context);
            initJFView();
        } catch (Exception e) {
            // Any failure here leaves later fields such as webView or jfView null, which the null
            // checks in canGoBack, goBack and the callbacks account for.
            e.printStackTrace();
        }

    }

    private void initJFView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1943, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        // Created hidden; scheduleJFView later calls show and setData on it.
        jfView = new FoxJFView(context);
        jfView.setVisibility(View.GONE);
        addView(jfView);
        try {
            // The params are read after addView, because RelativeLayout only assigns its own
            // LayoutParams once the child is attached; the rule pins the view to the bottom edge.
            LayoutParams lp = (LayoutParams) jfView.getLayoutParams();
            lp.addRule(ALIGN_PARENT_BOTTOM);
        } catch (Exception e) {
            // swallow this
        }
    }

    /**
     * Shared by all instances; true once the JF view has been shown, and consumed by goBack to
     * decide between showing the dialog and navigating back.
     */
    public static boolean jfShowPending = false;

    private void scheduleJFView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1944, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        // This checks the bean only when scheduling; the runnable reads packageBean again when it
        // fires, and an exception it throws at that point is caught and ignored.
        if (null == packageBean) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1951, new Class[0],
                        Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // The JF view appears only for configType "2"; an empty or different type
                    // leaves it hidden and the pending flag unchanged.
                    if (!DeviceInfoUtils.isStringEmpty(packageBean.getConfigType())
                            && packageBean.getConfigType().equals("2")) {
                        if (null != jfView) {
                            jfView.show();
                            jfView.setData(packageBean, getSlotId(), getLoadUrl(),
                                    PromoteUrlUtils.getPromoteUrl(getLoadUrl()), getTuiaId());
                            // Captures the URL and marks the dialog as pending so that the next
                            // goBack shows it instead of navigating.
                            lastUrl = webView.getUrl();
                            jfShowPending = true;
                        }
                    }
                } catch (Exception e) {

                }
            }

        }, TIME_SCHEDULE);
    }

    /* (非 Javadoc) Title: initWebView Description: @param context @return void */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("all")
    private void initWebView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1945,
                new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // The settings below turn on JavaScript, DOM storage and multiple windows, bypass the
        // cache, and fix text zoom at 100 so page layout ignores the system font scale.
        webView = new FoxSdkWebView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is exposed to page script as the global TAHandler, so pages call, for
        // example, TAHandler.reward(value).
        webView.addJavascriptInterface(new JsBridge(), "TAHandler");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setSafeBrowsingEnabled exists only from API 26, hence the version check.
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a tap; the method exists only from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (PatchProxy.proxy(new Object[]{url, userAgent, contentDisposition, mimetype, new Long(contentLength)},
                        this, changeQuickRedirect, false, 1952,
                        new Class[]{String.class, String.class, String.class, String.class, Long.TYPE},
                        Void.TYPE).isSupported) {
                    return;
                }

                // Only the URL is forwarded; user agent, content disposition, MIME type and length
                // are dropped.
                notifyDownload(url);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(webView, lp);
        try {
            // The rule places the web view below the view with id ll_browser_controller; any
            // exception is ignored and the view keeps match-parent size with no rule.
            RelativeLayout.LayoutParams localLp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            localLp.addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
        } catch (Exception e) {
            // swallow this
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1953,
                        new Class[0], Bitmap.class);
                if (result.isSupported) {
                    return (Bitmap) result.result;
                }
                // Returns a poster decoded from the app resources for videos without one, or null
                // if decoding fails.
                Bitmap poster = null;
                try {
                    poster = BitmapFactory.decodeResource(FoxBaseUtils.getApp().getResources(),
                            R.drawable.video_poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return poster;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (PatchProxy.proxy(new Object[]{view, new Integer(newProgress)}, this, changeQuickRedirect,
                        false, 1954, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                } else {
                    super.onProgressChanged(view, newProgress);

                    try {
                        if (progressBar != null) {
                            // At 100 the bar is hidden; any lower value shows it again, so a new
                            // page load makes it reappear.
                            if (newProgress == 100) {
                                progressBar.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(newProgress);
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 1955,
                        new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
                    return;
                } else {
                    super.onPageStarted(view, url, favicon);
                    loadUrl = url;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1956,
                        new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                    return;
                } else {
                    super.onPageFinished(view, url);
                    try {
                        // Title rule: nine characters or more keep the first seven plus "...",
                        // e.g. "Hello World!" (12) becomes "Hello W..."; "Shopping" (8) stays
                        // whole; an empty title leaves the previous text.
                        loadUrl = url;
                        if (webView != null) {
                            title = webView.getTitle();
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
                        //如果打开了视频sdk.隐藏title
                        if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("magicVideoSDK")) {
                            hideController();
                        } else {
                            showController();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect,
                        false, 1957, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return ((Boolean) result.result).booleanValue();
                } else {

                    try {
                        // handleUrl runs for every intercepted URL before any other check, so
                        // redirect handling also happens for URLs that are later opened outside.
                        handleUrl(url);
                        if (url == null) {
                            return false;
                        }
                        // If the base implementation reports it handled the URL, that result is
                        // returned as is.
                        if (super.shouldOverrideUrlLoading(view, url)) {
                            return true;
                        } else if (url.startsWith("http:") || url.startsWith("https:")) {
                            // From API 26 http and https links load in this web view by returning
                            // false; below that the view loads the URL itself and returns true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                return false;
                            } else {
                                if (null != webView) {
                                    webView.loadUrl(url);
                                }
                                return true;
                            }
                        } else {
                            // Any other scheme is handed to the system only when an app can open
                            // it, and the web view never tries to load it.
                            DeviceInfoUtils.openUriIfResolvable(FoxBaseUtils.getApp(), Uri.parse(url));
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while deciding still returns true, so the web view does not
                        // load the URL.
                        return true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (PatchProxy.proxy(new Object[]{view, handler, error}, this, changeQuickRedirect, false, 1958,
                        new Class[]{WebView.class, SslErrorHandler.class, SslError.class},
                        Void.TYPE).isSupported) {
                    return;
                } else {

                    // Cancelling stops the load of any page with a certificate error; no prompt is
                    // shown.
                    handler.cancel();
                }
            }

        });

    }

    /**
     * Inspects a navigation URL: a fixed page URL fills the bean with test values, and a redirect
     * URL triggers a network fetch of package info keyed by its orderId. Empty URLs and all others
     * change nothing.
     */
    private void handleUrl(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1946, new Class[]{String.class},
                Void.TYPE).isSupported) {
            return;
        } else if (!DeviceInfoUtils.isStringEmpty(url)) {
            if (url.contains("https://pages.example/render?id=NjExMA")) {
                packageBean.setApplicationName("test.apk");
                packageBean.setPackageName("com.bravavik.android.demo");
                packageBean.setStyleControl(1);
            } else if (url.contains("/activity/redirect")) {

                // The orderId is appended to the base info URL, and it also becomes the tuiaId
                // read later by the JF view and dialog.
                String orderid = DeviceInfoUtils.getUrlParam(url, "orderId");
                tuiaId = orderid;

                OkGo.<String>get(FoxBaseUrl.BASE_SDK_URL_GG_INFO + orderid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1959,
                                        new Class[]{Response.class},
                                        Void.TYPE).isSupported) {
                                    return;
                                } else {

                                    try {
                                        if (null != response) {
                                            if (!DeviceInfoUtils.isStringEmpty(response.body())) {
                                                // A non-empty body that parses to a bean replaces
                                                // packageBean and schedules the JF view check; a
                                                // null parse result still schedules it, but that
                                                // check returns at once on the null bean.
                                                FoxPackageBaen pkg = JsonUtils.fromJson(response.body(), FoxPackageBaen.class);
                                                if (pkg != null) {
                                                    packageBean = pkg;
                                                } else {
                                                    packageBean = null;
                                                }
                                                scheduleJFView();
                                            } else {
                                                // An empty body, a null response or an exception all
                                                // clear packageBean, which keeps the JF view and
                                                // dialog from showing.
                                                packageBean = null;
                                            }
                                        } else {
                                            packageBean = null;
                                        }
                                    } catch (Exception e) {
                                        packageBean = null;
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1960,
                                        new Class[]{Response.class},
                                        Void.TYPE).isSupported) {
                                    return;
                                } else {
                                    super.onError(response);
                                    // A failed request clears any bean from an earlier redirect,
                                    // so a stale package is not shown.
                                    packageBean = null;
                                }
                            }
                        });
            }
        }
    }

    /* (非 Javadoc) Title: notifyDownload Description: @param url @return void */
    private void notifyDownload(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1947, new Class[]{String.class},
                Void.TYPE).isSupported) {
            return;
        } else {
            // Downloads are reported only to a listener set through setWebDownloadListener;
            // without one they are ignored.
            if (webDownloadListener != null) {
                webDownloadListener.onDownload(url);
            }
        }
    }

    /**
     * Builds an argument bundle from the package bean, slot, tuiaId and promote URL, then shows
     * JfDialogFragment when the context is a FragmentActivity; in any other context nothing is
     * shown.
     */
    private void showJFDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1948, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        if (null == packageBean) {
            return;
        }
        // Returns only for a non-empty type other than "2"; an empty configType passes and the
        // dialog is still shown.
        if ((!DeviceInfoUtils.isStringEmpty(packageBean.getConfigType())) && (!packageBean.getConfigType().equals("2"))) {
            return;
        }
        Bundle params = new Bundle();
        params.putSerializable("dialog_info_data", packageBean);
        params.putString("jf_slot_id", getSlotId());
        params.putString("jf_tuiaid", getLoadUrl());
        params.putString("jf_tuiaid", getTuiaId());
        params.putString("jf_promote_url", PromoteUrlUtils.getPromoteUrl(getLoadUrl()));
        try {
            JfDialogFragment frame = JfDialogFragment.newInstance(params);
            String dialogFlag = JfDialogFragment.class.getSimpleName();
            if (context instanceof FragmentActivity) {
                frame.show2(((FragmentActivity) context).getSupportFragmentManager(),
                        dialogFlag);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives the URL of each download the web view starts.
     */
    public interface WebDownloadCallback {

        void onDownload(String downloadUrl);
    }

    /**
     * Methods run from page JavaScript on a WebView binder thread, not the UI thread, so work that
     * touches views has to be posted to the UI thread, as close does.
     */
    public class JsBridge {

        @JavascriptInterface
        public void reward(String reward) {
            if (PatchProxy.proxy(new Object[]{reward}, this, changeQuickRedirect, false, 1961,
                    new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            } else {
                // Stores the raw string as the script passed it; nothing here parses or validates
                // it.
                rewardData = reward;
            }
        }

        @JavascriptInterface
        public void TAHandlerShowJFDialog(String data) {
        }

        @JavascriptInterface
        public void close() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1962, new Class[0],
                    Void.TYPE).isSupported) {
                return;
            }
            // Without a context there is no Activity to close, so the call is ignored; otherwise
            // the context is cast to Activity.
            if (context == null) {
                return;
            }
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1967, new Class[0],
                            Void.TYPE).isSupported) {
                        return;
                    }
                    // A FoxActivity that is not already finishing closes through its own
                    // closePage; any other Activity, or a FoxActivity that is already finishing,
                    // gets a plain finish.
                    if (context instanceof FoxActivity && !((FoxActivity) context).isFinishing()) {
                        ((FoxActivity) context).closePage();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public void getAppInfo(String value) {

            if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 1963,
                    new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            } else {

                // Each download call gets its manager through getInstance with the current
                // context, web view and slotId, and hands the script value on unchanged.
                PopLayerDownloadManage.getInstance(context, webView, slotId)
                        .getAppInfo(value);
            }
        }

        @JavascriptInterface
        public void dealH5Download(String value) {

            if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 1964,
                    new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            } else {

                PopLayerDownloadManage.getInstance(context, webView, slotId)
                        .dealCommonDownload(value);
            }
        }

        /**
         * Takes no argument and passes PopLayerDownloadManage.getDownloadUrl to
         * dealCommonDownload, exactly as toInstallApp does.
         */
        @JavascriptInterface
        public void toOpenApp() {

            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1965, new Class[0],
                    Void.TYPE).isSupported) {
                return;
            } else {

                PopLayerDownloadManage.getInstance(context, webView, slotId)
                        .dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());
            }
        }

        /**
         * Same call as toOpenApp, so both open and install requests go through dealCommonDownload
         * with the stored download URL.
         */
        @JavascriptInterface
        public void toInstallApp() {

            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1966, new Class[0],
                    Void.TYPE).isSupported) {
                return;
            } else {

                PopLayerDownloadManage.getInstance(context, webView, slotId)
                        .dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());
            }
        }


    }
}
