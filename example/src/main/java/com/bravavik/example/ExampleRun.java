package com.bravavik.example;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import android.Manifest;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.view.FloatWebView;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.core.download.DownloadStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host app under Robolectric against the stand-in ad server on 127.0.0.1:8765 (the
 * host its manifest names), then prints what the SDK did and the requests the server received.
 * Started by: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(ExampleRun.Runner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    /** Starts the stand-in server before the app, and gives Robolectric the example's manifest. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.setProperty("android_resource_apk", Paths.get("target", "example-resources.ap_").toAbsolutePath().toString());
            return properties;
        }

        @Override
        public void run(RunNotifier notifier) {
            AdServer server;
            try {
                server = AdServer.start(8765, new File("stubs/data/ads.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            try {
                super.run(notifier);
                System.out.println("== requests the stand-in server received");
                server.printRequests(System.out);
            } finally {
                server.stop();
            }
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        // Android grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        idle(2000);
        System.out.println("== the SDK started; remote config stored: "
                + FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle(3000);
        System.out.println("== the example screen shows " + activity.column.getChildCount() + " ad views");
        printLandingPage(activity);
        printH5Ad(activity);
        printAdViews(activity);
        printNativeAds(activity);
        printRewardVideo(activity);
        printDownload(activity);
    }

    /** The landing page that the tap on the host's own ad opened. */
    private static void printLandingPage(ExampleActivity activity) throws InterruptedException {
        if (activity.hostAd != null) {
            activity.hostAd.performClick();
        }
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (click == null || !FoxActivity.class.getName().equals(click.getComponent().getClassName())) {
            System.out.println("== no landing page was opened");
            return;
        }
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, click).setup().get();
        idle(1000);
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0);
        WebView web = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                web = (WebView) layout.getChildAt(i);
            }
        }
        System.out.println("== a tap on the custom ad opened the landing page: " + shadowOf(web).getLastLoadedUrl()
                + ", top bar with back" + (page.findViewById(R.id.browser_controller_close).getVisibility() == View.VISIBLE ? " and close" : "")
                + ", page bridge " + shadowOf(web).getJavascriptInterface("TAHandler").getClass().getSimpleName());
    }

    /** The H5 ad: what its dialog loaded, then back pressed and the ad destroyed, as a host would. */
    private static void printH5Ad(ExampleActivity activity) throws InterruptedException {
        System.out.println("== H5 ad dialog " + (activity.h5Ad.getActivityDialog().isShow() ? "shows " : "hidden, ")
                + activity.h5Ad.getActivityWebView().getUrl());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.h5Ad.destroy();
        idle(500);
        System.out.println("== H5 ad heard: " + activity.h5AdEvents);
    }

    /** What the banner, pop-up and icon show (image size, badge, close), and what the host heard. */
    private static void printAdViews(ExampleActivity activity) {
        Dialog popUp = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_image) != null) {
                popUp = dialog;
            }
        }
        View[] images = {activity.banner.getChildAt(0), popUp == null ? null : popUp.findViewById(R.id.iv_image),
                activity.icon.findViewById(R.id.iv_icon_image)};
        String[] names = {"banner", "pop-up", "icon"};
        for (int i = 0; i < images.length; i++) {
            Drawable shown = images[i] == null || !images[i].isShown() ? null : ((ImageView) images[i]).getDrawable();
            System.out.println("== " + names[i] + (shown instanceof BitmapDrawable
                    ? " shows a " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight() + " image from the server"
                    : " shows nothing"));
        }
        System.out.println("== banner close " + (activity.banner.getChildAt(1).isShown() ? "shown" : "hidden")
                + ", ad badge " + (activity.banner.getChildAt(2).isShown() ? "shown" : "hidden")
                + "; icon pulse " + (activity.icon.findViewById(R.id.iv_plush).getAnimation() != null ? "running" : "off"));
        System.out.println("== the ad views' listeners heard: " + activity.adViewEvents);
    }

    /** What the native ad holders handed the host, and what their views show. */
    private static void printNativeAds(ExampleActivity activity) {
        System.out.println("== native ads (FoxNativeAdHelper's holders)");
        for (String event : activity.nativeEvents) {
            System.out.println("  " + event);
        }
        for (int i = 0; i < activity.column.getChildCount(); i++) {
            View view = activity.column.getChildAt(i);
            if (view.getClass().getName().matches(".*\\.(FoxNewShView|FoxInfoStreamView|FoxTextLinkView|feed\\..*)")) {
                System.out.println("  " + view.getClass().getSimpleName() + " shows " + shown(view, new ArrayList<String>()));
            }
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View widget = content.getChildAt(content.getChildCount() - 1);
        if (widget instanceof FloatWebView) {
            System.out.println("  FloatWebView over the screen loads " + shadowOf((FloatWebView) widget).getLastLoadedUrl());
        }
    }

    /** The user taps "Watch a video": the video page opens, grants its reward and closes. */
    private static void printRewardVideo(ExampleActivity activity) throws InterruptedException {
        activity.watchVideo.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, intent).setup().get();
        WebView web = ((FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0)).getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, intent.getStringExtra("BUNDLE_KEY_URL"));
        System.out.println("== rewarded video page: " + shadowOf(web).getLastLoadedUrl() + ", top bar "
                + (page.findViewById(R.id.ll_browser_controller).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        ((FoxBrowserLayout.JsBridgeHandler) shadowOf(web).getJavascriptInterface("TAHandler")).reward("{\"coins\":10}");
        page.closePage();
        idle(500);
        System.out.println("== rewarded video heard: " + activity.videoEvents);
    }

    /** The texts and loaded images of the visible views in this one. */
    private static List<String> shown(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add("'" + ((TextView) view).getText() + "'");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap image = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            out.add("image " + image.getWidth() + "x" + image.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the download ad: the pop-up downloads the APK and hands it to the installer. */
    private static void printDownload(ExampleActivity activity) throws InterruptedException {
        // The device's storage has room, and okdownload's provider has started (as Android does).
        ShadowStatFs.registerStats(activity.getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // One block a download: okdownload 1.0.7 can park a block thread for good when the blocks of a small file end together.
        OkDownload.setSingletonInstance(new OkDownload.Builder(activity.getApplication()).downloadStrategy(new DownloadStrategy() {
            @Override
            public int determineBlockCount(DownloadTask task, long totalLength) {
                return 1;
            }
        }).build());
        activity.downloadAd.performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            idle(100);
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install = started;
            }
        }
        TextView action = activity.findViewById(R.id.tvAppDownloadBar);
        System.out.println("== the download ad's pop-up shows \"" + action.getText() + "\"; the installer got " + install);
    }
}
