package com.bravavik.android.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoReporter;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseEventTask;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.hotfix.FoxSdkPatch;

import java.util.List;
import java.util.TreeMap;

public class FoxBaseSdk {

    /**
     * SDK是否已初始化
     */
    public static boolean initialized = false;

    /**
     * Application
     */
    private static Application application;

    /**
     * ApplicationInfo
     */
    private static ApplicationInfo applicationInfo;

    /**
     * 隐私字段设置
     */
    public static String shieldFields = "";

    /**
     * 授权字段
     */
    private static List<String> needAuthFields;

    /**
     * appKey
     */
    private static String appKey;

    /**
     * appSecret
     */
    private static String appSecret;

    /**
     * signature
     */
    private static String signature;

    /**
     * sourceId
     */
    private static String sourceId;

    /**
     * sourceType
     */
    private static int sourceType;

    /**
     * 采集器对象
     */
    private static DeviceInfoReporter collector;

    /**
     * SDK初始化
     *
     * @param application
     */
    public static void init(Application application, String appId, int sourceType, String sourceId) {
        initWithAppInfo(application, appId, sourceType, sourceId, null);
    }

    /**
     * SDK初始化  包含ApplicationInfo
     *
     * @param application
     */
    public static void initWithAppInfo(Application application, String appId, int sourceType, String sourceId, ApplicationInfo applicationInfo) {

        DeviceInfoUtils.getTcid();

        //设置初始化完成
        //保存基本信息
        FoxBaseSdk.initialized = true;
        FoxBaseSdk.applicationInfo = applicationInfo;
        if (null == FoxBaseSdk.application) {
            FoxBaseSdk.application = application;
            try {
                OkGo.getInstance().init(application);
                //异常捕捉
                CrashHandler.init(application,appId, sourceType, sourceId);
                startCollect(sourceType, sourceId);
            } catch (Exception e) {
            }

        }
    }

    /**
     * getApplicationInfo
     *
     * @return
     */
    public static ApplicationInfo getApplicationInfo() {
        return FoxBaseSdk.applicationInfo;
    }

    /**
     * 获取当前SKD的上下文,如果出现空指针,请确定SDK是否有被调用init方法
     *
     * @return Context
     */
    public static Context getContext() {
        if (null != FoxBaseSdk.application) {
            return application;
        } else {
            return getCurrentApplication();
        }
    }

    /**
     * 获取当前上下文
     */
    private static Application getCurrentApplication() {
        Application app = null;
        try {
            Class<?> mActivityThreadClass = Class.forName("android.app.ActivityThread");
            Object mActivityThread = mActivityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            app = (Application) mActivityThreadClass.getMethod("getApplication")
                    .invoke(mActivityThread);
        } catch (Exception e) {
        }
        return app;
    }

    /**
     * 采集开关
     *
     * @param sourceType
     * @param sourceId
     */
    private static void startCollect(int sourceType, String sourceId) {
        try {
            FoxBaseSdk.sourceType = sourceType;
            FoxBaseSdk.sourceId = sourceId;

            boolean queryCommonConfig = FoxBaseSPUtils.getInstance().getBoolean("query_common_config", false);
            if (queryCommonConfig) {
                FoxBaseSPUtils.getInstance().setBoolean("query_common_config", false);
                return;
            }

            if (null == collector) {
                collector = new DeviceInfoReporter(getContext(), null, null, FoxBaseSdk.sourceType, FoxBaseSdk.sourceId, 0);
            }

            queryCommonConfig();
        } catch (Exception e) {
        }
    }

    /*
     * 通用请求接口
     */
    private static void queryCommonConfig() {
        try {
            if (getContext() == null) {
                return;
            }

            // 获取 APPSecret/KEY
            appKey = DeviceInfoUtils.getAppKey();
            appSecret = DeviceInfoUtils.getAppSecret();
            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                return;
            }
            FoxBaseSPUtils.getInstance().setBoolean("query_common_config", true);

            // 请求通用配置接口
            String imei = DeviceInfoUtils.getImei() + "";
            String phoneBrand = android.os.Build.MANUFACTURER;
            String phoneModel = DeviceInfoUtils.getPhoneModel();
            String osType = "Android";
            String oaid = FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "") + "";

            // 根据请求参数生成签名
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("appKey", appKey + "");
            treeMap.put("phoneBrand", phoneBrand + "");
            treeMap.put("phoneModel", phoneModel + "");
            treeMap.put("imei", imei + "");
            treeMap.put("oaid", oaid + "");
            treeMap.put("idfa", "");
            treeMap.put("deviceId", imei + "");
            treeMap.put("sdkVersion", "3.1.3.0");
            treeMap.put("osType", osType);
            treeMap.put("patchVersion", FoxBaseSPUtils.getInstance().getString("local_patch_version", ""));
            treeMap.put("patchCode", FoxBaseSPUtils.getInstance().getLong("local_patch_code", 0) + "");

