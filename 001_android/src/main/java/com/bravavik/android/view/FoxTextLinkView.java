/*
 * Shows one text-link ad inside a RelativeLayout: the constructors inflate the layout, register
 * with AdEventCenter under a random uuid, and keep the view hidden until dealViewUI gets ad data.
 * dealViewUI fills a shortened title and description, the icon, and the red-dot or bubble badges
 * for the interactive types, then reports an exposure. onClick opens the ad link or starts an APK
 * download and reports only the first click per bean. update passes close events from
 * AdEventCenter to the listener, and destroy unregisters and releases the images. Most methods
 * first let PatchProxy handle the call and return early when it does.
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
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.holder.FoxTextLintAd;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.bravavik.android.view.video.utils.ApkDownloader;
import com.bravavik.android.view.video.utils.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 广告展现view，可以直接放到应用的任意界面代替广告位，设置相关广告位id和回调语句就可以了：
 */
public class FoxTextLinkView extends RelativeLayout implements View.OnClickListener, FoxTextLintAd, AdObserver {
    /**
     * Passed to every PatchProxy.proxy call in this class, including the one in the close button's
     * anonymous listener.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    //标题text
    private TextView titleText;
    //描述text
    private TextView descText;
    //背景img右下角加号
    private FoxImageView plushImage;
    //广告点击回调
    private FoxListener listener;
    //园点红点
    private ImageView redPoint;
    //上下文
    private Context context;
    //广告实时数据
    private FoxResponseBean.DataBean data;
    //文本广告左侧icon
    private FoxImageView iconImage;

    private String configKey;

    private String configValue;
    /**
     * Guards the click report so only the first click after each setData sends operate type 1;
     * setData resets it to false.
     */
    private boolean clicked = false;

    /**
     * Setting true makes the next click skip its report; setting false lets the next click report
     * again.
     */
    public void setIs_clicked(boolean clicked) {
        this.clicked = clicked;
    }

    //关闭按钮和广告标识
    private ImageView closeButton;
    private ImageView adIcon;
    /**
     * Random per instance, made in initView; it is the AdEventCenter registration key, is passed
     * to the web activity, and is the preference key that stores slotId on click.
     */
    private String uuid;
    //slotId
    private String slotId;
    /**
     * Comma-terminated list such as "1,2,", rebuilt by each dealViewUI call and sent as
     * actualInteractiveTypes in every report.
     */
    private String interactiveTypes = "";

    /**
     * Calls initView directly; the two-argument constructor goes through the three-argument one,
     * so each path runs initView exactly once.
     */
    public FoxTextLinkView(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
    }

