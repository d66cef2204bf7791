/*
 * Shows a floating web ad over a host activity. loadFloatingWebAd checks the network, SDK
 * initialization and the host, then gets an entry URL. It uses the copy cached in shared
 * preferences or, when that is empty, a signed POST whose result is cached. openFloatingUrl
 * appends the slot, user, signing and margin parameters and hands the full URL to a
 * FloatingWebAdManager built with the same random uuid under which this holder registers in
 * CallbackRegistry. update receives the events dispatched there: close and message events go to
 * the stored listener, and an activity event supplies the FoxActivity that sendMessage forwards
 * to. setFloatingHost must come before a load; destroy closes the views and unregisters, and a
 * later load registers again.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.JsonUtils;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.FloatingWebAdManager;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.bean.FoxFloatUrlBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.DownloadDialogHelper;
import com.bravavik.android.view.util.FoxEventObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * <p>package:com.bravavik.android.view.holder</p>
 * <p><b>Description:</b>悬浮升级广告holder类</p>
 */
public class FloatingWebAdHolder implements FoxFloatingWebHolder, FoxEventObserver {

    //广告区域是否显示
    public static boolean adShowing = false;
    /**
     * Set only through setFloatingHost. A null host makes a load fail with FLOATING_EMPTY_HOST,
     * and the host is also the context for converting margins from dp to pixels.
     */
    private Activity hostActivity;
    private String floatingUrl;
    /**
     * When either this or appSecret is empty at load time, both are replaced with the app's own
     * values, and they stay that way for later loads.
     */
    private String appKey;
    private String appSecret;
    /**
     * Assigned only in the constructor and never reassigned, so the null checks in goBack, hide,
     * show and destroy always pass.
     */
    private FloatingWebAdManager floatingView;
    /**
     * Listener of the latest load. It is passed to the manager and also receives close and message
     * events from update.
     */
    private FloatingWebAdLoadListener loadListener;
    /**
     * Filled only by update on a key_activity_example event; until then sendMessage does nothing.
     */
    private WeakReference<FoxActivity> activityRef;
    //当前holder对应的唯一标识,用于信息接收分发
    private String uuid = UUID.randomUUID().toString();
    //广告重新load回调注册标识
    private boolean registered;

    /**
     * Reads the cached entry URL so loads can skip the network fetch, and registers for events
     * right away, so registered starts true.
     */
    public FloatingWebAdHolder() {
        floatingView = new FloatingWebAdManager(uuid);
        floatingUrl = FoxBaseSPUtils.getInstance().getString("floating_web_ad_url", "");
        CallbackRegistry.getInstance().addListener(uuid, this);
        registered = true;
    }

