/*
 * A RelativeLayout base that keeps an app key, app secret and listener, and hands each ad request
 * on to the shared FoxView together with them. The key, secret and listener are read from the
 * fields only when loadAdRequest runs. Call setConfigInfo and setAdListener first, or the request
 * goes out with null credentials and no listener. Any exception raised while starting the request
 * is passed to a.a instead of reaching the caller.
 */
package com.bravavik.android.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bravavik.android.base.util.crash.a;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.ServingCallback;

import java.util.HashMap;
import java.util.Map;

/*高级接口基类*/
public class AdBase extends RelativeLayout {
    private String mAppKey;
    private String mAppSecret;
    private boolean mUseImage = false;
    public FoxListener mFoxListener;

    public AdBase(Context context) {
        this(context, null);
    }

    public AdBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConfigInfo(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    public void setAdListener(FoxListener foxListener) {
        this.mFoxListener = foxListener;
    }

    public void loadAdRequest(int huofoxSlotid, String huofoxBusinessId,
                              boolean useImage, Map<String, String> params,
                              final ServingCallback servingCallback) {
        try {
            // A null map becomes an empty one, so FoxView can put its request keys into it.
            if (null == params) {
                params = new HashMap<>();
            }
            mUseImage = useImage;

            // The caller's callback is wrapped, and each result checks it for null, so callers may
            // pass null and still get the listener's failure reports from FoxView.
            FoxView.build().loadAdRequest(huofoxSlotid, huofoxBusinessId, useImage, mAppKey, mAppSecret, params, mFoxListener, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean bean) {
                    if (null != servingCallback) {
                        servingCallback.onServingDataCorrect(bean);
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
            a.a(e);
        }
    }
}
