package com.bravavik.android.view;

import android.content.Intent;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxNsTmListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The custom ad: the host gets the ad as JSON, draws it and reports what happened to it. */
@RunWith(RobolectricTestRunner.class)
public class FoxCustomerTmTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private final List<String> events = new ArrayList<>();

    private final FoxNsTmListener listener = new FoxNsTmListener() {
        @Override
        public void onReceiveAd(String result) {
            events.add(result);
        }

        @Override
        public void onFailedToReceiveAd(int code, String msg) {
            events.add("failed " + code);
        }

        @Override
        public void onAdActivityClose(String msg) {
            events.add("activityClose " + msg);
        }

        @Override
        public void onAdMessage(MessageData data) {
            events.add("message " + data.getCode());
        }
    };

    private void await(final int count) {
        SdkTestRule.idleUntil(() -> events.size() >= count);
    }

    @Test
    public void hostGetsTheAdAsJsonAndReportsExposureClickAndOpensItsPage() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxCustomerTm custom = new FoxCustomerTm(sdk.app);
        custom.setAdListener(listener);
        custom.loadAd(9, "u1", 0);
        await(1);
        AdServer.Request serving = SdkTestRule.server().requests("/index/sdk/serving").get(0);
        assertEquals("1", serving.param("slotAccessType"));
        assertEquals("9", serving.param("slotSceneType"));
        assertEquals("0", serving.param("isimageUrl"));
        JSONObject ad = new JSONObject(events.get(0));
        assertEquals("Custom ad", ad.getString("extTitle"));
        assertEquals(SdkTestRule.server().baseUrl() + "/files/ad.png", ad.getString("imageUrl"));
        String url = ad.getString("activityUrl");
        assertEquals(SdkTestRule.server().baseUrl() + "/files/landing.html?userId=u1", url);

        custom.adExposed();
        custom.adExposed();
        custom.adClicked();
        custom.adClicked();
        assertEquals("1", SdkTestRule.await("/log/exposure", 1).get(0).param("slotAccessType"));
        assertEquals("9", SdkTestRule.await("/log/click", 1).get(0).param("slot"));

        custom.openFoxActivity(url);
        Intent intent = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("BUNDLE_KEY_URL"));
        assertEquals(9, intent.getIntExtra("BUNDLE_KEY_FROM", 0));
        assertEquals("9", FoxBaseSPUtils.getInstance().getString(intent.getStringExtra("BUNDLE_KEY_FROM_AD"), ""));
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, intent).setup().get();
        page.closePage();
        assertEquals("activityClose ", events.get(1));

        Thread.sleep(300);
        assertEquals(1, SdkTestRule.beacons("/log/exposure", "9").size());
        assertEquals(1, SdkTestRule.beacons("/log/click", "9").size());
    }

    @Test
    public void failuresReachTheHost() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxCustomerTm custom = new FoxCustomerTm(sdk.app);
        custom.setAdListener(listener);
        custom.loadAd(0);
        custom.loadAd(302);
        await(2);
        assertEquals("[failed 101, failed 200]", events.toString());
    }
}