    public FoxTextLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxTextLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(this.context);
    }

    /**
     * 设置receiverid和广告位id
     *
     * @param slotId 广告唯一标识
     */
    public void setConfigInfo(String slotId, String bannerSlotId) {
        // The slotId argument goes into configKey, not into the slotId field; only setSlotId sets
        // the field that reports use.
        this.configKey = slotId;
        this.configValue = bannerSlotId;
    }

    /**
     * 点击效果上报使用
     *
     * @param data
     */
    public void setData(FoxResponseBean.DataBean data) {
        // A null bean is ignored and the old data stays; a new bean resets clicked so the next
        // click on it is reported once.
        if (data != null) {
            this.data = data;
            clicked = false;
        }
    }

    /**
     * 曝光与点击使用
     *
     * @param slotId
     */
    public void setSlotId(String slotId) {
        // Should hold a decimal integer, since reportOperate parses it as the request id and falls
        // back to -1 otherwise.
        this.slotId = slotId;
    }

    /**
     * 展示广告数据
     *
     * @param dataBean
     */
    public void dealViewUI(FoxResponseBean.DataBean dataBean) {
        // When PatchProxy handles the call, none of the view updates or reports below run.
        if (PatchProxy.proxy(new Object[]{dataBean}, this, changeQuickRedirect, false, 2123, new Class[]{FoxResponseBean.DataBean.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // A null bean only triggers onLoadFailed; the view keeps its current visibility, which
            // is GONE right after construction.
            if (dataBean == null) {
                //广告加载失败
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return;
            }
            if (listener != null) {
                // Exposure is signalled to the listener before any content is filled in.
                listener.onAdExposure();
            }
            // Badges are hidden first so ones shown for an earlier bean do not persist; only types
            // in this bean show them again.
            iconImage.setVisibility(View.GONE);
            plushImage.setVisibility(View.GONE);
            redPoint.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
            if (titleText != null) {
                String extTitle = dataBean.getExtTitle();
                if (!StringUtils.isEmpty(extTitle)) {
                    // Titles over five characters are cut: "ABCDEFG" becomes "ABCDE...". An empty
                    // title leaves the previous text in place.
                    if (extTitle.length() > 5) {
                        extTitle = extTitle.substring(0, 5) + "...";
                    }
                    titleText.setText(extTitle);
                }
            }
            if (descText != null) {
                String extDesc = dataBean.getExtDesc();
                if (!StringUtils.isEmpty(extDesc)) {
                    // Descriptions keep at most nine characters: a 12-character text shows its
                    // first 9 plus "...", while exactly 9 characters stay whole.
                    if (extDesc.length() > 9) {
                        extDesc = extDesc.substring(0, 9) + "...";
                    }
                    descText.setText(extDesc);
                }
            }
            //开始展示图片
            if (!StringUtils.isListEmpty(dataBean.getImageUrlList()) && iconImage != null) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setBackgroundDrawable(null);
                iconImage.loadImage(UrlUtils.parseUrl(dataBean.getImageUrlList().get(0)), R.drawable.default_image_background);
            }
            // Reset before the loop so types from an earlier bean do not carry over into the
            // reports.
            interactiveTypes = "";
            if (!StringUtils.isListEmpty(dataBean.getTheoryInteractiveTypes())) {
                List<Integer> interactiveTypeList = dataBean.getTheoryInteractiveTypes();
                for (int i = 0; i < interactiveTypeList.size(); i++) {
                    // Type 1 shows the red dot; type 2 counts only when the bubble image exists
                    // and a bubble URL is set; other values are skipped. Repeats append again, so
                    // [1, 1] gives "1,1,".
                    if (interactiveTypeList.get(i) == 1) {
                        interactiveTypes += "1,";
                        redPoint.setVisibility(View.VISIBLE);
                    } else if (interactiveTypeList.get(i) == 2 && plushImage != null && !StringUtils.isEmpty(dataBean.getTextLinkBubbleUrl())) {
                        interactiveTypes += "2,";
                        plushImage.setVisibility(View.VISIBLE);
                        plushImage.setBackgroundDrawable(null);
                        plushImage.loadImage(UrlUtils.parseUrl(dataBean.getTextLinkBubbleUrl()), R.drawable.default_image_background);
                    }
                }
            }
            //刚刚展现就上报曝光
            reportOperate(0);
            //是否显示关闭和广告按钮
            if (closeButton != null) {
                if (null != dataBean && dataBean.isVisibleOfCloseButton()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
            if (adIcon != null) {
                if (null != dataBean && dataBean.isVisibleOfIcon()) {
                    adIcon.setVisibility(View.VISIBLE);
                } else {
                    adIcon.setVisibility(View.GONE);
                }
            }
            // Closing only hides this view; it neither calls the listener nor sends a report. Each
            // call replaces the previous listener.
            closeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2139, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    setVisibility(GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Unregisters so update no longer gets events for this uuid, releases both image views and
        // removes all children, leaving this view empty.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2124, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogUtils.d("FoxInfoStreamView——>destroy");
            AdEventCenter.getInstance().unregister(uuid, this);
            if (iconImage != null) {
                iconImage.release(true);
                iconImage = null;
            }
            if (plushImage != null) {
                plushImage.release(true);
                plushImage = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收广告回调
     *
     * @param appDataCallback 内部部接口，给数据使用
     */
    public void setAdListener(FoxListener appDataCallback) {
        this.listener = appDataCallback;
    }

    //区域点击回调
    @Override
    public void onClick(View v) {
        // The red dot clears on any click, even one that is otherwise ignored because data is null
        // or the view is not visible.
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2125, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            redPoint.setVisibility(View.GONE);
            if (data != null && getVisibility() == View.VISIBLE) {
                if (listener != null) {
                    listener.onAdClick();
                }
                if (!StringUtils.isEmpty(uuid)) {
                    // Stores slotId under this view's uuid before the link opens.
                    FoxBaseSPUtils.getInstance().setString(uuid, slotId);
                }
                FoxBaseLogUtils.d("FoxInfoStreamView——>onAdClick" + data.getActivityUrl());
                if (!StringUtils.isEmpty(data.getActivityUrl())) {
                    // A download ad with ".apk" in its URL and a live Activity context goes to
                    // ApkDownloader; every other non-empty URL opens the web activity.
                    if (data.getDownloadAd() && context instanceof Activity && !((Activity) context).isFinishing()) {
                        if (data.getActivityUrl().contains(".apk")) {
                            ApkDownloader.download((Activity) context, data.getActivityUrl(), 1, "", data);
                        } else {
                            FoxActivity.startWebActivity(getContext(), uuid, UrlUtils.parseUrl(data.getActivityUrl()), 5);
                        }
                    } else {
                        FoxActivity.startWebActivity(getContext(), uuid, UrlUtils.parseUrl(data.getActivityUrl()), 5);
                    }
                }
                // Reached even when the URL is empty, so a click without a link is still reported
                // once.
                if (!clicked) {
                    reportOperate(1);
                    clicked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void update(String s, Object o) {
        // Acts only when the key contains "key_ad_clos" and a listener is set; o is cast to
        // String, and a cast failure is caught and printed.
        if (PatchProxy.proxy(new Object[]{s, o}, this, changeQuickRedirect, false, 2126, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(s) && s.contains("key_ad_clos") && listener != null) {
                FoxBaseLogUtils.d("FoxInfoStreamView——>onAdActivityClose:" + ((String) o));
                listener.onAdActivityClose((String) o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取展现视图
    @Override
    @NonNull
    public View getView() {
        // Returns this view so it can be added to any layout as the ad.
        return this;
    }

    //iconImage图片填充形式
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 2127, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null scale type is ignored and the current one stays.
        if (null != scaleType) {
            iconImage.setScaleType(scaleType);
        }
    }

    //标题字体大小
    @Override
    public void setTitleSize(float size) {
        if (PatchProxy.proxy(new Object[]{new Float(size)}, this, changeQuickRedirect, false, 2128, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Sizes of zero or below are ignored; TextView.setTextSize(float) reads the value as sp.
        if (size > 0) {
            titleText.setTextSize(size);
        }
    }

    //标题字体颜色
    @Override
    public void setTitleColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 2129, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Applied without any check, and it stays until changed again.
        titleText.setTextColor(color);
    }

    @Override
    public void setDescSize(float size) {
        if (PatchProxy.proxy(new Object[]{new Float(size)}, this, changeQuickRedirect, false, 2130, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (size > 0) {
            descText.setTextSize(size);
        }
    }

    @Override
    public void setDescColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 2131, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        descText.setTextColor(color);
    }

    @Override
    public void setIconWidthAndHeight(float width, float height) {
        // Width and height are given in dp and turned into px; if the icon has no layout params
        // yet, nothing changes.
        if (PatchProxy.proxy(new Object[]{new Float(width), new Float(height)}, this, changeQuickRedirect, false, 2132, new Class[]{Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ViewGroup.LayoutParams para = iconImage.getLayoutParams();
        if (null != para) {
            para.width = DensityUtils.dipToPx(getContext(), width);
            para.height = DensityUtils.dipToPx(getContext(), height);
            iconImage.setLayoutParams(para);
        }
    }

    //设置icon边距
    @Override
    public void setIconMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 2133, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The cast needs the icon's layout params to be LinearLayout.LayoutParams; unlike the size
        // setter, these margins are raw px and are not converted.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
        if (null != para) {
            para.setMargins(left, top, right, bottom);
            iconImage.setLayoutParams(para);
        }
    }

    @Override
    public void setTitleMargin(int left, int top, int right, int bottom) {
        if (PatchProxy.proxy(new Object[]{new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)}, this, changeQuickRedirect, false, 2134, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Same cast and raw-px rule as setIconMargin, applied to the title text.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        if (null != para) {
            para.setMargins(left, top, right, bottom);
            titleText.setLayoutParams(para);
        }
    }

    //获取，标识类型
    @Override
    public int getType() {
        // Returns 1 with no data or with a non-empty imageUrl, and 0 when data has an empty
        // imageUrl; imageUrlList is not consulted.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2135, new Class[0], Integer.TYPE);
        if (patchProxyResult.isSupported) {
            return (int) patchProxyResult.result;
        }
        int res = 1;
        if (null != data) {
            res = StringUtils.isEmpty(data.getImageUrl()) ? 0 : 1;
        }
        return res;
    }

    /**
     * 控件初始化
     *
     * @param context
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2136, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        //随机状态广告
        uuid = UUID.randomUUID().toString();
        // Registers before inflation, so update may run as soon as the constructor has returned.
        AdEventCenter.getInstance().register(uuid, FoxTextLinkView.this);
        //获取自身展现视图
        View view = View.inflate(context, R.layout.fox_text_link, this);
        iconImage = (FoxImageView) view.findViewById(R.id.iv_icon_image);
        titleText = (TextView) view.findViewById(R.id.tv_text_link_title);
        plushImage = (FoxImageView) view.findViewById(R.id.iv_plush_image);
        descText = (TextView) view.findViewById(R.id.tv_text_link_desc);
        redPoint = (ImageView) view.findViewById(R.id.iv_red_point);
        closeButton = (ImageView) view.findViewById(R.id.adClose);
        adIcon = (ImageView) view.findViewById(R.id.adIcon);
        //设置点击回调
        view.setOnClickListener(FoxTextLinkView.this);
        iconImage.setVisibility(View.GONE);
        plushImage.setVisibility(View.GONE);
        redPoint.setVisibility(View.GONE);
        // Stays hidden until dealViewUI gets a non-null bean.
        setVisibility(View.GONE);
    }

    /**
     * 上报apk类型广告事件
     *
     * @param dpm       埋点值
     * @param eventType 上报事件类型
     */
    private void reportApkEvent(String dpm, int eventType) {
        // Without data, for non-download ads or for a URL that does not end in ".apk" nothing is
        // sent; a null URL throws, and the exception is caught.
        if (PatchProxy.proxy(new Object[]{dpm, new Integer(eventType)}, this, changeQuickRedirect, false, 2137, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (data == null || !data.getDownloadAd() ||
                    !data.getActivityUrl().endsWith(".apk")) {
                return;
            }
            ReportHelper.forType(157)
                    .addParam("dpm", dpm + "")
                    .addParam("apk_down_scenes", "1")
                    .addParam("promote_url", data.getActivityUrl() + "")
                    .addParam("operateType", eventType + "")
                    .sendDsmLog(data.getSdkDsmLogRsp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报操作
     *
     * @param operateType
     */
    private void reportOperate(int operateType) {
        if (PatchProxy.proxy(new Object[]{new Integer(operateType)}, this, changeQuickRedirect, false, 2138, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Each report carries slotAccessType "0" and the interactive types from the last
        // dealViewUI call.
        Map<String, String> extraParams = new ArrayMap<String, String>();
        extraParams.put("slotAccessType", "0");
        extraParams.put("actualInteractiveTypes", interactiveTypes);
        int mRequestId = -1;
        try {
            // "1234" gives 1234; a null or non-numeric slotId leaves -1 and prints the exception.
            mRequestId = Integer.valueOf(slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventReporter.report(mRequestId, operateType, data, extraParams);
        // Exposure (0) and click (1) also send the APK event with the same operate type; any other
        // type sends only the general report.
        if (operateType == 0) {
            reportApkEvent("AppId.66.101.6", 0);
        } else if (operateType == 1) {
            reportApkEvent("AppId.66.101.6", 1);
        }
    }
}
