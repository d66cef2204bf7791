/*
 * An ad widget that inflates a text-link layout, fills its title, description, icon, red dot and
 * bubble image from a DataBean, and reports show and click events. initView registers the view
 * with FoxListenerManager under a random key and hides everything. The host then calls setData,
 * setSlotId and setAdListener, and then dealViewUI, which renders the bean and sends the show
 * report. Taps reach onClick, which reads mData (set by setData, not by dealViewUI) to open a
 * landing page or start a download and to report the first click; close messages come back through
 * update, and destroy undoes the registration.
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

import com.bravavik.android.view.holder.FoxTextLintAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxCommonUtils;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseDensityUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseMaidianUtil;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click handler, as an observer for FoxListenerManager messages, and as the
 * FoxTextLintAd styling surface that getView exposes.
 */
public class FoxTextLinkView extends RelativeLayout implements View.OnClickListener, FoxListenerObserver, FoxTextLintAd {
    /**
     * Redirect target handed to every PatchProxy.proxy call below; when the returned result
     * reports isSupported, the method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxInfoStreamView";

    private FoxListener mFoxListener;
    private Context mContext;
    private FoxResponseBean.DataBean mData;
    private String mAdslotId;

    /**
     * Random UUID set in initView; used as the observer key, as the SharedPreferences key written
     * on click, and as the key passed to FoxActivity.
     */
    private String mkey;
    private String mAppKey;
    private String mAppSecret;
    /**
     * Keeps the click report to one per bean: onClick reports only while this is false, and
     * setData resets it.
     */
    private boolean is_clicked = false;
    private FoxImageView iv_icon_image;
    private TextView tv_text_link_title;
    private FoxImageView iv_plush_image;
    private TextView tv_text_link_desc;
    private ImageView iv_red_point;
    private ImageView mAdClose;
    private ImageView mAdIcon;
    /**
     * Comma-terminated list of the interaction types actually made visible; dealViewUI rebuilds it
     * and doResponse sends it with each report.
     */
    private String realShowTypes = "";

    public void setIs_clicked(boolean is_clicked) {
        this.is_clicked = is_clicked;
    }

