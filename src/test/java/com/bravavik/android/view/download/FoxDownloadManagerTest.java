package com.bravavik.android.view.download;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.base.FoxSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's TAHandler.getAppInfo / dealH5Download download the app and tell the page how it goes. */
@RunWith(RobolectricTestRunner.class)
public class FoxDownloadManagerTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private final List<String> pageCalls = new ArrayList<>();
    private String lastCall;

    /** Runs the main looper task by task, recording what is sent to the page, until it gets the call. */
    private void runUntilPageGets(final WebView web, final String call) {
        SdkTestRule.stepUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != lastCall && url.startsWith("javascript:")) {
                    pageCalls.add(url);
                }
                lastCall = url;
                return pageCalls.contains(call);
            }
        });
    }

    @Test
    public void pageDownloadReportsProgressInstallsAndOpens() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        String host = SdkTestRule.server().baseUrl();
        FoxActivity.startWithAdId(sdk.app, null, "2", host + "/files/landing.html", FoxSDKType.NATIVE_AD.getCode());
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        WebView web = ((FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0)).getWebView();
        FoxBrowserLayout.JsBridgeHandler taHandler = (FoxBrowserLayout.JsBridgeHandler) shadowOf(web).getJavascriptInterface("TAHandler");
        String apk = host + "/files/demo.apk";

        taHandler.getAppInfo("1001");
        SdkTestRule.await("/advert/sdk/getSdkMsg", 1);
        taHandler.dealH5Download(apk);
        runUntilPageGets(web, "javascript:TAHandler.downloadCompleted('2');");
        assertEquals("javascript:TAHandler.downloadProgress('0');", pageCalls.get(0));
        Intent install = SdkTestRule.nextStartedActivity();
        assertEquals("content://com.bravavik.android.foxbasefileprovider/fox_base_download/tm/" + Md5Utils.md5(apk) + "tm.apk", install.getData().toString());

        sdk.installApp("com.bravavik.android.demo");
        runUntilPageGets(web, "javascript:TAHandler.downloadCompleted('3');");

        pageCalls.clear();
        taHandler.dealH5Download(apk);
        assertEquals("com.bravavik.android.demo", SdkTestRule.nextStartedActivity().getComponent().getPackageName());
        runUntilPageGets(web, "javascript:TAHandler.downloadCompleted('3');");
    }
}
