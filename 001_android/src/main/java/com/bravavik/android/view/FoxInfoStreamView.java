/*
 * Shows one server-chosen info-stream ad inside a RelativeLayout that inflates its own container
 * layout and stays hidden until an ad is ready. loadAd stores the slot and optional user id, then
 * requestAd signs and sends a request whose JSON reply is parsed, checked and handed to
 * dealViewUI. dealViewUI picks a right-image or bottom-image layout from the spec type and reports
 * event type 0. A tap opens the activity URL through the APK downloader or a web activity, and
 * reports event type 1 only once per received ad. The view registers with the event center under a
 * random uuid at construction so that update can forward activity-close notices; destroy
 * unregisters it and releases both image views.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.holder.FoxInfoAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControl;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.bravavik.android.view.video.utils.ApkDownloader;
import com.bravavik.android.view.video.utils.JsonUtils;
import com.bravavik.android.view.video.utils.UrlUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 信息流控件
 */
public class FoxInfoStreamView extends RelativeLayout implements View.OnClickListener, FoxInfoAd, FoxViewControl, AdObserver {

    /**
     * Last parsed server reply; it is written only in the request success callback.
     */
    private FoxResponseBean response;
    /**
     * Ad currently shown; set from the reply or by setData, and read by click handling and both
     * event reporters.
     */
    private FoxResponseBean.DataBean adData;
    //自定义布局==========
    private RelativeLayout rightLayout;
    private TextView rightTitle;
    private FoxImageView rightImage;
    private LinearLayout bottomLayout;
    private TextView bottomTitle;
    private FoxImageView bottomImage;
    private ImageView closeButton;
    private ImageView iconView;
    private int slotId;
    private FoxListener listener;
    private Context context;
    /**
     * Random per-instance key: it registers this view with the event center, is passed to the web
     * activity, and is the preference key under which the slot id is saved on click.
     */
    private String uuid;
    /**
     * True once the click event has been reported for the current ad; it is reset whenever a new
     * ad arrives, so the next click reports again.
     */
    private boolean clicked = false;
    /**
     * Credentials from setConfigInfo; when either one is empty, requestAd replaces both with the
     * StringUtils values.
     */
    private String appKey;
    private String appSecret;
    private String userId;

    public void setIs_clicked(boolean is_clicked) {
        this.clicked = is_clicked;
    }


    public FoxInfoStreamView(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
    }

