package com.bravavik.android.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.download.DownloadDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a download dialog's notification (FoxRouteActivity) installs its own app's file, or opens the installed app. */
@RunWith(RobolectricTestRunner.class)
public class FoxRouteActivityTest {
    private static final String PKG = "com.bravavik.android.demo";
    private static final String OTHER = "com.bravavik.android.other";

    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private FragmentActivity page;

    /** The dialog a landing page opens for the APK (FoxActivity.startDownload). */
    private void openDownloadDialog(String apk, String packageName) {
        FoxBaseNewDownloadBean bean = new FoxBaseNewDownloadBean();
        bean.setUrl(apk);
        bean.setPackageName(packageName);
        bean.setApplicationName("Demo App");
        bean.setStyleControl(1);
        bean.setSlotId("2");
        Bundle data = new Bundle();
        data.putSerializable("data", bean);
        DownloadDialogFragment.newInstance(data).show(page.getSupportFragmentManager(), "download");
    }

    /** Taps the dialog's notification and runs the screen it starts. */
    private void tapNotification() throws Exception {
        PendingIntent tap = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).contentIntent;
        assertTrue(shadowOf(tap).isImmutable());
        tap.send();
        Intent route = SdkTestRule.nextStartedActivity();
        assertEquals(new ComponentName(sdk.app, FoxRouteActivity.class), route.getComponent());
        assertTrue(Robolectric.buildActivity(FoxRouteActivity.class, route).setup().get().isFinishing());
    }

    @Test
    public void notificationTapInstallsTheFileOrOpensTheApp() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String apk = SdkTestRule.server().baseUrl() + "/files/demo.apk";
        openDownloadDialog(apk, PKG);
        SdkTestRule.nextStartedActivity();
        // A second app's finished download: the tap on its notification installs its own APK.
        openDownloadDialog(apk + "?app=2", OTHER);
        Intent install = SdkTestRule.nextStartedActivity();

        tapNotification();
        assertEquals(install.getData(), SdkTestRule.nextStartedActivity().getData());

        sdk.installApp(PKG);
        openDownloadDialog(apk, PKG);
        assertEquals(PKG, SdkTestRule.nextStartedActivity().getComponent().getPackageName());
        tapNotification();
        assertEquals(PKG, SdkTestRule.nextStartedActivity().getComponent().getPackageName());
    }
}
