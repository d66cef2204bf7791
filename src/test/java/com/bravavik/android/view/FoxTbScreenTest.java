package com.bravavik.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.base.FoxSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pop-up ad. */
@RunWith(RobolectricTestRunner.class)
public class FoxTbScreenTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    @Test
    public void popUpShowsTheAdInADialogAndClosesOnClickOrClose() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdEvents listener = new AdEvents();
        FoxTbScreen popUp = new FoxTbScreen(activity);
        popUp.setAdListener(listener);
        popUp.loadAd(1, "u1");
        assertEquals(Arrays.asList("receive", "exposure"), listener.await("exposure"));
        assertEquals("1", SdkTestRule.server().requests("/index/sdk/serving").get(0).param("slotSceneType"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(64, FoxStreamerViewTest.shownBitmap(dialog.findViewById(R.id.iv_image)).getWidth());
        assertEquals("0", SdkTestRule.await("/log/exposure", 1).get(0).param("slotAccessType"));

        dialog.findViewById(R.id.iv_image).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SdkTestRule.server().baseUrl() + "/files/landing.html?userId=u1", page.getStringExtra("BUNDLE_KEY_URL"));
        assertEquals(1, page.getIntExtra("BUNDLE_KEY_FROM", 0));
        SdkTestRule.await("/log/click", 1);

        popUp.loadAd(1);
        listener.await("exposure");
        SdkTestRule.idleUntil(() -> dialog.isShowing());
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("receive", "exposure", "click", "receive", "exposure", "close"), listener.events);
        assertEquals(2, SdkTestRule.beacons("/log/exposure", "1").size());
    }
}
