/*
 * Captures uncaught exceptions and posts crash reports to the SDK crash endpoint, with a
 * switch-gated path that reports handled errors at most once per stored interval. init installs
 * the handler, sends a type-1 report, then resends a stored crash unless its last classification
 * is -1. On a crash, the handler formats the throwable through ThrowableFormatter, which records
 * the crash type. It then stores the built crash data under a key ending in appKey and passes the
 * throwable to whatever handler was the default when this class loaded. sendReport fills appKey
 * and appSecret when they are empty, then signs, encrypts and posts each report; all of these
 * paths share the static fields here.
 */
package com.bravavik.android.base.util.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxBaseConstants;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.cache.SdkCacheHelper;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class CrashHandler {
    /**
     * appKey and appSecret stay null until sendReport loads them from DeviceInfoUtils, so the
     * stored-crash cache key only ends in the real appKey after a report has been attempted.
     */
    private static String appSecret = null;
    private static String appKey = null;
    private static int appVersionCode = 0;
    private static String appVersionName = null;
    private static String appCode = null;
    private static String channel = null;
    private static int appType = 0;
    @SuppressLint("SimpleDateFormat")
    private static final Format logTimeFormat = new SimpleDateFormat("MM-dd_HH-mm-ss");

    static {
        // Runs at class load and needs FoxBaseSdk.getContext() to return a context by then; only
        // NameNotFoundException is caught, and on it the version fields keep null and 0.
        try {
            PackageInfo pi = FoxBaseSdk.getContext().getPackageManager().getPackageInfo(FoxBaseSdk.getContext().getPackageName(), 0);
            if (pi != null) {
                appVersionName = pi.versionName;
                appVersionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The empty type-1 report goes first because it also loads appKey and appSecret, which the
     * stored-crash key read below depends on. The stored crash is sent with cached false, so a
     * successful reply clears it.
     */
    @SuppressLint("MissingPermission")
    public static void init(Context context, String appCode, int appType, String channel) {
        CrashHandler.appCode = appCode;
        CrashHandler.appType =appType;
        CrashHandler.channel = channel;
        try {
            // 处理奔溃
            CrashHandler.installHandler("");

            // 发送错误信息
            sendReport("", "1", false);
            // A type of -1 means the last classified crash mentioned neither com.bravavik.android
            // nor com.bun., so the stored crash is not sent.
            String crashType = SdkCacheHelper.getCache("tuia_sdk_crash_info_type");
            // The type is written by ThrowableFormatter in mode 1 during the last uncaught crash;
            // an empty value means no crash has been classified yet.
            if (!TextUtils.isEmpty(crashType) && !crashType.equals("-1")) {
                String crash = SdkCacheHelper.getCache("tuia_sdk_app_crash:" + appKey);
                if (!DeviceInfoUtils.isStringEmpty(crash)) {
                    // 发送信息
                    sendReport(crash, "2", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null listener, so this overload clears any listener set earlier, as init does.
     */
    public static void installHandler(String appCode) {
        installHandler(appCode, null);
    }

    /**
     * The replaced default is not read here: defaultExceptionHandler was captured during class
     * initialization, before this can run, so the chain reaches the previous handler rather than
     * this one.
     */
    public static void installHandler(String appCode, final CrashCallback listener) {
        crashListener = listener;
        Thread.setDefaultUncaughtExceptionHandler(crashExceptionHandler);
    }

    /**
     * The switch check comes first because formatCrash in mode 2 already writes to the cache
     * through ThrowableFormatter.saveCrashReport, which marks an entry with -1 once its interval
     * has passed. This method then sends entries marked -1 and re-stores them with a fresh time.
     * Any exception, including an index past the end of a short split, is swallowed.
     */
    public static void reportCachedError(Throwable throwable) {
        try {
            if (!FoxBaseSPUtils.getInstance().containsKey("tuia_sdk_error_report_switch")) {
                return;
            }
            // A missing key and any value of 0 or below both leave the switch off.
            int switchValue = FoxBaseSPUtils.getInstance().getInt("tuia_sdk_error_report_switch", 0);
            if (switchValue <= 0) {
                return;
            }

            String errorInfo = formatCrash(throwable, 2);
            // When the head holds its usual ten lines, index 10 is the first line of the formatted
            // throwable, the same line saveCrashReport uses as its key.
            String[] errorInfos = errorInfo.split("\n");
            String error = SdkCacheHelper.getCache(errorInfos[10]);
            // With no entry under this key, one is stored with the current time and nothing is
            // sent.
            if (TextUtils.isEmpty(error)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(System.currentTimeMillis()).append("\n");
                stringBuilder.append(errorInfo);

                SdkCacheHelper.putCache(errorInfos[10], stringBuilder.toString());
                return;
            }

            String[] errorArrays = error.split("\n");
            try {
                // A positive first line is a store time; only entries marked -1 are due for reporting
                long storeTime = Long.parseLong(errorArrays[0]);
                if (storeTime > 0) {
                    return;
                }

                String body = "";
                // Index 0 and 1 of a marked entry hold -1 and the earlier store time, so the body
                // starts at index 2 with the log head and trace.
                for (int i = 2; i < errorArrays.length; i++) {
                    String line = errorArrays[i];
                    body += line + "\n";
                }
                String crashData = DeviceInfoUtils.buildCrashData(FoxBaseSdk.getContext(),appType, channel, appKey, body, "2", true);
                // Passing cached true keeps onSuccess from clearing the uncaught-crash key, which
                // belongs to the other path.
                CrashHandler.sendReport(crashData, "2", true);
            } catch (NumberFormatException e) {
            }

            // Reached after a send or a non-numeric first line; re-storing with the current time
            // starts a new interval, so the error is not sent again until saveCrashReport marks
            // it.
            StringBuilder callStringBuilder = new StringBuilder();
            callStringBuilder.append(System.currentTimeMillis()).append("\n");
            callStringBuilder.append(errorInfo);

            SdkCacheHelper.putCache(errorInfos[10], callStringBuilder.toString());
            return;
        } catch (Exception e) {
        }

    }


    /**
     * Set by installHandler and called for each uncaught non-null throwable after its data is
     * stored.
     */
    private static CrashHandler.CrashCallback crashListener = null;

    public interface CrashCallback {
        void onCrash(String crash, Throwable t);
    }

    /**
     * Captured during class initialization, so it holds the default handler that existed before
     * installHandler replaced it; it may be null.
     */
    private static final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Crash data is stored before the listener and the previous handler run, so it is already in
     * the cache when they are called.
     */
    private static final Thread.UncaughtExceptionHandler crashExceptionHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable ex) {
            try {
                if (ex != null) {
                    // Mode 1 makes ThrowableFormatter record whether the trace mentions
                    // com.bravavik.android (1), com.bun. (2) or neither (-1); init reads that type
                    // on the next start.
                    String crash = formatCrash(ex, 1);
                    String data = DeviceInfoUtils.buildCrashData(FoxBaseSdk.getContext(),appType, channel, appKey, crash, "2", false);
                    SdkCacheHelper.putCache("tuia_sdk_app_crash:" + appKey, data);
                    if (crashListener != null) {
                        crashListener.onCrash(crash, ex);
                    }
                    if (defaultExceptionHandler != null) {
                        defaultExceptionHandler.uncaughtException(t, ex);
                    }
                } else {
                    if (defaultExceptionHandler != null) {
                        defaultExceptionHandler.uncaughtException(t, null);
                    } else {
                        // With no throwable and no previous handler, the thread waits two seconds,
                        // then kills the process and exits with status 1.
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                        }
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    }
                }
            } catch (Exception e) {
                // If storing or the listener throws, the throwable still reaches the previous
                // handler.
                e.printStackTrace();
                if (defaultExceptionHandler != null) {
                    defaultExceptionHandler.uncaughtException(t, ex);
                }
            }
        }
    };

    /**
     * Yields ten newline-terminated lines unless a device or version value holds a line break;
     * reportCachedError and saveCrashReport locate stored fields by that count. The SDK version is
     * a fixed string.
     */
    public static String buildLogHead() {
        String timeOfCrash;
        // SimpleDateFormat is not thread-safe and this formatter is static, so crashes on
        // different threads share it under this lock.
        synchronized (logTimeFormat) {
            timeOfCrash = logTimeFormat.format(new Date(System.currentTimeMillis()));
        }
        return "************* Log Head ****************\n" +
                "Time Of Crash      : " + timeOfCrash + "\n" +
                "Device Manufacturer: " + Build.MANUFACTURER + "\n" +
                "Device Model       : " + Build.MODEL + "\n" +
                "Android Version    : " + Build.VERSION.RELEASE + "\n" +
                "Android SDK        : " + Build.VERSION.SDK_INT + "\n" +
                "App VersionName    : " + appVersionName + "\n" +
                "App VersionCode    : " + appVersionCode + "\n" +
                "SDK VersionCode    : " + "3.1.3.0" + "\n" +
                "************* Log Head ****************\n";
    }

    /**
     * A null ex yields an empty string. saveMode selects the save mode in ThrowableFormatter.
     */
    private static String formatCrash(Throwable ex, int saveMode) {
        // The null check also protects formatThrowable, which fails on an empty cause chain.
        if (ex == null) {
            return "";
        }
        StringBuilder crashInfo = new StringBuilder();
        crashInfo.append(buildLogHead());
        crashInfo.append(ThrowableFormatter.formatThrowable(ex, saveMode));
        return crashInfo.toString();
    }


    /**
     * Returns without sending if there is no context or if either credential is still missing
     * after the lookup. An empty crashData is replaced with data built from an empty crash text,
     * which is what init's type-1 report sends.
     */
    private static void sendReport(String crashData, final String type, final boolean cached) {
        try {
            if (FoxBaseSdk.getContext() == null) {
                return;
            }

            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                appKey = DeviceInfoUtils.getAppKey();
                appSecret = DeviceInfoUtils.getAppSecret();
            }
            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                return;
            }

            long timestamp = System.currentTimeMillis();
            if (DeviceInfoUtils.isStringEmpty(crashData)) {
                crashData = DeviceInfoUtils.buildCrashData(FoxBaseSdk.getContext(),appType, channel, appKey, "", type, false);
            }
            // Math.random() is in [0,1), so the scaled value is from 1 up to under 10 and nonce is
            // a six-digit number from 100000 to 999999; a draw of 0.5 gives 5.5 and nonce 550000.
            int nonce = (int) (100000D * (Math.random() * 9 + 1));
            // The signature covers appSecret, md, nonce and timestamp in this fixed order; the
            // secret enters only the hash and is not placed in the parameters.
            String sign = "appSecret=" + appSecret + "&md=" + crashData + "&nonce=" + nonce + "&timestamp=" + timestamp;
            String signature = DeviceInfoUtils.sha1Hex(sign);

            HashMap<String, Object> crashParams = new HashMap<String, Object>();
            crashParams.put("time", timestamp);
            crashParams.put("appKey", appKey);
            crashParams.put("nonce", nonce);
            crashParams.put("signature", signature);
            crashParams.put("md", crashData);

            // The whole parameter set is encrypted and sent as the single "sign" field
            String params = JsonUtils.toJson(crashParams);
            String sign2 =DeviceInfoUtils.rsaEncrypt(params, FoxBaseConstants.KEY_SECRET);
            JSONObject json = new JSONObject();
            json.put("sign", sign2);
            crashParams.put("sign",sign2);
            String bodyString = json.toString();


            PostRequest<String> request = OkGo.post(FoxBaseUrl.BASE_SDK_REPORTCRASH);
            request = request.upJson(bodyString);
            // The result is handled in this callback; exceptions thrown while building the request
            // are caught below and drop the report.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Cached sends come from reportCachedError and leave the uncaught-crash key
                    // alone.
                    if (cached) {
                        return;
                    }
                    try {
                        // A type-2 crash is cleared only after a non-null response with a non-null
                        // body(), so a failed send keeps it for the next init.
                        if (response != null && response.body() != null) {
                            if (!DeviceInfoUtils.isStringEmpty(type)) {
                                if (type.equals("2")) {
                                    // Clearing to an empty string makes init's isStringEmpty check
                                    // skip the resend on the next start.
                                    SdkCacheHelper.putCache("tuia_sdk_app_crash:" + appKey, "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError( Response<String> response) {
                    // Errors are only passed to the base callback and nothing is retried, so the
                    // stored crash stays for a later init.
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
