package com.bravavik.android.view.holder;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.base.FoxSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The holders FoxNativeAdHelper hands out tell their listener when the ad service has no ad. */
@RunWith(RobolectricTestRunner.class)
public class FoxNativeAdHelperTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private static void assertFailed(final List<String> seen) {
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.contains("onFailedToReceiveAd 101");
            }
        });
        assertTrue(seen.toString(), seen.contains("onError") && !seen.contains("onAdExposure"));
    }

    @Test
    public void eachHolderReportsASlotWithoutAnAd() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        NativeSplashAdHolderTest.Events splash = new NativeSplashAdHolderTest.Events();
        FoxNativeAdHelper.getNativeSplashHolder().loadSplashAd(999, "", splash);
        assertFailed(splash.seen);
        NativeInfoAdHolderTest.Events info = new NativeInfoAdHolderTest.Events();
        FoxNativeAdHelper.getNativeInfoHolder().loadInfoAd(999, info);
        assertFailed(info.seen);
        TempletInfoFeedHolderTest.Events feed = new TempletInfoFeedHolderTest.Events();
        FoxNativeAdHelper.getFoxTempletInfoFeedHolder().loadInfoAd(999, feed);
        assertFailed(feed.seen);
        FoxTextLinkHolderImplTest.Events textLink = new FoxTextLinkHolderImplTest.Events();
        FoxNativeAdHelper.getFoxTextLinkHolder().loadInfoAd(999, textLink);
        assertFailed(textLink.seen);
    }
}
