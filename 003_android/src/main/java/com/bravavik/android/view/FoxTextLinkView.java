/*
 * Shows a text-link ad and reports how it is used. At construction it inflates the fox_text_link
 * layout and registers itself with CallbackRegistry under a fresh UUID. dealViewUI renders a
 * DataBean: title, description, icon, red dot, bubble, close button and ad mark. onClick opens the
 * landing page or a download dialog. Exposure and click stats go through reportInteraction. Call
 * setData and setSlotId before dealViewUI, because the reports read the stored adData and slotId
 * rather than the argument. destroy unregisters the view and must come last.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.holder.FoxTextLintAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.DownloadDialogHelper;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * Listens to clicks on its whole inflated content and receives named events through update as a
 * FoxEventObserver.
 */
public class FoxTextLinkView extends RelativeLayout implements View.OnClickListener, FoxTextLintAd, FoxEventObserver {


    /**
     * Comma-joined interaction codes actually shown, rebuilt on each render with a trailing comma
     * kept: types [1, 2] with a bubble url give "1,2,", and without one give "1,".
     */
    private String interactiveTypes = "";
    private int slotId;
    private ImageView adIcon;

    /**
     * Set only by update on a "key_activity_example" event; the weak reference does not keep the
     * activity alive.
     */
    private WeakReference<FoxActivity> activityRef;

    /**
     * Writes the flag that lets onClick send its click report only once per bean.
     */
    public void setIs_clicked(boolean is_clicked) {
        this.clicked = is_clicked;
    }


    /**
     * Becomes true after the first click report and is reset by setData with a non-null bean.
     */
    private boolean clicked = false;


