package com.bravavik.android.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.animation.ScaleAnimation;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.TimeUtils;
import com.bravavik.android.base.util.ViewAnimUtils;
import com.bravavik.android.view.base.FoxSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The icon ad: its presentations, beacons, click and daily exposure counter. */
@RunWith(RobolectricTestRunner.class)
public class FoxWallViewTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private final AdEvents listener = new AdEvents();
    private Activity activity;

    private FoxWallView wall() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FoxWallView wall = new FoxWallView(activity, 0);
        activity.setContentView(wall);
        wall.setAdListener(listener);
        return wall;
    }

    @Test
    public void iconShowsTheAdWithItsPulseAndOpensItsPageOnClick() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxWallView wall = wall();
        wall.loadAd(11, "u1");
        assertEquals(Arrays.asList("receive", "exposure"), listener.await("exposure"));
        assertEquals("11", SdkTestRule.server().requests("/index/sdk/serving").get(0).param("slotSceneType"));

        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(64, FoxStreamerViewTest.shownBitmap(wall.findViewById(R.id.iv_icon_image)).getWidth());
        View plush = wall.findViewById(R.id.iv_plush);
        assertEquals(View.VISIBLE, plush.getVisibility());
        assertTrue(plush.getAnimation() instanceof ScaleAnimation);
        assertEquals("1", SdkTestRule.await("/log/exposure", 1).get(0).param("actualInteractiveType"));

        wall.findViewById(R.id.iv_icon_image).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkTestRule.server().baseUrl() + "/files/landing.html?userId=u1", page.getStringExtra("BUNDLE_KEY_URL"));
        assertEquals(11, page.getIntExtra("BUNDLE_KEY_FROM", 0));
        assertEquals("1", SdkTestRule.await("/log/click", 1).get(0).param("actualInteractiveType"));

        wall.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, wall.getVisibility());
        assertEquals(Arrays.asList("receive", "exposure", "click", "close"), listener.events);
    }

    @Test
    public void eachInteractiveTypeHasItsPresentation() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxWallView wall = wall();
        View icon = wall.findViewById(R.id.iv_icon_image);
        wall.loadAd(305);
        listener.await("exposure");
        assertEquals(View.GONE, wall.findViewById(R.id.iv_plush).getVisibility());
        assertEquals("0", SdkTestRule.await("/log/exposure", 1).get(0).param("actualInteractiveType"));
        assertEquals(SdkTestRule.server().baseUrl() + "/files/landing.html?preloading=1", shadowOf(FoxSDK.mPreweb).getLastLoadedUrl());

        // The bounce starts itself again at each end: run the main looper only up to its start.
        listener.events.clear();
        wall.loadAd(306);
        while (!listener.events.contains("exposure")) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(ViewAnimUtils.animatorSet.isStarted());
        assertSame(icon, ((ObjectAnimator) ViewAnimUtils.animatorSet.getChildAnimations().get(0)).getTarget());
        // Each end restarts the bounce with a set of its own two steps, not one that grows.
        ViewAnimUtils.animatorSet.end();
        ViewAnimUtils.animatorSet.end();
        int bounceSteps = ViewAnimUtils.animatorSet.getChildAnimations().size();

        listener.events.clear();
        wall.loadAd(307);
        assertEquals(2, bounceSteps);
        listener.await("exposure");
        assertEquals("3", SdkTestRule.await("/log/exposure", 3).get(2).param("actualInteractiveType"));
        FoxCycleViewPager carousel = wall.findViewById(R.id.fox_cycle_vp);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(2, carousel.getChildCount());
        // The window manager shows the activity's window (Robolectric leaves it hidden); pages turn only then.
        ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, carousel.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, carousel.getDisplayedChild());
    }

    @Test
    public void exposureCountOfTheDayIsSentAndStartsAgainTheNextDay() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        FoxWallView wall = wall();
        wall.loadAd(11);
        assertEquals("1", SdkTestRule.await("/index/sdk/serving", 1).get(0).param("deviceSlotExpCount"));
        wall.loadAd(11);
        assertEquals("2", SdkTestRule.await("/index/sdk/serving", 2).get(1).param("deviceSlotExpCount"));

        // The count is kept with its day; the next day that day is an earlier one.
        assertEquals(TimeUtils.formatDate(TimeUtils.TimeFormat.ONLY_DAY), FoxBaseSPUtils.getInstance().getString("dobber_exposure_date", ""));
        FoxBaseSPUtils.getInstance().setString("dobber_exposure_date", "2000-01-01");
        sdk.restartApp();
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        wall.loadAd(11);
        assertEquals("1", SdkTestRule.await("/index/sdk/serving", 3).get(2).param("deviceSlotExpCount"));
    }
}
