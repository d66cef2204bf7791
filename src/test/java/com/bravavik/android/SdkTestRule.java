package com.bravavik.android;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.download.DownloadHelper;
import com.bravavik.android.base.download.DownloadManager;
import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.ClickUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.DownloadTaskManager;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseThreadUtils;
import com.bravavik.android.base.util.TuiPreferences;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.FloatingWebAdManager;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.imageloader.ImageLoader;
import com.bravavik.android.view.download.FoxDownloadManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.core.download.DownloadStrategy;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in ad server (one per JVM, as the SDK builds its URLs once) with
 * the host app's settings in the manifest meta-data, and with the SDK's process-wide state reset,
 * as if the app had just started.
 */
public class SdkTestRule extends ExternalResource {
    public static final String APP_KEY = "demo-app-key";
    public static final String APP_SECRET = "demo-app-secret";
    public static final File ADS = new File("stubs/data/ads.json");
    private static AdServer server;
    private static KeyPair crashKey;

    public Application app;

    public static synchronized AdServer server() {
        if (server == null) {
            try {
                server = AdServer.start(0, ADS);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                crashKey = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The private half of the key the SDK encrypts crash reports with. */
    public static KeyPair crashKey() {
        server();
        return crashKey;
    }

    @Override
    protected void before() {
        server().clearRequests();
        app = RuntimeEnvironment.getApplication();
        // Android starts the providers of the manifest with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // A device with room on its storage (downloads check the free space first).
        ShadowStatFs.registerStats(app.getDataDir(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        // Android grants the manifest's normal permissions at install; Robolectric leaves that to the test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        setMetaData("FOX_CONFIG_HOST", server.baseUrl());
        setMetaData("FOX_CONFIG_HOST_KEY", Base64.encodeToString(crashKey.getPublic().getEncoded(), Base64.NO_WRAP));
        restartApp();
    }

    /**
     * Ends the test's background work inside it, so none reaches the next test: its downloads, then
     * what the download code delays by 500 ms on FoxBaseThreadUtils' single thread (the notifications),
     * as a task queued there after them runs after them.
     */
    @Override
    protected void after() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object dispatcher = OkDownload.with().downloadDispatcher();
                synchronized (dispatcher) {
                    for (String calls : new String[]{"readyAsyncCalls", "runningAsyncCalls", "runningSyncCalls", "finishingCalls"}) {
                        if (!ReflectionHelpers.<List<?>>getField(dispatcher, calls).isEmpty()) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        try {
            ReflectionHelpers.<ScheduledExecutorService>getStaticField(FoxBaseThreadUtils.class, "SINGLE").schedule(new Runnable() {
                @Override
                public void run() {
                }
            }, 500, TimeUnit.MILLISECONDS).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops what the SDK keeps for the life of the process, as when the app starts again. */
    public void restartApp() {
        ReflectionHelpers.setStaticField(FoxBaseSdk.class, "initialized", false);
        ReflectionHelpers.setStaticField(FoxBaseSdk.class, "application", null);
        ReflectionHelpers.setStaticField(FoxBaseSdk.class, "applicationInfo", null);
        ReflectionHelpers.setStaticField(FoxBaseSdk.class, "collector", null);
        ReflectionHelpers.setStaticField(FoxBaseSdk.class, "shieldFields", "");
        ReflectionHelpers.setStaticField(FoxSDK.class, "mApplication", null);
        ReflectionHelpers.setStaticField(FoxSDK.class, "mPreweb", null);
        ReflectionHelpers.setStaticField(FoxBaseSPUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TuiPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClick", 0L);
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(FoxSDK.class, "mPreweb", null);
        ReflectionHelpers.setStaticField(FoxBrowserLayout.class, "preloadTime", 0L);
        ReflectionHelpers.setStaticField(FoxBrowserLayout.class, "jfPending", false);
        ReflectionHelpers.setStaticField(FloatingWebAdManager.class, "entranceUrl", null);
        ReflectionHelpers.setStaticField(FloatingWebAdManager.class, "activityUrl", null);
        ReflectionHelpers.setStaticField(FloatingWebAdManager.class, "activityMark", -1);
        // Downloads: the engine, the managers and FileProvider keep the app's store, dirs and tasks;
        // the package receiver is registered with the app.
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        // okdownload 1.0.7 can park a block thread for good when the blocks of a small file end
        // together (MultiPointOutputStream.ensureSync); one block a download keeps the runs whole.
        OkDownload.setSingletonInstance(new OkDownload.Builder(app).downloadStrategy(new DownloadStrategy() {
            @Override
            public int determineBlockCount(DownloadTask task, long totalLength) {
                return 1;
            }
        }).build());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(DownloadTaskManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(IntegrateH5DownloadManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(FoxDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "packageReceiver", null);
    }

    /** Puts a setting of the host app into its manifest meta-data. */
    public void setMetaData(String name, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    /** The stand-in server serves this data file from now on (null: it is stopped), on the same port. */
    public static void serve(File data) {
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        if (data != null) {
            try {
                server = AdServer.start(port, data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The stand-in server serves ads.json with these entries ({"name": value, …}) put in one of its sections, from a copy in dir; serve(ADS) restores it. */
    public static void serveWith(File dir, String section, String entries) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(ADS.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(entries).getAsJsonObject().entrySet()) {
            data.getAsJsonObject(section).add(entry.getKey(), entry.getValue());
        }
        data.getAsJsonObject("files").addProperty("/files/", dir.toPath()
                .relativize(new File(ADS.getAbsoluteFile().getParentFile(), "files").toPath()) + "/");
        File file = new File(dir, "ads.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        serve(file);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The beacons (requests to the path) of one slot; another test's may still come in late. */
    public static List<AdServer.Request> beacons(String path, String slot) {
        List<AdServer.Request> found = new java.util.ArrayList<>();
        for (AdServer.Request request : server.requests(path)) {
            if (slot.equals(request.param("slot"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** Runs the main looper one task at a time until the condition, checked before each task, holds. */
    public static void stepUntil(Callable<Boolean> condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                if (main.isIdle()) {
                    Thread.sleep(10);
                } else {
                    main.runOneTask();
                }
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStartedActivity() {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Installs an app with a launcher activity on the device (Robolectric's package manager). */
    public void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Waits for the requests to the path and returns them. */
    public static List<AdServer.Request> await(final String path, final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests(path).size() >= count;
            }
        });
        return server.requests(path);
    }
}
