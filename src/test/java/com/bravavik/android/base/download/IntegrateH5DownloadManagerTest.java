package com.bravavik.android.base.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.FoxBrowserLayout;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.webview.jsbridge.JsBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.StatusUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's integrated download API (TAHandler → IntegrateH5DownloadManager) with its notification. */
@RunWith(RobolectricTestRunner.class)
public class IntegrateH5DownloadManagerTest {
    private static final String PKG = "com.bravavik.android.demo";

    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private JsBridge taHandler;
    private String host;
    private final List<String> titles = new ArrayList<>();
    private final Set<Integer> progress = new TreeSet<>();

    @Before
    public void openPage() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        host = SdkTestRule.server().baseUrl();
        FoxActivity.startWithAdId(sdk.app, null, "2", host + "/files/landing.html", FoxSDKType.NATIVE_AD.getCode());
        FoxActivity page = Robolectric.buildActivity(FoxActivity.class, shadowOf(sdk.app).getNextStartedActivity()).setup().get();
        WebView web = ((FoxBrowserLayout) ((ViewGroup) page.findViewById(R.id.rl_fox)).getChildAt(0)).getWebView();
        taHandler = (JsBridge) shadowOf(web).getJavascriptInterface("TAHandler");
    }

    /** The title of the download notification of this apk now, null if none shows. */
    private String notificationTitle(String apk) {
        Notification notification = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        boolean ofApk = notification != null && apk.equals(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
        return ofApk ? notification.extras.getString(Notification.EXTRA_TITLE) : null;
    }

    /** Runs the main looper task by task, recording the notification's titles and the progress, until the condition holds. */
    private void runRecording(final String apk, final Callable<Boolean> condition) {
        SdkTestRule.stepUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String now = notificationTitle(apk);
                if (now != null && (titles.isEmpty() || !titles.get(titles.size() - 1).equals(now))) {
                    titles.add(now);
                }
                progress.add(taHandler.getProgress(apk, PKG, ""));
                return condition.call();
            }
        });
    }

    private Callable<Boolean> notified(final String apk, final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(notificationTitle(apk));
            }
        };
    }

    private Callable<Boolean> activityStarted() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sdk.app).peekNextStartedActivity() != null;
            }
        };
    }

    @Test
    public void pageDownloadNotifiesInstallsAndOpens() throws Exception {
        String apk = host + "/files/demo.apk";
        String icon = host + "/files/ad.png";
        assertEquals(1, taHandler.getDownloadStatus(apk, PKG, icon));

        taHandler.defaultDownload(apk, PKG, icon, "Demo App");
        runRecording(apk, activityStarted());
        assertTrue(progress.toString(), Collections.max(progress) > 0);
        assertEquals(fileUri(apk), shadowOf(sdk.app).getNextStartedActivity().getData().toString());
        assertEquals(3, taHandler.getDownloadStatus(apk, PKG, icon));
        runRecording(apk, notified(apk, "立即安装"));

        sdk.installApp(PKG);
        assertEquals(4, taHandler.getDownloadStatus(apk, PKG, icon));
        taHandler.openApp(apk, PKG, icon, "Demo App");
        assertEquals(PKG, SdkTestRule.nextStartedActivity().getComponent().getPackageName());
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return businessTypes().containsAll(Arrays.asList("2", "3", "4", "6"));
            }
        });
    }

    @Test
    public void backgroundOrHiddenDownloadNotifiesNothingAndLeavesTheInstallToThePage() {
        String background = host + "/files/demo.apk?background";
        taHandler.backgroundDownload(background, PKG, "Demo App");
        runRecording(background, status(background, 3));
        assertEquals(Collections.emptyList(), titles);
        String hidden = host + "/files/demo.apk?hidden";
        taHandler.defaultDownload(hidden, PKG, "", "Demo App");
        taHandler.setShowNotification(hidden, PKG, "", false, "Demo App");
        runRecording(hidden, status(hidden, 3));
        assertEquals(Collections.emptyList(), titles);
        assertNull(shadowOf(sdk.app).getNextStartedActivity());

        taHandler.installApp(background, PKG, "", "");
        assertEquals(fileUri(background), SdkTestRule.nextStartedActivity().getData().toString());
    }

    @Test
    public void cancelledDownloadPausesAndTheNextDownloadRestartsIt() {
        final String apk = host + "/files/demo.apk";
        taHandler.defaultDownload(apk, PKG, "", "Demo App");
        taHandler.cancel(apk, PKG, "");
        assertEquals("暂停下载", notificationTitle(apk));
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StatusUtil.Status engine = StatusUtil.getStatus(apk, DeviceInfoUtils.getTmpDirPath("tm"), Md5Utils.md5(apk) + "tm.apk");
                return engine != StatusUtil.Status.RUNNING && engine != StatusUtil.Status.PENDING;
            }
        });
        assertEquals(0, taHandler.getProgress(apk, PKG, ""));
        assertNull(shadowOf(sdk.app).getNextStartedActivity());

        taHandler.defaultDownload(apk, PKG, "", "Demo App");
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(businessTypes(), "2") == 2;
            }
        });
    }

    @Test
    public void secondDownloadStopsAndDropsTheFirst() {
        String first = host + "/files/demo.apk?first";
        String second = host + "/files/demo.apk?second";
        taHandler.defaultDownload(first, PKG, "", "First");
        taHandler.defaultDownload(second, PKG, "", "Second");
        assertEquals("暂停下载", notificationTitle(first));
        assertEquals(0, taHandler.getProgress(first, PKG, ""));
        assertFalse(FoxBaseSPUtils.getInstance().containsKey(first));

        // The second starts a second later, when the first has stopped at its next progress.
        final long stopped = System.currentTimeMillis() + 1000;
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > stopped;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(fileUri(second), SdkTestRule.nextStartedActivity().getData().toString());
        assertNull(shadowOf(sdk.app).getNextStartedActivity());
    }

    @Test
    public void aThirdDownloadInARowStartsWhileTheSecondStillWaits() {
        final String third = host + "/files/demo.apk?third";
        taHandler.defaultDownload(host + "/files/demo.apk?first", PKG, "", "First");
        taHandler.defaultDownload(host + "/files/demo.apk?second", PKG, "", "Second");
        taHandler.defaultDownload(third, PKG, "", "Third");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent installer = shadowOf(sdk.app).getNextStartedActivity();
                return installer != null && fileUri(third).equals(installer.getData().toString());
            }
        });
    }

    private Callable<Boolean> status(final String apk, final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taHandler.getDownloadStatus(apk, PKG, "") == status;
            }
        };
    }

    private static String fileUri(String apk) {
        return "content://com.bravavik.android.foxbasefileprovider/fox_base_download/tm/" + Md5Utils.md5(apk) + "tm.apk";
    }

    /** The businessType of each test log the stand-in got. */
    private static List<String> businessTypes() {
        List<String> types = new ArrayList<>();
        for (AdServer.Request log : SdkTestRule.server().requests("/api/v1/activity/sdkBuryPoint")) {
            JsonObject json = JsonParser.parseString(log.body).getAsJsonObject().getAsJsonObject("json");
            types.add(json.has("businessType") ? json.get("businessType").getAsString() : "");
        }
        return types;
    }
}
