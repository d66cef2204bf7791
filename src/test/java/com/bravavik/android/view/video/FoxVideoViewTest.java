package com.bravavik.android.view.video;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.base.FoxSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rewarded video: FoxVideoView requests its ad, reports it, and its page is FoxActivity. */
@RunWith(RobolectricTestRunner.class)
public class FoxVideoViewTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private final List<String> events = new ArrayList<>();
    private FoxVideoView video;

    private final FoxVideoListener listener = new FoxVideoListener() {
        @Override public void onFoxRequestRewardVideo() { events.add("request"); }
        @Override public void onFoxAdSuccessed() { events.add(video.checkLocalData() ? "successed" : "successed without the ad"); }
        @Override public void onFoxAdEmpty() { events.add("empty"); }
        @Override public void onFoxAdFailed(String msg) { events.add("failed " + msg); }
        @Override public void onFoxAdClick() { events.add("click"); }
        @Override public void onFoxAdShow() { events.add("show"); }
        @Override public void onFoxAdClose(String data) { events.add("close " + data); }
    };

    private void await(final int count) {
        SdkTestRule.idleUntil(() -> events.size() >= count);
    }

    @Test
    public void requestsTheAdReportsItAndOpensItsPageInFoxActivity() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        video = new FoxVideoView(sdk.app, "u1", "", "60", "", listener);
        assertFalse(video.checkLocalData());
        video.loadAd();
        await(2);
        assertEquals("[request, successed]", events.toString());
        assertTrue(video.checkLocalData());
        AdServer.Request serving = SdkTestRule.server().requests("/index/sdk/serving").get(0);
        assertEquals(SdkTestRule.APP_KEY, serving.param("appKey"));
        assertEquals("u1", serving.param("userId"));
        assertEquals("60", SdkTestRule.await("/log/exposure", 1).get(0).param("slot"));

        // The held ad opens at once: click and show are heard, the click beacon goes out.
        video.openNewVideoTask(sdk.app, false);
        assertEquals("[request, successed, click, show]", events.toString());
        assertEquals("POST", SdkTestRule.await("/log/click", 1).get(0).method);
        Intent intent = shadowOf(sdk.app).getNextStartedActivity();
        String url = SdkTestRule.server().baseUrl() + "/files/landing.html?magicVideoSDK=1&userId=u1";
        assertEquals(url, intent.getStringExtra("BUNDLE_KEY_URL"));
        assertEquals(6, intent.getIntExtra("BUNDLE_KEY_FROM", 0));

        // The video page hides the top bar; the reward it grants comes back when it closes.
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, intent).setup().get();
        FoxBrowserLayout layout = (FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0);
        assertEquals(url, shadowOf(layout.getWebView()).getLastLoadedUrl());
        shadowOf(layout.getWebView()).getWebViewClient().onPageFinished(layout.getWebView(), url);
        assertEquals(View.GONE, page.findViewById(R.id.ll_browser_controller).getVisibility());
        ((FoxBrowserLayout.JsBridgeHandler) shadowOf(layout.getWebView()).getJavascriptInterface("TAHandler")).reward("{\"coins\":10}");
        page.closePage();
        assertEquals("close {\"coins\":10}", events.get(4));

        // Exposure goes out once; after destory the page's close no longer reaches the host.
        video.adExposed();
        video.destory();
        Robolectric.buildActivity(FoxActivity.class, intent).setup().get().closePage();
        assertEquals(5, events.size());
        assertEquals(1, SdkTestRule.beacons("/log/exposure", "60").size());

        // A new ad for the same view is reported as shown too.
        video.openNewVideoTask(sdk.app, true);
        SdkTestRule.await("/log/click", 2);
        assertEquals(2, SdkTestRule.await("/log/exposure", 2).size());
    }

    @Test
    public void missingSlotFailsAndAnUnservedSlotIsEmpty() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        new FoxVideoView(sdk.app, "", "", "", "", listener).openNewVideoTask(sdk.app, true);
        assertEquals("[failed app_key app_secret or adslot_id not set]", events.toString());
        video = new FoxVideoView(sdk.app, "", "", "302", "", listener);
        video.openNewVideoTask(sdk.app, true);
        await(2);
        assertEquals("empty", events.get(1));
        assertFalse(video.checkLocalData());
        assertEquals(null, shadowOf(sdk.app).getNextStartedActivity());
    }
}
