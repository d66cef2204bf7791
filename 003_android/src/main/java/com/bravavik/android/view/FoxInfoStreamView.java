/*
 * Shows one feed ad in one of two layouts, reports show and click events, and opens the ad's
 * landing URL when the ad is tapped. The layout comes from the data's spec type: 1 puts the image
 * on the right of the title, 2 puts the image below the title, and any other value hides the view.
 * At construction each instance takes a random uuid and registers itself in CallbackRegistry under
 * it. Events sent to that key arrive in update(), which forwards them to the FoxListener or stores
 * the FoxActivity that sendMessage uses. Call setSlotId and setData before dealViewUI, because
 * reports read the data field and not the argument passed to dealViewUI; destroy() unregisters the
 * view and cancels image loads.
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
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.AdBase;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.holder.FoxInfoAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.DownloadDialogHelper;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * 信息流广告
 */
public class FoxInfoStreamView extends AdBase implements View.OnClickListener, FoxInfoAd, FoxEventObserver {

    /**
     * Makes the click report fire once per ad; setData resets it and setIs_clicked can set it from
     * outside.
     */
    private boolean isClicked = false;
    private Context context;
    private RelativeLayout rightLayout;
    private TextView rightTitle;
    private FoxImageView rightImage;
    private LinearLayout bottomLayout;
    private TextView bottomTitle;
    private FoxImageView bottomImage;
    private ImageView closeButton;
    private ImageView adIcon;
    /**
     * Sent with every show and click report, and written to preferences under uuid on each click.
     */
    private int slotId;

