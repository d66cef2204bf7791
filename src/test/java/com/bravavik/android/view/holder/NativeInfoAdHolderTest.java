package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.FoxBaseDownloadDialog;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.imageloader.FoxImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info stream ad of FoxNativeAdHelper's info holder. */
@RunWith(RobolectricTestRunner.class)
public class NativeInfoAdHolderTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();
    private Activity host;

    /** Records the callbacks. */
    static class Events implements FoxNativeInfoHolder.LoadInfoAdListener {
        final List<String> seen = new ArrayList<>();
        FoxInfoAd ad;

        @Override public void onError(String errorMsg) { seen.add("onError"); }
        @Override public void infoAdSuccess(FoxInfoAd infoAd) { ad = infoAd; seen.add("infoAdSuccess"); }
        @Override public void onReceiveAd() { seen.add("onReceiveAd"); }
        @Override public void onFailedToReceiveAd(int code, String msg) { seen.add("onFailedToReceiveAd " + code); }
        @Override public void onLoadFailed() { seen.add("onLoadFailed"); }
        @Override public void onCloseClick() { seen.add("onCloseClick"); }
        @Override public void onAdClick() { seen.add("onAdClick"); }
        @Override public void onAdExposure() { seen.add("onAdExposure"); }
        @Override public void onAdActivityClose(String msg) { seen.add("onAdActivityClose"); }
        @Override public void onAdMessage(MessageData data) { seen.add("onAdMessage"); }
    }

    @Before
    public void start() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads the slot's ad into the host's screen and waits for its image to be shown. */
    private Events load(int slot) {
        final Events events = new Events();
        FoxNativeAdHelper.getNativeInfoHolder().loadInfoAd(host, slot, "user-1", events);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.seen.contains("onAdExposure") || events.seen.contains("onError");
            }
        });
        host.setContentView(events.ad.getView());
        return events;
    }

    @Test
    public void specTypePicksRightOrBottomImageLayoutAndClickOpensLandingPage() {
        Events right = load(3);
        AdServer.Request serving = SdkTestRule.await("/index/sdk/serving", 1).get(0);
        assertEquals("3", serving.param("slotSceneType"));
        assertEquals("1", serving.param("isSupportApk"));
        View view = right.ad.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.reRight).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.linBootom).getVisibility());
        assertEquals("Info stream ad", ((TextView) view.findViewById(R.id.tvRightTitle)).getText().toString());
        assertNotNull(((FoxImageView) view.findViewById(R.id.iv_imageview_right)).getDrawable());
        assertEquals("3", SdkTestRule.await("/log/exposure", 1).get(0).param("slot"));

        view.performClick();
        view.performClick();
        assertEquals(2, java.util.Collections.frequency(right.seen, "onAdClick"));
        Intent landing = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("BUNDLE_KEY_URL").endsWith("/files/landing.html?userId=user-1"));
        assertEquals(1, SdkTestRule.await("/log/click", 1).size());

        Events bottom = load(31);
        view = bottom.ad.getView();
        assertEquals(View.GONE, view.findViewById(R.id.reRight).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.linBootom).getVisibility());
        assertEquals("Bottom image ad", ((TextView) view.findViewById(R.id.tvBootomTitle)).getText().toString());
        assertNotNull(((FoxImageView) view.findViewById(R.id.iv_imageview_bottom)).getDrawable());
    }

    @Test
    public void apkAdAsksForTheDownloadDialogInsteadOfTheLandingPage() {
        Events apk = load(32);
        apk.ad.getView().performClick();
        assertNull(shadowOf(sdk.app).getNextStartedActivity());
        ViewGroup content = host.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof FoxBaseDownloadDialog);
    }
}
