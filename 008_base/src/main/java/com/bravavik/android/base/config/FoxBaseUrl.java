/*
 * Builds the SDK's endpoint URLs by appending fixed paths to hosts returned by AutoConfig. Each
 * field is set once when the class initializes, so the hosts AutoConfig returns at that moment
 * stay fixed for the rest of the process.
 */
package com.bravavik.android.base.config;

public class FoxBaseUrl {
    /**
     * 功能说明：广告请求接口
     **/
    public static final String BASE_SDK_SERVICE = AutoConfig.getConfigHost() + "/index/sdk/serving";

    /**
     * This URL uses the activity host instead of the main host. It ends with "orderId=", so the
     * order id is appended after it.
     */
    public static final String BASE_SDK_URL_GG_INFO = AutoConfig.getConfigHostActivity()  + "/advert/sdk/getSdkMsg?orderId=";

    /**
     * 功能说明：引擎日志接口
     **/
    public static final String BASE_SDK_ENGINE_LOG = AutoConfig.getConfigHost()  + "/api/v1/activity/sdkBuryPoint";


    /**
     * 功能说明：引擎日志接口 - 测试环境
     **/
    public static final String BASE_SDK_TEST_LOG = AutoConfig.getConfigHost()  + "/api/v1/activity/sdkBuryPoint";
    /**
     * @description:采集接口
     */
    public static final String BASE_SDK_REPORTCOLLECT = AutoConfig.getConfigHost()  + "/api/v1/activity/amass";
    /**
     * @description:上报异常信息
     */
    public static final String BASE_SDK_REPORTCRASH = AutoConfig.getConfigHost()  + "/api/v1/activity/reportCrash2";
    /**
     * 获取QueryCommonConfig配置参数
     */
    public static final String BASE_SDK_PUT_QUERYCOMMONCONFIG = AutoConfig.getConfigHost()  + "/sdk/put/queryCommonConfig";
    /**
     * 设置悬浮升级的接口地址
     */
    public static final String BASE_SDK_PUT_HOVERUPGRADESCKURL = AutoConfig.getConfigHost()  + "/sdk/put/hoverUpgradeSckUrl";//悬浮升级

    public static final String BASE_SDK_SCMLOG = AutoConfig.getConfigHost()  + "/sdk/scmLog";

}
