package com.bravavik.android.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseGsonUtil;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.FoxCycleReportTask;
import com.bravavik.android.base.util.FoxTimeRecordTask;
import com.bravavik.android.base.util.crash.FoxBaseCrashUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class FoxBaseSDK {

    private static Application mApplication; //全局上下文对象
    private static String mAppKey; //应用id
    private static String mAppSecret; //应用密钥

    public static final String SP_USER_EMPOWER = "sp_user_empower";
    public static final String QUERY_COMMON_CONFIG = "query_common_config";
    public static String mUnCollects = "";  //全局不能获取的权限
    private static String signature; //签名

    private static List<String> mNeedAuths; //需要用户授权的权限
    private static int mDataFrom;  //客户端渠道号
    private static String mConfigData;  //客户端配置信息
    private static ApplicationInfo mInfo;

    private static FoxCycleReportTask mFoxCycleReportTask;

    /**
     * 初始化方法（必须）
     *
     * @param application
     */
    public static void init(Application application, String channelName, int dataFrom) {
        init(application, channelName, dataFrom, "");
    }

    public static void init(Application application, String channelName, int dataFrom, String configData) {
        init(application, channelName, dataFrom, configData, null);
    }

    public static void init(Application application, String channelName, int dataFrom, String configData, ApplicationInfo info) {
        mInfo = info;
        // Only the first call initializes. Later calls change nothing but mInfo, which is replaced
        // on every call.
        if (mApplication == null) {
            mApplication = application;
            //okgo 初始化
            try {
                // OkGo must be ready before queryCommonConfig sends its request.
                OkGo.getInstance().init(application);

                //FoxBase 核心工具类
                FoxBaseUtils.init(application);

                //CrashHandler
                FoxBaseCrashUtils.init(application, channelName, dataFrom, configData);

                //queryCommonConfig
                queryCommonConfig(dataFrom, configData);

            } catch (Exception e) {
                // Failures are only printed. mApplication is already set, so a later init call
                // will not retry.
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取Application信息
     *
     * @return
     */
    public static ApplicationInfo getApplicationInfo() {
        return mInfo;
    }

    /**
     * 获取全局上下文
     *
     * @return
     */
    public static Context getContext() {
        if (mApplication != null) {
            return mApplication;
        }

        // Falls back to reflection when init has not run yet. The result can be null.
        return getApplicationByReflect();
    }

    /**
     * 用户权限授权回调
     */
    public static void userEmpower(boolean isEmpower) {
        if (!isEmpower) {
            // Clearing the stored consent makes the next config load add the need-auth fields back
            // into mUnCollects.
            FoxBaseSPUtils.getInstance().setString(SP_USER_EMPOWER, "");
        } else {
            // With nothing blocked or no fields needing consent, nothing is stored.
            if (FoxBaseCommonUtils.isEmpty(mUnCollects) || FoxBaseCommonUtils.isEmpty(mNeedAuths)) {
                return;
            }

            String needAuths = FoxBaseCommonUtils.listToString(mNeedAuths);
            FoxBaseSPUtils.getInstance().setString(SP_USER_EMPOWER, needAuths);

            // Removes each granted field name from the blocked string. The separators stay in
            // place.
            for (String s : mNeedAuths) {
                mUnCollects = mUnCollects.replaceAll(s, "");
            }
        }
    }


    public static boolean isDebug() {
        return false;
    }

    /**
     * 反射得到 Application 对象
     *
     * @return
     */
    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            return (Application) app;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static void queryCommonConfig(int dataFrom, String configData) {
        try {
            mDataFrom = dataFrom;
            mConfigData = configData;
            boolean isQueries = (boolean) FoxBaseSPUtils.getInstance().getBoolean(QUERY_COMMON_CONFIG, false);
            // A flag left by an earlier launch (its process died mid-query) skips this one query
            // and is cleared, so the next launch queries again.
            if (isQueries) {
                FoxBaseSPUtils.getInstance().setBoolean(QUERY_COMMON_CONFIG, false);
                return;
            }

            // Created once and shared with dealCWork and the collection branch in the response
            // handler.
            if (null == mFoxCycleReportTask) {
                // 创建 FoxCycleReportTask，后面会用到
                mFoxCycleReportTask = new FoxCycleReportTask(getContext(), null, null,
                        mDataFrom, mConfigData, 0);
            }
            getSDKConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getSDKConfig() {
        try {
            if (getContext() == null) return;

            mAppKey = FoxBaseCommonUtils.getAppKey();
            mAppSecret = FoxBaseCommonUtils.getAppSecret();
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) return;
            //标记配置查询进行中
            FoxBaseSPUtils.getInstance().setBoolean(QUERY_COMMON_CONFIG, true);

            // Concatenating "" turns a null IMEI into the text "null" instead of null.
            String imei = FoxBaseCommonUtils.getIMEI() + "";
            String phoneBrand = Build.MANUFACTURER; //品牌
            String phoneModel = FoxBaseCommonUtils.getModel();
            String osType = "Android";
            String oaid = (String) FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "") + "";

            // TreeMap iterates keys in ascending order, so the signed string lists pairs sorted by
            // key and equal inputs give the same signature.
            TreeMap<String, String> mMap = new TreeMap<>();
            mMap.put("appKey", mAppKey + "");
            mMap.put("phoneBrand", phoneBrand + "");
            mMap.put("phoneModel", phoneModel + "");
            mMap.put("imei", imei + "");
            mMap.put("oaid", oaid + "");
            mMap.put("idfa", "");
            mMap.put("deviceId", imei + "");
            mMap.put("sdkVersion", "0.0.2.7");
            mMap.put("osType", osType);

            StringBuilder signSB = new StringBuilder();
            Set<String> keySet = mMap.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                signSB = signSB.append(key).append("=").append(mMap.get(key)).append("&");
            }

            // Drops the "&" appended after the last pair. The map always holds entries here, so
            // the builder is never empty, e.g. "appKey=k&idfa=&" becomes "appKey=k&idfa=".
            String signStr = signSB.substring(0, signSB.length() - 1);
            //sha1 签名
            signature = FoxBaseCommonUtils.sha1(signStr);

            // The signature is added only after the signing string is built, so it does not cover
            // itself.
            mMap.put("signature", signature);
            OkGo.<String>post("https://engine.adsdk.example/sdk/put/queryCommonConfig")
                    .upJson(FoxBaseGsonUtil.GsonString(mMap))
                    .execute(new StringCallback() {

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // Cleared first so an empty or unparsable body still allows a
                                // later query.
                                FoxBaseSPUtils.getInstance().setBoolean(QUERY_COMMON_CONFIG, false);

                                if (response == null || response.body() == null) {
                                    return;
                                }
                                FoxBaseSDKConfigBean sdkConfigBean = FoxBaseGsonUtil.GsonToBean(response.body(),
                                        FoxBaseSDKConfigBean.class);
                                if (sdkConfigBean == null || sdkConfigBean.getData() == null) {
                                    return;
                                }

                                //公有屏蔽权限
                                List<String> unCollects = sdkConfigBean.getData().getCollectShieldFields();
                                mNeedAuths = sdkConfigBean.getData().getNeedAuthFields();
                                if (!FoxBaseCommonUtils.isEmpty(unCollects)) {
                                    // An empty shield list keeps the previous mUnCollects instead
                                    // of clearing it.
                                    mUnCollects = FoxBaseCommonUtils.listToString(unCollects);
                                }
                                if (!FoxBaseCommonUtils.isEmpty(mNeedAuths)) {
                                    String needAuths = FoxBaseCommonUtils.listToString(mNeedAuths);
                                    String empower = FoxBaseSPUtils.getInstance().getString(SP_USER_EMPOWER, "");
                                    // Consent counts only if the stored string equals the current
                                    // joined list exactly. Any change in the list blocks those
                                    // fields again until userEmpower(true) is called.
                                    if (!empower.equals(needAuths))
                                        mUnCollects += "," + FoxBaseCommonUtils.listToString(mNeedAuths);
                                    else {
                                        //权限授权
                                        for (String s : mNeedAuths) {
                                            mUnCollects = mUnCollects.replaceAll(s, "");
                                        }
                                    }
                                }

                                if (sdkConfigBean.getData().isCollectUserInfo()) {
                                    //上报初始化设备信息
                                    dealCWork();
                                }

                                if (sdkConfigBean.getData().getCollectEnable() == 1 && getContext() != null) {
                                    // The configured frequency is multiplied by 60, so a value of
                                    // 5 gives an interval of 300. The task is non-null here
                                    // because queryCommonConfig creates it before sending the
                                    // request.
                                    mFoxCycleReportTask.setUploadInterval(sdkConfigBean.getData().getCollectFrequency() * 60);
                                    mFoxCycleReportTask.setmConfigData(mConfigData);
                                    mFoxCycleReportTask.setmDataFrom(mDataFrom);
                                    mFoxCycleReportTask.startCycleReportTask(false);
                                }

                                if (sdkConfigBean.getData().getCloseEventEnable() == 1) {
                                    FoxTimeRecordTask foxTimeRecordTask = new FoxTimeRecordTask(getContext(), null, null);
                                    foxTimeRecordTask.startRecordTask();
                                }

                                // Stores the download switch and the whole config data as JSON for
                                // later reads from preferences.
                                FoxBaseSPUtils.getInstance().setBoolean("tuia_sdk_isSupportDownload",
                                        sdkConfigBean.getData().isSupportDownload());
                                FoxBaseSPUtils.getInstance().setString("tuia_sdk_config",
                                        FoxBaseGsonUtil.GsonString(sdkConfigBean.getData()));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            FoxBaseSPUtils.getInstance().setBoolean(QUERY_COMMON_CONFIG, false);
                        }
                    });

        } catch (Exception e) {
            // Clears the flag so a failure before the request is sent does not block later
            // queries.
            FoxBaseSPUtils.getInstance().setBoolean(QUERY_COMMON_CONFIG, false);
        }
    }

    /**
     * 数据处理和上报
     */
    private static void dealCWork() {
        try {
            if (mFoxCycleReportTask == null) {
                mFoxCycleReportTask = new FoxCycleReportTask(getContext(), null, null,
                        mDataFrom, mConfigData, 0);
            }
            mFoxCycleReportTask.startCycleReportTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
