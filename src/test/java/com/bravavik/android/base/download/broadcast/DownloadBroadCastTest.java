package com.bravavik.android.base.download.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.webview.jsbridge.JsBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The receiver of package installs sees the downloaded app installed, tells the page and reports it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBroadCastTest {
    private static final String PKG = "com.bravavik.android.demo";

    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private String host;
    private WebView web;

    /** Opens a landing page and returns its bridge, through which the page starts downloads. */
    private JsBridge openPage() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        host = SdkTestRule.server().baseUrl();
        FoxActivity.startWithAdId(sdk.app, null, "2", host + "/files/landing.html", FoxSDKType.NATIVE_AD.getCode());
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        web = ((FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0)).getWebView();
        return (JsBridge) shadowOf(web).getJavascriptInterface("TAHandler");
    }

    /** The installer installs the app, the system announces it, and the page hears of it. */
    private void installAndAwaitThePage(final String apk) {
        sdk.installApp(PKG);
        sdk.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("javascript:TAHandler.appInstalled(" + JSONObject.quote(apk) + ",\"" + PKG + "\")").equals(shadowOf(web).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void installedAppIsNotifiedToThePageAndReported() {
        JsBridge taHandler = openPage();
        final String apk = host + "/files/demo.apk";
        taHandler.defaultDownload(apk, PKG, "", "Demo App");
        SdkTestRule.nextStartedActivity();
        installAndAwaitThePage(apk);
        Notification shown = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("立即打开", shown.extras.getString(Notification.EXTRA_TITLE));
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (AdServer.Request log : SdkTestRule.server().requests("/api/v1/activity/sdkBuryPoint")) {
                    JsonObject json = JsonParser.parseString(log.body).getAsJsonObject().getAsJsonObject("json");
                    if (json.has("businessType") && "5".equals(json.get("businessType").getAsString())) {
                        return PKG.equals(json.get("package_name").getAsString()) && apk.equals(json.get("url_package").getAsString());
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void anAppDownloadedBeforeAnotherIsStillSeenInstalled() {
        JsBridge taHandler = openPage();
        String apk = host + "/files/demo.apk";
        taHandler.defaultDownload(apk, PKG, "", "Demo App");
        SdkTestRule.nextStartedActivity();
        // The page downloads another app before the first one is installed.
        taHandler.defaultDownload(host + "/files/demo.apk?other", "com.example.other", "", "Other App");
        SdkTestRule.nextStartedActivity();
        installAndAwaitThePage(apk);
    }
}
