package com.bravavik.android.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.base.FoxSize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The banner and the request chain, beacons and click it runs through. */
@RunWith(RobolectricTestRunner.class)
public class FoxStreamerViewTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private final AdEvents listener = new AdEvents();

    private FoxStreamerView banner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FoxStreamerView banner = new FoxStreamerView(activity, FoxSize.TMBr);
        activity.setContentView(banner);
        banner.setAdListener(listener);
        return banner;
    }

    static Bitmap shownBitmap(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    @Test
    public void bannerShowsTheServedAdAndOpensItsPageOnClick() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxStreamerView banner = banner();
        banner.loadAd(2, "u1");
        assertEquals(Arrays.asList("receive", "exposure"), listener.await("exposure"));

        AdServer.Request serving = SdkTestRule.server().requests("/index/sdk/serving").get(0);
        assertEquals("2", serving.param("adslotId"));
        assertEquals(SdkTestRule.APP_KEY, serving.param("appKey"));
        assertEquals("0", serving.param("slotAccessType"));
        assertEquals("2", serving.param("slotSceneType"));
        assertEquals("u1", serving.param("userId"));
        assertEquals(DeviceInfoUtils.sha1Hex("appSecret=" + SdkTestRule.APP_SECRET + "&md=" + serving.param("md")
                + "&nonce=" + serving.param("nonce") + "&timestamp=" + serving.param("timestamp")), serving.param("signature"));

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(64, shownBitmap(banner.getChildAt(0)).getWidth());
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, banner.getChildAt(2).getVisibility());
        assertEquals("0", SdkTestRule.await("/log/exposure", 1).get(0).param("slotAccessType"));

        banner.getChildAt(0).performClick();
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SdkTestRule.server().baseUrl() + "/activity/redirect?orderId=1001&userId=u1", page.getStringExtra("BUNDLE_KEY_URL"));
        assertEquals(2, page.getIntExtra("BUNDLE_KEY_FROM", 0));
        assertEquals("2", SdkTestRule.await("/log/click", 1).get(0).param("slot"));

        banner.getChildAt(1).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Arrays.asList("receive", "exposure", "click", "click", "close"), listener.events);
        Thread.sleep(300);
        assertEquals(1, SdkTestRule.beacons("/log/click", "2").size());
        assertEquals(1, SdkTestRule.beacons("/log/exposure", "2").size());
    }

    @Test
    public void customImageIsShownWhenTheAdAsksForIt() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxStreamerView banner = banner();
        Bitmap own = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        banner.loadCustomImage(301, "", own);
        listener.await("exposure");
        assertSame(own, shownBitmap(banner.getChildAt(0)));
        SdkTestRule.await("/log/exposure", 1);

        // A later custom URL replaces the earlier bitmap, and a plain load needs the served image again.
        listener.events.clear();
        banner.loadCustomImage(301, "", SdkTestRule.server().baseUrl() + "/files/ad.png");
        listener.await("exposure");
        assertEquals(64, shownBitmap(banner.getChildAt(0)).getWidth());
        banner.loadAd(304);
        listener.await("failed 201");
    }

    @Test
    public void failuresReachTheListenerWithTheirCode() {
        FoxStreamerView banner = banner();
        banner.setConfigInfo(SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        banner.loadAd(2);
        listener.await("failed 401");

        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        int[][] slotAndCode = {{302, 200}, {303, 202}, {304, 201}, {301, 203}};
        for (int[] c : slotAndCode) {
            banner.loadAd(c[0]);
            listener.await("failed " + c[1]);
        }
        SdkTestRule.serve(null);
        try {
            banner.loadAd(2);
            listener.await("failed 300");
        } finally {
            SdkTestRule.serve(SdkTestRule.ADS);
        }
        assertEquals(View.GONE, banner.getVisibility());
    }
}
