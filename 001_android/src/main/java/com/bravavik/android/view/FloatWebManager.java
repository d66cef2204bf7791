/*
 * Overlays a full-screen floating web page on an activity's content view and turns the areas that
 * page reports into native views: a transparent touch area and a close button, both placed by
 * percentages of the content view. init must run first because it caches the activity, id, url and
 * content container, and wires eventListener into a new FloatWebView. show then adds that view and
 * loads the url. The page's events fill the shared fields touchArea, closeButton, reportClickUrl
 * and activityUrlRequest. A touch released on the touch area sends both stored requests, and the
 * parsed answer opens the activity page either as a FoxActivity screen or as a
 * PopupActivityDialog, which handleBackPress and dismiss can later close.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.data.FoxFloatWebActivityBean;
import com.bravavik.android.base.okgo.callback.c;
import com.bravavik.android.base.okgo.model.d;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.AdWebView;
import com.bravavik.android.nativead.util.DeviceScreenUtils;
import com.bravavik.android.view.bean.FloatWebBean;
import com.bravavik.android.view.holder.FoxFloatingWebHolder;
import com.bravavik.android.view.video.utils.JsonUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * One instance serves one activity; spKey is the preference key under which openFoxActivity
 * records activityId, and it is also handed to both kinds of activity screen.
 */
public class FloatWebManager {

    /**
     * Read by the PatchProxy.proxy check that opens most methods here and in the anonymous
     * classes; when that check reports isSupported, the method returns its result and skips the
     * body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Full-screen web view added by show; onFloatWebClose sets it to null, after which hide skips
     * it.
     */
    private FloatWebView floatWebView;

    /**
     * The activity's android.R.id.content view: it is the parent of every overlay view, and its
     * size is the base for the percentage areas.
     */
    private ViewGroup container;

    private Activity activity;

    private String url;

    /**
     * Set together with activityUrlRequest from the page's click info; reportAdClick sends nothing
     * unless both are non-empty.
     */
    private String reportClickUrl;

    private String activityUrlRequest;

    private View touchArea;

    private ImageView closeButton;

    /**
     * Non-null while a popup built by openPopupActivity exists; the popup callback b() clears it
     * so the next open builds a fresh dialog.
     */
    private BasePopupView popupView;

    private String activityId;

    private String spKey;

    /**
     * Web view inside the current popup, taken from PopupActivityDialog so back navigation and
     * release can act on it directly.
     */
    private AdWebView webView;

    private FoxFloatingWebHolder.FloatingWebAdLoadListener adListener;


    /**
     * spKey may be empty; openFoxActivity then skips writing the activity id to preferences.
     */
    public FloatWebManager(String spKey) {
        super();
        this.spKey = spKey;
    }


    /**
     * Must precede show and every page event, since those use container and activity without null
     * checks. The int id is kept as a string because it goes on as a string to the preference
     * store and to both activity screens. adListener may be null; every use checks it.
     */
    public void init(final Activity activity, int activityId, String url, FoxFloatingWebHolder.FloatingWebAdLoadListener adListener) {
        if (PatchProxy.proxy(new Object[]{activity, new Integer(activityId), url, adListener}, this, changeQuickRedirect, false, 1829, new Class[]{Activity.class, Integer.TYPE, String.class, FoxFloatingWebHolder.FloatingWebAdLoadListener.class}, Void.TYPE).isSupported) {
            return;
        }
        this.activity = activity;
        this.activityId = String.valueOf(activityId);
        this.url = url;
        // Looked up once here; every overlay is later added to and removed from this same
        // container.
        container = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);