    /**
     * Passes the message to the FoxActivity last delivered through update(); before that nothing
     * is sent, and any exception goes to CrashHandler instead of being thrown.
     */
    public void sendMessage(int type, String msg) {
        try {
            if (activityRef != null) {
                activityRef.get().sendMessage(type, msg);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public void setIs_clicked(boolean isClick) {
        isClicked = isClick;
    }

    public FoxInfoStreamView(Context context) {
        super(context);
        this.context = context;
        init(this.context);
    }


    /**
     * Delegates with defStyle 0, so all three constructors end up in init().
     */
    public FoxInfoStreamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxInfoStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(this.context);
    }

    /**
     * The ad that onClick and reportEvent read; setData replaces it only with a non-null value.
     */
    private FoxResponseBean.DataBean data;
    /**
     * Held weakly, so this view does not keep the activity from being collected.
     */
    private WeakReference<FoxActivity> activityRef;
    /**
     * Key for this view in CallbackRegistry and in the preferences written on click.
     */
    private String uuid;

    private void init(Context context) {
        uuid = UUID.randomUUID().toString();
        // Registering here is what lets events addressed to uuid reach update(); destroy() removes
        // it again.
        CallbackRegistry.getInstance().addListener(uuid, this);

        // With a root given, the layout is attached to this view and the returned view is this, so
        // the findViewById calls below search the new children.
        View view = View.inflate(context, R.layout.fox_info_stream_container, this);

        rightLayout = findViewById(R.id.reRight);
        rightTitle = findViewById(R.id.tvRightTitle);
        rightImage = findViewById(R.id.iv_imageview_right);
        bottomLayout = findViewById(R.id.linBootom);
        bottomTitle =  findViewById(R.id.tvBootomTitle);
        bottomImage = findViewById(R.id.iv_imageview_bottom);

        closeButton = findViewById(R.id.adClose);
        adIcon = findViewById(R.id.adIcon);

        // The whole ad area is clickable and every click goes through onClick().
        view.setOnClickListener(this);
        // Stays hidden until dealViewUI meets style 1 or 2; onClick ignores taps while the view is
        // not visible.
        setVisibility(GONE);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * A null argument keeps the previous ad; a new ad clears isClicked, so its first click is
     * reported again.
     */
    public void setData(FoxResponseBean.DataBean data) {
        if (data != null) {
            this.data = data;
            isClicked = false;
        }
    }

    /**
     * 根据样式类型展示广告
     *
     * @param data 广告数据
     */
    public void dealViewUI(FoxResponseBean.DataBean data) {
        try {
            if (data == null) {
                return;
            }
            // Any value other than 1 or 2 hides the whole view, for example specType 3, but the
            // close-button and icon flags below are still applied.
            int showStyle = data.getSpecType();
            switch (showStyle) {
                case 1: {
                    // The show report goes out before the image has loaded, and it uses the field
                    // data rather than the argument.
                    reportEvent(0);
                    if (rightLayout != null) {
                        rightLayout.setVisibility(View.VISIBLE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    setVisibility(View.VISIBLE);
                    // An empty title leaves whatever text the view already had.
                    if (rightTitle != null && !DeviceInfoUtils.isStringEmpty(data.getExtTitle())) {
                        rightTitle.setText(data.getExtTitle());
                    }
                    // Only the first URL in the list is loaded; a null or empty list leaves the
                    // image view untouched.
                    if (data.getImageUrlList() != null && data.getImageUrlList().size() != 0) {
                        if (rightImage != null) {
                            rightImage.setVisibility(View.VISIBLE);
                            rightImage.setBackgroundDrawable(null);
                            // The listener is told of exposure when the image finishes loading and
                            // of failure when it fails, not when the view becomes visible.
                            rightImage.setLoadCallback(new FoxImageLoaderCalback() {
                                @Override
                                public void finish() {
                                    if (mFoxListener != null) {
                                        mFoxListener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (mFoxListener != null) {
                                        mFoxListener.onLoadFailed();
                                    }
                                }
                            });
                            rightImage.loadImage(UrlUtils.withHttpPrefix(data.getImageUrlList().get(0)), R.drawable.default_image_background);
                        }
                    }
                }
                break;
                case 2: {
                    reportEvent(0);
                    if (rightLayout != null) {
                        rightLayout.setVisibility(View.GONE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    setVisibility(View.VISIBLE);
                    if (bottomTitle != null) {
                        // Unlike style 1, style 2 hides the title view when the title is empty.
                        if (!DeviceInfoUtils.isStringEmpty(data.getExtTitle())) {
                            bottomTitle.setVisibility(View.VISIBLE);
                            bottomTitle.setText(data.getExtTitle());
                        } else {
                            bottomTitle.setVisibility(View.GONE);
                        }
                    }
                    if (data.getImageUrlList() != null && data.getImageUrlList().size() != 0) {
                        if (bottomImage != null) {
                            bottomImage.setVisibility(View.VISIBLE);
                            bottomImage.setBackgroundDrawable(null);
                            bottomImage.setLoadCallback(new FoxImageLoaderCalback() {
                                @Override
                                public void finish() {
                                    if (mFoxListener != null) {
                                        mFoxListener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (mFoxListener != null) {
                                        mFoxListener.onLoadFailed();
                                    }
                                }
                            });
                            bottomImage.loadImage(UrlUtils.withHttpPrefix(data.getImageUrlList().get(0)), R.drawable.default_image_background);
                        }
                    }
                }
                break;
                default: {
                    setVisibility(View.GONE);
                }
                break;
            }

            // Both visibilities come from flags in the data, whichever style was chosen.
            if (closeButton != null) {
                if (data != null && data.isVisibleOfCloseButton()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
            if (adIcon != null) {
                if (data != null && data.isVisibleOfIcon()) {
                    adIcon.setVisibility(View.VISIBLE);
                } else {
                    adIcon.setVisibility(View.GONE);
                }
            }

            // Tapping close only hides this view; the listener is not called and the data is kept.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 仅仅隐藏当前布局
                    setVisibility(GONE);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * After this the image fields are null, so later loads skip them through the null checks, and
     * the child views are removed.
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxInfoStreamView——>destroy");
            CallbackRegistry.getInstance().removeListener(uuid, this);
            if (rightImage != null) {
                rightImage.cancelLoad(true);
                rightImage = null;
            }
            if (bottomImage != null) {
                bottomImage.cancelLoad(true);
                bottomImage = null;
            }
            removeAllViews();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 添加监听
     *
     * @param foxListener foxListener
     */
    @Override
    public void setAdListener(FoxListener foxListener) {
        mFoxListener = foxListener;
    }


    /**
     * click事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        try {
            // Taps with no data, or while the view is hidden or closed, do nothing.
            if (data == null || getVisibility() != VISIBLE) {
                return;
            }
            if (mFoxListener != null) {
                mFoxListener.onAdClick();
            }
            if (!DeviceInfoUtils.isStringEmpty(uuid)) {
                // Stores the slot id under this view's uuid before the landing page is opened.
                FoxBaseSPUtils.getInstance().setString(uuid, slotId + "");
            }
            FoxBaseLogUtils.d("FoxInfoStreamView——>onAdClick" + data.getActivityUrl());
            if (!DeviceInfoUtils.isStringEmpty(data.getActivityUrl())) {
                // A download ad shown in a live Activity opens the download dialog for a URL
                // containing ".apk" and FoxActivity for any other URL; every other case opens
                // FoxActivity.
                if (data.getDownloadAd() && context instanceof Activity && !(((Activity) context).isFinishing())) {
                    if (data.getActivityUrl().contains(".apk")) {
                        DownloadDialogHelper.showDownloadDialog(((Activity) context), data.getActivityUrl(), 1, "", data);
                    } else {
                        FoxActivity.startWithUrl(getContext(), uuid, UrlUtils.withHttpPrefix(data.getActivityUrl()), FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode());
                    }
                } else {
                    FoxActivity.startWithUrl(getContext(), uuid, UrlUtils.withHttpPrefix(data.getActivityUrl()), FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode());
                }
            }
            // The click is reported once per ad, although the listener and the page open run on
            // every tap.
            if (!isClicked) {
                reportEvent(1);
                isClicked = true;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void update(String key, Object obj) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)) {
                return;
            }
            if (key.contains("key_ad_clos")) {
                if (mFoxListener != null && obj instanceof String) {
                    mFoxListener.onAdActivityClose((String) obj);
                }
            } else if (key.contains("key_ad_message")) {
                if (mFoxListener != null && obj instanceof MessageData) {
                    mFoxListener.onAdMessage((MessageData) obj);
                }
            } else if (key.contains("key_activity_example")) {
                // The object is cast without a check, so a wrong type throws here and is caught
                // below.
                activityRef = new WeakReference<>((FoxActivity) obj);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * showclick is 0 for show and 1 for click; the same value goes to the APK download report as
     * its operateType.
     */
    private void reportEvent(int showclick) {
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("slotAccessType", "0");
        ViewReportUtils.reportByLogType(slotId, showclick, data, arrayMap);
        if (showclick == 0) {
            reportApkDownload("AppId.66.101.6", 0);
        } else if (showclick == 1) {
            reportApkDownload("AppId.66.101.6", 1);
        }
    }

    /**
     * Runs only for download ads, and sends log type 157 with scene 1, the landing URL, the dpm
     * tag and the operate type.
     */
    private void reportApkDownload(String dpm, int operateType) {
        if (data != null && data.getDownloadAd()) {
            // Only URLs containing ".apk" are logged here, the same test onClick uses.
            if (!data.getActivityUrl().contains(".apk")) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("dpm", dpm);
            map.put("apk_down_scenes", String.valueOf(1)); //信息流触发点为1
            map.put("promote_url", data.getActivityUrl());
            map.put("operateType", String.valueOf(operateType));
            ViewReportUtils.reportDsmLog(157, map, data.getSdkDsmLogRsp());
        }
    }

}
