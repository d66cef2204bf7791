package com.bravavik.android.view.download;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.FoxBaseDownloadBar;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.base.FoxSDK;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A download on the landing page opens the download dialog, which downloads, installs or opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogFragmentTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    @Test
    public void pageDownloadDownloadsThenInstallsThenOpens() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        String host = SdkTestRule.server().baseUrl();
        FoxActivity.startWithAdId(sdk.app, null, "2", host + "/activity/redirect?orderId=1001", FoxSDKType.NATIVE_AD.getCode());
        final FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        SdkTestRule.await("/advert/sdk/getSdkMsg", 1);
        final FoxBrowserLayout layout = (FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getPackageBaen() != null && "com.bravavik.android.demo".equals(layout.getPackageBaen().getPackageName());
            }
        });
        DownloadListener download = shadowOf(layout.getWebView()).getDownloadListener();
        String apk = host + "/files/demo.apk";

        download.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        Intent install = SdkTestRule.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        String file = Md5Utils.md5(apk) + "tm.apk";
        assertEquals("content://com.bravavik.android.foxbasefileprovider/fox_base_download/tm/" + file, install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        DownloadDialogFragment dialog = (DownloadDialogFragment) page.getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment");
        assertEquals(100f, ((FoxBaseDownloadBar) dialog.getView().findViewById(R.id.foxDownloadBar)).getProgress(), 0f);
        assertEquals("立即安装", ((TextView) dialog.getView().findViewById(R.id.tvAppDownloadBar)).getText().toString());
        assertTrue(dsmLogs().containsAll(Arrays.asList("AppId.66.101.0", "AppId.66.101.1", "AppId.66.101.2")));

        Thread.sleep(600);
        download.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        assertEquals(install.getData(), SdkTestRule.nextStartedActivity().getData());

        sdk.installApp("com.bravavik.android.demo");
        Thread.sleep(600);
        download.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        assertEquals("com.bravavik.android.demo", SdkTestRule.nextStartedActivity().getComponent().getPackageName());
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dsmLogs().containsAll(Arrays.asList("AppId.66.101.4", "AppId.66.101.5"));
            }
        });
    }

    /** The dsm codes the stand-in got. */
    private static List<String> dsmLogs() {
        List<String> codes = new ArrayList<>();
        for (AdServer.Request log : SdkTestRule.server().requests("/sdk/scmLog")) {
            codes.add(JsonParser.parseString(log.body).getAsJsonObject().get("dsm").getAsString());
        }
        return codes;
    }
}
