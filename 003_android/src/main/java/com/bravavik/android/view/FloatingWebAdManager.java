/*
 * Places an ad web page over an Activity's content area and drives its interaction through
 * callbacks from the page. The page reports its entrance and close areas as percentages, and the
 * manager lays a transparent touch view and a close icon over those spots. setup() must run before
 * showWebView(), which attaches the FloatWebView and loads the initial URL. A click sends one
 * click report, then opens the activity page as a full-screen popup or as a new FoxActivity. It
 * uses the URL and open mode prefetched by fetchActivityUrl when they are cached, or a fresh
 * request otherwise. entranceUrl, positionId, activityUrl and activityMark are static, so every
 * instance and the static fetch share them.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.data.FoxFloatWebActivityBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.base.util.xpopup.XPopup;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.base.util.xpopup.interfaces.XPopupCallback;
import com.bravavik.android.nativead.AdWebView;
import com.bravavik.android.view.bean.FloatWebBean;
import com.bravavik.android.view.holder.FloatingWebAdHolder;
import com.bravavik.android.view.holder.FoxFloatingWebHolder;
import com.bravavik.android.view.interfaces.FloatOnEventListener;
import com.bravavik.android.view.util.BrowserUrlUtils;
import com.bravavik.android.view.util.JsonUtils;

/**
 * 悬浮网页广告：在Activity内容区上加载入口网页，并按网页上报的位置放置透明点击区和关闭按钮
 */
public class FloatingWebAdManager {
    /**
     * Set from the page's entrance data. handleAdClick reads it, and the popup's dismiss callback
     * reads it to refetch the activity page.
     */
    public static String entranceUrl;
    /**
     * Static and written by setup(), so the most recent setup() call decides the value for every
     * instance and for the static preload in fetchActivityUrl.
     */
    private static String positionId;
    private Activity activity;
    /**
     * The activity's android.R.id.content view. The web view and both overlays are added to it
     * with FrameLayout params, and percent positions are converted using its current width and
     * height.
     */
    private ViewGroup contentView;
    private String url;
    private String spKey;
    /**
     * Cached by the last successful fetchActivityUrl reply and null until then. It is only
     * replaced together with activityMark.
     */
    private static String activityUrl = null;
    /**
     * -1 means no mode is cached, and handleAdClick then requests entranceUrl again. A value of 1
     * triggers a preload in fetchActivityUrl, 2 makes openActivityByMark show the popup, and any
     * other value opens FoxActivity.
     */
    private static int activityMark = -1;
    private FoxFloatingWebHolder.FloatingWebAdLoadListener loadListener;
    private FloatWebView webView;
    /**
     * Comes from the page's entrance data. handleAdClick does nothing while this or entranceUrl is
     * empty.
     */
    private String reportClickUrl;
    private View clickMaskView;
    private ImageView closeButton;
    /**
     * The web view taken from the popup dialog. destroyPopupWebView destroys it, nulls it and sets
     * popupClosed.
     */
    private AdWebView popupWebView;

    /**
     * When non-empty, openFoxActivity stores positionId under this key before starting
     * FoxActivity. It is also handed to PopupActivityDialog.
     */
    public FloatingWebAdManager(String sdkSpKey) {
        this.spKey = sdkSpKey;
    }

    /**
     * @param act          加广告位的activity
     * @param id           positionId
     * @param initUrl      活动页url
     * @param loadListener 回调
     */
    public void setup(Activity act, int id, String initUrl, FoxFloatingWebHolder.FloatingWebAdLoadListener loadListener) {
        activity = act;
        positionId = String.valueOf(id);
        this.url = initUrl;
        // activity, contentView and webView must be set here before showWebView() or any page
        // callback, because those dereference them without null checks.
        contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        webView = new FloatWebView(act);
        // The listener is attached before any URL loads, so position reports from the first page
        // load reach this manager.
        webView.setOnEventListener(eventListener);
        this.loadListener = loadListener;
    }

