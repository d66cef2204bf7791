package com.bravavik.android.base.download.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.webview.jsbridge.JsBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tapping the integrated download's notification installs the app, then opens it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadCastTest {
    private static final String PKG = "com.bravavik.android.demo";

    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    @Test
    public void notificationTapInstallsThenOpens() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        String host = SdkTestRule.server().baseUrl();
        FoxActivity.startWithAdId(sdk.app, null, "2", host + "/files/landing.html", FoxSDKType.NATIVE_AD.getCode());
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        WebView web = ((FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0)).getWebView();
        String apk = host + "/files/demo.apk";
        ((JsBridge) shadowOf(web).getJavascriptInterface("TAHandler")).defaultDownload(apk, PKG, "", "Demo App");
        String file = SdkTestRule.nextStartedActivity().getData().toString();
        PendingIntent tap = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).contentIntent;

        tap(tap);
        assertEquals(file, SdkTestRule.nextStartedActivity().getData().toString());

        sdk.installApp(PKG);
        tap(tap);
        assertEquals(PKG, SdkTestRule.nextStartedActivity().getComponent().getPackageName());
    }

    /** What the system does with the tap: the broadcast goes to the receiver the manifest declares. */
    private void tap(PendingIntent tap) throws Exception {
        Intent broadcast = shadowOf(tap).getSavedIntent();
        ActivityInfo receiver = sdk.app.getPackageManager().getReceiverInfo(broadcast.getComponent(), 0);
        ((BroadcastReceiver) Class.forName(receiver.name).newInstance()).onReceive(sdk.app, broadcast);
    }
}
