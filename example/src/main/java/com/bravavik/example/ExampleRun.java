package com.bravavik.example;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.android.StreamContentHandlers;

import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.view.FloatWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
                StreamContentHandlers.install();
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
        printNativeAds(activity);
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
}
