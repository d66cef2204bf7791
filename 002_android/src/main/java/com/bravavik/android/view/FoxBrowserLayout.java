/*
 * Hosts an in-app browser: a RelativeLayout stacking a title/controller bar, a thin progress bar,
 * a configured FoxSdkWebView and a hidden FoxJFView pinned to the bottom, all built by init from
 * every constructor. WebView callbacks feed state back into the layout: page start and finish
 * record mLoadUrl and the title, and each overridden navigation goes through dealPackageName,
 * which may fetch package info and, when its config type is "2", show the JF view a second later
 * and set the static isJFFinalPage flag. goBack reads that flag with FoxJFView.isToWechat to show
 * a dialog once before really going back, and destroy resets it. Page scripts reach the layout
 * through the TAHandler bridge, which stores data, closes the host activity or forwards to
 * PopLayerDownloadManage.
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
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxSdkWebView;
import com.bravavik.tm.base.data.FoxBaseSDKConfigBean;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseDataUtils;
import com.bravavik.tm.base.util.FoxBaseGsonUtil;
import com.bravavik.tm.base.util.FoxBaseMaidianUtil;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.bravavik.tm.base.util.FoxBaseUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @Description 浏览器View
 */

public class FoxBrowserLayout extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    
	private Context mContext = null;
    private FoxSdkWebView mWebView = null;
    private TextView mTextView = null;
    private ImageButton mGoBackBtn = null;
    private ImageButton mCloseBtn = null;
    private String mLoadUrl;
    private String mDownloadUrl;
    /**
     * Height of the progress bar in raw pixels: applyDimension with COMPLEX_UNIT_PX returns the
     * value unchanged, so it stays 5 px on every screen density.
     */
    private int mBarHeight = 5;
    private ProgressBar mProgressBar = null;
    private OnClickListener mClickListener;
    private View mBrowserControllerView;
    private String mTitle ;
    private RelativeLayout mReClose;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvOpen;
    private FoxWebImageView ivDownload;
    /**
     * Filled from the orderId query parameter of a redirect URL in dealPackageName, or by the
     * setter; sent with analytics events and the JF dialog.
     */
    public String mTuiaId;
    /**
     * Raw JSON from the last TAHandler.reward call, kept unparsed and overwritten on each call.
     */
    private String mData;
    
    private String mSlotId;
    private FoxJFView mFoxJFView;
    /**
     * Starts non-null, but the network callbacks in dealPackageName set it to null on an empty,
     * unparsable or failed response, so showJF and showJFToWechatDialog check for null before use.
     */
    private FoxPackageBaen mFoxPackageBaen = new FoxPackageBaen();
    private boolean isShowDownloadBar = true; //是否显示底部下载栏。


    public static final int SUB_TYPE_DOWNLOAD = 0;
    public static final int SUB_TYPE_INSTALL = 1;
    /**
     * Static, so one value is shared by every instance; showJF sets it, and both goBack's normal
     * branch and destroy clear it.
     */
    public static boolean isJFFinalPage = false; //当前是否为积分页面
    /**
     * Assigned in showJF from the WebView's URL at the moment the JF view is shown.
     */
    private String mJFFinalUrl; //自动跳转微信插屏最后页面

    public static final int TYPE = 157;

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

    public void setPackageBaen(FoxPackageBaen foxPackageBaen) {
        this.mFoxPackageBaen = foxPackageBaen;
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

    public DownloadTask specialTask;
    public DownloadTask commonTask;
    
    /**
     * Each constructor ends in init, so the bars, WebView and JF view exist once the view is
     * built; if inflation throws, initControlBar swallows it and those fields can stay null.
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
    
    /**
     * 返回按钮监听事件
     */
    public void setOnBackClickListener(OnClickListener click) {
        // Called by the back button only when the WebView has no history left to go back to.
        this.mClickListener = click;
    }

    /**
     * 加载网页
     */
    public void loadUrl(String url) {
        // As in the other methods, a supported PatchProxy result replaces the whole body, so
        // nothing below runs.
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 594, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The WebViewClient's onPageStarted and onPageFinished later update mLoadUrl and the title
        // for this load.
        mWebView.loadUrl(url);
    }
    
    /**
     * 判断是否可回退
     */
    public boolean canGoBack() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 595, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // After destroy has nulled mWebView this returns false, so the back button falls through
        // to mClickListener.
        if (null != mWebView) {
            return mWebView.canGoBack();
        }
        return false;
    }

    /**
     * 判断Webview是否可前进
     */
    public boolean canGoForward() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 596, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (null != mWebView) {
            return mWebView.canGoForward();
        }
        return false;
    }

    /**
     * 网页回退操作
     */
    public void goBack() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 597, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null != mWebView) {
            // On the JF page the first back press only shows the dialog and sets isToWechat; the
            // next press finds isToWechat true and really goes back. isToWechat is set even when
            // showJFToWechatDialog returns without showing anything.
            if (FoxBrowserLayout.isJFFinalPage && !FoxJFView.isToWechat) {
                showJFToWechatDialog();
                FoxJFView.isToWechat = true;
            } else {
                mWebView.goBack();
                // Leaving the page clears the static flag and hides the JF view, so later back
                // presses go straight to history.
                FoxBrowserLayout.isJFFinalPage = false;
                if (null != mFoxJFView) mFoxJFView.hidden();
            }
        }
    }
    
    /**
     * 网页前进操作
     */
    public void goForward() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 598, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null != mWebView) {
            mWebView.goForward();
        }
    }
    
    /**
     * 获取Webview
     */
    public WebView getWebView() {
        if (mWebView != null) {
            return mWebView;
        }
        return null;
    }

    /**
     * 隐藏控制层
     */
    public void hideBrowserController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 599, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示控制层
     */
    public void showBrowserController() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 600, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置下载监听
     */
    public void setWebDownloadListener(WebDownloadListener listener) {
        this.downloadListener = listener;
    }
    
    /**
     * 积分页面跳转微信，返回时停留时间
     */
    public void skipToWechatStaytime() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 601, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Sends nothing unless the JF page is active and FoxJFView has recorded a non-zero
            // departure time.
            if (FoxBrowserLayout.isJFFinalPage && FoxJFView.toWechatTime != 0) {
                // Elapsed milliseconds become seconds: a departure 12500 ms ago gives 12.5.
                float staytime = (System.currentTimeMillis() - FoxJFView.toWechatTime) / 1000.0F;
                // The event carries the slot, the id under both order_id and tuiaId, the page
                // domain, the full URL and the staytime; any exception while building or posting
                // it is swallowed, so callers never see a failure.
                FoxBaseMaidianUtil.build(0).set("slot_id", mSlotId)
                        .set("order_id", ""+mTuiaId)
                        .set("tuiaId", ""+mTuiaId)
                        .set("promote_url", ""+ FoxBaseDataUtils.getUrlDomain(getLoadUrl()))
                        .set("url", ""+ getLoadUrl()).set("location", "701020")
                        .set("staytime", String.valueOf(staytime)).postDownload(null);
            }
        } catch (Exception exception) {
        }
    }

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 602, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mWebView != null) {
            // Blanks the page and clears history before detaching, so no content keeps running
            // while the view is torn down.
            mWebView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            mWebView.clearHistory();
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            // Nulling the field makes canGoBack, canGoForward, goBack and goForward return early
            // from now on.
            mWebView = null;
            // The shared download manager is torn down only when a WebView existed.
            PopLayerDownloadManage.destroy();
        }
        if (null != mFoxJFView) mFoxJFView.destroy();
        // Resets the static flag so the next browser instance does not start in the JF state.
        isJFFinalPage = false;
    }
    
    private void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 603, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Stored before the views are built, because the close button, the JF view and TAHandler
        // all read mContext.
        this.mContext = context;
        initControlBar(context);
    }
    
    private void initControlBar(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 604, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Inflated with no parent; it is attached below with addView.
            mBrowserControllerView = View.inflate(context, R.layout.fox_browser_controller, null);
            mGoBackBtn = mBrowserControllerView.findViewById(R.id.browser_controller_back);
            mCloseBtn = mBrowserControllerView.findViewById(R.id.browser_controller_close);
            mTextView = mBrowserControllerView.findViewById(R.id.browser_controller_title);

            mGoBackBtn.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onClick(View v)
                {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 611, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Goes back through history, which may first show the JF dialog, and only with
                    // no history left does the caller's listener get the click.
                    if (canGoBack())
                    {
                        goBack();
                    }
                    else
                    {
                        if (mClickListener != null)
                        {
                            mClickListener.onClick(v);
                        }
                    }

                }
            });
            if (mCloseBtn != null) {
                // The close button is shown only when the saved SDK config parses to a bean whose
                // isSupportClose is true; with no stored string or no resulting bean it stays
                // hidden.
                String sdkConfigStr = FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "");
                FoxBaseSDKConfigBean.DataBean dataBean = (FoxBaseSDKConfigBean.DataBean) FoxBaseGsonUtil.GsonToBean(sdkConfigStr, FoxBaseSDKConfigBean.DataBean.class);
                if (dataBean != null && dataBean.isSupportClose()) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                }
                mCloseBtn.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;
                    @Override
                    public void onClick(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 612, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        //关闭activity
                        if (mContext != null && mContext instanceof FoxActivity) {
                            ((FoxActivity) mContext).finishPage();
                        }
                    }
                });
            }

            // Children are added in order controller, progress bar, WebView, JF view; later
            // children draw on top of earlier ones.
            this.addView(mBrowserControllerView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mProgressBar = (ProgressBar) View.inflate(context, R.layout.fox_progress_horizontal, null);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            // The progress bar fills the width and is mBarHeight pixels tall.
            this.addView(mProgressBar, LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mBarHeight, getResources().getDisplayMetrics()));
            // Both run inside the same try, so a failure while inflating the bar skips them and
            // leaves mWebView and mFoxJFView null.
            initWebview(context);
            initJFLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJFLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 605, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        mFoxJFView = new FoxJFView(mContext);
        mFoxJFView.setVisibility(View.GONE);
        // Added without parameters, RelativeLayout supplies default wrap-content LayoutParams,
        // which the next lines cast and pin to the bottom; the rule takes effect on the next
        // layout pass.
        this.addView(mFoxJFView);
        try {
            RelativeLayout.LayoutParams params = (LayoutParams) mFoxJFView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } catch (Exception e) {
        }
    }

    /**
     * 显示积分View
     */
    private void showJF() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 606, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Checked when scheduling; the runnable reads the bean again a second later, after it may
        // have changed.
        if (null == mFoxPackageBaen) return;
        new Handler().postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;
            @Override
            public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 613, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            try {
                // The JF view is shown only for config type "2"; any other or empty type leaves it
                // hidden.
                if (!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getConfigType())
                        && mFoxPackageBaen.getConfigType().equals("2")) {
                    if (null != mFoxJFView) {
                        mFoxJFView.show();
                        mFoxJFView.setData(mFoxPackageBaen, getSlotId(),
                                getLoadUrl(), FoxBaseDataUtils.getUrlDomain(getLoadUrl()),
                                getTuiaId());
                        // Records the URL shown with the JF view and marks the JF state that
                        // goBack intercepts.
                        mJFFinalUrl = mWebView.getUrl();
                        FoxBrowserLayout.isJFFinalPage = true;
                    }
                }
            } catch (Exception e) {
            }
            }
        },1000);
    }

    /**
     * 初始化view
     */
    private void initWebview(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 607, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        mWebView = new FoxSdkWebView(context);

        if (Build.VERSION.SDK_INT >= 19) {
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes TAHandler's annotated methods to page scripts under the name TAHandler.
        mWebView.addJavascriptInterface(new TAHandler(), "TAHandler");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Pages are always fetched from the network, never from the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        // Wide viewport with overview mode makes pages scale to the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= 26) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Fixes text at 100 percent, so the page ignores the system font scale.
        mWebView.getSettings().setTextZoom(100);//WebSettings.setTextSize过时

        mWebView.getSettings().setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= 17) {
            // 播放音频，多媒体需要用户手动？设置为false为可自动播放
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        mWebView.setDownloadListener(new DownloadListener() {
            public static ChangeQuickRedirect changeQuickRedirect;
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (PatchProxy.proxy(new Object[]{url, userAgent, contentDisposition, mimetype, new Long(contentLength)}, this, changeQuickRedirect, false, 614, new Class[]{String.class, String.class, String.class, String.class, Long.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // The download URL goes to the external WebDownloadListener; without one set, the
                // download is dropped.
                dealNewDownload(url);
            }
        });

        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(mWebView, lps);
        try {
            LayoutParams params = (LayoutParams) mWebView.getLayoutParams();
            // Places the WebView below the view with id ll_browser_controller; a failing cast is
            // swallowed and the WebView keeps its full-size placement.
            params.addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
        } catch (Exception e) {

        }
        mWebView.setWebChromeClient(new WebChromeClient(){
            public static ChangeQuickRedirect changeQuickRedirect;

            @Nullable
            public Bitmap getDefaultVideoPoster() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 615, new Class[0], Bitmap.class);
                if (result.isSupported) {
                    return (Bitmap) result.result;
                }
                // Returns null when decoding the poster drawable throws.
                Bitmap poster = null;
                try {
                    poster = BitmapFactory.decodeResource(FoxBaseUtils.getApp().getResources(), R.drawable.video_poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return poster;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (PatchProxy.proxy(new Object[]{view, new Integer(newProgress)}, this, changeQuickRedirect, false, 616, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                super.onProgressChanged(view, newProgress);
                try {
                    if (mProgressBar != null) {
                        // 100 hides the bar; any other value shows it, e.g. 40 shows the bar at 40
                        // of its max 100.
                        if (newProgress == 100) {
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.setProgress(newProgress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (PatchProxy.proxy(new Object[]{view, url, favicon}, this, changeQuickRedirect, false, 617, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Set at the start of the load, so getLoadUrl reflects the new page before it
                // finishes.
                mLoadUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 618, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageFinished(view, url);
                try {
                    mLoadUrl = url;
                    if (mWebView != null) {
                        mTitle = mWebView.getTitle();
                        if(!TextUtils.isEmpty(mTitle)) {
                            // Titles of 9 or more characters are cut to 7 plus "...": a
                            // 12-character title shows its first 7 characters and the dots, while
                            // an 8-character title is shown whole.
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

                    // Pages whose URL contains magicVideoSDK get no controller bar; every other
                    // page shows it again.
                    if (!TextUtils.isEmpty(mLoadUrl)
                            && mLoadUrl.contains("magicVideoSDK")) {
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

                PatchProxyResult result = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 619, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return ((Boolean) result.result).booleanValue();
                }
                try {
                    //判定是否需要应用内下载
                    dealPackageName(url);

                    if (url == null)
                        return false;

                    // The base WebViewClient normally returns false here, so this check rarely
                    // ends the method.
                    if (super.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }

                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // From API 26 the WebView loads http(s) URLs itself; older versions load
                        // them into this WebView by hand and report the navigation as handled.
                        if (Build.VERSION.SDK_INT >= 26) {
                            // 交给WebView自行加载
                            return false;
                        }
                        if (mWebView != null) {
                            mWebView.loadUrl(url);
                        }
                        return true;
                    } else {
                        // 非http链接交给外部应用处理
                        FoxBaseCommonUtils.startActivity(FoxBaseUtils.getApp(), Uri.parse(url));
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception cancels the navigation by reporting it as handled.
                    return true;
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                if (PatchProxy.proxy(new Object[]{view, handler, e}, this, changeQuickRedirect, false, 620, new Class[]{WebView.class, SslErrorHandler.class, SslError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Cancels the load, so a page with a certificate error is not shown.
                handler.cancel();
            }
        });
    }

    /**
     * 解析跳转URL，获取包名参数，及关键参数
     */
    private void dealPackageName(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 608, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!FoxBaseCommonUtils.isEmpty(url)) {
            // A fixed test URL gets hard-coded package name, file name and style control 1,
            // creating the bean if it had been nulled.
            if (url.contains("https://render.adhost.example/render?id=NjExMA")) {
                // 固定测试地址，使用写死的包信息
                if (mFoxPackageBaen == null) {
                    mFoxPackageBaen = new FoxPackageBaen();
                }
                mFoxPackageBaen.setApplicationName("test.apk");
                mFoxPackageBaen.setPackageName("com.bravavik.tm.demo");
                mFoxPackageBaen.setStyleControl(1);
            }  else if (url.contains("/activity/redirect")) {
                // For redirect URLs the orderId query value becomes mTuiaId and is sent to the
                // server to fetch package info; every matching navigation starts a new request and
                // may replace the bean.
                mTuiaId = FoxBaseCommonUtils.getValueByName(url,"orderId");
                OkGo.<String>get("https://activity.adhost.example/advert/sdk/getSdkMsg?orderId=" + mTuiaId)
                        .execute(new StringCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 621, new Class[]{Response.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        try {
                            // An empty or missing body nulls the bean and skips showJF; any
                            // non-empty body calls showJF, which returns at once if parsing
                            // produced no bean.
                            if (response == null
                                    || FoxBaseCommonUtils.isEmpty(response.body())) {
                                mFoxPackageBaen = null;
                            } else {
                                FoxPackageBaen bean = FoxGsonUtil.GsonToBean(response.body(), FoxPackageBaen.class);
                                if (bean != null) {
                                    mFoxPackageBaen = bean;
                                } else {
                                    mFoxPackageBaen = null;
                                }
                                showJF();
                            }
                        } catch(Exception e) {
                            mFoxPackageBaen = null;
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 622, new Class[]{Response.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onError(response);
                        // A failed request also nulls the bean, so no JF view or dialog is shown
                        // for this page.
                        mFoxPackageBaen = null;
                    }
                });
            }
        }
    }

    private void dealNewDownload(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 609, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Called once per download the WebView starts.
        if(downloadListener != null) {
            downloadListener.download(url);
        }
    }
    
    private void showJFToWechatDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 610, new Class[0], Void.TYPE).isSupported) {
            return;
        }
    	if (null == mFoxPackageBaen)  return;
    	// Returns only for a non-empty config type other than "2"; an empty config type still
    	// reaches the dialog.
    	if (!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getConfigType())
        		&& !mFoxPackageBaen.getConfigType().equals("2")) {
        	return;
        }
    	Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_info_data", mFoxPackageBaen);
        bundle.putString("jf_slot_id", getSlotId());
        bundle.putString("jf_tuiaid", getLoadUrl());
        bundle.putString("jf_tuiaid", getTuiaId());
        bundle.putString("jf_promote_url", FoxBaseDataUtils.getUrlDomain(getLoadUrl()));
        try {
            FoxJFDialog jfDialog = FoxJFDialog.newInstance(bundle);
            String tag = FoxJFDialog.class.getSimpleName();
            // The dialog is shown only in a FragmentActivity; showAllowingStateLoss lets it show
            // even after the activity's state has been saved.
            if (mContext instanceof FragmentActivity) {
                jfDialog.showAllowingStateLoss(((FragmentActivity)mContext).getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives each URL the WebView hands off as a download.
     */
    public interface WebDownloadListener {
        void download(String url);
    }

    private WebDownloadListener downloadListener;

    /**
     * Methods marked JavascriptInterface are called by page script on a WebView background thread,
     * not the UI thread.
     */
    public class TAHandler
    {
        public static ChangeQuickRedirect changeQuickRedirect;

        @JavascriptInterface
        public void reward(String json)
        {
            if (PatchProxy.proxy(new Object[]{json}, this, changeQuickRedirect, false, 623, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Only stores the JSON; nothing in this class parses it.
            mData = json;
        }

        @JavascriptInterface
        public void close()
        {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 624, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            if (mContext == null) {
                return;
            }
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 629, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // A FoxActivity that is not already finishing closes through finishPage; any
                    // other activity, or one already finishing, gets a plain finish.
                    if (mContext instanceof FoxActivity && !((FoxActivity) mContext).isFinishing()) {
                        ((FoxActivity)mContext).finishPage();
                    } else {
                        ((Activity)mContext).finish();
                    }

                }
            });
        }

        @JavascriptInterface
        public void getAppInfo(String json) {
            if (PatchProxy.proxy(new Object[]{json}, this, changeQuickRedirect, false, 625, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Passes the page's JSON to the shared download manager, built with this context,
            // WebView and slot id.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId)
                    .getAppInfo(json);
        }

        @JavascriptInterface
        public void dealH5Download(String json) {
            if (PatchProxy.proxy(new Object[]{json}, this, changeQuickRedirect, false, 626, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Starts the common download flow with the JSON the page supplies.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId)
                    .dealCommonDownload(json);
        }

        @JavascriptInterface
        public void toOpenApp() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 627, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            // Reruns the common download flow with the URL the download manager last stored.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId)
                    .dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());

        }

        @JavascriptInterface
        public void toInstallApp() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 628, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            // Uses the same stored URL as toOpenApp, so both calls go through the same download
            // flow.
            PopLayerDownloadManage.getInstance(mContext, mWebView, mSlotId)
                    .dealCommonDownload(PopLayerDownloadManage.getDownloadUrl());
        }

        @JavascriptInterface
        public void TAHandlerShowJFDialog(String json) {}
    }
}
