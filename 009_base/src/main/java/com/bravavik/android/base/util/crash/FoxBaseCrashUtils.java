/*
 * Installs a process-wide uncaught-exception handler that writes a crash report. When the stack
 * trace concerns the SDK or the host package, it caches a crash record and then hands the crash to
 * the handler that was there before. init(Context, ...) stores the host's settings, installs the
 * handler, sends a fresh record, and resends any record cached by an earlier crash. Each upload is
 * signed with SHA-1, then RSA-encrypted, and posted asynchronously. A successful resend clears the
 * cache, so a cached crash is retried on each start until one upload succeeds. All state is static
 * and shared by the handler, the init overloads and the uploader.
 */
package com.bravavik.android.base.util.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.cache.SdkCacheHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class FoxBaseCrashUtils {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Filled by the static block from the host's package info. If the lookup fails, these stay
     * null and 0, and the crash header prints them that way.
     */
    private static String versionName;
    private static int versionCode;

    /**
     * Both start null and are loaded from DeviceInfoUtils on the first report. mAppKey also forms
     * the cache key, so the key ends in "null" until a report has loaded it.
     */
    private static String mAppSecret = null;
    private static String mAppKey = null;

    /**
     * Set only by init(Context, ...). They decide which crashes get cached and are passed into
     * buildCrashData for each record.
     */
    private static String mPackageName;
    private static String mConfigData;
    private static int mDataFrom;

    static {
        // This runs at class load and needs FoxBaseSdk.getContext() to be set already. Only a
        // missing package is caught, so a null context fails class initialization.
        try {
            PackageInfo pi = FoxBaseSdk.getContext().getPackageManager()
                    .getPackageInfo(FoxBaseSdk.getContext().getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a time with no year, such as "03-07_14-05-09".
     */
    @SuppressLint("SimpleDateFormat")
    private static final Format FORMAT = new SimpleDateFormat("MM-dd_HH-mm-ss");

    /**
     * Captured once, when the class loads, before any init call installs the handler below.
     * Because of this, repeated init calls still chain to the earlier handler and never to this
     * class's own.
     */
    private static final Thread.UncaughtExceptionHandler DEFAULT_UNCAUGHT_EXCEPTION_HANDLER =
            Thread.getDefaultUncaughtExceptionHandler();
    private static final Thread.UncaughtExceptionHandler UNCAUGHT_EXCEPTION_HANDLER =
            new Thread.UncaughtExceptionHandler() {

                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // A patched version of the handler, if one is loaded, replaces the whole body.
                    if (PatchProxy.proxy(new Object[]{t, e}, this, changeQuickRedirect, false, 1399, new Class[]{Thread.class, Throwable.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    try {
                        if (e != null) {
                            String time = FORMAT.format(new Date(System.currentTimeMillis()));
                            StringBuilder sb = new StringBuilder();
                            sb.append("************* Log Head ****************")
                                    .append("\nTime Of Crash      : ")
                                    .append(time)
                                    .append("\nDevice Manufacturer: ")
                                    .append(Build.MANUFACTURER)
                                    .append("\nDevice Model       : ")
                                    .append(Build.MODEL)
                                    .append("\nAndroid Version    : ")
                                    .append(Build.VERSION.RELEASE)
                                    .append("\nAndroid SDK        : ")
                                    .append(Build.VERSION.SDK_INT)
                                    .append("\nApp VersionName    : ")
                                    .append(versionName)
                                    .append("\nApp VersionCode    : ")
                                    .append(versionCode)
                                    .append("\nSDK VersionCode    : ")
                                    .append("0.0.2.7")
                                    .append("\n************* Log Head ****************\n\n");
                            // The full stack trace follows the header, so the package checks below
                            // also match frames anywhere in the trace.
                            sb.append(Log.getStackTraceString(e));
                            String crashInfo = sb.toString();
                            try {
                                //写到本地用作重试
                                if (crashInfo.contains("com.bravavik.android")
                                        || !DeviceInfoUtils.isStringEmpty(mPackageName)
                                        && crashInfo.contains(mPackageName)) {
                                    // Stored as data type "2" with the crash text. This is the
                                    // record that init(Context, ...) reads back and resends at the
                                    // next start.
                                    SdkCacheHelper.putCache("tuia_sdk_app_crash:" + mAppKey,
                                            DeviceInfoUtils.buildCrashData(FoxBaseSdk.getContext(), mDataFrom,
                                                    mConfigData, mAppKey, crashInfo, "2", false));
                                }
                                // The listener runs after caching. Its exceptions are caught just
                                // below, so the previous handler is still called.
                                if (sOnCrashListener != null) {
                                    sOnCrashListener.onCrash(crashInfo, e);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Forwards the crash after local work. If there is no previous
                            // handler, nothing further happens for a non-null throwable.
                            if (DEFAULT_UNCAUGHT_EXCEPTION_HANDLER != null) {
                                DEFAULT_UNCAUGHT_EXCEPTION_HANDLER.uncaughtException(t, e);
                            }
                        } else {
                            //没有捕获到任何异常，使用系统默认方式进行空消耗
                            if (DEFAULT_UNCAUGHT_EXCEPTION_HANDLER != null) {
                                // The throwable was null, so the previous handler gets null.
                                DEFAULT_UNCAUGHT_EXCEPTION_HANDLER.uncaughtException(t, null);
                            } else {
                                //没有系统默认处理器时，稍等后结束进程
                                try {
                                    // Without a previous handler, the process waits two seconds
                                    // and then kills itself.
                                    Thread.sleep(2000);
                                } catch (Exception ex) {
                                    //本来就是捕获了按理说可以不处理
                                }
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

    /**
     * Callback that receives the formatted report text and the original throwable.
     */
    public interface OnCrashListener {

        void onCrash(String crashInfo, Throwable e);
    }

    /**
     * Every init overload overwrites this, and a call with no listener sets it to null.
     */
    private static OnCrashListener sOnCrashListener;

    /**
     * 初始化
     */
    @SuppressLint("MissingPermission")
    public static void init(Context context, String packageName, int dataFrom, String configData) {
        if (PatchProxy.proxy(new Object[]{context, packageName, new Integer(dataFrom), configData}, null, changeQuickRedirect, true, 1394, new Class[]{Context.class, String.class, Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // These must be stored before the handler can fire, because the handler reads them when
        // deciding what to cache.
        mPackageName = packageName;
        mDataFrom = dataFrom;
        mConfigData = configData;
        try {
            //初始化主程序异常自动崩溃
            FoxBaseCrashUtils.init("");

            // Sends a fresh record of type "1" built with an empty crash text. As a side effect it
            // loads mAppKey, so the cache lookup on the next line uses the same key the handler
            // writes with.
            FoxBaseCrashUtils.reportCrashData("", "1");
            String md = SdkCacheHelper.getCache("tuia_sdk_app_crash:" + mAppKey);
            // A cached record is resent as type "2", which lets a successful upload clear it.
            if (!DeviceInfoUtils.isStringEmpty(md)) {//重头发送错误本地数据
                FoxBaseCrashUtils.reportCrashData(md, "2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(String crashDirPath) {
        if (PatchProxy.proxy(new Object[]{crashDirPath}, null, changeQuickRedirect, true, 1395, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Every overload ends in init(String, OnCrashListener).
        init(crashDirPath, null);
    }

    @SuppressLint("MissingPermission")
    public static void init(OnCrashListener onCrashListener) {
        if (PatchProxy.proxy(new Object[]{onCrashListener}, null, changeQuickRedirect, true, 1396, new Class[]{OnCrashListener.class}, Void.TYPE).isSupported) {
            return;
        }
        init("", onCrashListener);
    }

    public static void init(String crashDirPath, OnCrashListener onCrashListener) {
        if (PatchProxy.proxy(new Object[]{crashDirPath, onCrashListener}, null, changeQuickRedirect, true, 1397, new Class[]{String.class, OnCrashListener.class}, Void.TYPE).isSupported) {
            return;
        }
        sOnCrashListener = onCrashListener;
        // Replaces the process-wide default handler. The previous one is already held in
        // DEFAULT_UNCAUGHT_EXCEPTION_HANDLER.
        Thread.setDefaultUncaughtExceptionHandler(UNCAUGHT_EXCEPTION_HANDLER);
    }

    private static void reportCrashData(String md, final String dataType) {
        if (PatchProxy.proxy(new Object[]{md, dataType}, null, changeQuickRedirect, true, 1398, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Returns without sending when there is no context or no key and secret. In that case
            // nothing is cleared, so a cached record stays for a later attempt.
            if (FoxBaseSdk.getContext() == null) return;
            // The key and secret are fetched again only while either one is still empty.
            if (DeviceInfoUtils.isStringEmpty(mAppKey)
                    || DeviceInfoUtils.isStringEmpty(mAppSecret)) {
                mAppKey = DeviceInfoUtils.getAppKey();
                mAppSecret = DeviceInfoUtils.getAppSecret();
            }
            if (DeviceInfoUtils.isStringEmpty(mAppKey)
                    || DeviceInfoUtils.isStringEmpty(mAppSecret)) return;
            long time = System.currentTimeMillis();
            // An empty md means this is a fresh report rather than a resend, so a record is built
            // here with the given data type and empty crash text.
            if (DeviceInfoUtils.isStringEmpty(md)) {
                md = DeviceInfoUtils.buildCrashData(FoxBaseSdk.getContext(), mDataFrom,
                        mConfigData, mAppKey, "", dataType, false);
            }
            // Math.random() lies in [0, 1), so the value falls in [100000, 999999]. For example,
            // 0.5 gives (4.5 + 1) × 100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            StringBuilder stringBuilder = new StringBuilder();
            // The secret is included only in this signed string and never in the payload. The
            // field order is fixed as appSecret, md, nonce, timestamp.
            stringBuilder.append("appSecret=").append(mAppSecret);
            stringBuilder.append("&md=").append(md);
            stringBuilder.append("&nonce=").append(nonce);
            stringBuilder.append("&timestamp=").append(time);

            // The receiver can recompute this digest from the fields below plus its own copy of
            // the secret. The time goes under "time", and it is the same value signed as
            // "timestamp".
            final String signature = DeviceInfoUtils.sha1Hex(stringBuilder.toString());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("time", time);
            hashMap.put("appKey", mAppKey);
            hashMap.put("nonce", nonce);
            hashMap.put("signature", signature);
            hashMap.put("md", md);
            // These five fields are serialized and then passed to rsaEncrypt with the embedded key
            // string. Only the resulting value leaves the device.
            String mJsonString = JsonUtils.toJson(hashMap);

            String sign = DeviceInfoUtils.rsaEncrypt(mJsonString, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8p3Zdgu9HDu0eAA5ZRaD1Jq3rr/hCgRq7tHXD4M9Ww4LSSrF7Rw/aAQcDaes7sjje354/RkVYRHqFYA+nHTS2xNvadm8m1die1PFxgcsGSCx0sHSyxMbghru+A/TkeIJMs+eWeDyk28KzN47Fh4QDzSKYmIgQU0q0gkXOrbf2mwIDAQAB");

            JSONObject mJSONObject = new JSONObject();
            // The request body is just {"sign": <encrypted value>}.
            mJSONObject.put("sign", sign);


            hashMap.put("sign", sign);

            PostRequest<String> request = OkGo.post(FoxBaseUrl.BASE_SDK_REPORTCRASH);

            // The upload is asynchronous. The outcome is handled only in the callbacks below.
            request.upJson(mJSONObject.toString()).execute(new StringCallback() {
                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1400, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    try {
                        if (response != null && response.body() != null) {
                            // Only resends (type "2") clear the cache, by writing an empty string.
                            // A response with a null body leaves the record cached.
                            if (!DeviceInfoUtils.isStringEmpty(dataType) && dataType.contains("2")) {
                                //清空本地数据
                                SdkCacheHelper.putCache("tuia_sdk_app_crash:" + mAppKey, "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1401, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // On error the cached record is kept, so the next init(Context, ...) tries to
                    // send it again.
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
