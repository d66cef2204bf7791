package com.bravavik.android.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.download.FoxDownloadManager;
import com.bravavik.android.view.interfaces.FoxNsTmListener;
import com.bravavik.android.view.util.BrowserUrlUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The landing page, opened as an ad click opens it. */
@RunWith(RobolectricTestRunner.class)
public class FoxActivityTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private static String url(String path) {
        return SdkTestRule.server().baseUrl() + path;
    }

    /** The page the intent that the last ad click started opens. */
    private FoxActivity openStarted() {
        Intent intent = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FoxActivity.class, intent).setup().get();
    }

    private static FoxBrowserLayout layout(FoxActivity page) {
        return (FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0);
    }

    private static ShadowWebView web(FoxActivity page) {
        return shadowOf(layout(page).getWebView());
    }

    private static FoxBrowserLayout.JsBridgeHandler taHandler(FoxActivity page) {
        return (FoxBrowserLayout.JsBridgeHandler) web(page).getJavascriptInterface("TAHandler");
    }

    @Test
    public void adClickOpensThePageWithTopBarAppInfoTrackAndBack() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "").isEmpty();
            }
        });
        String adUrl = url("/activity/redirect?orderId=1001");
        FoxActivity.startWithAdId(sdk.app, "native-ad", "2", adUrl, FoxSDKType.NATIVE_AD.getCode());
        final FoxActivity page = openStarted();
        final FoxBrowserLayout layout = layout(page);
        WebView webView = layout.getWebView();
        assertEquals(adUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_browser_controller).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.browser_controller_back).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.browser_controller_close).getVisibility());

        // The app behind a redirect url is asked for by its order id.
        assertEquals("1001", SdkTestRule.await("/advert/sdk/getSdkMsg", 1).get(0).param("orderId"));
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getPackageBaen() != null && "Demo App".equals(layout.getPackageBaen().getApplicationName());
            }
        });

        // The redirect leads to the activity page: its start is tracked, its title shown.
        String activityUrl = url("/activity/index?id=7&trackId=track-7");
        shadowOf(webView).pushEntryToHistory(adUrl);
        shadowOf(webView).pushEntryToHistory(activityUrl);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, activityUrl, null);
        JSONObject track = new JSONObject(SdkTestRule.await("/sdk/scmLog", 1).get(0).body);
        assertEquals(42, track.getInt("type"));
        assertEquals("track-7", track.getString("track_id"));
        assertEquals(activityUrl, track.getString("act_url"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, activityUrl);
        assertEquals("http://...", ((TextView) page.findViewById(R.id.browser_controller_title)).getText().toString());

        // Back goes back in the page's history first, then closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.browser_controller_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPreloadedPageIsReusedByItsSlotOnly() {
        String adUrl = url("/activity/index?id=7&preloading=1");
        BrowserUrlUtils.preloadUrl("2", adUrl, FoxSDKType.FOX_STREAMER_VIEW.getCode());
        assertEquals(adUrl, shadowOf(FoxSDK.mPreweb).getLastLoadedUrl());
        // The preloaded page has moved on, as a page does after its redirects.
        String movedOn = url("/activity/index?id=7&preloading=1&step=2");
        FoxSDK.mPreweb.loadUrl(movedOn);

        FoxActivity.startWithAdId(sdk.app, "banner", "3", adUrl, FoxSDKType.FOX_STREAMER_VIEW.getCode());
        assertEquals(adUrl, web(openStarted()).getLastLoadedUrl());
        FoxActivity.startWithAdId(sdk.app, "banner", "2", adUrl, FoxSDKType.FOX_STREAMER_VIEW.getCode());
        assertEquals(movedOn, web(openStarted()).getLastLoadedUrl());
    }

    /** The host's custom ad: what its listener got from the page. */
    private static class Host implements FoxNsTmListener {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onReceiveAd(String result) {
        }

        @Override
        public void onFailedToReceiveAd(int code, String msg) {
        }

        @Override
        public void onAdActivityClose(String msg) {
            events.add(msg);
        }

        @Override
        public void onAdMessage(MessageData data) {
            events.add(data);
        }
    }

    private FoxActivity clickCustomAd(Host host) {
        FoxCustomerTm ad = new FoxCustomerTm(sdk.app);
        ad.setAdListener(host);
        ad.openFoxActivity(url("/activity/index?id=7"));
        return openStarted();
    }

    @Test
    public void rewardThenCloseReachesTheHost() {
        Host host = new Host();
        FoxActivity page = clickCustomAd(host);
        taHandler(page).reward("{\"coin\":5}");
        taHandler(page).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList("{\"coin\":5}"), host.events);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageMessageReachesTheHost() {
        Host host = new Host();
        FoxActivity page = clickCustomAd(host);
        taHandler(page).toNewWebView("", 3, "{\"slotid\":\"123\"}");
        shadowOf(Looper.getMainLooper()).idle();
        MessageData message = (MessageData) host.events.get(0);
        assertEquals(3, message.getCode());
        assertEquals(123, message.getSlotId());
        assertFalse(page.isFinishing());
    }

    @Test
    public void hostMessageReachesThePage() {
        FoxCustomerTm ad = new FoxCustomerTm(sdk.app);
        ad.openFoxActivity(url("/activity/index?id=7"));
        FoxActivity page = openStarted();
        ad.sendMessage(1, "played \"ok\"");
        assertEquals("javascript:sdkPlayVideoCallBack(1,\"played \\\"ok\\\"\")", web(page).getLastLoadedUrl());
    }

    @Test
    public void pageBridgeReachesTheAppInfoAndDownloadHandlers() {
        FoxActivity page = clickCustomAd(new Host());
        taHandler(page).getAppInfo("1001");
        assertEquals("1001", SdkTestRule.await("/advert/sdk/getSdkMsg", 1).get(0).param("orderId"));
        String apk = url("/files/app.apk");
        taHandler(page).dealH5Download(apk);
        assertEquals(apk, FoxDownloadManager.getLastUrl());
        SdkTestRule.await("/files/app.apk", 1);
    }

    @Test
    public void integratedDownloadApiReachesTheManagerAndItsBroadcastsThePage() {
        FoxActivity page = clickCustomAd(new Host());
        String apk = url("/files/app.apk");
        String app = "com.bravavik.android.demo";
        assertEquals(1, taHandler(page).getDownloadStatus(apk, app, ""));
        taHandler(page).backgroundDownload(apk, app, "Demo App");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SdkTestRule.await("/files/app.apk", 1);

        sdk.app.sendBroadcast(new Intent("com.bravavik.installed").putExtra("url", apk).putExtra("packageName", app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:TAHandler.appInstalled(" + JSONObject.quote(apk) + "," + JSONObject.quote(app) + ")",
                web(page).getLastLoadedUrl());
    }

    private static FoxJFView jfPanel(FoxBrowserLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof FoxJFView) {
                return (FoxJFView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no WeChat-follow panel");
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) sdk.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void installWeChat() {
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(sdk.app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(sdk.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void weChatFollowPanelAndDialogCopyTheIdAndOpenWeChat() throws Exception {
        String adUrl = url("/activity/redirect?orderId=1002");
        FoxActivity.startWithAdId(sdk.app, "native-ad", "2", adUrl, FoxSDKType.NATIVE_AD.getCode());
        ActivityController<FoxActivity> controller = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup();
        final FoxActivity page = controller.get();
        final FoxBrowserLayout layout = layout(page);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getPackageBaen() != null && "2".equals(layout.getPackageBaen().getConfigType());
            }
        });
        // App info with configType "2" shows the panel a second later, with the WeChat id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FoxJFView panel = jfPanel(layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("fox_demo_wechat", ((TextView) panel.findViewById(R.id.tv_jf_skip)).getText().toString());

        // The page opens the dialog; a tap on it copies the id and tries WeChat, which is not installed.
        taHandler(page).TAHandlerShowJFDialog("");
        shadowOf(Looper.getMainLooper()).idle();
        FoxJFDialog dialog = (FoxJFDialog) page.getSupportFragmentManager().findFragmentByTag("FoxJFDialog");
        dialog.getView().findViewById(R.id.ll_jf_container).performClick();
        assertEquals(page.getString(R.string.js_toast_copy), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("fox_demo_wechat", clipboard());
        assertEquals(page.getString(R.string.jf_wechat_missing), ShadowToast.getTextOfLatestToast());

        // With WeChat installed the panel's button opens it.
        installWeChat();
        panel.findViewById(R.id.btn_jf_to_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("com.tencent.mm", shadowOf(sdk.app).getNextStartedActivity().getComponent().getPackageName());

        // Back on the page, the time spent in WeChat is reported.
        SdkTestRule.server().clearRequests();
        controller.pause().resume();
        for (AdServer.Request log : SdkTestRule.await("/sdk/scmLog", 1)) {
            JSONObject json = new JSONObject(log.body);
            if ("701020".equals(json.optString("location"))) {
                assertEquals("1002", json.getString("order_id"));
                assertTrue(Float.parseFloat(json.getString("staytime")) > 0);
                return;
            }
        }
        throw new AssertionError("no dwell time report");
    }

    @Test
    public void aClosedWeChatFollowPageLeavesNoDialogToTheNextPagesBack() {
        FoxActivity first = openWeChatFollowPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, jfPanel(layout(first)).getVisibility());
        first.findViewById(R.id.browser_controller_close).performClick();

        // The next page of the same kind: a back before its own panel is due just goes back.
        FoxActivity next = openWeChatFollowPage();
        layout(next).goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next.getSupportFragmentManager().findFragmentByTag("FoxJFDialog"));
    }

    /** A landing page whose app info asks for the WeChat follow panel, once that info has come. */
    private FoxActivity openWeChatFollowPage() {
        FoxActivity.startWithAdId(sdk.app, "native-ad", "2", url("/activity/redirect?orderId=1002"), FoxSDKType.NATIVE_AD.getCode());
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        final FoxBrowserLayout layout = layout(page);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getPackageBaen() != null && "2".equals(layout.getPackageBaen().getConfigType());
            }
        });
        return page;
    }

    /** The host's screen after the splash. */
    public static class NextScreen extends Activity {
    }

    @Test
    public void closingASplashLandingPageStartsTheHostsNextScreen() {
        FoxActivity.startWithIntent(sdk.app, "splash", url("/activity/index?id=7"), new Intent(sdk.app, NextScreen.class),
                FoxSDKType.FOX_NATIVE_SPLASH.getCode());
        FoxActivity page = openStarted();
        page.findViewById(R.id.browser_controller_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(NextScreen.class.getName(), shadowOf(sdk.app).getNextStartedActivity().getComponent().getClassName());

        FoxShTmManager.getInstance(sdk.app).setmTargetClass(NextScreen.class);
        FoxActivity.startWithUrl(sdk.app, "splash", url("/activity/index?id=7"), FoxSDKType.FOX_NATIVE_SPLASH.getCode());
        page = openStarted();
        page.findViewById(R.id.browser_controller_back).performClick();
        assertEquals(NextScreen.class.getName(), shadowOf(sdk.app).getNextStartedActivity().getComponent().getClassName());
    }
}
