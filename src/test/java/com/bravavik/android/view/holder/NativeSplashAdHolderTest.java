package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.imageloader.FoxImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash ad of FoxNativeAdHelper's splash holder. */
@RunWith(RobolectricTestRunner.class)
public class NativeSplashAdHolderTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    /** Records the callbacks in order. */
    static class Events implements FoxNativeSplashHolder.LoadSplashAdListener {
        final List<String> seen = new ArrayList<>();
        FoxSplashAd ad;

        @Override public void onError(String errorMsg) { seen.add("onError"); }
        @Override public void splashAdSuccess(FoxSplashAd splashAd) { ad = splashAd; seen.add("splashAdSuccess"); }
        @Override public void onTimeOut() { seen.add("onTimeOut"); }
        @Override public void onReceiveAd() { seen.add("onReceiveAd"); }
        @Override public void onFailedToReceiveAd(int code, String msg) { seen.add("onFailedToReceiveAd " + code); }
        @Override public void onLoadFailed() { seen.add("onLoadFailed"); }
        @Override public void onCloseClick() { seen.add("onCloseClick"); }
        @Override public void onAdClick() { seen.add("onAdClick"); }
        @Override public void onAdExposure() { seen.add("onAdExposure"); }
        @Override public void onAdActivityClose(String msg) { seen.add("onAdActivityClose"); }
        @Override public void onAdMessage(MessageData data) { seen.add("onAdMessage"); }
    }

    private Events load(FoxNativeSplashHolder holder) {
        final Events events = new Events();
        holder.loadSplashAd(8, "user-1", events);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.seen.contains("onAdExposure") || events.seen.contains("onFailedToReceiveAd");
            }
        });
        return events;
    }

    @Test
    public void splashShowsServedImageAndCountsDownToTimeOut() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = load(FoxNativeAdHelper.getNativeSplashHolder());
        host.setContentView(events.ad.getView());

        assertEquals("8", SdkTestRule.await("/index/sdk/serving", 1).get(0).param("slotSceneType"));
        View view = events.ad.getView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(((FoxImageView) view.findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable);
        TextView skip = view.findViewById(R.id.time_button);
        assertEquals("5 跳过", skip.getText().toString());
        SdkTestRule.await("/log/exposure", 1);

        for (int left = 4; left > 0; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(left + " 跳过", skip.getText().toString());
        }
        assertFalse(events.seen.contains("onTimeOut"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.seen.contains("onTimeOut"));
    }

    @Test
    public void skipClosesAndClickOpensTheLandingPage() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Events events = load(FoxNativeAdHelper.getNativeSplashHolder());
        View view = events.ad.getView();
        view.findViewById(R.id.time_button).performClick();
        assertTrue(events.seen.contains("onCloseClick"));

        view.findViewById(R.id.iv_image).performClick();
        assertTrue(events.seen.contains("onAdClick"));
        Intent landing = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("BUNDLE_KEY_URL").endsWith("/files/landing.html?userId=user-1"));
        SdkTestRule.await("/log/click", 1);
    }

    @Test
    public void customImageShowsWhenTheAdHasNoneAndWithoutOneNoAdIsHandedOut() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Bitmap custom = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final Events events = new Events();
        FoxNativeAdHelper.getNativeSplashHolder().loadCustomImage(80, "", custom, events);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.seen.contains("onAdExposure");
            }
        });
        FoxImageView image = events.ad.getView().findViewById(R.id.iv_image);
        assertSame(custom, ((BitmapDrawable) image.getDrawable()).getBitmap());

        final Events none = new Events();
        FoxNativeAdHelper.getNativeSplashHolder().loadSplashAd(80, "", none);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.seen.contains("onFailedToReceiveAd " + FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode());
            }
        });
        assertNull(none.ad);

        // An empty custom image address is refused at once, and the host hears of it.
        Events empty = new Events();
        FoxNativeAdHelper.getNativeSplashHolder().loadCustomImage(80, "", "", empty);
        assertEquals(Arrays.asList("onError", "onFailedToReceiveAd " + FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode()), empty.seen);
    }
}
