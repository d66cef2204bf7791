/*
 * Sends ad tracking reports. Two methods pick the exposure or click report URL from the ad data by
 * log type and fire a GET with the given parameters, ignoring the response. Two others send typed
 * statistics logs through StatsLogger, with or without a log response bean. Each method reports
 * its exceptions to CrashHandler instead of passing them to the caller.
 */
package com.bravavik.android.view.util;

import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.GetRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;

import java.util.Map;

public class ViewReportUtils {

    /**
     * slotId is not read here.
     */
    public static void reportByLogType(int slotId, int logType, FoxResponseBean.DataBean data, Map<String, String> paramMap) {
        try {
            if (data == null) {
                return;
            }
            String url = "";
            // Log type 0 selects the exposure URL and 1 selects the click URL; any other type
            // leaves the URL empty, so nothing is sent.
            if (logType == 0) {
                url = data.getReportExposureUrl();
            } else if (logType == 1) {
                url = data.getReportClickUrl();
            }
    
            if (DeviceInfoUtils.isStringEmpty(url)) {
                return;
            }
            FoxBaseLogUtils.d("FoxViewMaidianUtils——>doResponse——>logType:" + logType + "——>url:" + url);
            ((GetRequest) OkGo.get(url).params(paramMap, new boolean[0])).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public static void reportAdEvent(int logType, FoxResponseBean.DataBean dataBean, Map<String, String> paramMap) {
        try {
            if (dataBean == null) {
                return;
            }

            String adUrl = "";
            // Same selection as in reportByLogType: 0 is exposure, 1 is click, and other values
            // send nothing.
            if (logType == 0) {
                adUrl = dataBean.getReportExposureUrl();
            } else if (logType == 1) {
                adUrl = dataBean.getReportClickUrl();
            }

            if (DeviceInfoUtils.isStringEmpty(adUrl)) {
                return;
            }
            FoxBaseLogUtils.d("FoxViewMaidianUtils——>doResponse——>logType:" + logType + "——>url:" + adUrl);
            ((GetRequest) OkGo.get(adUrl).params(paramMap, new boolean[0])).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 上报日志
     *
     * @param type  日志类型
     * @param param 日志参数，可为空
     */
    public static void reportDsmLog(int type, Map<String, String> param, FoxBaseSdkDsmLogRspBean sdkDsmLogRspBean) {
        try {
            // A logger for the given type collects the optional parameters before sending, so the
            // entries in param travel with this log.
            StatsLogger statsLogger = StatsLogger.ofType(type);
            if (null != param)
                statsLogger.putAll(param);
            statsLogger.sendDsmLog(sdkDsmLogRspBean);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public static void reportDsmLogWithoutBean(int type, Map<String, String> param) {
        try {
            StatsLogger statsLogger = StatsLogger.ofType(type);
            if (null != param)
                statsLogger.putAll(param);
            // Same as reportDsmLog with a null bean, for callers that have no log response data.
            statsLogger.sendDsmLog(null);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }
}
