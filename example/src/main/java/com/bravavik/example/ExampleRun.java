package com.bravavik.example;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Paths;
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
        idle(2000);
        System.out.println("== the SDK started; remote config stored: "
                + FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle(3000);
        System.out.println("== the example screen shows " + activity.column.getChildCount() + " ad views");
        printDownload(activity);
    }

    /** Taps the download ad: the pop-up downloads the APK and hands it to the installer. */
    private static void printDownload(ExampleActivity activity) throws InterruptedException {
        // The device's storage has room, and okdownload's provider has started (as Android does).
        ShadowStatFs.registerStats(activity.getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        activity.downloadAd.performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            idle(100);
            install = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        TextView action = activity.findViewById(R.id.tvAppDownloadBar);
        System.out.println("== the download ad's pop-up shows \"" + action.getText() + "\"; the installer got " + install);
    }
}
