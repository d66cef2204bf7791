/*
 * Builds a signed entry URL for a floating web ad and shows it through a FloatWebManager over the
 * host Activity. The constructor creates a random request key, reads the entry URL from shared
 * preferences once, creates the manager with that key and registers with AdEventCenter.
 * setFloatingHost and setConfigInfo therefore need to be called before loadFloatingWebAd. A load
 * checks the entry URL and the host, appends query parameters including a timestamp, nonce and
 * signature, then initialises and shows the manager. Message and close events are forwarded to the
 * last load listener until destroy unregisters.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.text.TextUtils;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.FloatWebManager;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.UUID;

/**
 * @Title: FloatingWebHolderImpl
 * @Description:悬浮升级广告内部实现类
 */
public class FloatingWebHolderImpl implements FoxFloatingWebHolder, AdObserver {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The same key is given to FloatWebManager and used for the AdEventCenter registration, so
     * events for this ad come back to update.
     */
    private String requestKey;
    private String appKey;
    private String appSecret;
    /**
     * Read only once, in the constructor. A value saved later is not seen by this instance, and an
     * empty value makes every load fail with code 400.
     */
    private String entryUrl;
    private Activity hostActivity;//业务层关联的Activity
    private FloatWebManager floatWebManager;
    /**
     * Replaced on every load, even with null, so events go to the most recent listener.
     */
    private FloatingWebAdLoadListener listener;
    public FloatingWebHolderImpl() {
        requestKey = UUID.randomUUID().toString();
        floatWebManager = new FloatWebManager(requestKey);
        entryUrl = FoxBaseSPUtils.getInstance().getString("floating_web_ad_url", "");
        AdEventCenter.getInstance().register(requestKey, this);
    }

    @Override
    public void setFloatingHost(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadFloatingWebAd(int slotId, String localImgUrl, String marginLeftDp, String marginTopDp, String marginRightDp, String marginBottomDp, FloatingWebAdLoadListener loadListener) {
        if (PatchProxy.proxy(new Object[]{slotId, localImgUrl, marginLeftDp, marginTopDp, marginRightDp, marginBottomDp, loadListener}, this, changeQuickRedirect, false, 2291, new Class[]{Integer.TYPE, String.class, String.class, String.class, String.class, String.class, FloatingWebAdLoadListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null listener is only logged. Loading continues and every callback is skipped.
        if (loadListener == null) {
            FoxBaseLogUtils.e("悬浮升级广告的回调监听为空!");
        }
        listener = loadListener;
        if (TextUtils.isEmpty(entryUrl)) {
            if (loadListener != null) {
                loadListener.onLoadFailed(400, "悬浮升级广告入口url为空");
            }
            return;
        }
        if (hostActivity == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(401, "悬浮升级广告宿主为空");
            }
            return;
        }
        // The encoded slot id is sent as md and is also part of the signed string.
        String apdId = StringUtils.encode(String.valueOf(slotId));
        //算法校验
        int nonce = (int) ((Math.random() * 9 + 1) * 100000);
        long timestamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        // An entry URL that already has a query keeps it and gets "&" added; otherwise "?" starts
        // the query.
        if (entryUrl.contains("?")) {//判断包含?
            builder.append(entryUrl).append("&");
        } else {
            builder.append(entryUrl).append("?");
        }
        builder.append("adslotId").append("=").append(slotId).append("&");
        builder.append("appKey").append("=").append(appKey).append("&");
        builder.append("md").append("=").append(apdId).append("&");
        builder.append("timestamp").append("=").append(timestamp).append("&");
        builder.append("nonce").append("=").append(nonce).append("&");
        // Signs appSecret, md, nonce and timestamp in that order, and the secret itself is not
        // added to the URL. appKey is sent but not signed. If setConfigInfo was never called, both
        // values appear as the text "null".
        builder.append("signature").append("=")
                .append(StringUtils.sign("appSecret" + "=" + appSecret + "&" + "md" + "=" + apdId + "&" + "nonce" + "=" + nonce + "&" + "timestamp" + "=" + timestamp))
                .append("&");
        builder.append("sourceType").append("=").append("1").append("&");
        builder.append("isimageUrl").append("=").append("1").append("&");
        builder.append("device_id").append("=").append(StringUtils.getDeviceId());
        // Each margin is an optional dp string converted to pixels for the host, for example "16"
        // becomes dp2px(host, 16). A non-numeric string throws NumberFormatException out of this
        // method after the listener has already been stored.
        if (!TextUtils.isEmpty(marginLeftDp)) {
            builder.append("&");
            builder.append("left").append("=").append(DensityUtils.dp2px(hostActivity, (Float.parseFloat(marginLeftDp))));
        }
        if (!TextUtils.isEmpty(marginTopDp)) {
            builder.append("&");
            builder.append("top").append("=").append(DensityUtils.dp2px(hostActivity, (Float.parseFloat(marginTopDp))));
        }
        if (!TextUtils.isEmpty(marginRightDp)) {
            builder.append("&");
            builder.append("right").append("=").append(DensityUtils.dp2px(hostActivity, (Float.parseFloat(marginRightDp))));
        }
        if (!TextUtils.isEmpty(marginBottomDp)) {
            builder.append("&");
            builder.append("bottom").append("=").append(DensityUtils.dp2px(hostActivity, (Float.parseFloat(marginBottomDp))));
        }
        FoxBaseLogUtils.d("悬浮升级完整的入口url:" + builder.toString());
        // init comes before show. onLoadSuccess is called as soon as show returns.
        floatWebManager.init(hostActivity, slotId, builder.toString(), loadListener);
        floatWebManager.show();
        if (loadListener != null) {
            loadListener.onLoadSuccess();
        }
    }

    @Override
    public void hide() {
        // The manager is created in the constructor, so hide and show can reach it before any init
        // call.
        floatWebManager.hide();
    }

    @Override
    public void show() {
        floatWebManager.show();
    }

    @Override
    public boolean goBack() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2292, new Class[0], Boolean.TYPE);

        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // true means the manager used the back press, and false leaves it to the host.
        return floatWebManager != null ? floatWebManager.handleBackPress() : false;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2293, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (floatWebManager != null) {
            floatWebManager.dismiss();
        }
        // After this call, message and close events for this key no longer reach update.
        AdEventCenter.getInstance().unregister(requestKey, this);
    }

    @Override
    public void update(String eventId, Object object) {
        if (PatchProxy.proxy(new Object[]{eventId, object}, this, changeQuickRedirect, false, 2294, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        // Event ids are matched by substring. The payload is cast to the listener's type before it
        // is passed on.
        if (eventId.contains("key_ad_message")) {
            if (listener != null) {
                listener.onAdMessage((MessageData) object);
            }
        } else if (eventId.contains("key_ad_clos")) {
            if (listener != null) {
                listener.onAdActivityClose((String) object);
            }
        }
    }
}