    /**
     * Chains to the three-argument constructor with defStyle 0, so every constructor path runs
     * initView exactly once.
     */
    public FoxInfoStreamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxInfoStreamView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(this.context);
    }

    /**
     * Each call makes a new uuid and registers it, so this runs only from the constructors.
     */
    private void initView(final Context context) {
        uuid = UUID.randomUUID().toString();
        //注册监听
        AdEventCenter.getInstance().register(uuid, this);
        //添加布局
        View view = View.inflate(context, R.layout.fox_info_stream_container, this);
        rightLayout = (RelativeLayout) findViewById(R.id.reRight);
        rightTitle = (TextView) findViewById(R.id.tvRightTitle);
        rightImage = (FoxImageView) findViewById(R.id.iv_imageview_right);

        bottomLayout = (LinearLayout) findViewById(R.id.linBootom);
        bottomTitle = (TextView) findViewById(R.id.tvBootomTitle);
        bottomImage = (FoxImageView) findViewById(R.id.iv_imageview_bottom);
        closeButton = (ImageView) findViewById(R.id.adClose);
        iconView = (ImageView) findViewById(R.id.adIcon);

        // Inflate with a non-null root returns that root, so view is this control itself and a tap
        // anywhere on it reaches onClick.
        view.setOnClickListener(this);
        // Kept hidden until dealViewUI receives spec type 1 or 2.
        this.setVisibility(GONE);
    }


    /**
     * 加载广告
     *
     * @param slotId 广告位ID
     */
    @Override
    public void loadAd(int slotId) {
        // Passes an empty user id, so requestAd sends no userId parameter.
        this.slotId = slotId;
        requestAd(slotId, "");
    }

    @Override
    public void loadAd(int slotId, String userId) {
        this.slotId = slotId;
        this.userId = userId;
        requestAd(slotId, userId);
    }

    /**
     * Only stores the slot; nothing is requested until loadAd runs.
     */
    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * A null bean is ignored and the current ad kept; a new bean resets the click flag but is not
     * rendered until dealViewUI is called.
     */
    public void setData(FoxResponseBean.DataBean dataBean) {
        if (dataBean != null) {
            this.adData = dataBean;
            clicked = false;
        }
    }

    /**
     * 广告请求
     *
     * @param slotId
     */
    private void requestAd(int slotId, String userId) {
        try {
            FoxBaseLogUtils.d("FoxInfoStreamView——>loadAdRequest->start");
            // Falls back to the StringUtils credentials when either configured value is empty.
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                appKey = StringUtils.getAppKey();
                appSecret = StringUtils.getAppSecret();
            }
            // A zero slot or credentials that are still empty fail with code 300 and no request is
            // sent.
            if (slotId == 0 || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                if (listener != null) {
                    listener.onFailedToReceiveAd(300, "ad_slotId or appKey or appSecret is null");
                }
                return;
            }
            FoxBaseLogUtils.d("FoxInfoStreamView——>loadAdRequest");
            // The md value is built from this.slotId, which both loadAd overloads set just before
            // calling here.
            String sign_slotId = StringUtils.md5(String.valueOf(this.slotId));
            // Math.random() is in [0,1), so the factor is in [1,10) and the cast gives a six-digit
            // value from 100000 to 999999; for example 0.5 gives (4.5 + 1) * 100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // The signed text joins appSecret, md, nonce and timestamp in that order; the same md,
            // nonce and timestamp are sent alongside the signature, while appSecret itself is not
            // among the sent values.
            String systemTime = "appSecret=" + appSecret + "&md=" + sign_slotId + "&nonce=" + nonce + "&timestamp=" + timestamp;
            String signature = StringUtils.sign(systemTime);
            String deviceId = StringUtils.getDeviceId();
            com.bravavik.android.base.okgo.request.b request = com.bravavik.android.base.okgo.a.b(AutoConfig.getConfigHostUrl());
            request.a("adslotId", slotId + "")
                    .a("appKey", appKey + "")
                    .a("md", sign_slotId + "")
                    .a("timestamp", timestamp)
                    .a("nonce", nonce)
                    .a("signature", signature + "")
                    .a("isimageUrl", "1")
                    .a("sourceType", "1")
                    .a("device_id", deviceId + "");
            // userId goes into the request only when non-empty.
            if (!StringUtils.isEmpty(userId)) {
                request.a("userId", userId);
            }
            request.a(new com.bravavik.android.base.okgo.callback.c() {
                @Override
                public void onSuccess(com.bravavik.android.base.okgo.model.d<String> response) {
                    // A null reply or an empty body falls to the else branch and fails with code
                    // 200.
                    if (response != null && !StringUtils.isEmpty(response.c())) {
                        try {
                            FoxBaseLogUtils.d("FoxInfoStreamView——>loadAdRequest——>onSuccess:" + response.c());
                            FoxInfoStreamView.this.response = JsonUtils.fromJson(response.c(), FoxResponseBean.class);
                            // An unparseable body or a reply without data fails with code 200
                            // before adData is replaced.
                            if (FoxInfoStreamView.this.response == null || FoxInfoStreamView.this.response.getData() == null) {
                                if (listener != null) {
                                    listener.onFailedToReceiveAd(200, "接口返回数据有误");
                                }
                                return;
                            }
                            adData = FoxInfoStreamView.this.response.getData();
                            //SDK 投放限制
                            if (!adData.isSdkType()) {
                                if (listener != null) {
                                    listener.onFailedToReceiveAd(100, "SDK广告投放限制");
                                }
                                return;
                            }
                            //活动地址为空,不展示视窗
                            if (StringUtils.isEmpty(adData.getActivityUrl())) {
                                if (listener != null) {
                                    listener.onFailedToReceiveAd(202, "活动URL为空");
                                }
                                return;
                            }
                            // For a user id u1, a URL without a query such as a/b becomes
                            // a/b?userId=u1, and one with a query such as a?c=1 becomes
                            // a?c=1&userId=u1; URLs ending in .apk are left as they are.
                            if (!StringUtils.isEmpty(FoxInfoStreamView.this.userId)) {
                                if (!adData.getActivityUrl().endsWith(".apk")) {
                                    if (adData.getActivityUrl().contains("?")) {
                                        adData.setActivityUrl(adData.getActivityUrl() + "&userId=" + FoxInfoStreamView.this.userId);
                                    } else {
                                        adData.setActivityUrl(adData.getActivityUrl() + "?userId=" + FoxInfoStreamView.this.userId);
                                    }
                                }
                            }
                            // The click flag is reset before the listener hears of the new ad, so
                            // its first click is reported.
                            clicked = false;
                            if (listener != null) {
                                // onReceiveAd fires before dealViewUI renders, so the view may
                                // still be hidden when the listener runs.
                                listener.onReceiveAd();
                            }
                            dealViewUI(adData);

                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFailedToReceiveAd(300, e.getMessage());
                            }
                        }

                    } else {
                        if (listener != null) {
                            listener.onFailedToReceiveAd(200, "接口返回数据有误");
                        }
                    }
                }

                @Override
                public void onError(com.bravavik.android.base.okgo.model.d<String> response) {
                    super.onError(response);
                    FoxBaseLogUtils.d("FoxInfoStreamView——>loadAdRequest——>onError:" + (response != null ? response.d() : ""));
                    if (listener != null) {
                        listener.onFailedToReceiveAd(response.a(), response.c());
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building or sending the request and reports them as code 300.
            FoxBaseLogUtils.d("FoxInfoStreamView——>loadAdRequest——>onException:" + (e != null ? e.getCause() : ""));
            if (listener != null) {
                listener.onFailedToReceiveAd(300, e.getMessage());
            }
        }
    }

    /**
     * 广告数据解析展示
     *
     * @param dataBean
     */
    public void dealViewUI(final FoxResponseBean.DataBean dataBean) {
        try {
            if (dataBean == null) {
                return;
            }
            // Spec type 1 shows the right layout, 2 shows the bottom layout, and any other value
            // hides the whole control without reporting an event.
            switch (dataBean.getSpecType()) {
                case 1://右侧UI展示
                    // Event type 0 is reported before the image loads, so it is sent even when the
                    // image later fails; onAdExposure comes only from the load callback's finish.
                    reportAdEvent(0);
                    if (rightLayout != null) {
                        rightLayout.setVisibility(VISIBLE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(GONE);
                    }
                    this.setVisibility(VISIBLE);
                    // An empty title leaves whatever text the right title already had.
                    if (rightTitle != null && !StringUtils.isEmpty(dataBean.getExtTitle())) {
                        rightTitle.setText(dataBean.getExtTitle());
                    }
                    // Only the first image URL is used; with no images the image view keeps its
                    // previous state and no load callback fires.
                    if (dataBean.getImageUrlList() != null && dataBean.getImageUrlList().size() != 0) {
                        if (rightImage != null) {
                            rightImage.setVisibility(VISIBLE);
                            rightImage.setBackgroundDrawable(null);
                            rightImage.loadImage(UrlUtils.normalize(dataBean.getImageUrlList().get(0)), R.drawable.default_image_background);
                            rightImage.setLoadCallback(new FoxImageLoaderCalback() {
                                @Override
                                public void finish() {
                                    if (listener != null) {
                                        listener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (listener != null) {
                                        listener.onLoadFailed();
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 2://底部UI展示
                    reportAdEvent(0);
                    if (rightLayout != null) {
                        rightLayout.setVisibility(GONE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(VISIBLE);
                    }
                    this.setVisibility(VISIBLE);
                    if (bottomTitle != null) {
                        // Unlike the right layout, an empty title hides the bottom title view
                        // instead of leaving its old text.
                        if (!StringUtils.isEmpty(dataBean.getExtTitle())) {
                            bottomTitle.setVisibility(VISIBLE);
                            bottomTitle.setText(dataBean.getExtTitle());
                        } else {
                            bottomTitle.setVisibility(GONE);
                        }
                    }
                    if (dataBean.getImageUrlList() != null && dataBean.getImageUrlList().size() != 0) {
                        if (bottomImage != null) {
                            bottomImage.setVisibility(VISIBLE);
                            bottomImage.setBackgroundDrawable(null);
                            bottomImage.loadImage(UrlUtils.normalize(dataBean.getImageUrlList().get(0)), R.drawable.default_image_background);
                            bottomImage.setLoadCallback(new FoxImageLoaderCalback() {
                                @Override
                                public void finish() {
                                    if (listener != null) {
                                        listener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (listener != null) {
                                        listener.onLoadFailed();
                                    }
                                }
                            });
                        }
                    }
                    break;
                default:
                    this.setVisibility(GONE);
                    break;
            }
            // The close button and icon follow the bean flags for every spec type, including the
            // hidden default case.
            if (closeButton != null) {
                if (dataBean != null && dataBean.isVisibleOfCloseButton()) {
                    closeButton.setVisibility(VISIBLE);
                } else {
                    closeButton.setVisibility(GONE);
                }
            }
            if (iconView != null) {
                if (dataBean != null && dataBean.isVisibleOfIcon()) {
                    iconView.setVisibility(VISIBLE);
                } else {
                    iconView.setVisibility(GONE);
                }
            }
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only hides the control: adData is kept and the listener is not told.
                    FoxInfoStreamView.this.setVisibility(GONE);
                }
            });
        } catch (Exception e) {
            // Errors here are only printed; the listener gets no failure callback.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // After unregistering, the event center no longer delivers updates; the image views are
        // released and nulled, and all children are removed.
        try {
            FoxBaseLogUtils.d("FoxInfoStreamView——>destroy");
            //注销监听
            AdEventCenter.getInstance().unregister(uuid, this);
            if (rightImage != null) {
                rightImage.release(true);
                rightImage = null;
            }
            if (bottomImage != null) {
                bottomImage.release(true);
                bottomImage = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听
     *
     * @param listener
     */
    @Override
    public void setAdListener(FoxListener listener) {
        this.listener = listener;
    }

    /**
     * 广告点击回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        try {
            // Taps are ignored with no ad loaded or while the control is hidden, for example after
            // the close button was pressed.
            if (adData != null && this.getVisibility() == VISIBLE) {
                if (listener != null) {
                    // The listener hears of the click before any navigation starts.
                    listener.onAdClick();
                }
                if (!StringUtils.isEmpty(uuid)) {
                    // The slot id is saved under the same uuid that is passed to the web activity.
                    FoxBaseSPUtils.getInstance().setString(uuid, slotId + "");
                }
                FoxBaseLogUtils.d("FoxInfoStreamView——>onAdClick" + adData.getActivityUrl());
                if (!StringUtils.isEmpty(adData.getActivityUrl())) {
                    // The downloader needs a live Activity, so download ads shown from any other
                    // context, or from a finishing one, open in the web activity instead.
                    if (adData.getDownloadAd() && context instanceof Activity && !((Activity) context).isFinishing()) {
                        //下载请求
                        if (adData.getActivityUrl().contains(".apk")) {
                            ApkDownloader.download((Activity) context, adData.getActivityUrl(), 1, "", adData);
                        } else {
                            //开启webView显示界面
                            FoxActivity.startWebActivity(getContext(), uuid, UrlUtils.normalize(adData.getActivityUrl()), 5);
                        }
                    } else {
                        //开启webView显示界面
                        FoxActivity.startWebActivity(getContext(), uuid, UrlUtils.normalize(adData.getActivityUrl()), 5);
                    }
                }
                // The click event is reported only on the first tap after an ad arrives; later
                // taps still notify the listener and navigate.
                if (!clicked) {//点击上报
                    reportAdEvent(1);
                    clicked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(String key, Object extra) {
        try {
            // Only keys containing key_ad_clos are forwarded; extra is cast to String, so an extra
            // of any other type throws and is caught below without reaching the listener.
            if (!StringUtils.isEmpty(key) && key.contains("key_ad_clos")) {
                if (listener != null) {
                    FoxBaseLogUtils.d("FoxInfoStreamView——>onAdActivityClose:" + (String) extra);
                    listener.onAdActivityClose((String) extra);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    // 事件上报
    private void reportAdEvent(int eventType) {
        // Every event is sent with slotAccessType 0 together with the current slot and ad.
        ArrayMap<String, String> eventParams = new ArrayMap<>();
        eventParams.put("slotAccessType", "0");
        AdEventReporter.report(slotId, eventType, adData, eventParams);
        // Event types 0 and 1 are mirrored as operate types 0 and 1 for APK download ads.
        if (eventType == 0) {
            reportApkOperate("AppId.66.101.6", 0);
        } else if (eventType == 1) {
            reportApkOperate("AppId.66.101.6", 1);
        }
    }

    private void reportApkOperate(String dpm, int operateType) {
        // Runs only for download ads whose activity URL ends with .apk; for any other ad this
        // report is skipped.
        if (adData != null && adData.getDownloadAd() && adData.getActivityUrl() != null && adData.getActivityUrl().endsWith(".apk")) {
            HashMap<String, String> reportApkParams = new HashMap<>();
            reportApkParams.put("dpm", dpm);
            reportApkParams.put("apk_down_scenes", String.valueOf(1));
            reportApkParams.put("promote_url", adData.getActivityUrl());
            reportApkParams.put("operateType", String.valueOf(operateType));
            // The four parameters are sent with the ad's log data from getSdkDsmLogRsp.
            AdEventReporter.report(157, reportApkParams, adData.getSdkDsmLogRsp());
        }
    }
}
