/*
 * Holds shared constants for the base module: response codes with their descriptions, values that
 * tag requests from JS, cache and file names, ad callback keys and icon-wall sub-type values.
 * Every field is a compile-time literal, so code that uses one gets the value built in at compile
 * time.
 */
package com.bravavik.android.base.config;

/**
 * 常量工具类，管理所有常量和key值
 */
public class Constants {

    /**
     * 返回状态码
     */
    public static final String CODE_SUCCESS = "0000000";
    public static final String DESC_SUCCESS = "请求成功";

    /**
     * Error pair matching the success pair above: a seven-digit code string plus its description.
     */
    public static final String CODE_ERROR = "9999999";
    public static final String DESC_ERROE = "请求错误";
    /**
     * The JS source tags defined here are 1, 3 and 4; no constant uses the value 2.
     */
    public static final int KEY_FROM_JS_SILENCE = 1;
    public static final int KEY_FROM_JS_INSTALL = 3;
    public static final int KEY_FROM_JS_OPEN = 4;
    /**
     * SP + DB 的NAME
     */
    public static final String CACHE_NAME = "tm";

    public static final String H5_DOWNLOAD = "/activity/redirect";


    /**
     * H5 广告回调
     */
    public static final String KEY_AD_CALLBACK_AD_SHOW = "KEY_AD_CALLBACK_AD_SHOW";
    public static final String KEY_AD_CALLBACK_AD_CLICK = "KEY_AD_CALLBACK_AD_CLICK";
    public static final String KEY_AD_CALLBACK_AD_PLAY_COMPLETION = "KEY_AD_CALLBACK_AD_PLAY_COMPLETION";
    public static final String KEY_AD_CALLBACK_AD_REWARD = "KEY_AD_CALLBACK_AD_REWARD";
    public static final String KEY_AD_CALLBACK_AD_CLOSED = "KEY_AD_CALLBACK_AD_CLOSED";

    public static final String KEY_MAGICVIDEOSDK = "magicVideoSDK";
    /**
     * The scheme prefixes include the colon but no slashes, so they match only the scheme part of
     * a URL.
     */
    public static final String KEY_URL_HTTP = "http:";
    public static final String KEY_URL_HTTPS = "https:";

    /**
     * The values of KEY_TUIA_SDK, KEY_TUIA_SDK_APP_USAGE and KEY_TUIA_SDK_APP_SENSOR match the
     * same-named fields in FoxBaseConstants. KEY_TUIA_SDK_CACHE differs: it is "tuia_sdk_cache"
     * here but "tm_sdk_cache" there. Which class a caller references decides which cache name it
     * reads or writes.
     */
    public static final String KEY_TUIA_SDK = "tuia_sdk"; //默认文件名
    public static final String KEY_TUIA_SDK_CACHE = "tuia_sdk_cache"; //默认文件名
    public static final String KEY_TUIA_SDK_APP_USAGE = "tuia_sdk_usage"; //默认文件名
    public static final String KEY_TUIA_SDK_APP_SENSOR = "tuia_sdk_app_sensor"; //默认文件名
    public static final String KEY_AD_REWARD = "key_ad_reward";//回调类型
    public static final String KEY_AD_CLOSE = "key_ad_clos";
    public static final String KEY_AD_MESSAGE = "key_ad_message";
    public static final String KEY_ACTIVITY_EXAMPLE = "key_activity_example";//Icon墙点击数据请求
    public static final String KEY_TUIA_APPKEY = "TUIA_APPKEY";
    public static final String KEY_TUIA_APPSECRET = "TUIA_APPSECRET";

    //视频激励弹窗回调
    public static final String KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE = "KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE";
    public static final String KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO = "KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO";


    /**
     * Icon墙 子类型
     */
    public static final String SUB_TYPE_INSTALL = "1";
    public static final String SUB_TYPE_OPEN = "2";


    //静默APK地址
    public static final String DIR_CONFIG = "fox";




}
