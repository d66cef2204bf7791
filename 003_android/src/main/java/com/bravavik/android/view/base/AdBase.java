/*
 * Base RelativeLayout for ad views that holds an app key, secret and listener and hands them to
 * the shared FoxView requester. The request reads these fields at call time, so setConfigInfo and
 * setAdListener take effect only for loads started after them.
 */
package com.bravavik.android.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.ServingCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告 view 的基类，公共参数传递
 */
public class AdBase extends RelativeLayout {
    /**
     * Passed to FoxView, which reports invalid parameters and request failures to it; when null,
     * those failures go unreported.
     */
    public FoxListener mFoxListener;
    private String mAppKey;
    private String mAppSecret;
    private boolean mUseImage = false;

    public AdBase(Context context) {
        this(context, null);
    }

    public AdBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When either value is empty, FoxView replaces both with the key and secret from
     * DeviceInfoUtils.
     */
    public void setConfigInfo(String mAppKey, String mAppSecret) {
        this.mAppKey = mAppKey;
        this.mAppSecret = mAppSecret;
    }

    public void setAdListener(FoxListener foxListener) {
        this.mFoxListener = foxListener;
    }

    /**
     * Relays the outcome to servingCallback through a wrapper so a null callback is tolerated; an
     * exception while starting the request goes to CrashHandler instead of the caller.
     */
    protected void loadAdRequest(int adSlotId, String userId, boolean useImage, Map<String, String> params, final ServingCallback servingCallback) {
        try {
            if (null == params) {
                params = new HashMap<>();
            }
            this.mUseImage = useImage;
            FoxView.build().loadAdRequest(adSlotId, userId, useImage, mAppKey, mAppSecret, params, mFoxListener, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    if (null != servingCallback) {
                        servingCallback.onServingDataCorrect(dataBean);
                    }
                }

                @Override
                public void onServingDataError(int code, String message) {
                    if (null != servingCallback) {
                        servingCallback.onServingDataError(code, message);
                    }
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }
}
