/*
 * Enumerates SDK error results, each pairing a numeric code with a Chinese message. Codes are
 * grouped by hundreds: 1xx for delivery limits and parameters, 2xx for bad or empty returned data,
 * 3xx for request and load failures, 4xx for unknown and uninitialized, and 500 for network
 * errors.
 */
package com.bravavik.android.base.config;

public enum FoxSDKError {
    /**
     * 广告投放限制
     */
    SDK_TYPE_LIMIT(100, "广告投放限制"),
    /**
     * 请求参数错误
     */
    INVALID_PARAM(101, "请求参数错误"),



    /**
     * serving 返回异常
     */
    INVALID_SERVING_DATA(200, "接口返回错误"),
    /**
     * 返回内容的素材url为空
     */
    INVALID_IMAGE_URL(201, "素材url为空"),
    /**
     * 返回内容的活动url为空
     */
    INVALID_ACTIVITY_URL(202, "活动url为空"),
    /**
     * 使用本地素材的路径有误
     */
    INVALID_CUSTOM_IMAGE_URI(203, "使用本地素材的路径有误"),
    /**
     * 悬浮升级入口url为空
     */
    FLOATING_EMPTY_URL(204, "悬浮升级入口url为空"),
    /**
     * 悬浮升级宿主为空
     */
    FLOATING_EMPTY_HOST(205, "悬浮升级宿主为空"),


    /**
     * 请求接口错误
     */
    REQUEST_SERVING_ERROR(300, "请求接口错误"),
    /**
     * 加载广告失败
     */
    LOAD_AD_ERROR(301, "加载广告失败"),


    /**
     * 未知错误
     */
    UNKNOWN(400, "未知错误"),

    /**
     * 未进行初始化
     */
    UNINITIATED(401, "未进行初始化，请先对SDK进行初始化"),

    /**
     * 网络错误
     */
    NETWORK_ERROR(500, "网络错误，请检查网络！");

    /**
     * These are set only by the constructor and never reassigned, so each constant's code and
     * message stay fixed.
     */
    private int code;
    private String message;

    FoxSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
