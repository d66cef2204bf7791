/*
 * Collects the event ids, APK download scenes, operation types, check stages, storage and
 * preference key names, credential key names and ad error codes used across the SDK. Every field
 * is a literal except KEY_SECRET, which takes its value from AutoConfig when the class is first
 * initialized.
 */
package com.bravavik.android.base.config;

public class FoxBaseConstants {


    //事件管理
    public static final String ANDROID_APK_EVENT_INFO_STREAM_EXPOSED = "AppId.66.101.6";//信息流曝光
    public static final String ANDROID_APK_EVENT_INFO_STREAM_CLICK = "AppId.66.101.6";//信息流点击

    public static final String ANDROID_APK_EVENT_POP_EXPOSED = "AppId.66.101.0";//弹窗曝光
    public static final String ANDROID_APK_EVENT_POP_CLOSE_CLICK = "AppId.66.101.3";//点击关闭按钮

    public static final String ANDROID_APK_EVENT_DOWNLOAD_START_EXPOSURE = "AppId.66.101.1";//下载曝光
    public static final String ANDROID_APK_EVENT_DOWNLOAD_END_EXPOSURE = "AppId.66.101.2";//下载完成曝光

    public static final String ANDROID_APK_EVENT_INSTALL_EXPOSURE = "AppId.66.101.4"; //安装曝光
    public static final String ANDROID_APK_EVENT_INSTALL_CLICK = "AppId.66.101.4";//安装点击

    public static final String ANDROID_APK_EVENT_OPEN_EXPOSURE = "AppId.66.101.5";//打开曝光
    public static final String ANDROID_APK_EVENT_OPEN_CLICK = "AppId.66.101.5";//打开点击

    public static final String ANDROID_APK_EVENT_DOWNLOAD_ERROR_EXPOSURE = "AppId.66.101.7";//下载失败或者超时
    //APK 下载场景
    public static final int ANDROID_APK_EVENT_APK_DOWN_SCENES_1 = 1;//1、仅下载；
    public static final int ANDROID_APK_EVENT_APK_DOWN_SCENES_2 = 2;//2、下载且完成后直接安装；
    public static final int ANDROID_APK_EVENT_APK_DOWN_SCENES_3 = 3;//3、安装已下载APK；
    public static final int ANDROID_APK_EVENT_APK_DOWN_SCENES_4 = 4;//4、应用内打开应用，价值与2相同。
    //操作行为类型
    public static final int OPERATETYPE_EXPOSED = 0;//曝光
    public static final int OPERATETYPE_CLICK = 1;//点击
    public static final int SUB_TYPE_OPEN = 2;

    //检测activity类型
    public static final int KEY_CHECK_ACTIVITY = 1;
    public static final int KEY_CHECK_DOWNLOAD_START = 2;
    public static final int KEY_CHECK_DOWNLOAD_SUCCESSED = 3;
    public static final int KEY_CHECK_INSTALL_START = 4;
    public static final int KEY_CHECK_INSTALL_SUCCESSED = 5;
    public static final int KEY_CHECK_OPEN_SUCCESS = 6;

    public static final String KEY_CHECK_PACKAGE_NEME = "com.bravavik.android.demo";




    /**
     * 初始化默认文件名
     */
    public static final String KEY_TUIA_ANDROID_CACHE = "/storage/emulated/0/Android/data/";

    public static final String KEY_TUIA_SDK = "tuia_sdk"; //默认文件名
    public static final String KEY_TUIA_SDK_CACHE = "tm_sdk_cache"; //默认文件名
    public static final String KEY_TUIA_SDK_APP_USAGE = "tuia_sdk_usage"; //默认文件名
    public static final String KEY_TUIA_SDK_APP_SENSOR = "tuia_sdk_app_sensor"; //默认文件名
    /**
     * Unlike the other names, this one ends in a colon, so anything appended to it follows the
     * colon.
     */
    public static final String KEY_TUIA_SDK_APP_CRASH = "tuia_sdk_app_crash:"; //默认文件名
    public static final String KEY_TUIA_SDK_CRASH_INFO_TYPE = "tuia_sdk_crash_info_type"; //默认文件名
    /**
     * These keys name the switch that turns error reporting on and off and the interval between
     * pushes.
     */
    public static final String KEY_TUIA_SDK_ERROR_REPORT_SWITCH = "tuia_sdk_error_report_switch";//控制有无数据推送开关
    public static final String KEY_TUIA_SDK_ERROR_REPORT_TIME_INTERVAL = "tuia_sdk_error_report_interval";//推送的时间间隔

    public static final String KEY_TUIA_SDK_PACKAGE_NAME = "com.bravavik.android";
    public static final String KEY_TUIA_SDK_APP_OAID = "tuia_sdk_app_oaid";
    public static final String KEY_TUIA_SDK_ISSUPPORTDOWNLOAD = "tuia_sdk_isSupportDownload";
    public static final String KEY_TUIA_SDK_IMEI = "tuia_sdk_imei";
    public static final String KEY_TUIA_SDK_CONFIG = "tuia_sdk_config";
    /**
     * 功能说明：密钥
     **/
    public static final String KEY_SECRET = AutoConfig.getConfigHostKey();
    /**
     * APIKEY
     **/
    public static final String KEY_TUIA_APPKEY = "TUIA_APPKEY";
    /**
     * APPSECRET
     **/
    public static final String KEY_TUIA_APPSECRET = "TUIA_APPSECRET";
    /**
     * APPKEY
     **/
    public static final String KEY_PRO_APPKEY = "PRO_APPKEY";
    /**
     * APPSECRET
     **/
    public static final String KEY_PRO_APPSECRET = "PRO_APPSECRET";

    //广告错误码
    public static final String ERROR_CODE_1001 = "1001";//流程错误
    public static final String ERROR_CODE_1002 = "1002";//mediaID参数异常
    public static final String ERROR_CODE_1003 = "1003";//PositionID参数异常
    public static final String ERROR_CODE_1004 = "1004";//网络连接异常
    public static final String ERROR_CODE_1005 = "1005";//广告容器异常
    public static final String ERROR_CODE_1006 = "1006";//服务错误
    public static final String ERROR_CODE_1007 = "1007";//图片加载失败

    //悬浮升级
    public static final String KEY_FLOATING_WEB_AD_URL = "floating_web_ad_url";


}