    /**
     * Keeps the context so onClick can check whether it is a live Activity.
     */
    public FoxTextLinkView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public FoxTextLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Three-argument constructor; the two-argument form delegates here with a defStyleAttr of 0.
     */
    public FoxTextLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * A null bean is ignored and the previous one is kept; a new bean allows the click report to
     * be sent again.
     */
    public void setData(FoxResponseBean.DataBean data) {
        if (null != data) {
            this.adData = data;
            clicked = false;
        }
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * A null bean fires onLoadFailed and leaves the view hidden; otherwise onAdExposure fires
     * before anything is drawn.
     */
    public void dealViewUI(FoxResponseBean.DataBean data) {
        try {
            if (data == null) {
                if (adListener != null) {
                    adListener.onLoadFailed();
                }
                return;
            }
            if (adListener != null) {
                adListener.onAdExposure();
            }
            // Hides the optional parts first, so an icon, bubble or red dot from a previous ad
            // does not stay when the new bean lacks it.
            iconImage.setVisibility(GONE);
            plushImage.setVisibility(GONE);
            redPoint.setVisibility(GONE);
            setVisibility(VISIBLE);
            if (null != titleText) {
                String extTitle = data.getExtTitle();
                // An empty title leaves the old text in place; longer titles keep 5 characters, so
                // "ABCDEFG" becomes "ABCDE...".
                if (!DeviceInfoUtils.isStringEmpty(extTitle)) {
                    if (extTitle.length() > 5) {
                        extTitle = extTitle.substring(0, 5) + "...";
                    }
                    titleText.setText(extTitle);
                }
            }

            if (null != descText) {
                String extDesc = data.getExtDesc();
                if (!DeviceInfoUtils.isStringEmpty(extDesc)) {
                    // Descriptions longer than 9 characters keep the first 9 plus "...".
                    if (extDesc.length() > 9) {
                        extDesc = extDesc.substring(0, 9) + "...";
                    }
                    descText.setText(extDesc);
                }
            }
            if (!DeviceInfoUtils.isListEmpty(data.getImageUrlList())) {
                if (null != iconImage) {
                    iconImage.setVisibility(VISIBLE);
                    iconImage.setBackgroundDrawable(null);

                    // Only the first url of the list is loaded, with a default drawable as the
                    // placeholder.
                    iconImage.loadImage(UrlUtils.withHttpPrefix(data.getImageUrlList().get(0)), R.drawable.default_image_background);
                }
            }
            interactiveTypes = "";
            if (!DeviceInfoUtils.isListEmpty(data.getTheoryInteractiveTypes())) {
                List<Integer> theoryInteractiveTypes = data.getTheoryInteractiveTypes();
                for (int i = 0; i < theoryInteractiveTypes.size(); i++) {
                    // Code 1 shows the red dot, which the next click hides again.
                    if (theoryInteractiveTypes.get(i) == 1) {
                        interactiveTypes = interactiveTypes + "1,";
                        redPoint.setVisibility(VISIBLE);
                    } else if (theoryInteractiveTypes.get(i) == 2) {
                        // Code 2 is recorded and shown only when a bubble url exists; otherwise it
                        // is dropped from interactiveTypes.
                        if (null != plushImage && !DeviceInfoUtils.isStringEmpty(data.getTextLinkBubbleUrl())) {
                            interactiveTypes = interactiveTypes + "2,";
                            plushImage.setVisibility(VISIBLE);
                            plushImage.setBackgroundDrawable(null);
                            plushImage.loadImage(UrlUtils.withHttpPrefix(data.getTextLinkBubbleUrl()), R.drawable.default_image_background);

                        }
                    }
                }
            }
            // Exposure report (type 0) that carries the interactiveTypes string just built.
            reportInteraction(0);

            if (null != closeButton) {
                if (data != null && data.isVisibleOfCloseButton()) {
                    closeButton.setVisibility(VISIBLE);
                } else {
                    closeButton.setVisibility(GONE);
                }
            }
            if (null != adIcon) {
                if (data != null && data.isVisibleOfIcon()) {
                    adIcon.setVisibility(VISIBLE);
                } else {
                    adIcon.setVisibility(GONE);
                }
            }


            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the view also makes later clicks return early, because onClick
                    // requires VISIBLE.
                    setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Errors are reported and swallowed, so a failure midway can leave the view partly
            // updated.
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    /**
     * Unregisters the listener, cancels both image loads and drops all children; the two image
     * fields are null afterward, so call this last.
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxInfoStreamView——>destroy");
            CallbackRegistry.getInstance().removeListener(instanceId, this);
            if (null != iconImage) {
                iconImage.cancelLoad(true);
                iconImage = null;
            }
            if (null != plushImage) {
                plushImage.cancelLoad(true);
                plushImage = null;
            }
            removeAllViews();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    public void setAdListener(FoxListener listener) {
        adListener = listener;
    }


    /**
     * Any click hides the red dot, even one that is then ignored because no bean is set or the
     * view is not visible.
     */
    @Override
    public void onClick(View v) {
        try {
            redPoint.setVisibility(GONE);
            if (null == adData || getVisibility() != View.VISIBLE) {
                return;
            }

            if (null != adListener) {
                adListener.onAdClick();
            }
            if (!DeviceInfoUtils.isStringEmpty(instanceId)) {
                // Stores the slot id as a string in shared preferences, keyed by this view's
                // instance id.
                FoxBaseSPUtils.getInstance().setString(instanceId, String.valueOf(slotId));
            }
            FoxBaseLogUtils.d("FoxInfoStreamView——>onAdClick" + adData.getActivityUrl());
            if (!DeviceInfoUtils.isStringEmpty(adData.getActivityUrl())) {
                // The download path needs a download ad, a context that is an Activity which is
                // not finishing, and an url containing ".apk"; every other case opens the url in
                // FoxActivity.
                if (adData.getDownloadAd() && context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (adData.getActivityUrl().contains(".apk")) {
                        DownloadDialogHelper.showDownloadDialog((Activity) context, adData.getActivityUrl(), 1, "", adData);
                    } else {
                        FoxActivity.startWithUrl(getContext(), instanceId, UrlUtils.withHttpPrefix(adData.getActivityUrl()), FoxSDKType.FOX_TEXT_LINK.getCode());
                    }
                } else {
                    FoxActivity.startWithUrl(getContext(), instanceId, UrlUtils.withHttpPrefix(adData.getActivityUrl()), FoxSDKType.FOX_TEXT_LINK.getCode());
                }

            }
            // Click stats are sent only once per bean, although onAdClick and the navigation run
            // on every click.
            if (!clicked) {
                reportInteraction(1);
                clicked = true;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until update has supplied a FoxActivity.
     */
    public void sendMessage(int what, String message) {
        try {
            if (activityRef != null) {
                activityRef.get().sendMessage(what, message);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Routes events by substring of the name: "key_ad_clos" with a String payload goes to
     * onAdActivityClose, "key_ad_message" goes to onAdMessage and returns, and
     * "key_activity_example" stores the activity. The first check does not return, so a name may
     * match more than one branch.
     */
    @Override
    public void update(String name, Object object) {
        try {
            if (!DeviceInfoUtils.isStringEmpty(name) && name.contains("key_ad_clos") && adListener != null && object instanceof String) {
                adListener.onAdActivityClose((String) object);
            }
            if (name.contains("key_ad_message")) {
                if (adListener != null && object instanceof MessageData) {
                    adListener.onAdMessage((MessageData) object);

                }
                return;
            }
            if (!name.contains("key_activity_example")) {
                return;
            }
            activityRef = new WeakReference<>((FoxActivity) object);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    @Override
    @NonNull
    public View getView() {
        return this;
    }

    /**
     * A null scale type is ignored.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (null != scaleType) {
            iconImage.setScaleType(scaleType);
        }
    }

    /**
     * Sizes of zero or less are ignored; TextView.setTextSize(float) reads the value as sp.
     */
    @Override
    public void setTitleSize(float size) {
        if (size > 0) {
            titleText.setTextSize(size);
        }
    }

    @Override
    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    @Override
    public void setDescSize(float size) {
        if (size > 0) {
            descText.setTextSize(size);
        }
    }

    @Override
    public void setDescColor(int color) {
        descText.setTextColor(color);
    }


    /**
     * Width and height are given in dp and converted to pixels.
     */
    @Override
    public void setIconWidthAndHeight(float width, float height) {
        ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = DensityUtils.dp2px(getContext(), width);
            layoutParams.height = DensityUtils.dp2px(getContext(), height);
            iconImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setIconMargin(int left, int top, int right, int bottom) {
        // The cast requires the icon's parent in the layout to be a LinearLayout; margins are
        // passed straight to setMargins, which takes pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.setMargins(left, top, right, bottom);
            iconImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setTitleMargin(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.setMargins(left, top, right, bottom);
            titleText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns 0 when the bean's single imageUrl is empty, and 1 otherwise or when no bean is set.
     */
    @Override
    public int getType() {
        if (null != adData) {
            return DeviceInfoUtils.isStringEmpty(adData.getImageUrl()) ? 0 : 1;
        }
        return 1;
    }

    private void initView(Context context) {
        // The random id is both the CallbackRegistry key and the shared-preferences key used in
        // onClick.
        instanceId = UUID.randomUUID().toString();
        CallbackRegistry.getInstance().addListener(instanceId, this);
        // With this as the root, inflate attaches the layout and returns this view, so the click
        // listener covers the whole ad.
        View view = View.inflate(context, R.layout.fox_text_link, this);
        iconImage = view.findViewById(R.id.iv_icon_image);
        titleText = view.findViewById(R.id.tv_text_link_title);
        plushImage = view.findViewById(R.id.iv_plush_image);
        descText = view.findViewById(R.id.tv_text_link_desc);
        redPoint = view.findViewById(R.id.iv_red_point);
        closeButton = view.findViewById(R.id.adClose);
        adIcon = view.findViewById(R.id.adIcon);

        view.setOnClickListener(this);
        iconImage.setVisibility(GONE);
        plushImage.setVisibility(GONE);
        redPoint.setVisibility(GONE);
        // Stays hidden until dealViewUI shows it.
        setVisibility(View.GONE);
    }

    private void reportApkDownload(String dpm, int operateType) {
        try {

            if (adData != null) {
                // Needs a download ad whose url contains ".apk", the same test onClick uses.
                if (adData.getDownloadAd() && adData.getActivityUrl().contains(".apk")) {
                    // Event type 157 carries the dpm tag, the url and operateType, which is 0 for
                    // exposure and 1 for click.
                    StatsLogger.ofType(157)
                            .put("dpm", dpm)
                            .put("apk_down_scenes", Integer.toString(1))
                            .put("promote_url", adData.getActivityUrl())
                            .put("operateType", Integer.toString(operateType))
                            .sendDsmLog(adData.getSdkDsmLogRsp());

                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Type 0 is exposure and type 1 is click. Both send the view report, then the apk-download
     * report with the same type as operateType; any other type sends only the view report.
     */
    private void reportInteraction(int type) {

        ArrayMap<String, String> mappedData = new ArrayMap<>();
        mappedData.put("slotAccessType", "0");
        mappedData.put("actualInteractiveTypes", interactiveTypes);
        int sl = -1;
        try {
            // slotId is already an int, so sl takes its value; the -1 default remains only if the
            // call fails.
            sl = Integer.valueOf(slotId);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        ViewReportUtils.reportByLogType(sl, type, adData, mappedData);
        if (type == 0) {
            reportApkDownload("AppId.66.101.6", 0);
        } else if (type == 1) {
            reportApkDownload("AppId.66.101.6", 1);
        }

    }


    private ImageView closeButton;

    private TextView titleText;

    private FoxImageView iconImage;
    private FoxImageView plushImage;
    private TextView descText;
    private ImageView redPoint;

    private FoxResponseBean.DataBean adData;

    private FoxListener adListener;

    private String instanceId;

    /**
     * Construction context, used for the Activity checks and download dialog in onClick.
     */
    private Context context;

}