            //根据请求参数生成签名
            StringBuilder stringBuilder = new StringBuilder();
            for (String key : treeMap.keySet()) {
                stringBuilder.append(key).append("=").append(treeMap.get(key)).append("&");
            }
            signature = DeviceInfoUtils.sha1Hex(stringBuilder.substring(0, stringBuilder.length() - 1));
            treeMap.put("signature", signature);
            treeMap.put("tcid",DeviceInfoUtils.getTcid());

            PostRequest<String> postRequest = OkGo.<String>post(FoxBaseUrl.BASE_SDK_PUT_QUERYCOMMONCONFIG)
                    .upJson(JsonUtils.toJson(treeMap));

            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        if (null != response && null != response.body()) {

                            FoxBaseSDKConfigBean result = JsonUtils.fromJson(response.body(), FoxBaseSDKConfigBean.class);
                            if (null != result && null != result.getData()) {
                                FoxSdkPatch.init(getContext(), result.getData());
                                List<String> collectShieldFields = result.getData().getCollectShieldFields();
                                needAuthFields = result.getData().getNeedAuthFields();

                                //采集隐私黑名单字段
                                if (!DeviceInfoUtils.isListEmpty(collectShieldFields)) {
                                    shieldFields = DeviceInfoUtils.joinWithComma(collectShieldFields);
                                }

                                //隐私用户授权逻辑,与当前本地授权集合比较，进行黑白名单配置
                                if (!DeviceInfoUtils.isListEmpty(needAuthFields)) {
                                    String joinWithComma = DeviceInfoUtils.joinWithComma(needAuthFields);
                                    String spWithComma = FoxBaseSPUtils.getInstance().getString("sp_user_empower", "");
                                    if (!spWithComma.equals(joinWithComma)) {
                                        shieldFields = shieldFields + "," + DeviceInfoUtils.joinWithComma(needAuthFields);
                                    } else {
                                        for (String field : needAuthFields) {
                                            shieldFields = shieldFields.replaceAll(field, "");
                                        }
                                    }
                                }


                                //在开关之前进行黑名单设置
                                if (result.getData().isCollectUserInfo()) {
                                    collectUserInfo();
                                }

                                //如果采集开关开启，开启定时任务
                                if (result.getData().getCollectEnable() == 1 && getContext() != null) {
                                    collector.setReportInterval(result.getData().getCollectFrequency() * 60);
                                    collector.setAppId(sourceId);
                                    collector.setCollectType(sourceType);
                                    collector.schedule(false);
                                }

                                if (result.getData().getCloseEventEnable() == 1) {
                                    new FoxBaseEventTask(getContext(), null, null).start();
                                }

                                FoxBaseSPUtils.getInstance().setBoolean("tuia_sdk_isSupportDownload", result.getData()
                                        .isSupportDownload());

                                FoxBaseSPUtils.getInstance().setString("tuia_sdk_config", JsonUtils.toJson(result.getData()));

                                FoxBaseSPUtils.getInstance().setString("floating_web_ad_url", result.getData().getFloatingWebAdUrl());
                                FoxBaseSPUtils.getInstance().setInt("tuia_sdk_error_report_switch", result.getData().getCrashReportEnable());
                                FoxBaseSPUtils.getInstance().setInt("tuia_sdk_error_report_interval", result.getData().getCrashReportInterval());

                            }
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                    } finally {
                        FoxBaseSPUtils.getInstance().setBoolean("query_common_config", false);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    FoxBaseSPUtils.getInstance().setBoolean("query_common_config", false);
                }
            });

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        } finally {
            FoxBaseSPUtils.getInstance().setBoolean("query_common_config", false);
        }

    }

    /**
     * 采集用户信息
     */
    private static void collectUserInfo() {
        try {
            if (collector == null) {
                collector = new DeviceInfoReporter(getContext(), null, null, sourceType, sourceId, 0);
            }
            collector.start();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    public static void updateUserEmpower(boolean isAllow) {
        if (!isAllow) {
            FoxBaseSPUtils.getInstance().setString("sp_user_empower", "");
        } else {
            if (!DeviceInfoUtils.isStringEmpty(shieldFields) && !DeviceInfoUtils.isListEmpty(needAuthFields)) {
                String joinWithComma = DeviceInfoUtils.joinWithComma(needAuthFields);
                FoxBaseSPUtils.getInstance().setString("sp_user_empower", joinWithComma);
                for (String field : needAuthFields) {
                    shieldFields = shieldFields.replaceAll(field, "");
                }
            }
        }
    }

    public static boolean isDebugMode() {
        return false;
    }
}
