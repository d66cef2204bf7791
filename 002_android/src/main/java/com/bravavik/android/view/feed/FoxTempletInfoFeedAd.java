/*
 * Wraps one templated feed ad: setData stores the ad data, builds one of four template views
 * chosen by the data's spec type, makes this object that view's click handler and sends an
 * exposure report. A click opens the ad's URL, either through the download helper for .apk
 * download ads or in FoxActivity, and sends a click report once per setData. Reports post to the
 * data's report URL when one is set, plus download tracking for .apk download ads. The instance
 * registers under a random UUID key with FoxListenerManager so update can forward landing-page
 * close events to the listener, and destroy unregisters it.
 */
package com.bravavik.android.view.feed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxCommonUtils;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseMaidianUtil;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.UUID;

public class FoxTempletInfoFeedAd implements IFoxTempletInfoFeedAd, View.OnClickListener, FoxListenerObserver {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxTempletInfoFeedAd";
    /**
     * Spec type values that dealViewUi maps to the right-image, bottom-image, left-image and
     * three-image template views; other values create no new view.
     */
    private static final int ITEM_VIEW_TYPE_RIGHT_IMG = 1;
    private static final int ITEM_VIEW_TYPE_BOTTOM_IMG = 2;
    private static final int ITEM_VIEW_TYPE_LEFT_IMG = 3;
    private static final int ITEM_VIEW_TYPE_THREE_IMG = 4;
    private Context mContext;
    private IFoxTempletInfoFeedAdView mView;
    private FoxResponseBean.DataBean mData;
    private int mSpecType;
    /**
     * Random UUID that identifies this ad to FoxListenerManager, serves as the SharedPreferences
     * key for the clicked ad slot id and is passed to FoxActivity.
     */
    private String mkey;
    /**
     * Guards the click report so it is sent once per setData; setData clears it.
     */
    private boolean is_clicked = false;
    private int mAdslotId;
    
    /**
     * Receives click and landing-activity close callbacks; may be null, in which case those
     * callbacks are skipped.
     */
    private FoxTempletInfoFeedHolder.LoadInfoAdListener mFoxListener;
    /**
     * Event type given to FoxBaseMaidianUtil.build in postDownload.
     */
    private static final int TYPE = 157;

    public FoxTempletInfoFeedAd(Context context) {
        this.mContext = context;
        mkey = UUID.randomUUID().toString();
        // Registering here lets update receive events for this key until destroy unregisters it.
        FoxListenerManager.getInstance().registrationObserver(mkey, this);
    }

