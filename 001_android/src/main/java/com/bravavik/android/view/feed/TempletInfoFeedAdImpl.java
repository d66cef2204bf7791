/*
 * Shows one template feed ad and reports its exposure and clicks. After setData, applyData reads
 * the spec type, and createAdView builds the matching view, hands it the listener and this click
 * handler, and posts an exposure report. A click stores the ad's position under the request key,
 * opens a download dialog or the landing URL, and posts a click report while the reported flag is
 * still false. The style setters and getView forward to the built view, so they only take effect
 * after setData. destroy releases the view and undoes the CallbackRegistry registration made in
 * the constructor.
 */
package com.bravavik.android.view.feed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.base.config.FoxBaseConstants;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAdView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.DownloadDialogHelper;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.UUID;

/**
 * Wraps one template info-feed ad. setData picks a layout by spec type, builds its view and
 * reports exposure. The first click per data item reports a click. Landing-page close events
 * arrive through CallbackRegistry under this instance's random request key.
 */
public class TempletInfoFeedAdImpl implements View.OnClickListener, IFoxTempletInfoFeedAd,
        FoxEventObserver {
    /**
     * Robust patch hook. Each method passes it to PatchProxy.proxy and, when the result is
     * supported, returns the patch's result instead of running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Ad item from the last setData call. It is null until then, and onClick, applyData and
     * reportLog return early while it is null.
     */
    private FoxResponseBean.DataBean data;

    /**
     * Built by createAdView. It stays null when the spec type is not 1 to 4. A later setData with
     * an unknown spec type keeps the previous view and passes it the new data.
     */
    private IFoxTempletInfoFeedAdView adView;

    private Context context;
    /**
     * Passed to the view inside createAdView, so it must be set before setData. A listener set
     * afterwards still gets click and close calls from this class, but the built view keeps the
     * old value.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener listener;

    /**
     * Copied from data in applyData, and only used to choose the layout class.
     */
    private int specType;

    /**
     * Guards only the click report; exposure is never guarded. setData clears it, so each new data
     * item can report one click, and setReported can set it either way.
     */
    private boolean reported = false;

    private String requestKey;

    /**
     * Written to shared preferences on each click. It is 0 if setPosition is never called.
     */
    private int position;

    /**
     * Views are built with this context, and the download dialog is shown only when it is an
     * Activity that is not finishing.
     */
    public TempletInfoFeedAdImpl(Context context) {
        this.context = context;
        // The random key links this ad to CallbackRegistry events and to the web page it opens. It is
        // registered at once, so only destroy removes it.
        requestKey = UUID.randomUUID().toString();
        CallbackRegistry.getInstance().addListener(requestKey, this);
    }

    /**
     * Each call rebuilds the view for spec types 1 to 4 and posts another exposure report, even
     * when the data is unchanged.
     */
    public void setData(FoxResponseBean.DataBean info) {
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 2211, new Class[]{FoxResponseBean.DataBean.class}, Void.TYPE).isSupported) {
            return;
        }
        this.data = info;
        reported = false;
        applyData();
    }

    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The style setters do nothing while no view exists. Calls made before setData are dropped,
     * not stored for later.
     */
    @Override
    public void setScaleType(ImageView.ScaleType type) {
        if (PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 2212, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null != adView) {
            adView.setScaleType(type);
        }
    }

    @Override
    public void setImageSize(float width, float height) {
        if (PatchProxy.proxy(new Object[]{new Float(width), new Float(height)}, this, changeQuickRedirect, false, 2213, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != adView) {
            adView.setImageSize(width, height);
        }
    }

    @Override
    public void setTextSize(float size) {
        if (PatchProxy.proxy(new Object[]{new Float(size)}, this, changeQuickRedirect, false, 2214, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != adView) {
            adView.setTextSize(size);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        if (PatchProxy.proxy(new Object[]{new Integer(textColor)}, this, changeQuickRedirect, false, 2215, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != adView) {
            adView.setTextColor(textColor);
        }
    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 2216, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != adView) {
            adView.setImageMargin(left, top, right, bottom);
        }
    }


    @Override
    @NonNull
    public View getView() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2217, new Class[0], View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        return adView.getView();
    }

    /**
     * true makes later clicks skip the click report, and false allows one more.
     */
    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /*释放资源*/
    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2218, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // These steps share one try, so an exception from adView.destroy skips the unregister call
        // below.
        try {
            FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>destroy()");
            // With context null, the instanceof Activity test in onClick fails, so download ads
            // open the URL instead of showing the dialog.
            context = null;
            if (null != adView) {
                adView.destroy();
            }
            // After this call, close events sent under this key no longer reach update.
            CallbackRegistry.getInstance().removeListener(requestKey, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*广告类型*/
    @Override
    public int getSpecType() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2219, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Reads the spec type from the built view, not from the specType field. It returns -1 when
        // no view exists.
        if (null != adView) {
            return adView.getSpecType();
        }
        return -1;
    }

    /*点击*/
    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2220, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // A click before setData is ignored completely, and the listener is not called.
            if (null == data) return;
            if (null != listener) {
                listener.onAdClick();
            }
            if (!DeviceInfoUtils.isStringEmpty(requestKey)) {
                // Saves the position as text under the same key that is passed to FoxActivity
                // below. For example, position 3 is stored as "3".
                FoxBaseSPUtils.getInstance().setString(requestKey, position + "");
            }
            FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>onAdClick" + data.getActivityUrl());
            if (!DeviceInfoUtils.isStringEmpty(data.getActivityUrl())) {
                // The dialog needs all three conditions plus ".apk" somewhere in the URL. Any
                // other case opens the URL in FoxActivity with the SDK context, not the held
                // context.
                if (data.getDownloadAd() && context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (data.getActivityUrl().contains(".apk")) {
                        DownloadDialogHelper.showDownloadDialog((Activity) context, data.getActivityUrl(), 1, "", data);
                    } else {
                        FoxActivity.startWithUrl(FoxSDK.getContext(), requestKey, UrlUtils.withHttpPrefix(data.getActivityUrl()), 5);
                    }
                } else {
                    FoxActivity.startWithUrl(FoxSDK.getContext(), requestKey, UrlUtils.withHttpPrefix(data.getActivityUrl()), 5);
                }
            }
            // The click report runs after navigation. If navigation throws, the catch skips this
            // step and reported stays false, so the next click tries again.
            if (!reported) {
                reportLog(1);
                reported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*处理落地页消息-关闭*/
    @Override
    public void update(String eventId, Object object) {
        if (PatchProxy.proxy(new Object[]{eventId, object}, this, changeQuickRedirect, false, 2221, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {

            // Matches by substring, so any event id containing key_ad_clos counts as a close. A
            // payload that is not a String throws a ClassCastException, which the catch below
            // swallows.
            if (!DeviceInfoUtils.isStringEmpty(eventId) && eventId.contains("key_ad_clos")) {
                if (null != listener) {
                    FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>onAdActivityClose:" + (String) object);
                    listener.onAdActivityClose((String) object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2222, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Null data leaves the previous view and spec type in place and posts no exposure.
        if (null == data) return;
        specType = data.getSpecType();

        createAdView();
    }

    private void createAdView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2223, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only spec types 1 to 4 create a view. Any other value skips the assignment.
        if (specType == 1) {
            adView = new FoxTempletInfoFeedRightImageView(context);

        } else if (specType == 2) {
            adView = new FoxTempletInfoFeedBottomImageView(context);
        } else if (specType == 3) {
            adView = new FoxTempletInfoFeedLeftImageView(context);
        } else if (specType == 4) {
            adView = new FoxTempletInfoFeedGroupImageView(context);
        }
        if (null != adView) {
            adView.setData(data);
            adView.setListener(listener);
            // Clicks anywhere on the root view are routed into onClick.
            adView.getView().setOnClickListener(this);
        }

        // Exposure is posted even when no view was created, because reportLog only checks data.
        reportLog(0);

    }


    /* logType 0：曝光  1：点击 */
    private void reportLog(int logType) {
        // Any logType other than 0 or 1 leaves reportUrl null, so nothing is posted. The operate
        // log is sent first, whether or not the report URL is empty.
        if (PatchProxy.proxy(new Object[]{logType}, this, changeQuickRedirect, false, 2224, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (data == null) {
                return;
            }
            String reportUrl = null;
            if (logType == 0) {
                reportOperate("AppId.66.101.6", FoxBaseConstants.OPERATETYPE_EXPOSED);
                reportUrl = data.getReportExposureUrl();
            } else if (logType == 1) {
                reportOperate("AppId.66.101.6", FoxBaseConstants.OPERATETYPE_CLICK);
                reportUrl = data.getReportClickUrl();
            }
            if (!DeviceInfoUtils.isStringEmpty(reportUrl)){
                FoxBaseLogUtils.d("FoxTempletInfoFeedAd——>doResponse——>logType:" + logType + "——>url:" + reportUrl);
                // The POST is sent once. Success is ignored and errors only reach the base
                // callback, so a failed report is not retried.
                OkGo.<String>post(reportUrl)
                        .execute(new com.bravavik.android.base.okgo.callback.StringCallback() {
                            public ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onSuccess(Response<String> response) {

                            }

                            @Override
                            public void onError(Response<String> response) {
                                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 2226, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                    return;
                                }
                                super.onError(response);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /* 仅下载类apk广告上报操作日志 */
    private void reportOperate(String eventCode, int type) {
        if (PatchProxy.proxy(new Object[]{eventCode, new Integer(type)}, this, changeQuickRedirect, false, 2225, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Uses endsWith, while onClick uses contains. For example, a download URL "x.apk?v=1"
        // shows the dialog but sends no operate log.
        if (data != null && data.getDownloadAd()) {
            if (data.getActivityUrl().endsWith(".apk")) {
                ReportHelper.forType(157)
                        .addParam("dpm", eventCode + "")
                        .addParam("apk_down_scenes", "1")
                        .addParam("promote_url", data.getActivityUrl() + "")
                        .addParam("operateType", type + "")
                        .sendDsmLog(data.getSdkDsmLogRsp());
            }
        }
    }

}
