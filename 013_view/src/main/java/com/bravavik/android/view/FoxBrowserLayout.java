/*
 * Hosts one shared WebView inside a RelativeLayout, with a title/back/close bar, a thin progress
 * bar and a bottom FoxJFView panel stacked in the order they are added. The WebView, its last
 * title, the preload URL and the isPreLoaded, isPrintLog and isJFFinalPage flags are static, so
 * every instance of this layout works on the same browser. preLoadUrl warms that WebView before
 * any layout exists. The constructor then adopts it, and loadUrl either reuses it for URLs
 * carrying preloading=1 or replaces it. Redirect pages trigger a package-info request whose result
 * drives the FoxJFView panel, the back-press dialog and stay-time reporting. Each method first
 * asks PatchProxy whether changeQuickRedirect supplies a replacement and, if isSupported, returns
 * that result instead of running its own body.
 */
package com.bravavik.android.view;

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
import com.bravavik.android.base.FoxBaseSDK;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseDataUtils;
import com.bravavik.android.base.util.FoxBaseGsonUtil;
import com.bravavik.android.base.util.FoxBaseMaidianUtil;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.view.util.FoxViewCommonUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxSdkWebView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class FoxBrowserLayout extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final int TYPE = 157;

    private Context mContext = null;
    private TextView mTextView = null;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvOpen;
    private RelativeLayout mReClose;
    private View mBrowserControllerView;
    private ImageButton mGoBackBtn = null;
    private ImageButton mCloseBtn = null;

    private int mBarHeight = 5;
    private ProgressBar mProgressBar = null;
    /**
     * Static, so it outlives any single layout and is shared by all of them. preLoadUrl and
     * initWebSetings create it with the SDK context. initWebview(…, false) destroys and replaces
     * it. destroy() sets it to null.
     */
    private static FoxSdkWebView mWebView;
    private OnClickListener mClickListener;
    /**
     * Last page title, saved by preLoadUrl or onPageFinished and reused by loadUrl for preloaded
     * pages.
     */
    private static String mTitle;
    private FoxJFView mFoxJFView;

    /**
     * Most recent page URL, written by onPageStarted, onPageFinished and dealUi. It feeds the
     * domain and URL fields of reports and dialogs.
     */
    private String mLoadUrl;

    private String mDownloadUrl;

    public String getLoadUrl() {
        return mLoadUrl;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public void setSlotId(String slotId) {
        mSlotId = slotId;
    }

    private String mSlotId;

    /**
     * URL last handed to preLoadUrl. destroy() passes it back to FoxViewCommonUtils.startPreLoad
     * so the next page can be warmed again.
     */
    private static String mActivityUrl;

    public String getData() {
        return mData;
    }

    /**
     * Raw string most recently passed by page JavaScript to TAHandler.reward.
     */
    private String mData;

    /**
     * Order id taken from the orderId query parameter of a redirect URL in dealPackageName. It is
     * sent both as order_id and as tuiaId in reports.
     */
    public String mTuiaId;

    public String getTuiaId() {
        return mTuiaId;
    }

    public void setmTuiaId(String mTuiaId) {
        this.mTuiaId = mTuiaId;
    }

    /**
     * Replaced by the parsed package-info response, or set to null when that request fails or
     * returns no body, so getPackageBaen can return null.
     */
    private FoxPackageBaen mFoxPackageBaen = new FoxPackageBaen();

    public FoxPackageBaen getPackageBaen() {
        return mFoxPackageBaen;
    }

    public void setPackageBaen(FoxPackageBaen baen) {
        mFoxPackageBaen = baen;
    }

    private boolean isShowDownloadBar = true;

    public boolean isShowDownloadBar() {
        return isShowDownloadBar;
    }

    public void setShowDownloadBar(boolean isShowDownloadBar) {
        this.isShowDownloadBar = isShowDownloadBar;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    /**
     * Each constructor ends in init, which builds the bar, progress bar, WebView and FoxJFView at
     * once, so the shared WebView is attached as soon as the layout exists.
     */
    public FoxBrowserLayout(Context context) {
        super(context);
        init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    // 预加载（可多次加载）
    public static void preLoadUrl(String url) {
        // Creates or reconfigures the static WebView, loads the URL and installs a lightweight
        // client that only keeps isPreLoaded up to date. Calling it again reuses the same WebView.
        // An empty URL, or a null WebView, just clears isPreLoaded. getTitle() is read right after
        // loadUrl starts, so it may still hold the previous page's title.
        if (PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 1819, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        initWebSetings();
        if (null != mWebView && !FoxBaseCommonUtils.isEmpty(url)) {
            mActivityUrl = url;
            mWebView.loadUrl(url);
            mTitle = mWebView.getTitle();
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 1841, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported)
                        return;
                    super.onPageStarted(view, url, favicon);
                    isPreLoaded = false;
                    isPrintLog = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1842, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported)
                        return;
                    super.onPageFinished(view, url);
                    // The page counts as preloaded only when the final URL contains both
                    // activity/index and preloading=1. For example, …/activity/index?preloading=1
                    // gives true, and …/activity/index alone gives false.
                    isPreLoaded = url.contains("activity/index") && url.contains("preloading=1");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1843, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                    if (result.isSupported) {
                        return (Boolean) result.result;
                    }
                    try {
                        if (super.shouldOverrideUrlLoading(view, url)) {
                            return true;
                        }
                        // On Android O and later, returning false lets the WebView follow http(s)
                        // links itself. Older versions load the URL manually and consume the
                        // event. Any other scheme, and any exception, is consumed without
                        // navigating.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                return false;
                            }
                            if (mWebView != null) {
                                mWebView.loadUrl(url);
                            }
                            return true;
                        }
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
            });
        } else {
            isPreLoaded = false;
        }
    }

    /**
     * For a URL containing preloading=1, the already-loaded shared WebView is kept: the saved
     * title and bar state are applied, and its current page is loaded again only if preloading had
     * finished. Any other URL forces a fresh WebView through initWebview(…, false). History is
     * cleared in both cases, so back navigation cannot return to pages from before this call. Both
     * branches assume mWebView is non-null after the constructor has run.
     */
    public void loadUrl(String url, String data) {
        if (PatchProxy.proxy(new Object[]{url, data}, this, changeQuickRedirect, false, 1820, new Class[]{String.class, String.class}, Void.TYPE).isSupported)
            return;
        if (!FoxBaseCommonUtils.isEmpty(url) && url.contains("preloading=1")) {
            if (!FoxBaseCommonUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }
            dealUi(url);
            // The WebView's current URL is reloaded rather than the argument, so the preloaded
            // page address wins over the one passed in.
            String activityIndex = mWebView.getUrl();
            if (isPreLoaded && !FoxBaseCommonUtils.isEmpty(activityIndex)) {
                mWebView.loadUrl(activityIndex);
            }
            // Cleared so that a later loadUrl does not treat the page as preloaded a second time.
            isPreLoaded = false;
        } else {
            initWebview(this.getContext(), false);
            mWebView.loadUrl(url);
        }
        mWebView.clearHistory();
    }

    public boolean canGoBack() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1821, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // With no WebView there is no history, so the answer is false.
        return null != mWebView ? mWebView.canGoBack() : false;
    }

    public boolean canGoForward() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1822, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return null != mWebView ? mWebView.canGoForward() : false;
    }

    /**
     * On the collection final page, the first back press only shows the dialog and sets
     * FoxJFView.isToWechat, so the second press navigates. A normal back step also clears
     * isJFFinalPage and hides the panel.
     */
    public void goBack() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1823, new Class[0], Void.TYPE).isSupported)
            return;
        if (null != mWebView) {
            if (isJFFinalPage && !FoxJFView.isToWechat) {
                showJFToWechatDialog();
                FoxJFView.isToWechat = true;
            } else {
                // When the current URL equals FoxViewCommonUtils.lastUrl of the WebView, one extra
                // goBack runs first, so two history entries are stepped over in a single press.
                if (mWebView.getUrl().equals(FoxViewCommonUtils.lastUrl(mWebView))) {
                    mWebView.goBack();
                }
                mWebView.goBack();
                isJFFinalPage = false;
                if (null != mFoxJFView) {
                    mFoxJFView.hidden();
                }
            }
        }
    }

    public void goForward() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1824, new Class[0], Void.TYPE).isSupported)
            return;
        if (null != mWebView) {
            mWebView.goForward();
        }
    }

    public WebView getWebView() {
        return mWebView != null ? mWebView : null;
    }


    public void hideBrowserController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1825, new Class[0], Void.TYPE).isSupported)
            return;
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(View.GONE);
        }
    }

    public void showBrowserController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1826, new Class[0], Void.TYPE).isSupported)
            return;
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(View.VISIBLE);
        }
    }


    // 设置监听
    public interface WebDownloadListener {
        void download(String url);
    }

    private WebDownloadListener downloadListener;

    public void setWebDownloadListener(WebDownloadListener listener) {
        downloadListener = listener;
    }


    // 记录跳转微信页面时间
    public void skipToWechatStaytime() {
        // Reports the seconds elapsed since FoxJFView.toWechatTime, but only while on the
        // collection final page and once that time is set (non-zero). For example, 2500 ms elapsed
        // gives a staytime of 2.5. Any exception is swallowed, so reporting never interrupts the
        // caller.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1827, new Class[0], Void.TYPE).isSupported)
            return;
        try {
            if (isJFFinalPage) {
                if (FoxJFView.toWechatTime != 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    float shiCha = (float) (currentTimeMillis - FoxJFView.toWechatTime);
                    float stayTimes = shiCha / 1000;
                    FoxBaseMaidianUtil.build(0)
                            .set("slot_id", mSlotId)
                            .set("order_id", "" + mTuiaId)
                            .set("tuiaId", "" + mTuiaId)
                            .set("promote_url", "" + FoxBaseDataUtils.getUrlDomain(getLoadUrl()))
                            .set("url", "" + getLoadUrl())
                            .set("location", "701020")
                            .set("staytime", "" + String.valueOf(stayTimes))
                            .postDownload(null);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detaches and destroys the shared WebView, then nulls it so the next layout builds a new one.
     * After that it immediately starts a new preload for the same slot and preload URL, and
     * releases the PopLayerDownloadManage instance.
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1828, new Class[0], Void.TYPE).isSupported)
            return;
        if (mWebView != null) {
            // 清掉
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            FoxViewCommonUtils.startPreLoad(mSlotId, mActivityUrl);
            PopLayerDownloadManage.destroy();

        }
    }

    private void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1829, new Class[]{Context.class}, Void.TYPE).isSupported)
            return;
        mContext = context;
        this.initControlBar(context);
    }

    /**
     * Children are added in the order bar, progress bar, WebView, FoxJFView. In a RelativeLayout
     * later children draw on top, so the panel added last overlays the page. Any failure during
     * setup is only printed, which can leave the layout partly built.
     */
    private void initControlBar(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1830, new Class[]{Context.class}, Void.TYPE).isSupported)
            return;
        try {
            mBrowserControllerView = View.inflate(context, R.layout.fox_browser_controller, null);
            mGoBackBtn = (ImageButton) mBrowserControllerView.findViewById(R.id.browser_controller_back);
            mCloseBtn = (ImageButton) mBrowserControllerView.findViewById(R.id.browser_controller_close);
            mTextView = (TextView) mBrowserControllerView.findViewById(R.id.browser_controller_title);
            mGoBackBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1844, new Class[]{View.class}, Void.TYPE).isSupported)
                        return;
                    // The back button steps through WebView history first. Only when no history is
                    // left does it fall through to the listener set with setOnBackClickListener.
                    if (canGoBack()) {
                        goBack();
                    } else {
                        if (mClickListener != null) {
                            mClickListener.onClick(v);
                        }
                    }
                }
            });

            if (mCloseBtn != null) {

                // The close button shows only when the stored SDK config JSON parses and reports
                // support for closing. A missing or unparsable config hides it.
                String tuia_sdk_config = FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "");

                FoxBaseSDKConfigBean.DataBean dataBean = FoxBaseGsonUtil.GsonToBean(tuia_sdk_config, FoxBaseSDKConfigBean.DataBean.class);

                if (dataBean != null && dataBean.isSupportClose()) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                }
                mCloseBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1845, new Class[]{View.class}, Void.TYPE).isSupported)
                            return;
                        // Closing is carried out only when hosted in a FoxActivity. In any other
                        // context the tap does nothing.
                        if (mContext != null && mContext instanceof FoxActivity) {
                            ((FoxActivity) mContext).finishPage();
                        }
                    }
                });
            }

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the bar spans the width and takes its
            // own height.
            addView(mBrowserControllerView, -1, -2);

            mProgressBar = (ProgressBar) View.inflate(context, R.layout.fox_progress_horizontal, null);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            // COMPLEX_UNIT_PX returns the value unchanged, so the bar is mBarHeight (5) physical
            // pixels tall on every screen density.
            this.addView(mProgressBar, ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mBarHeight, getResources().getDisplayMetrics()));
            // Passes isShow true, so a WebView already created by preLoadUrl is kept, attached
            // here and given the full clients.
            initWebview(context, true);

            initJFLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJFLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1831, new Class[0], Void.TYPE).isSupported)
            return;
        mFoxJFView = new FoxJFView(mContext);
        mFoxJFView.setVisibility(View.GONE);
        addView(mFoxJFView);
        try {
            // addView has already given the panel RelativeLayout LayoutParams, so adding the rule
            // here pins it to the bottom edge.
            LayoutParams layoutParams = (LayoutParams) mFoxJFView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the collection panel one second after package info arrives, but only when the bean's
     * configType is "2". It also records the page URL at that moment and marks it as the final
     * page that goBack and the stay-time report depend on. The Handler is created on the calling
     * thread's Looper, so this needs a thread that has one.
     */
    private void showJF() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1832, new Class[0], Void.TYPE).isSupported)
            return;
        if (null == mFoxPackageBaen) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1846, new Class[0], Void.TYPE).isSupported)
                    return;
                try {
                    if (!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getConfigType())) {  // 集福
                        if (mFoxPackageBaen.getConfigType().equals("2")) {
                            if (null != mFoxJFView) {
                                mFoxJFView.show();
                                mFoxJFView.setData(mFoxPackageBaen, getSlotId(), getLoadUrl(), FoxBaseDataUtils.getUrlDomain(getLoadUrl()), getTuiaId());
                                mJFFinalUrl = mWebView.getUrl();
                                isJFFinalPage = true;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Static so preLoadUrl can run it before any layout exists. It creates the WebView from the
     * SDK context when none is present and reapplies the same settings on every call, so running
     * it more than once is harmless.
     */
    private static void initWebSetings() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1833, new Class[0], Void.TYPE).isSupported)
            return;
        if (null == mWebView) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mWebView = new FoxSdkWebView(FoxBaseSDK.getContext());
            mWebView.setLayoutParams(params);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(false); //不支持缩放

        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // setMediaPlaybackRequiresUserGesture(false) lets media start without a tap. The guard
        // keeps the call off devices older than API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        String dir = FoxBaseSDK.getContext().getFilesDir().getAbsolutePath() + "cache/";
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setDatabaseEnabled(true);
    }

    /**
     * With isShow false, or with no WebView yet, any existing WebView is detached and destroyed
     * and a new one is created. With isShow true, the current one is reused. Either way the same
     * JavaScript bridge, download listener, chrome client and page client are installed, and the
     * WebView is added to this layout below the bar.
     */
    private void initWebview(final Context activity, boolean isShow) {
        if (PatchProxy.proxy(new Object[]{activity, new Byte(isShow ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1834, new Class[]{Context.class, Boolean.TYPE}, Void.TYPE).isSupported)
            return;
        if (!isShow || null == mWebView) {
            if (null != mWebView) {
                if (mWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.destroy();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mWebView = new FoxSdkWebView(FoxBaseSDK.getContext());
            mWebView.setLayoutParams(params);
        }
        initWebSetings();
        if (Build.VERSION.SDK_INT >= 19) {

        }
        // Exposes TAHandler's @JavascriptInterface methods to page scripts as the global object
        // TAHandler.
        mWebView.addJavascriptInterface(new TAHandler(), "TAHandler");
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                if (PatchProxy.proxy(new Object[]{url, s1, s2, s3, new Long(l)}, this, changeQuickRedirect, false, 1847, new Class[]{String.class, String.class, String.class, String.class, Long.TYPE}, Void.TYPE).isSupported)
                    return;
                dealNewDownload(url);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mWebView, params);
        try {
            LayoutParams layoutParams = (LayoutParams) mWebView.getLayoutParams();
            // Places the page below the view with id ll_browser_controller when that view is in
            // this layout. Otherwise the rule has no effect.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
        } catch (Exception e) {

        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1848, new Class[0], Bitmap.class);
                if (result.isSupported) {
                    return (Bitmap) result.result;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeResource(FoxBaseUtils.getApp().getResources(), R.drawable.video_poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                if (PatchProxy.proxy(new Object[]{webView, new Integer(i)}, this, changeQuickRedirect, false, 1849, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).isSupported)
                    return;
                super.onProgressChanged(webView, i);
                try {
                    if (mProgressBar != null) {
                        // Progress runs from 0 to 100. The bar hides at 100 and otherwise shows
                        // the current value, for example 42 out of the max of 100.
                        if (i >= 100) {
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.setProgress(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                if (PatchProxy.proxy(new Object[]{view, url, bitmap}, this, changeQuickRedirect, false, 1850, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported)
                    return;
                super.onPageStarted(view, url, bitmap);
                // Resets isPrintLog for every new page, so the activity-index log below is sent at
                // most once per page start.
                mLoadUrl = url;
                isPreLoaded = false;
                isPrintLog = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1851, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported)
                    return;
                super.onPageFinished(view, url);
                // 判断是否加载完成
                isPreLoaded = false;
                dealUi(url);
                if (null != mProgressBar) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // Only activity index pages opened with preloading=1 send the extra actloading
                // request.
                if (url.contains("activity/index") && url.contains("preloading=1")) {
                    if (isPrintLog) {
                        isPrintLog = false;
                        uploadLog(url);
                    }
                }
                try {
                    mLoadUrl = url;
                    if (mWebView != null) {
                        mTitle = mWebView.getTitle();
                        if (!TextUtils.isEmpty(mTitle)) {
                            // Titles of 9 or more characters are cut to 7 plus "...". For example,
                            // "ABCDEFGHIJ" becomes "ABCDEFG...", while an 8-character title is
                            // shown whole.
                            if (mTitle.length() >= 9) {
                                if (mTextView != null) {
                                    mTextView.setText(mTitle.substring(0, 7) + "...");
                                }
                            } else {
                                if (mTextView != null) {
                                    mTextView.setText(mTitle);
                                }
                            }
                        }
                    }

                    // URLs containing magicVideoSDK hide the bar. Every other URL shows it again.
                    if (!TextUtils.isEmpty(mLoadUrl) && mLoadUrl.contains("magicVideoSDK")) {
                        hideBrowserController();
                    } else {
                        showBrowserController();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1852, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                try {
                    // Runs before the null check because it returns early on empty input. It may
                    // start the package-info request for redirect URLs.
                    dealPackageName(url);
                    if (url == null) return false;

                    if (super.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }

                    // http(s) links are left to the WebView on API 26 and later, and loaded
                    // manually on older versions. Any other scheme is handed to the system through
                    // startActivity. An exception cancels the navigation by returning true.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            return false;
                        }
                        if (mWebView != null) {
                            mWebView.loadUrl(url);
                        }
                        return true;
                    }
                    FoxBaseCommonUtils.startActivity(FoxBaseUtils.getApp(), Uri.parse(url));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (PatchProxy.proxy(new Object[]{view, handler, error}, this, changeQuickRedirect, false, 1853, new Class[]{WebView.class, SslErrorHandler.class, SslError.class}, Void.TYPE).isSupported)
                    return;
                // Cancelling stops the load of any page whose certificate fails validation.
                handler.cancel();
            }
        });

    }

    /**
     * Shared by loadUrl's preload path and onPageFinished: it records the URL, updates the title,
     * toggles the bar for magicVideoSDK pages, and hides the progress bar only when isPreLoaded is
     * true.
     */
    private void dealUi(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1835, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        try {
            mLoadUrl = url;
            if (mWebView != null) {
                setTitle(mWebView.getTitle());
            }

            if (!TextUtils.isEmpty(mLoadUrl) && mLoadUrl.contains("magicVideoSDK")) {
                hideBrowserController();
            } else {
                showBrowserController();
            }
            if (null != mProgressBar) {
                if (isPreLoaded) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores empty titles, so the bar keeps its previous text. Same truncation rule as in
     * onPageFinished.
     */
    private void setTitle(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 1836, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        if (!TextUtils.isEmpty(title)) {
            if (title.length() >= 9) {
                if (mTextView != null) {
                    mTextView.setText(title.substring(0, 7) + "...");
                }
            } else {
                if (mTextView != null) {
                    mTextView.setText(title);
                }
            }
        }
    }

    /**
     * Called for every navigation URL. A fixed render-page address fills the current bean with
     * fixed demo values. A /activity/redirect URL instead takes its orderId and fetches package
     * info asynchronously. The result replaces mFoxPackageBaen and calls showJF, while a missing
     * body, a parse failure or a network error leaves the bean null.
     */
    private void dealPackageName(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1837, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        if (FoxBaseCommonUtils.isEmpty(url))
            return;
        if (url.contains("https://pages.adservice.example/render?id=NjExMA")) {
            mFoxPackageBaen.setApplicationName("test.apk");
            mFoxPackageBaen.setPackageName("com.bravavik.android.demo");
            mFoxPackageBaen.setStyleControl(1);
        } else if (url.contains("/activity/redirect")) {
            mTuiaId = FoxBaseCommonUtils.getValueByName(url, "orderId");
            OkGo.<String>get("https://activity.adservice.example/advert/sdk/getSdkMsg?orderId=" + mTuiaId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1854, new Class[]{Response.class}, Void.TYPE).isSupported)
                                return;
                            try {
                                if (response != null && !FoxBaseCommonUtils.isEmpty(response.body())) {
                                    FoxPackageBaen baen = FoxGsonUtil.GsonToBean(response.body(), FoxPackageBaen.class);
                                    if (baen != null) {
                                        mFoxPackageBaen = baen;
                                    } else {
                                        // A parse that yields null still reaches showJF, which
                                        // returns at once because the bean is null.
                                        mFoxPackageBaen = null;
                                    }
                                    showJF();
                                } else {
                                    mFoxPackageBaen = null;
                                }
                            } catch (Exception e) {
                                mFoxPackageBaen = null;
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1855, new Class[]{Response.class}, Void.TYPE).isSupported)
                                return;
                            super.onError(response);
                            mFoxPackageBaen = null;
                        }
                    });
        }
    }

    /**
     * Both flags are static and shared with the preload client. isPreLoaded tells dealUi and
     * loadUrl whether the preloaded page finished. isPrintLog allows one log request per page
     * start.
     */
    private static boolean isPreLoaded = false;
    private static boolean isPrintLog = false;

    private void uploadLog(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1838, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        if (FoxBaseCommonUtils.isEmpty(url)) {
            return;
        }

        // Sends the same URL with actloading=1 appended after preloading=1. For example,
        // …/activity/index?preloading=1 becomes …/activity/index?preloading=1&actloading=1. The
        // response is ignored.
        String replace = url.replace("preloading=1", "preloading=1&actloading=1");
        OkGo.<String>get(replace).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }
        });
    }

    private void dealNewDownload(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1839, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        if (downloadListener != null) {
            downloadListener.download(url);
        }
    }

    /**
     * URL shown when the collection panel appeared. isJFFinalPage is static, so it persists across
     * layout instances until goBack resets it.
     */
    private String mJFFinalUrl;
    public static boolean isJFFinalPage = false;


    /**
     * 返回时，当从集福页面至微信后返回，弹出弹窗（需最后一页有集福弹窗）
     */
    private void showJFToWechatDialog() {
        // Shows the dialog only when a bean exists and its configType is either empty or "2". It
        // passes the bean, slot, order id and promote-url domain in the bundle. The dialog appears
        // only when the context is a FragmentActivity, and failures are swallowed.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1840, new Class[0], Void.TYPE).isSupported)
            return;
        if (null == mFoxPackageBaen) {
            return;
        }
        if (!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getConfigType())) {
            if (!mFoxPackageBaen.getConfigType().equals("2")) {
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_info_data", mFoxPackageBaen);
        bundle.putString("jf_slot_id", getSlotId());
        bundle.putString("jf_tuiaid", getLoadUrl());
        bundle.putString("jf_tuiaid", getTuiaId());
        bundle.putString("jf_promote_url", FoxBaseDataUtils.getUrlDomain(getLoadUrl()));

        try {
            FoxJFDialog dialog = FoxJFDialog.newInstance(bundle);
            String tag = FoxJFDialog.class.getSimpleName();
            if (mContext instanceof FragmentActivity) {
                dialog.showAllowingStateLoss(((FragmentActivity) mContext).getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Its methods are invoked by page JavaScript on a WebView background thread, not the UI
     * thread. That is why close posts its work through runOnUiThread, while the download calls go
     * straight to PopLayerDownloadManage.
     */
    public class TAHandler {
        @JavascriptInterface
        public void reward(String data) {
            if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1856, new Class[]{String.class}, Void.TYPE).isSupported)
                return;
            mData = data;

        }

        @JavascriptInterface
        public void close() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1857, new Class[0], Void.TYPE).isSupported)
                return;
            // With no context there is no activity to finish, so the request is dropped.
            if (mContext == null) {
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1863, new Class[0], Void.TYPE).isSupported)
                        return;
                    // A FoxActivity that is still running closes through finishPage. Any other
                    // activity, or one already finishing, gets a plain finish().
                    if (mContext instanceof FoxActivity && !((FoxActivity) mContext).isFinishing()) {
                        ((FoxActivity) mContext).finishPage();
                    } else {
                        ((Activity) mContext).finish();
                    }

                }
            });

        }


        @JavascriptInterface
        public void getAppInfo(String p) {
            if (PatchProxy.proxy(new Object[]{p}, this, changeQuickRedirect, false, 1858, new Class[]{String.class}, Void.TYPE).isSupported)
                return;
            // Each bridge call fetches the PopLayerDownloadManage instance for the current
            // context, shared WebView and slot, and passes the page's parameter straight through.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).getAppInfo(p);
        }

        @JavascriptInterface
        public void dealH5Download(String p) {
            if (PatchProxy.proxy(new Object[]{p}, this, changeQuickRedirect, false, 1859, new Class[]{String.class}, Void.TYPE).isSupported)
                return;
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).dealCommonDownload(p);
        }

        @JavascriptInterface
        public void toOpenApp() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1860, new Class[0], Void.TYPE).isSupported)
                return;
            // Both toOpenApp and toInstallApp pass the download URL that PopLayerDownloadManage
            // already holds to the same common download handler.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());
        }

        @JavascriptInterface
        public void toInstallApp() {

            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1861, new Class[0], Void.TYPE).isSupported)
                return;
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());

        }

        @JavascriptInterface
        public void TAHandlerShowJFDialog(String orderId) {
            if (PatchProxy.proxy(new Object[]{orderId}, this, changeQuickRedirect, false, 1862, new Class[]{String.class}, Void.TYPE).isSupported)
                return;
            // Lets page scripts open the collection dialog directly. The orderId argument is not
            // used; the dialog uses the stored bean and ids.
            showJFToWechatDialog();
        }

    }

    public DownloadTask commonTask;
    public DownloadTask specialTask;
}
