package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxTextLinkHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text link ad of FoxNativeAdHelper's text link holder. */
@RunWith(RobolectricTestRunner.class)
public class FoxTextLinkHolderImplTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    /** Records the callbacks. */
    static class Events implements FoxTextLinkHolder.LoadInfoAdListener {
        final List<String> seen = new ArrayList<>();
        FoxTextLintAd ad;

        @Override public void onError(String errorMsg) { seen.add("onError"); }
        @Override public void infoAdSuccess(FoxTextLintAd textLink) { ad = textLink; seen.add("infoAdSuccess"); }
        @Override public void onReceiveAd() { seen.add("onReceiveAd"); }
        @Override public void onFailedToReceiveAd(int code, String msg) { seen.add("onFailedToReceiveAd " + code); }
        @Override public void onLoadFailed() { seen.add("onLoadFailed"); }
        @Override public void onCloseClick() { seen.add("onCloseClick"); }
        @Override public void onAdClick() { seen.add("onAdClick"); }
        @Override public void onAdExposure() { seen.add("onAdExposure"); }
        @Override public void onAdActivityClose(String msg) { seen.add("onAdActivityClose"); }
        @Override public void onAdMessage(MessageData data) { seen.add("onAdMessage"); }
    }

    private static Events load(Activity host) {
        final Events events = new Events();
        FoxNativeAdHelper.getFoxTextLinkHolder().loadInfoAd(host, 12, "user-1", events);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.ad != null || events.seen.contains("onError");
            }
        });
        return events;
    }

    private static boolean shows(View view, int id) {
        ImageView image = view.findViewById(id);
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void showsTitleDescriptionIconAndBubbleAndClickOpensLandingPage() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = load(host);
        final View view = events.ad.getView();
        host.setContentView(view);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(view, R.id.iv_icon_image) && shows(view, R.id.iv_plush_image);
            }
        });
        assertEquals("12", SdkTestRule.await("/index/sdk/serving", 1).get(0).param("slotSceneType"));
        assertEquals("Text ...", ((TextView) view.findViewById(R.id.tv_text_link_title)).getText().toString());
        assertEquals("A stand-i...", ((TextView) view.findViewById(R.id.tv_text_link_desc)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_red_point).getVisibility());
        assertTrue(events.seen.contains("onAdExposure"));
        AdServer.Request exposure = SdkTestRule.await("/log/exposure", 1).get(0);
        assertEquals("12", exposure.param("slot"));
        assertEquals("1,2,", exposure.param("actualInteractiveTypes"));

        view.performClick();
        assertEquals(View.GONE, view.findViewById(R.id.iv_red_point).getVisibility());
        assertTrue(events.seen.contains("onAdClick"));
        Intent landing = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("BUNDLE_KEY_URL").endsWith("/files/landing.html?userId=user-1"));
        assertEquals("12", SdkTestRule.await("/log/click", 1).get(0).param("slot"));
    }

    @Test
    public void dailyCounterIsSentWithEachLoadAndStartsAgainTheNextDay() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
            load(null);
            load(null);
            sdk.restartApp();
            // The device's date is now a day later.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
            load(null);
        } finally {
            TimeZone.setDefault(zone);
        }
        List<String> counts = new ArrayList<>();
        for (AdServer.Request serving : SdkTestRule.await("/index/sdk/serving", 3)) {
            counts.add(serving.param("deviceSlotExpCount"));
        }
        assertEquals("[1, 2, 1]", counts.toString());
    }
}