    /**
     * 附加数据
     */
    public void setData(FoxResponseBean.DataBean data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 869, new Class[]{FoxResponseBean.DataBean.class}, Void.TYPE).isSupported) {
            return;
        }
        this.mData = data;
        // Cleared so the first click on new data sends its click report again.
        is_clicked = false;
        // initData builds the template view and sends the exposure report right away, so
        // setListener must come before this call for the view to get the listener.
        initData();
    }

    /**
     * 监听事件
     */
    public void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener mFoxListener) {
        // Only stores the listener; a template view gets it at the next setData, while onClick and
        // update read this field directly.
        this.mFoxListener = mFoxListener;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 870, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        // Style setters only reach an existing view, so they take effect only when called after
        // setData, and a later setData builds a new view without them.
        if (null != mView) {
            mView.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageSize(float width, float hight) {
        if (PatchProxy.proxy(new Object[]{new Float(width), new Float(hight)}, this, changeQuickRedirect, false, 871, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != mView) {
            mView.setImageSize(width, hight);
        }
    }

    @Override
    public void setTextSize(float textsize) {
        if (PatchProxy.proxy(new Object[]{new Float(textsize)}, this, changeQuickRedirect, false, 872, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != mView) {
            mView.setTextSize(textsize);
        }
    }

    @Override
    public void setTextColor(int textColorId) {
        if (PatchProxy.proxy(new Object[]{new Integer(textColorId)}, this, changeQuickRedirect, false, 873, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != mView) {
            mView.setTextColor(textColorId);
        }
    }

    @Override
    public void setImageMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 874, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != mView) {
            mView.setImageMargin(left, top, right, bottom);
        }
    }

    @NonNull
    @Override
    public View getView() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 875, new Class[0], View.class);
        if (proxy.isSupported) {
            return (View) proxy.result;
        }
        // mView is null until setData runs with spec type 1 to 4. Till then an empty view stands
        // in, so the host has a view that shows nothing.
        return null != mView ? mView.getView() : new View(mContext);
    }

    /**
     * Lets the caller mark the click as already reported, or allow another click report.
     */
    public void setIs_clicked(boolean is_clicked) {
        this.is_clicked = is_clicked;
    }

    /**
     * Used only for the SharedPreferences write in onClick.
     */
    public void setAdslotId(int mAdslotId) {
        this.mAdslotId = mAdslotId;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 876, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // All steps share one try, so an exception from the view's destroy skips the unregister
        // call.
        try {
            FoxBaseLogger.jLog().d(TAG + "——>destroy()");
            mContext = null;
            if (null != mView) {
                mView.destroy();
            }
            FoxListenerManager.getInstance().unregistrationObserver(mkey, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecType() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 877, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        if (null != mView) {
            return mView.getSpecType();
        }
        // -1 means setData has not yet produced a template view.
        return -1;
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 878, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Clicks before any data is set do nothing, not even the listener callback.
            if (null == mData) {
                return;
            }
            if (mFoxListener != null) {
                mFoxListener.onAdClick();
            }
            // Saves the ad slot id as a string under this instance's key, the same key passed to
            // FoxActivity below.
            if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId + "");
            }
            FoxBaseLogger.jLog().d(TAG + "——>onAdClick" + mData.getActivityUrl());
            if (!FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                // The download branch needs a live Activity as context; for a non-download ad, a
                // non-Activity context or a finishing Activity, the URL opens in FoxActivity
                // instead.
                if (mData.getDownloadAd() && (mContext instanceof Activity && !((Activity) mContext).isFinishing())) {
                    // Example: a download ad whose URL contains ".apk" goes to the common download
                    // helper with the Activity; the same ad with any other URL still opens
                    // FoxActivity.
                    if (mData.getActivityUrl().contains(".apk")) {
                        FoxCommonUtils.dealCommonDowdload((Activity) mContext, mData.getActivityUrl(), 1, "", mData);
                    } else {
                        FoxActivity.starActivity(FoxSDK.getContext(), mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 5);
                    }
                } else {
                    FoxActivity.starActivity(FoxSDK.getContext(), mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 5);
                }
            }
            // Only the first click after setData is reported; later clicks still open the page but
            // send no report, unless setIs_clicked(false) is called.
            if (!is_clicked) {
                doResponse(1);
                is_clicked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(String key, Object obj) {
        if (PatchProxy.proxy(new Object[]{key, obj}, this, changeQuickRedirect, false, 879, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Any key containing "key_ad_clos" is treated as a close of the landing activity; obj
            // is cast to String, and a non-String value throws a ClassCastException that the catch
            // logs.
            if (!FoxBaseCommonUtils.isEmpty(key) && key.contains("key_ad_clos") && mFoxListener != null) {
                FoxBaseLogger.jLog().d(TAG + "——>onAdActivityClose:" + ((String) obj));
                mFoxListener.onAdActivityClose((String) obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************private************************************************/
    private void initData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 880, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Null data leaves mSpecType and mView unchanged and sends no report.
        if (null != mData) {
            mSpecType = mData.getSpecType();
            dealViewUi();
        }
    }

    private void dealViewUi() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 881, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mSpecType == ITEM_VIEW_TYPE_RIGHT_IMG) {
            mView = new FoxTempletInfoFeedRightImageView(mContext);
        } else if (mSpecType == ITEM_VIEW_TYPE_BOTTOM_IMG) {
            mView = new FoxTempletInfoFeedBottomImageView(mContext);
        } else if (mSpecType == ITEM_VIEW_TYPE_LEFT_IMG) {
            mView = new FoxTempletInfoFeedLeftImageView(mContext);
        } else if (mSpecType == ITEM_VIEW_TYPE_THREE_IMG) {
            mView = new FoxTempletInfoFeedGroupImageView(mContext);
        }
        // The template gets the data and the current listener, and its root view routes clicks to
        // onClick.
        if (null != mView) {
            mView.setData(mData);
            mView.setListener(mFoxListener);
            mView.getView().setOnClickListener(this);
        }
        // The exposure report is sent when data is attached, whether or not a template view
        // exists.
        doResponse(0);
    }

    private void doResponse(int logType) {
        if (PatchProxy.proxy(new Object[]{new Integer(logType)}, this, changeQuickRedirect, false, 882, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mData == null) {
                return;
            }
            String mUrl = null;
            // logType 0 reports an exposure and 1 a click; any other value leaves mUrl null and
            // returns below.
            if (logType == 0) {//展示次数上报
                // The download tracking call comes before the report URL check, so it is sent even
                // when that URL is empty.
                postDownload("AppId.66.101.6", 0);
                mUrl = mData.getReportExposureUrl();
            } else if (logType == 1) {//点击上报
                postDownload("AppId.66.101.6", 1);
                mUrl = mData.getReportClickUrl();
            }
            if (FoxBaseCommonUtils.isEmpty(mUrl)) {
                return;
            }
            FoxBaseLogger.jLog().d(TAG + "——>doResponse——>logType:" + logType + "——>url:" + mUrl);
            // The report is a POST whose outcome is not acted on: success is ignored and onError
            // only defers to the base callback.
            OkGo.post(mUrl).execute(new StringCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Response<String> response) {
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 884, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postDownload(String dpm, int operateType) {
        if (PatchProxy.proxy(new Object[]{dpm, new Integer(operateType)}, this, changeQuickRedirect, false, 883, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Tracking is sent only when the URL contains ".apk", matching the check in onClick.
        if (mData == null || !mData.getDownloadAd() || mData.getActivityUrl() == null || (!mData.getActivityUrl().contains(".apk"))) {
            return;
        }
        // Every field is sent as a string, with apk_down_scenes fixed at "1"; the data's log
        // response object is passed along to postDownload.
        FoxBaseMaidianUtil.build(TYPE)
                .set("dpm", "" + dpm)
                .set("apk_down_scenes", "1")
                .set("promote_url", "" + mData.getActivityUrl())
                .set("operateType", "" + operateType)
                .postDownload(mData.getSdkDsmLogRsp());
    }
}
