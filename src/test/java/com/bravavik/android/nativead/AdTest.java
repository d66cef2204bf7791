package com.bravavik.android.nativead;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.base.FoxSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interactive H5 ad as a host uses it, in a dialog or embedded in the host's layout. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    /** What the host hears, in order. */
    static class Heard extends DefaultAdCallBack {
        final List<String> events = new ArrayList<String>();

        @Override public void onReceiveAd() { events.add("receive"); }
        @Override public void onFailedToReceiveAd(int code, String msg) { events.add("failed " + code); }
        @Override public void onActivityShow() { events.add("activityShow"); }
        @Override public void onActivityClose() { events.add("activityClose"); }
        @Override public void onRewardShow() { events.add("rewardShow"); }
        @Override public void onRewardClose() { events.add("rewardClose"); }
        @Override public void onPrizeShow() { events.add("prizeShow"); }
        @Override public void onPrizeClose() { events.add("prizeClose"); }

        Callable<Boolean> has(final String event) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.contains(event);
                }
            };
        }
    }

    Activity activity;
    Heard heard = new Heard();

    @Before
    public void start() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
    }

    static String engineUrl(String slotId, boolean embedded) {
        return SdkTestRule.server().baseUrl() + "/native/nativeApi?sdkVersionName=3.1.3.0&sdkVersionCode=3130"
                + "&returnScene=0&appKey=" + SdkTestRule.APP_KEY + "&adslotId=" + slotId + "&userId=u1"
                + "&device_id=d1&useLoading=1&isEmbed=" + embedded + "&isNewApi=1";
    }

    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void dialogAdLoadsShowsItsPageAndCloses() throws Exception {
        Ad ad = new Ad(SdkTestRule.APP_KEY, "601", "u1", "d1");
        ad.init(activity, null, Ad.AD_URL_NEW, heard);
        ad.loadAd(activity, false);
        SdkTestRule.idleUntil(heard.has("activityShow"));

        AdServer.Request request = SdkTestRule.await("/index/sdk/serving", 1).get(0);
        assertEquals("601", request.param("adslotId"));
        assertEquals("2", request.param("slotAccessType"));
        assertEquals("u1", request.param("userId"));
        assertTrue(ad.getActivityDialog().isShow());
        assertSame(activity.findViewById(android.R.id.content), ad.getActivityDialog().getParent());
        assertEquals(SdkTestRule.server().baseUrl() + "/native/interstitial?id=601&userId=u1",
                shadowOf(ad.getActivityWebView()).getLastLoadedUrl());
        assertEquals("601", SdkTestRule.await("/log/click", 1).get(0).param("slot"));

        ad.adExposed();
        ad.adExposed();
        SdkTestRule.await("/log/exposure", 1);

        assertTrue(ad.onKeyBack(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(ad.getActivityDialog().isShow());
        assertEquals("about:blank", shadowOf(ad.getActivityWebView()).getLastLoadedUrl());
        assertFalse(ad.onKeyBack(KeyEvent.KEYCODE_BACK, BACK));

        ad.show();
        ad.hide();
        assertEquals("[receive, activityShow, activityClose, activityShow, activityClose]", heard.events.toString());
        assertEquals(1, SdkTestRule.beacons("/log/click", "601").size());
        assertEquals(1, SdkTestRule.beacons("/log/exposure", "601").size());

        AdWebView webView = ad.getActivityWebView();
        ad.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(ad.getActivityWebView());
        ad.show();
        assertEquals(5, heard.events.size());
        List<String> logged = new ArrayList<String>();
        for (AdServer.Request log : SdkTestRule.await("/native/sdk/event/log", 5)) {
            logged.add(new JSONObject(log.body).getString("event"));
        }
        assertTrue(logged.containsAll(Arrays.asList("init", "show", "hide", "destroy")));
    }

    @Test
    public void withoutALoadedAdTheEnginePageOfTheSlotShows() {
        Ad ad = new Ad(SdkTestRule.APP_KEY, "601", "u1", "d1");
        ad.init(activity, null, Ad.AD_URL_NEW, heard);
        ad.show();
        assertTrue(ad.getActivityDialog().isShow());
        assertEquals(engineUrl("601", false), shadowOf(ad.getActivityWebView()).getLastLoadedUrl());

        ad.hide();
        ad.resetSlotId("602");
        ad.show();
        assertEquals(engineUrl("602", false), shadowOf(ad.getActivityWebView()).getLastLoadedUrl());
        assertTrue(SdkTestRule.beacons("/log/click", "601").isEmpty());

        Ad oldFlow = new Ad(SdkTestRule.APP_KEY, "601", "u1", "d1");
        oldFlow.init(activity, null, Ad.AD_URL_OLD, heard);
        assertEquals(SdkTestRule.server().baseUrl() + "/index/activity?sdkVersionName=3.1.3.0&sdkVersionCode=3130"
                + "&returnScene=0&appKey=" + SdkTestRule.APP_KEY + "&adslotId=601&userId=u1&device_id=d1&useLoading=1",
                oldFlow.getCommEngineUrl());
    }

    @Test
    public void preloadedAdShowsOnlyWhenAsked() {
        Ad ad = new Ad(SdkTestRule.APP_KEY, "601", "u1", "d1");
        ad.init(activity, null, Ad.AD_URL_NEW, heard);
        ad.loadAd(activity, true);
        SdkTestRule.idleUntil(heard.has("receive"));
        assertFalse(ad.getActivityDialog().isShow());
        assertTrue(SdkTestRule.beacons("/log/click", "601").isEmpty());

        ad.show();
        assertTrue(ad.getActivityDialog().isShow());
        assertEquals(SdkTestRule.server().baseUrl() + "/native/interstitial?id=601&userId=u1",
                shadowOf(ad.getActivityWebView()).getLastLoadedUrl());
        SdkTestRule.await("/log/click", 1);
    }

    @Test
    public void embeddedAdLoadsIntoTheHostsFrame() {
        FrameLayout adWrap = new FrameLayout(activity);
        activity.setContentView(adWrap);
        Ad ad = new Ad(SdkTestRule.APP_KEY, "601", "u1", "d1");
        ad.init(activity, adWrap, Ad.AD_URL_NEW, heard);
        ad.show();
        assertNull(ad.getActivityDialog());
        assertSame(ad.getInsertWebView(), adWrap.getChildAt(0));
        assertEquals(engineUrl("601", true), shadowOf(ad.getInsertWebView()).getLastLoadedUrl());

        ad.loadAd(activity, false);
        SdkTestRule.idleUntil(heard.has("receive"));
        assertEquals(SdkTestRule.server().baseUrl() + "/native/interstitial?id=601&userId=u1",
                shadowOf(ad.getInsertWebView()).getLastLoadedUrl());
        assertFalse(ad.onKeyBack(KeyEvent.KEYCODE_BACK, BACK));
    }

    @Test
    public void anUnknownSlotOrMissingKeysFailTheLoad() {
        Ad ad = new Ad(SdkTestRule.APP_KEY, "699", "u1", "d1");
        ad.init(activity, null, Ad.AD_URL_NEW, heard);
        ad.loadAd(activity, false);
        SdkTestRule.idleUntil(heard.has("failed 101"));
        assertFalse(ad.getActivityDialog().isShow());

        sdk.restartApp();
        SdkTestRule.server().clearRequests();
        heard.events.clear();
        ad = new Ad("", "601", "u1", "d1");
        ad.init(activity, null, Ad.AD_URL_NEW, heard);
        ad.loadAd(activity, false);
        assertEquals("[failed 101]", heard.events.toString());
        assertTrue(SdkTestRule.server().requests("/index/sdk/serving").isEmpty());
    }
}
