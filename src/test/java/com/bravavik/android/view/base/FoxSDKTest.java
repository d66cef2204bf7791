package com.bravavik.android.view.base;

import android.util.Base64;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The SDK's start: init, remote config, consent, crash reports and device collection. */
@RunWith(RobolectricTestRunner.class)
public class FoxSDKTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    private static Callable<Boolean> configStored() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "").isEmpty();
            }
        };
    }

    @Test
    public void initWithKeyFetchesSignedConfigAndStoresIt() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        assertSame(sdk.app, FoxSDK.getContext());

        JSONObject query = new JSONObject(SdkTestRule.await("/sdk/put/queryCommonConfig", 1).get(0).body);
        assertEquals(SdkTestRule.APP_KEY, query.getString("appKey"));
        TreeMap<String, String> signed = new TreeMap<>();
        for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("signature") && !key.equals("tcid")) {
                signed.put(key, query.getString(key));
            }
        }
        StringBuilder text = new StringBuilder();
        for (String key : signed.keySet()) {
            text.append(key).append('=').append(signed.get(key)).append('&');
        }
        assertEquals(DeviceInfoUtils.sha1Hex(text.substring(0, text.length() - 1)), query.getString("signature"));

        SdkTestRule.idleUntil(configStored());
        JSONObject config = new JSONObject(FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""));
        assertEquals("imei", config.getJSONArray("needAuthFields").getString(0));
        assertTrue(FoxBaseSPUtils.getInstance().getBoolean("tuia_sdk_isSupportDownload", false));
        assertEquals(1, FoxBaseSPUtils.getInstance().getInt("tuia_sdk_error_report_switch", 0));
        assertEquals(1, FoxBaseSPUtils.getInstance().getInt("tuia_sdk_error_report_interval", 0));
    }

    @Test
    public void initWithoutKeyTakesTheManifestKeyAndWithNoneQueriesNothing() throws Exception {
        FoxSDK.init(sdk.app);
        Thread.sleep(300);
        assertTrue(SdkTestRule.server().requests("/sdk/put/queryCommonConfig").isEmpty());

        sdk.restartApp();
        sdk.setMetaData("TUIA_APPKEY", "manifest-key");
        sdk.setMetaData("TUIA_APPSECRET", "manifest-secret");
        FoxSDK.init(sdk.app);
        JSONObject query = new JSONObject(SdkTestRule.await("/sdk/put/queryCommonConfig", 1).get(0).body);
        assertEquals("manifest-key", query.getString("appKey"));
    }

    @Test
    public void failedConfigFetchLeavesTheSdkUsable() throws Exception {
        SdkTestRule.serve(null);
        try {
            FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
            SdkTestRule.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !FoxBaseSPUtils.getInstance().getBoolean("query_common_config", true);
                }
            });
            Thread.sleep(500);
            assertEquals("", FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""));
        } finally {
            SdkTestRule.serve(SdkTestRule.ADS);
        }
        sdk.restartApp();
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(configStored());
    }

    private static JSONObject collected(AdServer.Request request) throws Exception {
        return new JSONObject(new JSONObject(request.body).getString("md"));
    }

    @Test
    public void consentDecidesWhetherAuthFieldsAreCollected() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        JSONObject first = collected(SdkTestRule.await("/api/v1/activity/amass", 1).get(0));
        assertFalse(first.has("imei"));
        assertTrue(first.has("phoneModel"));

        FoxSDK.userEmpower(true);
        assertEquals("imei,oaid", FoxBaseSPUtils.getInstance().getString("sp_user_empower", ""));
        sdk.restartApp();
        SdkTestRule.server().clearRequests();
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        assertTrue(collected(SdkTestRule.await("/api/v1/activity/amass", 1).get(0)).has("imei"));

        FoxSDK.userEmpower(false);
        assertEquals("", FoxBaseSPUtils.getInstance().getString("sp_user_empower", ""));
    }

    @Test
    public void collectorReportsAgainEveryCollectInterval() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.await("/api/v1/activity/amass", 1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        List<AdServer.Request> reports = SdkTestRule.await("/api/v1/activity/amass", 2);
        assertEquals(SdkTestRule.APP_KEY, new JSONObject(reports.get(1).body).getString("appKey"));
    }

    private static JSONObject decryptCrashReport(AdServer.Request request) throws Exception {
        byte[] sealed = Base64.decode(new JSONObject(request.body).getString("sign"), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, SdkTestRule.crashKey().getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < sealed.length; i += 128) {
            out.write(cipher.doFinal(sealed, i, 128));
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** The crash data of the report that carries these logs (reports are sent in parallel). */
    private static JSONObject crashData(List<AdServer.Request> reports, String logs) throws Exception {
        for (AdServer.Request report : reports) {
            JSONObject crash = decryptCrashReport(report);
            assertEquals(SdkTestRule.APP_KEY, crash.getString("appKey"));
            JSONObject data = new JSONObject(crash.getString("md"));
            if (data.getString("crash_logs").contains(logs)) {
                return data;
            }
        }
        throw new AssertionError("no report of " + logs);
    }

    @Test
    public void uncaughtCrashIsCachedAndUploadedAtTheNextStart() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(configStored());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in the host"));

        sdk.restartApp();
        SdkTestRule.server().clearRequests();
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        JSONObject data = crashData(SdkTestRule.await("/api/v1/activity/reportCrash2", 2), "boom in the host");
        assertEquals("2", data.getString("data_type"));
    }

    @Test
    public void caughtErrorsAreReportedOnlyWhenSwitchedOnAndOncePerInterval() throws Exception {
        CrashHandler.reportCachedError(new IllegalStateException("before config"));
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(configStored());
        SdkTestRule.await("/api/v1/activity/reportCrash2", 1);
        IllegalStateException error = new IllegalStateException("caught");
        CrashHandler.reportCachedError(error);
        CrashHandler.reportCachedError(error);
        Thread.sleep(300);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertEquals(1, SdkTestRule.server().requests("/api/v1/activity/reportCrash2").size());

        FoxBaseSPUtils.getInstance().setInt("tuia_sdk_error_report_interval", 0);
        Thread.sleep(5);
        CrashHandler.reportCachedError(error);
        crashData(SdkTestRule.await("/api/v1/activity/reportCrash2", 2), "caught");
    }

    @Test
    public void testCrashThrows() {
        try {
            FoxSDK.testCrash();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("this is a test", expected.getMessage());
        }
    }
}
