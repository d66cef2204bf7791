package com.bravavik.android.view.video;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.webview.jsbridge.JsBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The landing page's video dialog and its bridge, and the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoDialogFragmentTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private static String url(String path) {
        return SdkTestRule.server().baseUrl() + path;
    }

    @Test
    public void pageOpensTheVideoDialogWhoseBridgeTalksToThePage() {
        FoxActivity.startWithUrl(sdk.app, "banner", url("/activity/index?id=7"), 2);
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        WebView pageWeb = ((FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0)).getWebView();
        ((FoxBrowserLayout.JsBridgeHandler) shadowOf(pageWeb).getJavascriptInterface("TAHandler"))
                .toNewWebView(url("/files/video.html"), 0, "{}");
        shadowOf(Looper.getMainLooper()).idle();

        VideoDialogFragment dialog = (VideoDialogFragment) page.getSupportFragmentManager().getFragments().get(0);
        WebView videoWeb = dialog.getView().findViewById(R.id.webView);
        assertEquals(url("/files/video.html"), shadowOf(videoWeb).getLastLoadedUrl());
        VideoDialogFragment.VideoJsBridge bridge = (VideoDialogFragment.VideoJsBridge) shadowOf(videoWeb).getJavascriptInterface("TAHandler");

        bridge.postMsgToWebview1("{\"played\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:receiveMsgFromWebview2({\"played\":true})", shadowOf(pageWeb).getLastLoadedUrl());

        bridge.toLandingPage(url("/files/landing.html"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent land = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxLandActivity.class.getName(), land.getComponent().getClassName());
        assertEquals(url("/files/landing.html"), land.getStringExtra("BUNDLE_KEY_URL"));

        bridge.closeWebView("{\"played\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:webviewCloseByH5({\"played\":true})", shadowOf(pageWeb).getLastLoadedUrl());
        assertNull(page.getSupportFragmentManager().findFragmentByTag(dialog.getTag()));
    }

    @Test
    public void secondLandingPageLoadsWithTitleDownloadBridgeAndBack() {
        Intent intent = new Intent(sdk.app, FoxLandActivity.class).putExtra("BUNDLE_KEY_URL", url("/files/landing.html"));
        FoxLandActivity land = Robolectric.buildActivity(FoxLandActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) land.findViewById(R.id.fragmentLayout)).getChildAt(0);
        assertEquals(url("/files/landing.html"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith("webagent883"));
        assertTrue(shadowOf(web).getJavascriptInterface("TAHandler") instanceof JsBridge);

        shadowOf(web).getWebViewClient().onPageFinished(web, url("/files/landing.html"));
        assertEquals("http://...", ((TextView) land.findViewById(R.id.browser_controller_title)).getText().toString());
        land.findViewById(R.id.browser_controller_back).performClick();
        assertTrue(land.isFinishing());
    }
}
