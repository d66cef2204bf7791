package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.feed.FoxTempletInfoFeedBottomImageView;
import com.bravavik.android.view.feed.FoxTempletInfoFeedGroupImageView;
import com.bravavik.android.view.feed.FoxTempletInfoFeedLeftImageView;
import com.bravavik.android.view.feed.FoxTempletInfoFeedRightImageView;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The template feed of FoxNativeAdHelper's feed holder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TempletInfoFeedHolderTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the callbacks. */
    static class Events implements FoxTempletInfoFeedHolder.LoadInfoAdListener {
        final List<String> seen = new ArrayList<>();
        List<IFoxTempletInfoFeedAd> ads;

        @Override public void onError(String errorMsg) { seen.add("onError"); }
        @Override public void infoAdSuccess(List<IFoxTempletInfoFeedAd> list) { ads = list; seen.add("infoAdSuccess"); }
        @Override public void onReceiveAd() { seen.add("onReceiveAd"); }
        @Override public void onFailedToReceiveAd(int code, String msg) { seen.add("onFailedToReceiveAd " + code); }
        @Override public void onLoadFailed() { seen.add("onLoadFailed"); }
        @Override public void onCloseClick() { seen.add("onCloseClick"); }
        @Override public void onAdClick() { seen.add("onAdClick"); }
        @Override public void onAdExposure() { seen.add("onAdExposure"); }
        @Override public void onAdActivityClose(String msg) { seen.add("onAdActivityClose"); }
        @Override public void onAdMessage(MessageData data) { seen.add("onAdMessage"); }
    }

    @Test
    public void eachSpecTypeGetsItsTemplateAndTheSettersTakeEffect() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] slots = {3, 31, 33, 34};
        Class<?>[] templates = {FoxTempletInfoFeedRightImageView.class, FoxTempletInfoFeedBottomImageView.class,
                FoxTempletInfoFeedLeftImageView.class, FoxTempletInfoFeedGroupImageView.class};
        List<IFoxTempletInfoFeedAd> shown = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            final Events events = new Events();
            FoxNativeAdHelper.getFoxTempletInfoFeedHolder().loadInfoAd(host, slots[i], "user-1", events);
            SdkTestRule.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.seen.contains("onAdExposure") || events.seen.contains("onError");
                }
            });
            assertEquals(1, events.ads.size());
            IFoxTempletInfoFeedAd ad = events.ads.get(0);
            assertEquals(i + 1, ad.getSpecType());
            assertEquals(templates[i], ad.getView().getClass());
            shown.add(ad);

            ad.setImageSize(100, 50);
            ad.setImageMargin(4, 0, 0, 0);
            ad.setTextSize(20);
            ad.setTextColor(R.color.colorPrimary);
            View view = ad.getView();
            ViewGroup.MarginLayoutParams image = (ViewGroup.MarginLayoutParams) view.findViewById(
                    i == 3 ? R.id.fl_info_feed_container : R.id.iv_image_view).getLayoutParams();
            assertEquals(200, image.width);
            assertEquals(100, image.height);
            assertEquals(8, image.leftMargin);
            TextView title = view.findViewById(R.id.tv_info_feed_title);
            assertEquals(40f, title.getTextSize(), 0.01f);
            assertEquals(host.getResources().getColor(R.color.colorPrimary), title.getCurrentTextColor());
        }
        assertEquals(4, SdkTestRule.await("/log/exposure", 4).size());
        assertEquals("1", SdkTestRule.server().requests("/index/sdk/serving").get(0).param("specTemplateFlag"));

        shown.get(0).getView().performClick();
        Intent landing = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("BUNDLE_KEY_URL").endsWith("/files/landing.html?userId=user-1"));
        assertEquals("3", SdkTestRule.await("/log/click", 1).get(0).param("slot"));
    }

    @Test
    public void closeButtonAndIconFollowTheirOwnFlagsAnImageAddressWithoutSchemeLoadsAndAnUnknownSpecTypeShowsNothing() throws Exception {
        String image = SdkTestRule.server().baseUrl().substring("http:".length()) + "/files/ad.png";
        SdkTestRule.serveWith(tmp.getRoot(), "slots", "{\"31\": {\"sceneType\": 3, \"specType\": 2, \"isVisibleOfIcon\": false,"
                + " \"imageUrl\": \"" + image + "\", \"imageUrlList\": [\"" + image + "\"]}, \"35\": {\"sceneType\": 3, \"specType\": 5}}");
        try {
            FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
            final Events events = new Events();
            FoxNativeAdHelper.getFoxTempletInfoFeedHolder().loadInfoAd(Robolectric.buildActivity(Activity.class).setup().get(), 31, "", events);
            SdkTestRule.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.seen.contains("onAdExposure") || events.seen.contains("onLoadFailed");
                }
            });
            assertTrue(events.seen.toString(), events.seen.contains("onAdExposure"));
            View view = events.ads.get(0).getView();
            assertEquals(View.VISIBLE, view.findViewById(R.id.adClose).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.adIcon).getVisibility());

            // A spec type without a template gives the host a view that shows nothing.
            final Events unknown = new Events();
            FoxNativeAdHelper.getFoxTempletInfoFeedHolder().loadInfoAd(Robolectric.buildActivity(Activity.class).setup().get(), 35, "", unknown);
            SdkTestRule.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return unknown.ads != null || unknown.seen.contains("onLoadFailed");
                }
            });
            assertEquals(-1, unknown.ads.get(0).getSpecType());
            assertEquals(View.class, unknown.ads.get(0).getView().getClass());
        } finally {
            SdkTestRule.serve(SdkTestRule.ADS);
        }
    }
}
