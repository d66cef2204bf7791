package com.bravavik.android.nativead;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.FoxBaseDownloadDialog;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the ad's pages ask of the SDK through the JS bridge, and what the SDK tells them. */
@RunWith(RobolectricTestRunner.class)
public class JsHandlersTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    Activity activity;
    AdTest.Heard heard = new AdTest.Heard();
    int callbackId;

    @Before
    public void start() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
    }

    /** An ad whose web views report their page loads, as a WebView does, once its page is loaded. */
    Ad loadedAd(FrameLayout adWrap) {
        Ad ad = new Ad(SdkTestRule.APP_KEY, "601", "u1", "d1");
        ad.init(activity, adWrap, Ad.AD_URL_NEW, heard);
        for (AdWebView view : new AdWebView[]{ad.getActivityWebView(), ad.getInsertWebView(), ad.getRewardWebView()}) {
            if (view != null) {
                shadowOf(view).performSuccessfulPageLoadClientCallbacks();
            }
        }
        ad.loadAd(activity, false);
        SdkTestRule.idleUntil(heard.has("receive"));
        idle();
        return ad;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The page calls a native handler with this payload, as the bridge's page script sends it. */
    String pageCalls(AdWebView view, String handler, String payload) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", payload)
                .put("callbackId", "page_cb_" + ++callbackId);
        ((BaseJsBridgeWebView.PageChannel) shadowOf(view).getJavascriptInterface(BaseJsBridgeWebView.JS_INTERFACE_NAME))
                .postMessage(message.toString());
        idle();
        return "page_cb_" + callbackId;
    }

    String pageCalls(AdWebView view, String handler, JSONObject data) throws Exception {
        return pageCalls(view, handler, new JSONObject().put("data", data).toString());
    }

    /** The last message the SDK sent to the page. */
    static JSONObject toPage(AdWebView view) throws Exception {
        String script = shadowOf(view).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    @Test
    public void handlersOfTheDialogPagesOpenAndCloseWhatThePagesAskFor() throws Exception {
        Ad ad = loadedAd(null);
        AdWebView page = ad.getActivityWebView();
        String host = SdkTestRule.server().baseUrl();
        JSONObject info = toPage(page);
        assertEquals("functionInJs", info.getString("handlerName"));
        JSONObject deviceInfo = new JSONObject(info.getString("data"));
        assertEquals("601", deviceInfo.getString("slotId"));
        assertEquals("pop", deviceInfo.getString("type"));
        assertEquals("u1", deviceInfo.getString("userId"));

        String id = pageCalls(page, "getInfo", new JSONObject());
        assertEquals(id, toPage(page).getString("responseId"));
        assertEquals("3.1.3.0", new JSONObject(toPage(page).getString("responseData")).getString("sdkVersion"));

        pageCalls(page, "initRewardWebView", new JSONObject().put("jsUrl", host + "/files/h5_reward.js").put("prize", "coupon"));
        ShadowWebView.LoadDataWithBaseURL reward = shadowOf(ad.getRewardWebView()).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1/", ad.getActivityHost());
        assertEquals(ad.getActivityHost(), reward.baseUrl);
        assertTrue(reward.data.contains("<script src=\"" + host + "/files/h5_reward.js\">"));
        assertTrue(reward.data.contains("window.tuiaModalData = {\"jsUrl\""));
        assertFalse(reward.data.contains("$screenWidth"));
        pageCalls(page, "modalShow", new JSONObject());
        assertEquals("close", toPage(page).getString("responseData"));
        assertTrue(ad.getRewardDialog().isShow());

        AdWebView rewardPage = ad.getRewardWebView();
        pageCalls(rewardPage, "jumpToLand", new JSONObject().put("jumpUrl", host + "/files/landing.html?url=" + host + "/files/demo.apk"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof FoxBaseDownloadDialog);
        // The pop-up's download ends in the installer, in the background: its intent is this step's.
        Intent install = SdkTestRule.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        pageCalls(rewardPage, "jumpToLand", new JSONObject().put("jumpUrl", host + "/files/landing.html"));
        assertEquals(host + "/files/landing.html", shadowOf(rewardPage).getLastLoadedUrl());

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://open?id=1"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.demoapp";
        app.activityInfo.name = "Main";
        shadowOf(sdk.app.getPackageManager()).addResolveInfoForIntent(deepLink, app);
        assertTrue(shadowOf(rewardPage).getWebViewClient().shouldOverrideUrlLoading(rewardPage, "demoapp://open?id=1"));
        assertEquals(deepLink.getData(), shadowOf(sdk.app).getNextStartedActivity().getData());

        pageCalls(rewardPage, "rewardClose", "{}");
        assertFalse(ad.getRewardDialog().isShow());
        assertEquals("moreBenefits", toPage(page).getString("handlerName"));

        pageCalls(page, "jumpToLand", new JSONObject().put("jumpUrl", "//127.0.0.1/land"));
        Intent land = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), land.getComponent().getClassName());
        assertEquals("http://127.0.0.1/land", land.getStringExtra("BUNDLE_KEY_URL"));

        pageCalls(page, "myPrize", new JSONObject().put("jumpUrl", host + "/files/landing.html"));
        assertEquals("弹窗式不支持当前操作", ShadowToast.getTextOfLatestToast());

        pageCalls(page, "changeActivity", new JSONObject().put("userType", 2));
        assertEquals(ad.getMoreEngineUrl() + "&userType=2", shadowOf(page).getLastLoadedUrl());
        assertTrue(ad.getMoreEngineUrl().startsWith(host + "/native/nativeApi?") && ad.getMoreEngineUrl().contains("returnScene=2"));

        pageCalls(page, "modalClose", new JSONObject());
        assertFalse(ad.getActivityDialog().isShow());
        assertEquals("[receive, activityShow, rewardShow, rewardClose, activityClose]", heard.events.toString());
    }

    @Test
    public void embeddedPageOpensThePrizeAndRewardDialogsAndBackClosesThem() throws Exception {
        FrameLayout adWrap = new FrameLayout(activity);
        activity.setContentView(adWrap);
        Ad ad = loadedAd(adWrap);
        AdWebView page = ad.getInsertWebView();
        assertEquals("insert", new JSONObject(toPage(page).getString("data")).getString("type"));

        String prize = SdkTestRule.server().baseUrl() + "/files/landing.html";
        pageCalls(page, "myPrize", new JSONObject().put("jumpUrl", prize));
        assertTrue(ad.getMyPrizeDialog().isShow());
        assertEquals(prize, shadowOf(((MyPrizeDialog) ad.getMyPrizeDialog()).getWebView()).getLastLoadedUrl());
        pageCalls(page, "modalShow", new JSONObject());
        assertTrue(ad.getRewardDialog().isShow());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(ad.onKeyBack(KeyEvent.KEYCODE_BACK, back));
        assertFalse(ad.getMyPrizeDialog().isShow());
        assertTrue(ad.onKeyBack(KeyEvent.KEYCODE_BACK, back));
        assertFalse(ad.getRewardDialog().isShow());
        assertEquals("closeH5Modal", toPage(page).getString("handlerName"));
        assertEquals("[receive, prizeShow, rewardShow, prizeClose, rewardClose]", heard.events.toString());
    }

    @Test
    public void aCallThePageGotWrongIsAnsweredThroughItsErrorHandler() throws Exception {
        Ad ad = loadedAd(null);
        AdWebView page = ad.getActivityWebView();
        for (String payload : new String[]{"not json", "{\"jumpUrl\":\"x\"}"}) {
            pageCalls(page, "jumpToLand", payload);
            JSONObject error = toPage(page);
            assertEquals("error", error.getString("handlerName"));
            JSONObject body = new JSONObject(error.getString("data"));
            assertEquals(-200, body.getInt("code"));
            assertTrue(body.getString("message").startsWith("js调用本地方法发生如下错误:"));
        }
        assertTrue(ad.getActivityDialog().isShow());
        assertEquals(null, shadowOf(sdk.app).getNextStartedActivity());
    }
}
