/*
 * A RelativeLayout that stacks a controller bar (back, close, title), a thin progress bar, one
 * WebView held in a static field, and a reward view pinned to the bottom. preLoadUrl can load a
 * page into that static WebView before any layout exists, and loadUrl later reuses it when the URL
 * carries preloading=1; otherwise it clears history and loads fresh. Page callbacks update the
 * title, controller and progress bar, and fetch a package bean for redirect URLs whose config type
 * "2" reveals the reward view and marks the final page. A JavaScript bridge named TAHandler lets
 * the page store reward data, close the activity and route downloads.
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

@SuppressWarnings("ALL")
public class FoxBrowserLayout extends RelativeLayout {

    public static final int TYPE = 157;
    /**
     * Static, so shared by every instance; set by showJF once the reward view appears, and read by
     * goBack and skipToWechatStaytime.
     */
    public static boolean isJFFinalPage = false;

    private Context mContext = null;
    /**
     * Static so the page preloaded by preLoadUrl survives until a layout shows it; it is built on
     * the SDK context, and destroy nulls it so the next initWebview creates a new one.
     */
    private static FoxSdkWebView mWebView;
    private TextView mTextView = null;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvOpen;
    private RelativeLayout mReClose;
    private View mBrowserControllerView;
    private ImageButton mGoBackBtn = null;
    private ImageButton mCloseBtn = null;
    /**
     * Applied with COMPLEX_UNIT_PX, so applyDimension returns 5 unchanged and the bar is 5
     * physical pixels on every screen density.
     */
    private int mBarHeight = 5;
    private ProgressBar mProgressBar = null;
    private View.OnClickListener mClickListener;


    private String mLoadUrl;
    public String mTuiaId = null;
    private String mData;
    public DownloadTask commonTask;
    public DownloadTask specialTask;
    /**
     * Starts as an empty bean; a failed or empty fetch in dealPackageName sets it to null, which
     * makes showJF and showJFToWechatDialog return early.
     */
    private FoxPackageBaen mFoxPackageBaen = new FoxPackageBaen();
    private FoxJFView mFoxJFView;
    private boolean isShowDownloadBar = true;    //是否显示下载bar
    private String mDownloadUrl;


    private String mSlotId;    //广告位id
    private String mJFFinalUrl;

    /**
     * True only after the preload client finishes a URL containing both "activity/index" and
     * "preloading=1"; cleared on each page start and when loadUrl consumes the preloaded page.
     */
    private static boolean isPreLoaded = false;   //预加载是否已经打开
    /**
     * Set on every onPageStarted and cleared after uploadLog, so each start/finish pair sends at
     * most one report, even if onPageFinished fires more than once for one load.
     */
    private static boolean isPrintLog = false;  //是否已经打印过上报日志，true为第一次加载预加载页面


    public String getLoadUrl() {
        return mLoadUrl;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public void setSlotId(String slotId) {
        this.mSlotId = slotId;
    }

    public String getData() {
        return mData;
    }

    public String getTuiaId() {
        return mTuiaId;
    }

    public void setmTuiaId(String mTuiaId) {
        this.mTuiaId = mTuiaId;
    }

    public FoxPackageBaen getPackageBaen() {
        return mFoxPackageBaen;
    }

    public void setPackageBaen(FoxPackageBaen mFoxPackageBaen) {
        this.mFoxPackageBaen = mFoxPackageBaen;
    }

    public boolean isShowDownloadBar() {
        return isShowDownloadBar;
    }

    public void setShowDownloadBar(boolean showDownloadBar) {
        isShowDownloadBar = showDownloadBar;
    }


    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }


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

    public void setOnBackClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }


    /**
     * Static so destroy can still see the last activity URL and restart a preload for it.
     */
    private static String mActivityUrl;
    private static String mTitle;

    /**
     * Creates the shared WebView with tag 1 if it is absent, applies settings, then loads the URL;
     * the title read right after loadUrl is whatever the WebView holds at that moment, and
     * onPageFinished replaces it. An empty URL only clears isPreLoaded.
     */
    public static void preLoadUrl(String url) {
        initWebSetings(1);
        if (null != mWebView && !FoxBaseCommonUtils.isEmpty(url)) {
            mActivityUrl = url;
            mWebView.loadUrl(url);
            mTitle = mWebView.getTitle();

            // Installed after loadUrl is called; it stays in place until a FoxBrowserLayout is
            // constructed, whose initWebview replaces it with the layout's own client.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    isPreLoaded = false;
                    isPrintLog = true;   //第一次进入
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mTitle = view.getTitle();
                    // Marks the preload usable only for the activity index page itself, e.g.
                    // ".../activity/index?preloading=1" sets true, while a redirect to any other
                    // page leaves it false.
                    if (url.contains("activity/index") && url.contains("preloading=1")) {
                        isPreLoaded = true;
                    } else {
                        isPreLoaded = false;
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (super.shouldOverrideUrlLoading(view, url))
                            return true;
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                return false;
                            } else {
                                if (mWebView != null) {
                                    mWebView.loadUrl(url);
                                }
                                return true;
                            }
                        } else {
                            return true;
                        }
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
     * Depends on mWebView already existing, which the constructor ensures through initControlBar;
     * after destroy it is null until a new layout is built.
     */
    public void loadUrl(String url, String slotId, int ctype) {
        mActivityUrl = url;

        // A fresh load: history is cleared, the WebView is re-initialised with type 0 (its tag
        // keeps the value from creation), and for ctype 8 the package bean is resolved before the
        // page loads.
        if (FoxBaseCommonUtils.isEmpty(url) || !mActivityUrl.contains("preloading=1")) {
            mWebView.clearHistory();
            initWebview(getContext(), 0);
            if (ctype == 8) {
                dealPackageName(mActivityUrl);
            }
            mWebView.loadUrl(mActivityUrl);
        } else {
            // Reuses the preloaded page: the title cached by preLoadUrl is shown and the UI is set
            // up without a fresh load.
            if (!FoxBaseCommonUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }
            // Must run before isPreLoaded is cleared below, because dealUi reads it to decide
            // whether to hide the progress bar.
            dealUi(mActivityUrl);
            String currentUrl = mWebView.getUrl();
            // When the preload finished, the page at the WebView's current URL is loaded again;
            // afterwards the flag is reset so a later loadUrl cannot reuse the same page.
            if (isPreLoaded && !FoxBaseCommonUtils.isEmpty(currentUrl)) {
                mWebView.loadUrl(currentUrl);
            }
            isPreLoaded = false;
            mWebView.clearHistory();
        }

    }

    public boolean canGoBack() {
        return null != mWebView ? mWebView.canGoBack() : false;
    }

    public boolean canGoForward() {
        return null != mWebView ? mWebView.canGoForward() : false;
    }

    /**
     * On the reward final page the first back press shows the dialog and sets the static
     * FoxJFView.isToWechat, so the next press navigates back, clears the final-page flag and hides
     * the reward view.
     */
    public void goBack() {
        if (null != mWebView) {
            if (isJFFinalPage && !FoxJFView.isToWechat) {
                showJFToWechatDialog();
                FoxJFView.isToWechat = true;
            } else {
                mWebView.goBack();
                isJFFinalPage = false;
                if (null != mFoxJFView) {
                    mFoxJFView.hidden();
                }
            }
        }
    }

    public void goForward() {
        if (null != mWebView) {
            mWebView.goForward();
        }
    }

    public WebView getWebView() {
        return mWebView != null ? mWebView : null;
    }

    public void hideBrowserController() {
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(View.GONE);
        }
    }

    public void showBrowserController() {
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives every URL the WebView hands to its DownloadListener, through dealNewDownload.
     */
    public interface WebDownloadListener {
        void download(String url);
    }

    private WebDownloadListener downloadListener;

    public void setWebDownloadListener(WebDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * 上报从落地页跳转微信后的停留时间
     */
    public void skipToWechatStaytime() {
        try {
            // Reports only on the final page after a jump time was recorded; stay time is in
            // seconds, e.g. 4500 ms elapsed gives 4.5. Any exception is swallowed.
            if (isJFFinalPage && 0 != FoxJFView.toWechatTime) {
                float stayTime = (System.currentTimeMillis() - FoxJFView.toWechatTime) / 1000f;
                FoxBaseMaidianUtil.build(0)
                        .set("slot_id", mSlotId)
                        .set("order_id", "" + mTuiaId)
                        .set("tuiaId", "" + mTuiaId)
                        .set("promote_url", "" + FoxBaseDataUtils.getUrlDomain(getLoadUrl()))
                        .set("url", "" + getLoadUrl())
                        .set("location", "701020")
                        .set("staytime", String.valueOf(stayTime))
                        .postDownload(null);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Detaches and destroys the shared WebView and nulls the static field, so the next layout
     * builds a new one.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;


            // When the last URL was a preload URL, a new preload is started so the next opening
            // can reuse a loaded page.
            if (!FoxBaseCommonUtils.isEmpty(mActivityUrl) && mActivityUrl.contains("preloading=1")) {
                FoxViewCommonUtils.startPreLoad(mSlotId, mActivityUrl);
            }

            // Runs only when a WebView existed, as it sits inside the null check.
            PopLayerDownloadManage.destroy();
        }
    }


    private void init(Context context) {
        mContext = context;
        initControlBar(context);
    }


    /**
     * Adds children in a fixed order: controller bar, progress bar, WebView placed below the bar,
     * reward view aligned to the bottom. The outer catch means one failure leaves the rest of the
     * layout unbuilt.
     */
    private void initControlBar(Context context) {
        try {
            mBrowserControllerView = View.inflate(context, R.layout.fox_browser_controller, null);
            mGoBackBtn = (ImageButton) mBrowserControllerView.findViewById(R.id.browser_controller_back);
            mCloseBtn = (ImageButton) mBrowserControllerView.findViewById(R.id.browser_controller_close);
            mTextView = (TextView) mBrowserControllerView.findViewById(R.id.browser_controller_title);

            mGoBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back walks the page history first; only when there is none does it hand the
                    // click to the listener set by setOnBackClickListener.
                    if (canGoBack()) {
                        goBack();
                    } else if (null != mClickListener) {
                        mClickListener.onClick(v);
                    }
                }
            });
            if (null != mCloseBtn) {
                // The close button is visible only when the stored SDK config parses into a
                // DataBean that allows closing; a missing or unparsable config hides it.
                FoxBaseSDKConfigBean.DataBean dataBean = FoxBaseGsonUtil.GsonToBean(FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""), FoxBaseSDKConfigBean.DataBean.class);
                if (dataBean != null && dataBean.isSupportClose()) {
                    mCloseBtn.setVisibility(VISIBLE);
                } else {
                    mCloseBtn.setVisibility(GONE);
                }
                mCloseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes only when hosted by a FoxActivity; in any other host the button
                        // does nothing.
                        if (mContext != null && mContext instanceof FoxActivity) {
                            ((FoxActivity) mContext).finishPage();
                        }
                    }
                });
            }

            addView(mBrowserControllerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            mProgressBar = (ProgressBar) View.inflate(context,
                    R.layout.fox_progress_horizontal, null);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            addView(mProgressBar, LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            mBarHeight, getResources().getDisplayMetrics()));

            // Type 1 applies only if this call creates the WebView; a WebView already made by
            // preLoadUrl is reused as is.
            initWebview(context, 1);
            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mWebView, webViewLayoutParams);
            try {
                ((RelativeLayout.LayoutParams) mWebView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
            } catch (Exception e) {
            }
            initJFLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initJFLayout() {
        mFoxJFView = new FoxJFView(mContext);
        mFoxJFView.setVisibility(GONE);
        addView(mFoxJFView);

        try {
            ((LayoutParams) mFoxJFView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once when the bean is null; otherwise waits 1000 ms on a Handler bound to the
     * calling thread's looper before checking the bean.
     */
    private void showJF() {
        if (null == mFoxPackageBaen) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only config type "2" reveals the reward view; the URL showing at that moment
                    // is stored and the final-page flag is set, which changes goBack.
                    if (!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getConfigType()) && mFoxPackageBaen.getConfigType().equals("2")) {  //奖励样式
                        if (null != mFoxJFView) {
                            mFoxJFView.show();
                            mFoxJFView.setData(mFoxPackageBaen, getSlotId(), getLoadUrl(), FoxBaseDataUtils.getUrlDomain(getLoadUrl()), getTuiaId());
                            mJFFinalUrl = mWebView.getUrl();
                            isJFFinalPage = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Static so preLoadUrl can use it without a layout; creates the WebView on the SDK context
     * when absent and applies every setting each call.
     */
    private static void initWebSetings(int type) {
        if (null == mWebView) {
            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView = new FoxSdkWebView(FoxBaseSDK.getContext());
            mWebView.setLayoutParams(webViewLayoutParams);
            mWebView.setTag(type);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setBuiltInZoomControls(false);

        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);

        }
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);//打开插件支持

        mWebView.getSettings().setDomStorageEnabled(true);
        // Fixed at 100 so the system font scale does not resize page text.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // Lets page media start without a tap, for API 17 and above.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // The database path is the files directory path with "cache/" appended to it.
        String appCacheDir = FoxBaseSDK.getContext().getFilesDir().getAbsolutePath() + "cache/";
        mWebView.getSettings().setDatabasePath(appCacheDir);
        mWebView.getSettings().setDatabaseEnabled(true);

    }

    /**
     * Each call registers the bridge again and replaces the download listener, chrome client and
     * page client, so the preload client is dropped here.
     */
    private void initWebview(Context context, int type) {
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (null == mWebView) {
            mWebView = new FoxSdkWebView(FoxBaseSDK.getContext());
            mWebView.setLayoutParams(webViewLayoutParams);
            mWebView.setTag(type);
        }
        initWebSetings(type);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
        }
        // Exposes TAHandler to page scripts under the name "TAHandler"; its methods are the only
        // calls the page can make into this layout.
        mWebView.addJavascriptInterface(new TAHandler(), "TAHandler");
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                dealNewDownload(url);

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeResource(FoxBaseUtils.getApp().getResources(),
                            R.drawable.video_poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if (mProgressBar != null) {
                        // Hides the bar once loading reaches 100; below that it shows the bar with
                        // the value, e.g. 40 fills 40 of the 100 set in initControlBar.
                        if (newProgress >= 100) {
                            mProgressBar.setVisibility(GONE);
                        } else {
                            mProgressBar.setVisibility(VISIBLE);
                            mProgressBar.setProgress(newProgress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the URL as loading starts, and resets both flags so the next finish is
                // judged afresh.
                mLoadUrl = url;
                isPreLoaded = false;
                isPrintLog = true;   //第一次进入
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                isPreLoaded = false;
                // dealUi shows the progress bar because isPreLoaded was just cleared, so the hide
                // below must come after it.
                dealUi(url);
                if (null != mProgressBar) {
                    mProgressBar.setVisibility(GONE);
                }

                // Sends the one report for this load of a preload activity page; isPrintLog blocks
                // a second report until the next page start.
                if (url.contains("activity/index") && url.contains("preloading=1") && isPrintLog) {
                    isPrintLog = false;  //再次进来才是第二次加载页面
                    uploadLog(url);
                }

                try {
                    // mLoadUrl was just set to url by dealUi, so this repeats dealUi's choice for
                    // the finished URL.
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
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                try {
                    // Runs for every intercepted URL before the null check, so the package bean is
                    // resolved for each link.
                    dealPackageName(url);
                    if (url == null)
                        return false;
                    if (super.shouldOverrideUrlLoading(view, url))
                        return true;
                    // Same split as the preload client, except that other schemes are passed to
                    // the system as an intent on the application context instead of being dropped.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            return false;
                        } else {
                            if (mWebView != null) {
                                mWebView.loadUrl(url);
                            }
                            return true;
                        }
                    } else {
                        // 非 http(s) 链接交给系统处理
                        FoxBaseCommonUtils.startActivity(FoxBaseUtils.getApp(), Uri.parse(url));
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached only after an exception; the navigation is consumed.
                return true;
            }

            // Delegates to the default WebViewClient behaviour, which cancels the request on a
            // certificate error.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

        });
    }

    /**
     * Sets the title, hides the controller for URLs containing "magicVideoSDK" and shows it
     * otherwise, and shows the progress bar unless a preloaded page is being reused.
     */
    private void dealUi(String url) {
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
                    mProgressBar.setVisibility(GONE);
                } else {
                    mProgressBar.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null or empty titles leave the old title; titles of 9 or more characters keep their first 7
     * plus "...", e.g. "Spring Festival" becomes "Spring ...", while an 8-character title is shown
     * whole.
     */
    private void setTitle(String title) {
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

    private void dealPackageName(String url) {
        if (FoxBaseCommonUtils.isEmpty(url)) {
            return;
        }
        // This one fixed URL fills the bean with built-in values instead of fetching them.
        if (url.contains("https://jimu.adplatform.example/render?id=NjExMA")) {
            mFoxPackageBaen.setApplicationName("test.apk");
            mFoxPackageBaen.setPackageName("com.bravavik.android.demo");
            mFoxPackageBaen.setStyleControl(1);
        } else if (url.contains("/activity/redirect")) {
            // Redirect URLs carry the order id in their orderId parameter; it is stored and used
            // to fetch the bean for that order.
            mTuiaId = FoxBaseCommonUtils.getValueByName(url, "orderId");
            OkGo.<String>get("https://activity.adplatform.example/advert/sdk/getSdkMsg?orderId=" + mTuiaId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // A null response or empty body nulls the bean and skips showJF,
                                // so no reward view appears.
                                if (response == null || FoxBaseCommonUtils.isEmpty(response.body())) {
                                    mFoxPackageBaen = null;
                                } else {
                                    FoxPackageBaen packageBaen = FoxGsonUtil.GsonToBean(response.body(), FoxPackageBaen.class);
                                    if (null != packageBaen) {
                                        mFoxPackageBaen = packageBaen;
                                    } else {
                                        mFoxPackageBaen = null;
                                    }
                                    // Called even when parsing gave null, in which case showJF
                                    // returns at once.
                                    showJF();
                                }
                            } catch (Exception e) {
                                // A parsing exception and a request error both leave the bean
                                // null, which disables the reward view and dialog for this layout.
                                mFoxPackageBaen = null;
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            mFoxPackageBaen = null;

                        }
                    });
        }

    }

    /**
     * 预加载页面完全加载后进行上报
     */
    private void uploadLog(String url) {
        // Requests the same URL with "actloading=1" added after "preloading=1", e.g.
        // "...?preloading=1&x=2" becomes "...?preloading=1&actloading=1&x=2"; the response is
        // ignored.
        if (FoxBaseCommonUtils.isEmpty(url)) {
            return;
        }
        OkGo.<String>get(url.replace("preloading=1", "preloading=1&actloading=1"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    /**
     * With no listener set, download URLs from the WebView are dropped.
     */
    private void dealNewDownload(String url) {
        if (downloadListener != null) {
            downloadListener.download(url);
        }

    }

    /**
     * Methods marked JavascriptInterface are called by page scripts on a thread owned by the
     * WebView, not the UI thread.
     */
    public class TAHandler {
        @JavascriptInterface
        public void reward(final String data) {
            // Kept for getData; each call replaces the previous value.
            mData = data;
        }

        @JavascriptInterface
        public void close() {
            // Posts to the UI thread, since the bridge call arrives off it, and casts the context
            // to Activity.
            if (mContext == null) {
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A FoxActivity that is not already finishing closes through finishPage; other
                    // hosts, or one already finishing, call finish.
                    if (mContext instanceof FoxActivity) {
                        if (!((FoxActivity) mContext).isFinishing()) {
                            ((FoxActivity) mContext).finishPage();
                        } else {
                            ((Activity) mContext).finish();
                        }
                    } else {
                        ((Activity) mContext).finish();
                    }
                }
            });
        }


        /**
         * h5 获取app的信息
         */
        @JavascriptInterface
        public void getAppInfo(String params) {
            // Each bridge method builds or fetches the manager with the current context, WebView
            // and slot id, then delegates to it.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).getAppInfo(params);
        }

        /**
         * 处理下载
         */
        @JavascriptInterface
        public void dealH5Download(String params) {
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).dealCommonDownload(params);
        }

        /**
         * 打开应用
         */
        @JavascriptInterface
        public void toOpenApp() {
            // Uses the download URL already held by the manager rather than a value from the page;
            // toInstallApp does the same.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());
        }

        /**
         * 安装应用
         */
        @JavascriptInterface
        public void toInstallApp() {
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId).dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());
        }

        /**
         * h5 触发跳转微信弹窗
         */
        @JavascriptInterface
        public void TAHandlerShowJFDialog(String params) {
            // Lets the page open the same dialog that goBack shows on the final page.
            showJFToWechatDialog();
        }
    }

    /**
     * Returns when the bean is null, or when its config type is set to anything other than "2"; an
     * empty config type still shows the dialog.
     */
    private void showJFToWechatDialog() {
        if (null == mFoxPackageBaen) {
            return;
        }
        if (!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getConfigType()) && !mFoxPackageBaen.getConfigType().equals("2")) {  //奖励样式
            return;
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
            // The dialog is shown only when the context is a FragmentActivity, as it needs its
            // support fragment manager; other hosts and any exception show nothing.
            if (mContext instanceof FragmentActivity) {
                dialog.showAllowingStateLoss(((FragmentActivity) mContext).getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
        }
    }

}