        this.floatWebView = new FloatWebView(activity);
        // The listener is attached before show loads the url, so no page report can arrive without
        // a handler.
        this.floatWebView.setOnEventListener(eventListener);
        this.adListener = adListener;
    }


    /**
     * Replaces any earlier touch area with a new transparent view. The four arguments are
     * percentages of the container, so the container must already be laid out, or every size comes
     * out zero.
     */
    private void addTouchArea(float left, float top, float width, float height) {
        if (PatchProxy.proxy(new Object[]{new Float(left), new Float(top), new Float(width), new Float(height)}, this, changeQuickRedirect, false, 1830, new Class[]{Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (touchArea != null) {
            container.removeView(touchArea);
        }
        // Area values are percentages of the container size
        int l = (int) (container.getWidth() * left * 0.01);
        int t = (int) (container.getHeight() * top * 0.01);
        int w = (int) (container.getWidth() * width * 0.01);
        // Example with a 1080x1920 container and area (80, 5, 15, 8): l = 864, t = 96, w = 162, h
        // = 153, the int cast truncating 153.6.
        int h = (int) (container.getHeight() * height * 0.01);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.setMargins(l, t, 0, 0);
        touchArea = new View(activity);
        // Transparent so the page beneath stays visible while this view still receives the
        // touches.
        touchArea.setBackgroundColor(Color.TRANSPARENT);
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 1851, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return ((Boolean) result.result).booleanValue();
                }
                // Action 1 is MotionEvent.ACTION_UP, so one click is reported per released touch;
                // returning true for every action consumes the gesture here instead of passing it
                // to the web page underneath.
                if (event.getAction() == 1) {
                    reportAdClick();
                }
                return true;
            }
        });

        container.addView(touchArea, layoutParams);
    }


    /**
     * Uses the same percentage placement as addTouchArea, but shows the close icon; any earlier
     * button is removed first, so repeated close-area events leave only one.
     */
    private void addCloseButton(float left, float top, float width, float height) {
        if (PatchProxy.proxy(new Object[]{new Float(left), new Float(top), new Float(width), new Float(height)}, this, changeQuickRedirect, false, 1831, new Class[]{Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (closeButton != null) {
            container.removeView(closeButton);
        }
        int l = (int) (container.getWidth() * left * 0.01);
        int t = (int) (container.getHeight() * top * 0.01);
        int w = (int) (container.getWidth() * width * 0.01);
        int h = (int) (container.getHeight() * height * 0.01);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.setMargins(l, t, 0, 0);
        closeButton = new ImageView(this.activity);
        closeButton.setImageResource(R.drawable.icon_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1852, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // hide runs before the listener is told, so the overlay views are gone by the time
                // onCloseClick runs; floatWebView itself stays non-null, so show can add it again.
                hide();
                floatWebView.setConsume(true);
                if (adListener != null) {
                    adListener.onCloseClick();
                }
            }
        });
        container.addView(closeButton, layoutParams);
    }


    /**
     * Sends the click report and the activity lookup only when both URLs from the page's click
     * info are present; otherwise it only logs. onAdClick fires before either request starts. The
     * click report's answer is ignored apart from the base error handling; the lookup's answer
     * decides which activity page opens.
     */
    private void reportAdClick() {
        String str;
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1832, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (TextUtils.isEmpty(this.activityUrlRequest) || TextUtils.isEmpty(this.reportClickUrl)) {
            str = "getActivityUrl is empty";
        } else {
            if (this.adListener != null) {
                this.adListener.onAdClick();
            }
            // reportClickUrl goes to a.b and activityUrlRequest to a.a, each with its own
            // callback; neither call waits for the other.
            com.bravavik.android.base.okgo.a.b(this.reportClickUrl).a(
                    new c() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(d<String> response) {
                }

                @Override
                public void onError(d<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1853, new Class[]{d.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                }
            });
            com.bravavik.android.base.okgo.a.a(this.activityUrlRequest).a(
                    new c() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(d<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1854, new Class[]{d.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // A null response or a null c() string is logged as an error, and nothing
                    // opens.
                    if (!(response == null || response.c() == null)) {
                        try {
                            FoxFloatWebActivityBean activityBean = (FoxFloatWebActivityBean) JsonUtils.fromJson(response.c(), FoxFloatWebActivityBean.class);
                            // A parse that yields no bean, no data or an empty activity URL
                            // returns quietly; a parse that throws is caught and logged below.
                            if (activityBean == null || activityBean.getData() == null || TextUtils.isEmpty(activityBean.getData().getActivityUrl())) {
                                return;
                            }
                            String activityUrl = activityBean.getData().getActivityUrl();
                            FoxBaseLogUtils.v("悬浮升级真实活动页：" + activityUrl);
                            // activityMark picks how the page opens: 1 starts a FoxActivity
                            // screen, 2 shows the popup, and any other value opens nothing.
                            if (activityBean.getData().getActivityMark() == 1) {
                                openFoxActivity(activityUrl);
                            } else if (activityBean.getData().getActivityMark() == 2) {
                                openPopupActivity(activityUrl);
                            }
                        } catch (Exception e) {
                            FoxBaseLogUtils.e("parse FoxFloatWebActivityBean error!");
                        }
                    } else {
                        FoxBaseLogUtils.e("getActivityUrl return error!");
                    }
                }

                @Override
                public void onError(d<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1855, new Class[]{d.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                    FoxBaseLogUtils.e("getActivityUrl request error:" + response.b());
                }
            });
            return;
        }
        FoxBaseLogUtils.e(str);
    }

    //打开app活动页
    private void openFoxActivity(String url2Open) {
        if (PatchProxy.proxy(new Object[]{url2Open}, this, changeQuickRedirect, false, 1833, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        FoxBaseLogUtils.d("——>openFoxActivity:url->" + url2Open);
        // The activity id is stored under spKey before the screen starts; with an empty spKey
        // nothing is written, but the key is still passed on.
        if (!TextUtils.isEmpty(this.spKey)) {
            FoxBaseSPUtils.getInstance().setString(this.spKey, this.activityId);
        }
        FoxActivity.startWebActivity(this.activity, this.spKey, url2Open, 9);
    }

    //通过弹窗形式打开活动页
    private void openPopupActivity(String url2Open) {
        if (PatchProxy.proxy(new Object[]{url2Open}, this, changeQuickRedirect, false, 1834, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The dialog is built once and reused: while popupView is non-null, a later call skips
        // building and only calls e() on the existing dialog, so that call's url2Open never
        // reaches it.
        if (popupView == null) {
            this.popupView = new com.bravavik.android.base.util.xpopup.a.a_2(this.activity).a((Boolean) false).b((Boolean) false).c(false).a(false).d(true).a(new com.bravavik.android.base.util.xpopup.interfaces.e() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override // com.bravavik.android.base.util.xpopup.interfaces.e
                public void a() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1856, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // Errors while resetting the layout are swallowed, leaving the popup at its
                    // current size.
                    try {
                        FrameLayout.LayoutParams mPopupContentViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (null != FloatWebManager.this.popupView) {
                            FloatWebManager.this.popupView.setLayoutParams(mPopupContentViewParam);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override // com.bravavik.android.base.util.xpopup.interfaces.e
                public void b() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1857, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // b() undoes the popup state. It resets the float view's consume flag,
                    // releases the popup web view, and clears popupView so the next
                    // openPopupActivity builds a new dialog; finally the listener gets an empty
                    // string.
                    if (FloatWebManager.this.floatWebView != null) {
                        FloatWebManager.this.floatWebView.setConsume(false);
                    }
                    releaseWebView();
                    FloatWebManager.this.popupView = null;
                    if (adListener != null) {
                        adListener.onAdActivityClose("");
                    }
                }
            }).a(new PopupActivityDialog(this.activity, this.activityId, this.spKey, url2Open));
            ((PopupActivityDialog) this.popupView).setBackVisibility(false);
            ((PopupActivityDialog) this.popupView).setProgressBarVisibility(false);
            // Sized before the web view is cached and before e() is first called, so the content
            // fills the screen from the start.
            adjustPopupLayout();
            // Kept so handleBackPress and releaseWebView can reach the page without going through
            // the dialog.
            this.webView = ((PopupActivityDialog) this.popupView).getWebView();
        }
        this.popupView.e();
    }


    /**
     * The outer popup view fills its parent and the content view takes the full screen size. In
     * landscape the two DeviceScreenUtils values swap places: if getScreenWidth gives 1080 and
     * getScreenHeight 2340, the content becomes 2340 wide by 1080 high. Any exception, such as a
     * failed cast of the content params, is printed and stops the adjustment at that step.
     */
    private void adjustPopupLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1835, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FrameLayout.LayoutParams mPopupContentViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupView.setLayoutParams(mPopupContentViewParams);
            FrameLayout.LayoutParams mPopupContentViewParam = (FrameLayout.LayoutParams) this.popupView.getPopupContentView().getLayoutParams();
            if (ScreenUtils.isPortrait()) {
                mPopupContentViewParam.width = DeviceScreenUtils.getScreenWidth();
                mPopupContentViewParam.height = DeviceScreenUtils.getScreenHeight();
            } else {
                mPopupContentViewParam.width = DeviceScreenUtils.getScreenHeight();
                mPopupContentViewParam.height = DeviceScreenUtils.getScreenWidth();
            }
            this.popupView.getPopupContentView().setLayoutParams(mPopupContentViewParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empties the page and its history, detaches the view, then destroys it, so destroy acts on a
     * view no longer in the layout. removeAllViews clears every child of that parent, not just the
     * web view. Sets webReleased so handleBackPress and dismiss do not release a second time.
     */
    private void releaseWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1836, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        AdWebView adWebView = this.webView;
        if (adWebView != null) {
            adWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            if (this.webView.getParent() != null) {
                ((ViewGroup) this.webView.getParent()).removeAllViews();
            }
            this.webView.destroy();
            this.webReleased = true;
        }
    }


    /**
     * Returns true when this manager consumes the back press. With a popup whose p() is true, it
     * first steps back in the popup's web history; only when no history is left does it release
     * the web view and call n() on the popup. With no popup it returns false and the host handles
     * the press.
     */
    public boolean handleBackPress() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1837, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        BasePopupView basePopupView = this.popupView;
        if (basePopupView == null || !basePopupView.p()) {
            return false;
        }
        if (this.webView == null || !this.webView.canGoBack()) {
            if (!this.webReleased) {
                releaseWebView();
            }
            this.popupView.n();
            return true;
        }
        this.webView.goBack();
        return true;
    }


    /**
     * Requires init first. Adds the float view over the whole container (-1 is MATCH_PARENT for
     * both sides) and then loads url; the touch area and close button appear later, once the page
     * reports their areas.
     */
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1838, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.container.addView(this.floatWebView, layoutParams);
        this.floatWebView.loadUrl(this.url);
    }


    /**
     * Removes the touch area, close button and float view when present, loading about:blank first
     * so the page stops before it is detached. The fields keep their views, so a later show can
     * re-add the same float view.
     */
    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1839, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View view = this.touchArea;
        if (view != null) {
            this.container.removeView(view);
        }
        ImageView imageView = this.closeButton;
        if (imageView != null) {
            this.container.removeView(imageView);
        }
        FloatWebView floatWebView2 = this.floatWebView;
        if (floatWebView2 != null) {
            floatWebView2.loadUrl("about:blank");
            this.container.removeView(this.floatWebView);
        }
    }


    /**
     * Closes an open popup, releasing its web view first if that has not yet happened, then
     * removes the floating overlay; with no popup only the overlay part runs.
     */
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1840, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        BasePopupView basePopupView = this.popupView;
        if (basePopupView != null && basePopupView.p()) {
            if (!this.webReleased) {
                releaseWebView();
            }
            this.popupView.n();
        }
        hide();
    }


    /**
     * Receives the floating page's reports. The area and click callbacks parse JSON, return on a
     * null parse and print any exception; each view change and field write is posted through
     * runOnUiThread so it runs on the UI thread, whatever thread the report came from.
     */
    private FloatWebView.OnEventListener eventListener = new FloatWebView.OnEventListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override // com.bravavik.android.view.FloatWebView.OnEventListener
        public void onEntranceAreaInfo(String info) {
            if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 1841, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            FoxBaseLogUtils.v("entrance area info=" + info);
            try {
                final FloatWebBean.AreaInfo areaInfo = (FloatWebBean.AreaInfo) JsonUtils.fromJson(info, FloatWebBean.AreaInfo.class);
                if (areaInfo == null) {
                    return;
                }
                FloatWebManager.this.activity.runOnUiThread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1846, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // The area fields become float percentages; addTouchArea turns them into
                        // pixels.
                        FloatWebManager.this.addTouchArea(((float) areaInfo.getLeft()), ((float) areaInfo.getTop()), ((float) areaInfo.getWidth()), ((float) areaInfo.getHeight()));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // com.bravavik.android.view.FloatWebView.OnEventListener
        public void onCloseAreaInfo(String info) {
            if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 1842, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            FoxBaseLogUtils.v("close area info=" + info);
            try {
                final FloatWebBean.AreaInfo areaInfo = (FloatWebBean.AreaInfo) JsonUtils.fromJson(info, FloatWebBean.AreaInfo.class);
                if (areaInfo == null) {
                    return;
                }
                FloatWebManager.this.activity.runOnUiThread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1847, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // A later close-area event builds the button again, even after
                        // onCloseButtonHide removed it.
                        FloatWebManager.this.addCloseButton(((float) areaInfo.getLeft()), ((float) areaInfo.getTop()), ((float) areaInfo.getWidth()), ((float) areaInfo.getHeight()));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // com.bravavik.android.view.FloatWebView.OnEventListener
        public void onClickInfo(String info) {
            if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 1843, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            FoxBaseLogUtils.v("click data info=" + info);
            try {
                final FloatWebBean.ClickInfo clickInfo = (FloatWebBean.ClickInfo) JsonUtils.fromJson(info, FloatWebBean.ClickInfo.class);
                if (clickInfo == null) {
                    return;
                }
                FloatWebManager.this.activity.runOnUiThread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1848, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // Both URLs are replaced on every click report, even by null values, which
                        // then make reportAdClick log and send nothing.
                        FloatWebManager.this.reportClickUrl = clickInfo.getReportClickUrl();
                        FloatWebManager.this.activityUrlRequest = clickInfo.getGetActivityUrl();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // com.bravavik.android.view.FloatWebView.OnEventListener
        public void onFloatWebClose() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1844, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            FloatWebManager.this.activity.runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1849, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // hide runs before the references are dropped, since it needs them to detach
                    // the views.
                    FloatWebManager.this.hide();
                    FloatWebManager.this.floatWebView = null;
                    FloatWebManager.this.touchArea = null;
                    FloatWebManager.this.closeButton = null;
                }
            });
        }

        @Override // com.bravavik.android.view.FloatWebView.OnEventListener
        public void onCloseButtonHide() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1845, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            FloatWebManager.this.activity.runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1850, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // Only the close button is removed; the touch area stays, so clicks keep being
                    // reported.
                    if (FloatWebManager.this.closeButton != null) {
                        FloatWebManager.this.container.removeView(FloatWebManager.this.closeButton);
                        FloatWebManager.this.closeButton = null;
                    }
                }
            });
        }
    };

    /**
     * Set by releaseWebView; lets handleBackPress and dismiss skip releasing the popup web view a
     * second time.
     */
    private boolean webReleased = false;


}