    /**
     * Each handler that touches views or fields moves to the UI thread with runOnUiThread. JSON
     * parse failures are sent to CrashHandler and swallowed, and a null parse result is silently
     * ignored.
     */
    private FloatOnEventListener eventListener = new FloatOnEventListener() {
        @Override
        public void reportEntrancePosition(String args) {
            FoxBaseLogUtils.v("entrance area info=" + args);
            try {
                final FloatWebBean.AreaInfo area = JsonUtils.fromJson(
                        args, FloatWebBean.AreaInfo.class);
                // A report that parses to null leaves the current mask in place, and the load
                // listener is not told of success.
                if (area == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showClickMask(area.getLeft(),
                                area.getTop(), area.getWidth(),
                                area.getHeight());
                        // Success is signalled only after the entrance area is placed, so each
                        // later entrance report calls onLoadSuccess again.
                        if (loadListener != null) {
                            loadListener.onLoadSuccess();
                        }
                    }
                });
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        /**
         * 显示关闭按钮在窗口指定位置
         */
        @Override
        public void reportClosePosition(String args) {
            FoxBaseLogUtils.v("close area info=" + args);
            try {
                final FloatWebBean.AreaInfo area = JsonUtils.fromJson(
                        args, FloatWebBean.AreaInfo.class);
                if (area == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCloseButton(area.getLeft(),
                                area.getTop(), area.getWidth(),
                                area.getHeight());
                    }
                });
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        /**
         * 存储后续请求的url
         */
        @Override
        public void reportEntranceData(String args) {
            FoxBaseLogUtils.v("click data info=" + args);
            try {
                final FloatWebBean.ClickInfo data = JsonUtils.fromJson(args,
                        FloatWebBean.ClickInfo.class);
                if (data == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both values are stored before the fetch starts. The prefetch caches
                        // activityUrl and activityMark so a later click can open the page without
                        // another request.
                        reportClickUrl = data.getReportClickUrl();
                        entranceUrl = data.getGetActivityUrl();
                        fetchActivityUrl(entranceUrl);
                    }
                });

            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @Override
        public void close() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hideViews only sets GONE, so the views stay children of contentView after
                    // their references are dropped here.
                    hideViews();
                    webView = null;
                    clickMaskView = null;
                    closeButton = null;
                }
            });

        }

        /**
         * 隐藏close按钮
         */
        @Override
        public void closeViewHide() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike close(), this removes the button from contentView instead of hiding
                    // it. The null check makes repeated calls harmless.
                    if (closeButton != null) {
                        contentView.removeView(closeButton);
                        closeButton = null;
                    }
                }
            });
        }
    };

    /**
     * 异步发送请求，获取真实活动页并预加载
     */
    public static void fetchActivityUrl(final String entranceUrl) {
        // An empty URL returns without a request. On success the URL and mark are cached and mode
        // 1 starts a preload. Parse errors are only logged, and a reply without data or without an
        // activity URL leaves the earlier cached pair unchanged.
        try {
            if (DeviceInfoUtils.isStringEmpty(entranceUrl)) {
                return;
            }
            OkGo.<String>get(entranceUrl).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response != null && response.body() != null) {
                        try {
                            FoxFloatWebActivityBean bean = JsonUtils
                                    .fromJson(response.body(),
                                            FoxFloatWebActivityBean.class);
                            if (bean == null || bean.getData() == null) {
                                return;
                            }
                            if (TextUtils.isEmpty(bean.getData().getActivityUrl())) {
                                return;
                            }
                            // Both fields are written only after a non-empty URL arrives, so a
                            // failed or empty reply keeps the previous pair usable by
                            // handleAdClick.
                            activityUrl = bean.getData().getActivityUrl();
                            activityMark = bean.getData().getActivityMark();
                            if (activityMark == 1) {
                                // positionId here is the static value from the latest setup(), not
                                // necessarily the instance that started the fetch.
                                BrowserUrlUtils.preloadUrl(String.valueOf(positionId), activityUrl, FoxSDKType.FLOATING_WEB_AD.getCode());
                            }
                        } catch (Exception e) {
                            FoxBaseLogUtils
                                    .e("parse FoxFloatWebActivityBean error!");
                        }
                    } else {
                        FoxBaseLogUtils.e("getActivityUrl return error!");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    FoxBaseLogUtils.e("getActivityUrl request error:"
                            + response.code());
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are reported and swallowed,
            // so callers never see them.
            CrashHandler.reportCachedError(e);
        }

    }

    /**
     * 覆盖显示请求区域的透明按钮，下一步点击透明按钮打开外链.
     */
    private void showClickMask(float percentLeft, float percentTop, float percentW,
                               float percentH) {
        // A repeated entrance report replaces the earlier mask instead of stacking a second touch
        // area.
        if (clickMaskView != null) {
            contentView.removeView(clickMaskView);
        }

        // Values from the page are percentages of the content view's size. Example: width 1080, percentLeft
        // 10 and percentW 25 give left 108 and width 270. The int cast truncates, and a content
        // view with no layout yet gives zero-size views.
        int left = (int) (contentView.getWidth() * percentLeft * 0.01);
        int top = (int) (contentView.getHeight() * percentTop * 0.01);
        int width = (int) (contentView.getWidth() * percentW * 0.01);
        int height = (int) (contentView.getHeight() * percentH * 0.01);
        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);

        clickMaskView = new View(activity);
        clickMaskView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true for every event keeps touches in this area from reaching the web view
        // below. The click fires on ACTION_UP, so a gesture that starts on the mask still counts
        // even if the finger moved before lifting.
        clickMaskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleAdClick();
                }
                return true;
            }
        });
        contentView.addView(clickMaskView, params);
    }

    /**
     * 在webview上面添加一个关闭按钮，点击关闭。
     */
    private void showCloseButton(float percentLeft, float percentTop, float percentW,
                                 float percentH) {
        if (closeButton != null) {
            contentView.removeView(closeButton);
        }
        // The close button uses the same percent-to-pixel conversion as showClickMask, against the
        // same content view.
        int left = (int) (contentView.getWidth() * percentLeft * 0.01);
        int top = (int) (contentView.getHeight() * percentTop * 0.01);
        int width = (int) (contentView.getWidth() * percentW * 0.01);
        int height = (int) (contentView.getHeight() * percentH * 0.01);

        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);

        closeButton = new ImageView(activity);
        closeButton.setImageResource(R.drawable.icon_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view is flagged consumed and the listener is told before closeAll()
                // tears down the popup and overlays and nulls webView.
                webView.setConsume(true);
                if (loadListener != null) {
                    loadListener.onCloseClick();
                }
                closeAll();
            }
        });
        contentView.addView(closeButton, params);
    }

    /**
     * 点击广告请求url后向浮层请求真实活动页，自动打开弹窗或跳转一个新的活动页
     */
    private void handleAdClick() {
        // Both URLs arrive with the page's entrance data, so a click before reportEntranceData has
        // run is logged and dropped without notifying the listener.
        if (TextUtils.isEmpty(entranceUrl) || TextUtils.isEmpty(reportClickUrl)) {
            FoxBaseLogUtils.e("getActivityUrl is empty");
            return;
        }

        if (loadListener != null) {
            loadListener.onAdClick();
        }

        // FloatingWebAdHolder.adShowing is static and set here, so the click-report POST goes out
        // once until other code clears the flag. The response is ignored either way.
        if (!FloatingWebAdHolder.adShowing) {
            OkGo.<String>post(reportClickUrl).execute(
                    new StringCallback() {
                        @Override
                        public void onSuccess(
                                Response<String> response) {
                            // Do nothing.
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
            FloatingWebAdHolder.adShowing = true;
        }

        // Uses the pair cached by fetchActivityUrl when both parts are present. For example, a
        // cached mark of 2 opens the popup with no request. Otherwise a GET to entranceUrl
        // resolves the page, and that result is opened but not cached.
        if (!DeviceInfoUtils.isStringEmpty(activityUrl) && activityMark != -1) {
            openActivityByMark(activityUrl, activityMark);
        } else {
            OkGo.<String>get(entranceUrl).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response != null && response.body() != null) {
                        try {
                            FoxFloatWebActivityBean bean = JsonUtils
                                    .fromJson(response.body(),
                                            FoxFloatWebActivityBean.class);
                            if (bean == null || bean.getData() == null) {
                                return;
                            }
                            if (TextUtils.isEmpty(bean.getData().getActivityUrl())) {
                                return;
                            }
                            String realActivityUrl = bean.getData().getActivityUrl();

                            FoxBaseLogUtils.v("悬浮升级真实活动页：" + realActivityUrl);
                            openActivityByMark(realActivityUrl, bean.getData().getActivityMark());
                        } catch (Exception e) {
                            CrashHandler.reportCachedError(e);
                            FoxBaseLogUtils
                                    .e("parse FoxFloatWebActivityBean error!");
                        }
                    } else {
                        FoxBaseLogUtils.e("getActivityUrl return error!");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    FoxBaseLogUtils.e("getActivityUrl request error:"
                            + response.code());
                }
            });
        }
    }

    private void openActivityByMark(String url, int openType) {
        // Only 2 selects the popup. Every other value, including 1 and -1, starts FoxActivity. The
        // operate report is sent for either route, paired with the static entranceUrl.
        if (openType == 2) {
            showPopupActivity(url);
        } else {
            openFoxActivity(url);
        }
        BrowserUrlUtils.sendOperateReport(url, entranceUrl);
    }

    /**
     * 打开新活动页
     */
    private void openFoxActivity(String url) {
        FoxBaseLogUtils.d("——>openFoxActivity:url->" + url);
        // Stores the position under spKey so the started FoxActivity can look it up. This is
        // skipped when no key was given.
        if (!TextUtils.isEmpty(spKey)) {
            FoxBaseSPUtils.getInstance().setString(spKey, positionId);
        }

        FoxActivity.startWithUrl(activity, spKey, url,
                FoxSDKType.FLOATING_WEB_AD.getCode());
    }

    private BasePopupView popupView;

    /**
     * 打开popup弹窗并加载活动页url
     */
    private void showPopupActivity(final String url) {
        // The popup is built once and reused while popupView is non-null. A reused popup keeps the
        // URL it was built with, and the url argument is then ignored. Clearing popupView in onDismiss()
        // makes the next call build a new one.
        if (popupView == null) {
            // Back press, outside touch, auto-dismiss and drag are all disabled, so closing relies
            // on explicit dismiss() calls such as those in closeAll() and onBackPressed().
            popupView = new XPopup.Builder(activity)
                    .dismissOnBackPressed(Boolean.valueOf(false)).dismissOnTouchOutside(Boolean.valueOf(false))
                    .autoDismiss(false)
                    .enableDrag(false)
                    .hasShadowBg(true)
                    .setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onShow() {
                            // Each time the popup is shown, an event report is sent for this
                            // position.
                            DeviceInfoUtils.reportDownloadEvent(1,
                                    positionId, null);
                            try {
                                LayoutParams params = new LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);
                                if (null != popupView) {
                                    popupView.setLayoutParams(params);
                                }
                            } catch (Exception e) {
                                CrashHandler.reportCachedError(e);
                            }
                        }

                        @Override
                        public void onDismiss() {
                            // Releases the consume flag and destroys the popup web view, which is
                            // a no-op if it was already destroyed. It then clears popupView so the
                            // next click builds a new popup, and refetches so the cached pair is
                            // fresh for that click.
                            if (webView != null) {
                                webView.setConsume(false);
                            }
                            destroyPopupWebView();
                            popupView = null;
                            fetchActivityUrl(entranceUrl);
                            if (loadListener != null) {
                                loadListener.onAdActivityClose("");
                            }
                        }
                    })
                    .asCustom(new PopupActivityDialog(activity, positionId, spKey, url));
            ((PopupActivityDialog) popupView).setBackVisibility(false);
            ((PopupActivityDialog) popupView).setProgressBarVisibility(false);
            // Sizing runs before the web view is taken from the dialog, and again in onShow() through
            // fresh params on popupView.
            resizePopup();
            popupWebView = ((PopupActivityDialog) popupView).getWebView();
            // A freshly built popup has a live web view, so the destroyed flag is reset for it.
            popupClosed = false;
        }
        // Runs on every call, for both a new popup and a reused one.
        popupView.show();
    }

    /**
     * webview宽高一致，撑满屏幕
     */
    private void resizePopup() {
        try {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            popupView.setLayoutParams(params);
            LayoutParams contentParams = (LayoutParams) popupView.getPopupContentView().getLayoutParams();
            // In landscape the two screen dimensions are swapped, so the content always takes
            // ScreenUtils' width and height in swapped order.
            if (ScreenUtils.isPortrait()) {
                contentParams.width = ScreenUtils.getScreenWidth();
                contentParams.height = ScreenUtils.getScreenHeight();
            } else {
                contentParams.width = ScreenUtils.getScreenHeight();
                contentParams.height = ScreenUtils.getScreenWidth();
            }
            popupView.getPopupContentView().setLayoutParams(contentParams);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    /**
     * 加载webview网页版
     */
    public void showWebView() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The web view fills the content view. Overlays added later by the page callbacks are
        // drawn above it because later children draw on top. Loading the URL is what makes the
        // page send its position reports.
        contentView.addView(webView, params);
        webView.loadUrl(url);
    }

    /**
     * 隐藏所有view
     */
    public void hideViews() {
        // GONE keeps each view attached, so showViews() can restore them. The null checks cover
        // references already cleared by close() or closeAll().
        if (clickMaskView != null) {
            clickMaskView.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示所有view
     */
    public void showViews() {
        if (clickMaskView != null) {
            clickMaskView.setVisibility(View.VISIBLE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭所有页面
     */
    public void closeAll() {
        // The popup web view is destroyed before dismiss(). The onDismiss callback then calls
        // destroyPopupWebView again, which does nothing because popupWebView is already null.
        if (popupView != null && popupView.isShow()) {
            if (!popupClosed) {
                destroyPopupWebView();
            }
            popupView.dismiss();
        }

        // Overlays are hidden and their references dropped, but they remain children of
        // contentView.
        if (clickMaskView != null) {
            clickMaskView.setVisibility(View.GONE);
            clickMaskView = null;
        }

        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
            closeButton = null;
        }
        if (webView != null) {
            // Loading about:blank replaces the ad page's content before the reference is dropped.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            webView = null;
        }
    }

    /**
     * True once destroyPopupWebView has run for the current popup, and reset to false when a new
     * popup is built.
     */
    private boolean popupClosed = false;

    private void destroyPopupWebView() {
        if (popupWebView != null) {
            // The content and history are cleared and the web view is detached before destroy(),
            // as WebView expects to be out of the view tree when destroyed. removeAllViews()
            // removes every child of that parent, not only this web view.
            popupWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            popupWebView.clearHistory();
            if (popupWebView.getParent() != null) {
                ((ViewGroup) popupWebView.getParent()).removeAllViews();
            }
            popupWebView.destroy();
            popupWebView = null;
            popupClosed = true;
        }
    }

    /**
     * Returns true when it handled the back press and false when no popup is showing, so the
     * caller can handle it normally. Example: after the popup page navigated twice, two presses go
     * back and the third destroys and dismisses the popup.
     */
    public boolean onBackPressed() {
        if (popupView != null && popupView.isShow()) {

            if (popupWebView != null && popupWebView.canGoBack()) {
                popupWebView.goBack();
                return true;
            }

            if (!popupClosed) {
                destroyPopupWebView();
            }
            popupView.dismiss();
            return true;
        }
        return false;
    }
}
