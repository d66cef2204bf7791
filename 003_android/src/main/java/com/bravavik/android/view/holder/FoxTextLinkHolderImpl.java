/*
 * Loads text-link ads for a slot. Each load builds a new FoxTextLinkView and sends a request
 * carrying scene, exposure-count and optional APK-support parameters. The served data goes to that
 * same view before the listener's infoAdSuccess is called. The three shorter loadInfoAd overloads
 * all call the four-argument form, which stores the Activity, slot, user and listener in fields
 * that loadAd then reads. Views from all loads stay in a list so destroy can tear each one down,
 * while textLinkView and adData hold only the latest. Errors from the server or from building the
 * request reach the listener through onError and then onFailedToReceiveAd.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.FoxTextLinkView;
import com.bravavik.android.view.base.FoxView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.FoxTextLinkHolder;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.BrowserUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoxTextLinkHolderImpl implements FoxTextLinkHolder {
    private String userId;
    private int slotId;
    FoxTextLinkView textLinkView;
    /**
     * Holds every view created by loadAd until destroy clears it; nothing trims it between loads,
     * so each load adds one entry.
     */
    private final List<FoxTextLinkView> textLinkViews = new ArrayList<>();
    private Context context;
    private FoxResponseBean.DataBean adData;
    private FoxTextLinkHolder.LoadInfoAdListener adListener;
    private String appKey;
    private String appSecret;
    /**
     * Set anew on each loadInfoAd call; when true, loadAd adds isSupportApk=1 to the request
     * parameters.
     */
    private boolean supportApk = false;

    /**
     * The key and secret are read by loadAd on each request, so they apply only to loads started
     * after this call.
     */
    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadInfoAd(int slotId, @NonNull FoxTextLinkHolder.LoadInfoAdListener listener) {
        // A null Activity makes the four-argument form clear the stored context and turn APK
        // support off.
        loadInfoAd(null, slotId, "", listener);
    }

    @Override
    public void loadInfoAd(int slotId, String userId, @NonNull FoxTextLinkHolder.LoadInfoAdListener listener) {
        loadInfoAd(null, slotId, userId, listener);
    }

    @Override
    public void loadInfoAd(Activity context, int slotId, @NonNull FoxTextLinkHolder.LoadInfoAdListener listener) {
        loadInfoAd(context, slotId, "", listener);
    }

    /**
     * APK support is flagged only when a live, non-finishing Activity is given. Otherwise the
     * context field is cleared, and loadAd falls back to the SDK context.
     */
    @Override
    public void loadInfoAd(Activity activity, int slotId, String userId, @NonNull FoxTextLinkHolder.LoadInfoAdListener listener) {
        if (activity == null || activity.isFinishing()) {
            this.context = null;
            this.supportApk = false;
        } else {
            this.context = activity;
            this.supportApk = true;
        }
        this.slotId = slotId;
        this.userId = userId;
        this.adListener = listener;
        loadAd(slotId, userId);
    }

    @Override
    public void sendMessage(int messageType, String content) {
        // Goes only to the view from the most recent load, because textLinkView is replaced on
        // every load.
        textLinkView.sendMessage(messageType, content);
    }

    private void loadAd(int slotId, String userId) {
        // loadInfoAd nulls the context when no usable Activity is given, so this fallback to the
        // SDK context covers that case as well as the first load.
        if (context == null) {
            context = FoxBaseSdk.getContext();
        }
        textLinkView = new FoxTextLinkView(context);
        textLinkViews.add(textLinkView);
        textLinkView.setAdListener(adListener);
        // The response goes to the view and listener of the load that asked for it.
        final FoxTextLinkView view = textLinkView;
        final FoxTextLinkHolder.LoadInfoAdListener listener = adListener;
        try {
            // The value sent is the one read before the increment, so with no stored count the
            // first request sends deviceSlotExpCount=1, the next 2, and so on across loads.
            int exposureCount = FoxBaseSPUtils.getInstance().getInt("text_link_exposure_count", 1);
            FoxBaseSPUtils.getInstance().setInt("text_link_exposure_count", exposureCount + 1);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("slotAccessType", "0");
            hashMap.put("slotSceneType", Integer.toString(FoxSDKType.FOX_TEXT_LINK.getCode()));
            hashMap.put("deviceSlotExpCount", Integer.toString(exposureCount));
            if (this.supportApk) {
                hashMap.put("isSupportApk", "1");
            }
            // adListener here is the field at request time; the two callbacks below use the
            // captured view and listener instead, because a newer load may have replaced the
            // fields by then.
            FoxView.build().loadAdRequest(slotId, userId, false, appKey, appSecret, hashMap, adListener, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    handleAdData(dataBean, view, listener, slotId, userId);
                }

                @Override
                public void onServingDataError(int erroCode, String errorMessage) {
                    // Server-side errors pass on the code and message given by the serving layer
                    // unchanged.
                    notifyError(listener, erroCode, errorMessage);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            // Any exception while building or sending the request is reported as
            // FoxSDKError.UNKNOWN; the view was already added to textLinkViews, so destroy still
            // reaches it.
            notifyError(adListener, FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
        }
    }

    private void handleAdData(FoxResponseBean.DataBean dataBean, FoxTextLinkView textLinkView,
                              FoxTextLinkHolder.LoadInfoAdListener adListener, int slotId, String userId) {
        // The field is overwritten by every response, and the view below receives this same object
        // after the userId is appended.
        adData = dataBean;
        // The user ID is appended only when DeviceInfoUtils reports it non-empty and the landing
        // URL does not end in .apk; for example, user ab c on a URL that already has a query gives
        // &userId=ab%20c, since Uri.encode escapes the space.
        if (!DeviceInfoUtils.isStringEmpty(userId) && !adData.getActivityUrl().endsWith(".apk")) {
            if (adData.getActivityUrl().contains("?")) {
                adData.setActivityUrl(dataBean.getActivityUrl() + "&userId=" + Uri.encode(userId));
            } else {
                adData.setActivityUrl(dataBean.getActivityUrl() + "?userId=" + Uri.encode(userId));
            }
        }
        // The data lands in the view created by the load that requested it.
        if (textLinkView != null) {
            // Preloading happens after the userId is appended, so it uses the same URL stored in
            // adData.
            BrowserUrlUtils.preloadUrl(String.valueOf(slotId), adData.getActivityUrl(), FoxSDKType.FOX_TEXT_LINK.getCode());
            textLinkView.setData(adData);
            textLinkView.setIs_clicked(false);
            textLinkView.setSlotId(slotId);
            textLinkView.dealViewUI(adData);
            if (adListener != null) {
                adListener.infoAdSuccess(textLinkView);
            }
        }
    }

    /**
     * A null listener drops the error; otherwise onError gets the message alone first, then
     * onFailedToReceiveAd gets code and message.
     */
    private void notifyError(FoxTextLinkHolder.LoadInfoAdListener adListener, int errorCode, String errorMessage) {
        if (adListener != null) {
            adListener.onError(errorMessage);
            adListener.onFailedToReceiveAd(errorCode, errorMessage);
        }
    }

    @Override
    public void destroy() {
        // Destroys the views from every load, not only the latest; textLinkView and adData keep
        // their references after the clear.
        for (FoxTextLinkView view : textLinkViews) {
            view.destroy();
        }
        textLinkViews.clear();
    }
}