    /**
     * Both constructors run initView, so every instance gets a fresh key and starts hidden.
     */
    public FoxTextLinkView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
    }

    public FoxTextLinkView(Context context, AttributeSet attrs) {
        // Delegates with a defStyleAttr of 0.
        this(context, attrs, 0);

    }

    public FoxTextLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    public void setConfigInfo(String key, String secret) {
        mAppKey = key;
        mAppSecret = secret;

    }

    /**
     * A null bean is ignored, which leaves the previous data and click flag in place.
     */
    public void setData(FoxResponseBean.DataBean data) {
        if (data != null) {
            mData = data;
            is_clicked = false;
        }
    }

    public void setSlotId(String slotid) {
        mAdslotId = slotid;
    }

    /**
     * Event type passed to FoxBaseMaidianUtil.build for download reports.
     */
    public static final int TYPE = 157;

    /**
     * 显示响应界面
     */
    public void dealViewUI(FoxResponseBean.DataBean data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 775,
                new Class[]{FoxResponseBean.DataBean.class}, void.class).isSupported) {
            return;
        }
        try {
            // With no data the listener gets onLoadFailed and the view keeps whatever visibility
            // it already had.
            if (data == null) {
                if (mFoxListener != null) {
                    mFoxListener.onLoadFailed();
                }
                return;
            }
            // Exposure is signalled before any child view is filled.
            if (mFoxListener != null) {
                mFoxListener.onAdExposure();
            }
            // All optional images are hidden again first, so a previous bean's icon, dot or bubble
            // does not carry over.
            iv_icon_image.setVisibility(GONE);
            iv_plush_image.setVisibility(GONE);
            iv_red_point.setVisibility(GONE);
            setVisibility(View.VISIBLE);
            if (tv_text_link_title != null) {
                String title = data.getExtTitle();
                if (!FoxBaseCommonUtils.isEmpty(title)) {
                    // Titles longer than 5 characters are cut, so "ABCDEFG" becomes "ABCDE..."; an
                    // empty title leaves the old text unchanged.
                    if (title.length() > 5) {
                        title = title.substring(0, 5) + "...";
                    }
                    tv_text_link_title.setText(title);
                }
            }
            if (tv_text_link_desc != null) {
                String desc = data.getExtDesc();
                if (!FoxBaseCommonUtils.isEmpty(desc)) {
                    // Descriptions are cut at 9 characters in the same way, so a 12-character text
                    // shows its first 9 plus "...".
                    if (desc.length() > 9) {
                        desc = desc.substring(0, 9) + "...";
                    }
                    tv_text_link_desc.setText(desc);
                }
            }
            // Only the first URL of the list is shown, passed through appandUrl, with the default
            // background as placeholder.
            if (!FoxBaseCommonUtils.isEmpty(data.getImageUrlList()) && iv_icon_image != null) {
                iv_icon_image.setVisibility(VISIBLE);
                iv_icon_image.setBackgroundDrawable(null);
                iv_icon_image.setImageUrl(FoxStringUtil.appandUrl(data.getImageUrlList().get(0)), R.drawable.default_image_background);
            }
            // The show report is sent after the loop below, so the string must be complete by
            // then.
            realShowTypes = "";
            if (!FoxBaseCommonUtils.isEmpty(data.getTheoryInteractiveTypes())) {
                List<Integer> theoryInteractiveTypeList = data.getTheoryInteractiveTypes();
                for (int i = 0; i < theoryInteractiveTypeList.size(); i++) {
                    // Each matching type appends to realShowTypes, which is reset at each show;
                    // a list [1, 2] with a bubble URL gives "1,2,". Type 2
                    // is recorded only when a bubble URL exists, and values other than 1 and 2 are
                    // ignored.
                    if (theoryInteractiveTypeList.get(i) == 1) {
                        realShowTypes += "1,";
                        iv_red_point.setVisibility(VISIBLE);
                    } else if (theoryInteractiveTypeList.get(i) == 2) {
                        if (iv_plush_image != null && !FoxBaseCommonUtils.isEmpty(data.getTextLinkBubbleUrl())) {
                            realShowTypes += "2,";
                            iv_plush_image.setVisibility(VISIBLE);
                            iv_plush_image.setBackgroundDrawable(null);
                            iv_plush_image.setImageUrl(FoxStringUtil.appandUrl(data.getTextLinkBubbleUrl()), R.drawable.default_image_background);
                        }

                    }
                }
            }
            //上报响应
            doResponse(0);

            // Close-button and ad-icon visibility follow the bean's flags and are reset on every
            // call.
            if (mAdClose != null) {
                if (data != null && data.isVisibleOfCloseButton()) {
                    mAdClose.setVisibility(VISIBLE);
                } else {
                    mAdClose.setVisibility(GONE);
                }
            }

            if (mAdIcon != null) {
                if (data != null && data.isVisibleOfIcon()) {
                    mAdIcon.setVisibility(VISIBLE);
                } else {
                    mAdIcon.setVisibility(GONE);
                }
            }

            // The close listener is set again on each show; it only hides this view and tells
            // neither the listener nor the observer manager.
            mAdClose.setOnClickListener(new View.OnClickListener() {

                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 791,
                            new Class[]{View.class}, void.class).isSupported) {
                        return;
                    }
                    FoxTextLinkView.this.setVisibility(GONE);

                }
            });
        } catch (Exception e) {
            // Any exception during rendering is printed and swallowed, so a partial render can
            // stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * 内部销毁操作
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 776, new Class[0], void.class).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d(TAG + "——>" + "destroy");

            // After this, update no longer receives messages for this view's key.
            FoxListenerManager.getInstance().unregistrationObserver(mkey, this);
            if (iv_icon_image != null) {
                // Pending image loads are cancelled before the references are dropped.
                iv_icon_image.stopCurrentFuture(true);
                iv_icon_image = null;
            }
            if (iv_plush_image != null) {
                iv_plush_image.stopCurrentFuture(true);
                iv_plush_image = null;
            }
            // Removes the inflated layout; the view does not re-inflate it.
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对外方法
     */
    public void setAdListener(FoxListener listener) {
        // The listener receives load-failed, exposure, click and activity-close callbacks from
        // this view.
        mFoxListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 777, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        try {
            // The red dot disappears on any tap, even one that is ignored by the check below.
            iv_red_point.setVisibility(GONE);
            // Taps do nothing without data from setData or while the view is not visible.
            if (mData == null || getVisibility() != View.VISIBLE) {
                return;
            }
            if (mFoxListener != null) {
                mFoxListener.onAdClick();
            }
            // Records the slot id under this view's key when a tap is handled.
            if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId);
            }

            FoxBaseLogger.jLog().d(TAG + "——>" + "onAdClick" + mData.getActivityUrl());
            if (!FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                // A non-download ad, a context that is not an Activity, or a finishing Activity
                // always opens FoxActivity with mode 5. A download ad in a live Activity downloads
                // directly only when its URL contains ".apk", so "x.apk" downloads and "x.html"
                // opens FoxActivity.
                if (!mData.getDownloadAd() || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
                    FoxActivity.starActivity(getContext(), mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 5);
                } else {
                    if (mData.getActivityUrl().contains(".apk")) {
                        FoxCommonUtils.dealCommonDowdload((Activity) mContext, mData.getActivityUrl(), 1, "", mData);
                    } else {
                        FoxActivity.starActivity(getContext(), mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 5);
                    }
                }
            }
            // Only the first handled tap per bean sends the click report and the click download
            // report.
            if (!is_clicked) {
                doResponse(1);
                is_clicked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(String key, Object object) {
        if (PatchProxy.proxy(new Object[]{key, object}, this, changeQuickRedirect, false, 778,
                new Class[]{String.class, Object.class}, void.class).isSupported) {
            return;
        }
        try {
            // Only keys containing "key_ad_clos" are handled; the object is cast to String, and a
            // failed cast is caught below.
            if (!FoxBaseCommonUtils.isEmpty(key) && key.contains("key_ad_clos")) {
                if (mFoxListener != null) {
                    FoxBaseLogger.jLog().d(TAG + "——>" + "onAdActivityClose:" + ((String) object));
                    mFoxListener.onAdActivityClose((String) object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public View getView() {
        // The widget itself is the view to add to a layout.
        return this;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 779,
                new Class[]{ImageView.ScaleType.class}, void.class).isSupported) {
            return;
        }
        // A null scale type leaves the icon unchanged.
        if (null != scaleType) {
            iv_icon_image.setScaleType(scaleType);
        }
    }

    @Override
    public void setTitleSize(float px) {
        if (PatchProxy.proxy(new Object[]{new Float(px)}, this, changeQuickRedirect, false, 780,
                new Class[]{float.class}, void.class).isSupported) {
            return;
        }
        // Non-positive sizes are ignored; TextView.setTextSize(float) reads the value as sp.
        if (px > 0) {
            tv_text_link_title.setTextSize(px);
        }
    }

    @Override
    public void setTitleColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 781,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        // Applied directly, with no check on the color value.
        tv_text_link_title.setTextColor(color);
    }

    @Override
    public void setDescSize(float px) {
        if (PatchProxy.proxy(new Object[]{new Float(px)}, this, changeQuickRedirect, false, 782,
                new Class[]{float.class}, void.class).isSupported) {
            return;
        }
        // Same rule as the title: non-positive sizes are ignored.
        if (px > 0) {
            tv_text_link_desc.setTextSize(px);
        }
    }

    @Override
    public void setDescColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 783,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        tv_text_link_desc.setTextColor(color);
    }

    @Override
    public void setIconWidthAndHeight(float width, float height) {
        if (PatchProxy.proxy(new Object[]{new Float(width), new Float(height)}, this, changeQuickRedirect, false, 784,
                new Class[]{float.class, float.class}, void.class).isSupported) {
            return;
        }
        // Width and height are taken as dp and converted with dp2px; nothing changes if the icon
        // has no layout params yet.
        ViewGroup.LayoutParams imageParams = iv_icon_image.getLayoutParams();
        if (null != imageParams) {
            imageParams.width = FoxBaseDensityUtils.dp2px(getContext(), width);
            imageParams.height = FoxBaseDensityUtils.dp2px(getContext(), height);
            iv_icon_image.setLayoutParams(imageParams);
        }
    }

    /**
     * 设置ICON 间距
     */
    @Override
    public void setIconMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)},
                this, changeQuickRedirect, false, 785, new Class[]{int.class, int.class, int.class, int.class},
                void.class).isSupported) {
            return;
        }
        // The cast works only while the icon's parent in the layout is a LinearLayout; no
        // exception handler wraps this method.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_icon_image.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.setMargins(left, top, right, bottom);
            iv_icon_image.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setTitleMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)},
                this, changeQuickRedirect, false, 786, new Class[]{int.class, int.class, int.class, int.class},
                void.class).isSupported) {
            return;
        }
        // Same rule as setIconMargin, applied to the title view.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_text_link_title.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.setMargins(left, top, right, bottom);
            tv_text_link_title.setLayoutParams(layoutParams);
        }
    }

    /**
     * 0 仅文本 1 文本和图片
     */

    @Override
    public int getType() {
        // Returns 0 when the bean's single image URL is empty and 1 otherwise; with no data yet it
        // reports 1.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 787, new Class[0],
                int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (null != mData) {
            return FoxBaseCommonUtils.isEmpty(mData.getImageUrl()) ? 0 : 1;
        }
        return 1;
    }

    private void initView(Context context) {
        // Must run before any other method, since every method here that touches a child view
        // reads the fields this fills.
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 788, new Class[]{Context.class},
                void.class).isSupported) {
            return;
        }
        // A new key per instance, so two widgets never share observer or stored-slot entries.
        mkey = UUID.randomUUID().toString();
        FoxListenerManager.getInstance().registrationObserver(mkey, this);
        // Inflating with this as root attaches the layout directly to the widget.
        View view = inflate(context, R.layout.fox_text_link, this);
        iv_icon_image = view.findViewById(R.id.iv_icon_image);
        tv_text_link_title = view.findViewById(R.id.tv_text_link_title);
        iv_plush_image = view.findViewById(R.id.iv_plush_image);
        tv_text_link_desc = view.findViewById(R.id.tv_text_link_desc);
        iv_red_point = view.findViewById(R.id.iv_red_point);
        mAdClose = view.findViewById(R.id.adClose);
        mAdIcon = view.findViewById(R.id.adIcon);
        // View.inflate with a root returns that root, so the listener covers the whole widget.
        view.setOnClickListener(this);
        iv_icon_image.setVisibility(GONE);
        iv_plush_image.setVisibility(GONE);
        iv_red_point.setVisibility(GONE);
        // The widget stays hidden until dealViewUI shows it.
        setVisibility(View.GONE);
    }

    /**
     * Sends a download event with the given dpm and operateType, using the bean's log data.
     */
    private void postDownload(String dpm, int operateType) {
        if (PatchProxy.proxy(new Object[]{dpm, new Integer(operateType)}, this, changeQuickRedirect, false, 789,
                new Class[]{String.class, int.class}, void.class).isSupported) {
            return;
        }
        try {
            // The download report is sent only for download ads whose URL contains ".apk", the
            // same rule the click path in onClick uses to start a download.
            if (mData == null || !mData.getDownloadAd() || !mData.getActivityUrl().contains(".apk")) {
                return;
            }
            // Values are appended to "" so a null becomes the text "null" rather than a null
            // entry.
            FoxBaseMaidianUtil.build(TYPE)
                    .set("dpm", dpm + "")
                    .set("apk_down_scenes", "1")
                    .set("promote_url", mData.getActivityUrl() + "")
                    .set("operateType", operateType + "")
                    .postDownload(mData.getSdkDsmLogRsp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clickType 0 is the show report from dealViewUI and 1 is the click report from onClick; both
     * read mData, not the bean passed to dealViewUI.
     */
    private void doResponse(int clickType) {
        if (PatchProxy.proxy(new Object[]{new Integer(clickType)}, this, changeQuickRedirect, false, 790,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        ArrayMap<String, String> extParams = new ArrayMap<>();
        // Fixed access type sent with every report from this widget.
        extParams.put("slotAccessType", "0");
        //实际展示交互方式
        extParams.put("actualInteractiveTypes", realShowTypes);
        FoxViewMaidianUtils.doResponse(clickType, mData, extParams);
        // Both cases use the same dpm, and operateType follows clickType; any other clickType
        // sends no download report.
        if (clickType == 0) {
            postDownload("AppId.66.101.6", 0);
        } else if (clickType == 1) {
            postDownload("AppId.66.101.6", 1);
        }
    }


}