    @Override
    public void setFloatingHost(Activity activity) {
        hostActivity = activity;
    }

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void sendMessage(int code, String message) {
        // Any exception while forwarding, including one from a reference whose activity is gone,
        // is reported to CrashHandler and not thrown to the caller.
        try {
            if (null != activityRef) {
                activityRef.get().sendMessage(code, message);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void loadFloatingWebAd(int slotId, String userId, String marginLeft, String marginTop, String marginRight, String marginBottom, FloatingWebAdLoadListener listener) {
        // Checks run in a fixed order: network, SDK initialization, then host. Each failure is
        // reported through the listener when one is given, and ends the load.
        if (!DeviceInfoUtils.isNetworkConnected()) {
            if (null != listener)
                listener.onLoadFailed(FoxSDKError.NETWORK_ERROR.getCode(), FoxSDKError.NETWORK_ERROR.getMessage());
            return;
        }
        if (!FoxBaseSdk.initialized) {
            if (null != listener)
                listener.onLoadFailed(FoxSDKError.UNINITIATED.getCode(), FoxSDKError.UNINITIATED.getMessage());
            return;
        }
        // A null listener is only logged. The load still goes on, but its failures and events
        // reach no one.
        if (null == listener) {
            FoxBaseLogUtils.e("悬浮升级广告的回调监听为空!");
        }
        // After destroy, registered is false, so a new load adds this holder back to
        // CallbackRegistry before anything is shown.
        if (!registered) {
            CallbackRegistry.getInstance().addListener(uuid, this);
        }
        // Stored before the host check, so events from update reach this listener even when the
        // load then fails for a missing host.
        this.loadListener = listener;
        if (null == hostActivity) {
            if (null != listener) {
                listener.onLoadFailed(FoxSDKError.FLOATING_EMPTY_HOST.getCode(), FoxSDKError.FLOATING_EMPTY_HOST.getMessage());
            }
            return;
        }
        // Both paths sign the entry URL, so the app's own key stands in for one not given.
        if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
            appKey = DeviceInfoUtils.getAppKey();
            appSecret = DeviceInfoUtils.getAppSecret();
        }
        // An empty cached URL means a fetch first; otherwise the cached URL is opened directly and
        // no request is made.
        if (TextUtils.isEmpty(floatingUrl)) {
            //获取入口地址
            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                // Both values still empty after the fallback above means the app has no key of its
                // own either, so the load fails with INVALID_PARAM.
                if (null != listener)
                    listener.onLoadFailed(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
                return;
            }
            String imei = DeviceInfoUtils.getImei();
            String phoneBrand = Build.MANUFACTURER;
            String phoneModel = DeviceInfoUtils.getPhoneModel();
            String phoneOsType = "Android";
            String key_tuia_oaid = FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "") + "";
            // TreeMap sorts the keys, so the signed string always has the order appKey, deviceId,
            // idfa, imei, oaid, osType, patchCode, patchVersion, phoneBrand, phoneModel,
            // sdkVersion.
            Map<String, String> param = new TreeMap<>();
            param.put("appKey", appKey);
            param.put("phoneBrand", phoneBrand);
            param.put("phoneModel", phoneModel);
            param.put("imei", imei);
            param.put("oaid", key_tuia_oaid);
            param.put("idfa", "");
            param.put("deviceId", imei);
            param.put("sdkVersion", "3.1.3.0");
            param.put("osType", phoneOsType);
            //热更新中使用
            param.put("patchVersion", FoxBaseSPUtils.getInstance().getString("local_patch_version", ""));
            param.put("patchCode", FoxBaseSPUtils.getInstance().getLong("local_patch_code", 0L) + "");
            StringBuilder sb = new StringBuilder();
            Set<String> keySet = param.keySet();
            for (String key : keySet) {
                sb.append(key).append("=")
                        .append(param.get(key))
                        .append("&");
            }
            // Joins the pairs as key=value& and cuts the trailing ampersand, giving for example
            // "appKey=k&deviceId=d&idfa=&imei=d..."; an empty value still adds its key.
            String result = sb.substring(0, sb.length() - 1);
            String signature = DeviceInfoUtils.sha1Hex(result);
            // signature and tcid are put in after hashing, so they are sent in the JSON body but
            // are not part of the signed string.
            param.put("signature", signature);
            param.put("tcid", DeviceInfoUtils.getTcid());
            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_PUT_HOVERUPGRADESCKURL).upJson(JsonUtils.toJson(param)))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // A body that does not parse, or a bean that is not successful, leaves
                            // floatingUrl unchanged and opens nothing.
                            final FoxFloatUrlBean bean = JsonUtils.fromJson(response.body(), FoxFloatUrlBean.class);
                            if (null != bean && bean.isSuccess()) {
                                // A success with no data sets floatingUrl to empty, so nothing is
                                // cached and openFloatingUrl returns without showing anything.
                                floatingUrl = null == bean.getData() ? "" : bean.getData().getWebSckUrl();
                                if (!DeviceInfoUtils.isStringEmpty(floatingUrl)) {
                                    //存储本地
                                    FoxBaseSPUtils.getInstance().setString("floating_web_ad_url", floatingUrl);
                                }
                                //需要打开弹窗
                                openFloatingUrl(floatingUrl, slotId, userId, marginLeft, marginTop, marginRight, marginBottom);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Request errors are left to the default StringCallback handling; no
                            // load listener method is called here.
                            super.onError(response);
                        }
                    });
        } else {
            //需要打开弹窗
            openFloatingUrl(floatingUrl, slotId, userId, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    /**
     * The query signature hashes appSecret, md, nonce and timestamp in that fixed order. The
     * secret itself stays out of the URL, while md, nonce, timestamp and the hash are appended.
     */
    private void openFloatingUrl(String floatUrl, int slotId, String userId, String marginLeft, String marginTop, String marginRight, String marginBottom) {
        if (DownloadDialogHelper.isEmpty(floatUrl)) {
            return;
        }
        //这里需要拼接完整的入口
        String md = DeviceInfoUtils.buildMdRequest(String.valueOf(slotId));
        // Math.random() lies in [0, 1), so (r * 9 + 1) * 100000 lies in [100000, 1000000) and the
        // cast gives a six-digit nonce; r = 0.5 gives 550000.
        int nonce = (int) ((Math.random() * 9 + 1) * 100000);
        long timestamp = System.currentTimeMillis();
        String appSecret_md_nonce_timestamp = "appSecret=" + appSecret +
                "&md=" + md +
                "&nonce=" + nonce +
                "&timestamp=" + timestamp;
        String signature = DeviceInfoUtils.sha1Hex(appSecret_md_nonce_timestamp);
        StringBuilder sb = new StringBuilder();
        // Continues an existing query with & or starts one with ?, so a cached URL that already
        // has parameters keeps them.
        if (floatUrl.contains("?")) {
            sb.append(floatUrl).append("&");
        } else {
            sb.append(floatUrl).append("?");
        }
        sb.append("adslotId=").append(slotId).append("&");
        // Only userId goes through Uri.encode; for example "a b" becomes "a%20b". The other values
        // are appended as they are.
        sb.append("userId=").append(Uri.encode(userId)).append("&");
        sb.append("appKey=").append(appKey).append("&");
        sb.append("md=").append(md).append("&");
        sb.append("timestamp=").append(timestamp).append("&");
        sb.append("nonce=").append(nonce).append("&");
        sb.append("signature=").append(signature).append("&");
        sb.append("sourceType=").append("1").append("&");
        sb.append("isimageUrl=").append("1").append("&");
        sb.append("device_id=").append(DeviceInfoUtils.getImei()).append("&");
        sb.append("tcid=").append(DeviceInfoUtils.getTcid()).append("&");
        sb.append("slotSceneType=").append(FoxSDKType.FLOATING_WEB_AD.getCode());
        //将外界参数拼接上
        if (!TextUtils.isEmpty(marginLeft)) {
            sb.append("&");
            sb.append("left=")
                    .append(DensityUtils.dp2px(hostActivity, Float.parseFloat(marginLeft)));
        }
        // Top and bottom are first scaled by scaleDimen against a 640-unit width and only then
        // converted to pixels.
        if (!TextUtils.isEmpty(marginTop)) {
            sb.append("&");
            sb.append("top=")
                    .append(DensityUtils.dp2px(hostActivity, scaleDimen(Float.parseFloat(marginTop))));
        }
        if (!TextUtils.isEmpty(marginRight)) {
            sb.append("&");
            sb.append("right=")
                    .append(DensityUtils.dp2px(hostActivity, Float.parseFloat(marginRight)));
        }
        if (!TextUtils.isEmpty(marginBottom)) {
            sb.append("&");
            sb.append("bottom=")
                    .append(DensityUtils.dp2px(hostActivity, scaleDimen(Float.parseFloat(marginBottom))));
        }
        FoxBaseLogUtils.d("悬浮升级完整的入口url:" + sb.toString());
        // The manager gets the host, the slot, the full URL and the stored listener, and is then
        // told to show its web view.
        floatingView.setup(hostActivity, slotId, sb.toString(), loadListener);
        floatingView.showWebView();
        adShowing = false;
    }

    /**
     * Rescales a value to a 640-unit screen width. For example, 20 on a 1080-pixel-wide screen
     * gives 20 * 640 / 1080 ≈ 11.85.
     */
    private float scaleDimen(float value) {
        //按640宽度比例换算
        return value * 640f / ScreenUtils.getScreenWidth();
    }

    @Override
    public boolean goBack() {
        // Returns the manager's onBackPressed result; since floatingView is never null here, the
        // false branch is not reached.
        if (null != floatingView) {
            return floatingView.onBackPressed();
        }
        return false;
    }

    @Override
    public void hide() {
        if (null != floatingView) {
            floatingView.hideViews();
        }
    }

    @Override
    public void show() {
        if (null != floatingView) {
            floatingView.showViews();
        }
    }

    @Override
    public void destroy() {
        // Closes the manager's views and removes this holder's registry entry. Clearing registered
        // makes the next load register again.
        if (null != floatingView) {
            floatingView.closeAll();
        }
        CallbackRegistry.getInstance().removeListener(uuid, this);
        registered = false;
    }

    @Override
    public void update(String code, Object object) {
        try {
            // Codes are matched by substring. A close code with a String payload goes to
            // onAdActivityClose and is then checked further. A message code is delivered and ends
            // handling. Only a key_activity_example code reaches the activity assignment.
            if (DeviceInfoUtils.isStringEmpty(code)) {
                return;
            }
            if (code.contains("key_ad_clos") && null != loadListener &&
                    object instanceof String) {
                loadListener.onAdActivityClose((String) object);
            }
            if (code.contains("key_ad_message")) {
                if (null != loadListener && object instanceof MessageData)
                    loadListener.onAdMessage((MessageData) object);
                return;
            }
            if (!code.contains("key_activity_example")) {
                return;
            }
                // The payload is cast to FoxActivity. Any other type throws, the catch below
                // reports it, and activityRef keeps its earlier value.
                activityRef = new WeakReference<>((FoxActivity) object);

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }
}
