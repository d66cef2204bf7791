/*
 * Sends ad-event reports. doResponse picks an exposure or click report URL from an ad's data and
 * fires a GET with the caller's params, and it ignores the reply. The two logUpload overloads
 * build a FoxBaseMaidianUtil for a type, copy in optional params and post it, with or without a
 * FoxBaseSdkDsmLogRspBean. Every method is static and runs its body only when PatchProxy does not
 * report the call as supported. Each method catches exceptions and prints them, so callers never
 * see a failure.
 */
package com.bravavik.android.view.util;

import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.GetRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseMaidianUtil;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

public class FoxViewMaidianUtils {
    /**
     * Passed to every PatchProxy.proxy call in this class together with a per-method number.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxViewMaidianUtils";

    /**
     * A logType of 0 selects the exposure URL and 1 the click URL. Any other value leaves the URL
     * empty, so nothing is sent, and a null data also sends nothing.
     */
    public static void doResponse(int logType, FoxResponseBean.DataBean data, Map<String, String> params) {
        Object[] objArr = {new Integer(logType), data, params};
        if (!PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 1074, new Class[]{Integer.TYPE, FoxResponseBean.DataBean.class, Map.class}, Void.TYPE).isSupported) {
            try {
                if (data != null) {
                    String mUrl = "";
                    if (logType == 0) {
                        mUrl = data.getReportExposureUrl();
                    } else if (logType == 1) {
                        mUrl = data.getReportClickUrl();
                    }
                    if (!DeviceInfoUtils.isStringEmpty(mUrl)) {
                        FoxBaseLogUtils.d("FoxViewMaidianUtils——>doResponse——>logType:" + logType + "——>url:" + mUrl);
                        ((GetRequest) OkGo.get(mUrl).params(params, new boolean[0])).execute(new StringCallback() {
                            public ChangeQuickRedirect changeQuickRedirect;

                            public void onSuccess(Response<String> response) {
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // A failed report is only handed to the base callback's error
                                // handling, with no retry and no listener notice.
                                if (!PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1078, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                    super.onError(response);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null params map skips the copy, and the report is posted with a null bean.
     */
    public static void logUpload(int type, Map<String, String> params) {
        Object[] objArr = {new Integer(type), params};
        if (!PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 1076, new Class[]{Integer.TYPE, Map.class}, Void.TYPE).isSupported) {
            try {
                FoxBaseMaidianUtil foxBaseMaidianUtil = FoxBaseMaidianUtil.build(type);
                if (null != params) {
                    foxBaseMaidianUtil.set(params);
                }
                foxBaseMaidianUtil.postDownload(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same as the two-argument overload, except the bean is handed to postDownload.
     */
    public static void logUpload(int type, Map<String, String> params, FoxBaseSdkDsmLogRspBean sdkDsmLogRspBean) {
        Object[] objArr = {new Integer(type), params, sdkDsmLogRspBean};
        if (!PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 1077, new Class[]{Integer.TYPE, Map.class, FoxBaseSdkDsmLogRspBean.class}, Void.TYPE).isSupported) {
            try {
                FoxBaseMaidianUtil foxBaseMaidianUtil = FoxBaseMaidianUtil.build(type);
                if (null != params) {
                    foxBaseMaidianUtil.set(params);
                }
                foxBaseMaidianUtil.postDownload(sdkDsmLogRspBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
