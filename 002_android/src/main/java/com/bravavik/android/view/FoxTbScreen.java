/*
 * Shows a full-screen dialog ad and reports what the user does with it to an FoxListener. The
 * constructor builds a dialog that cannot be cancelled, with a static image view, a GIF view, a
 * close button and an icon. loadAd posts a signed request, and the response decides which of the
 * two image views gets the image URL. The dialog is shown only once that view's loader reports
 * success, and an exposure is reported at that moment. A click opens FoxActivity with the ad's
 * activity URL, reports the click once and closes the dialog. The random mkey links this instance
 * to FoxListenerManager events, so set the listener and any config before loadAd, and call destroy
 * when done.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.MainThread;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bravavik.android.view.imageloader.FoxGifView;
import com.bravavik.android.view.imageloader.FoxImageLoaderCalback;
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControll;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseSPUtils;

import java.util.UUID;

public class FoxTbScreen implements FoxViewControll, FoxListenerObserver, View.OnClickListener {



    /**
     * Prefix for every debug log line written by this class.
     */
    private static final String TAG = "FoxWallView";
    private Activity mActivity;
    private Dialog mDialog;
    private FoxWebImageView mImageView;
    private FoxGifView mGifView;
    private ImageButton mButton;
    private ImageView mAdIcon;
    private FoxListener mFoxListener;
    /**
     * Random per-instance key. It registers this object with FoxListenerManager, is stored through
     * FoxBaseSPUtils with the slot id on click, and is passed to FoxActivity.
     */
    private String mkey;
    /**
     * Reset to false after each successful response, so each loaded ad can report at most one
     * click.
     */
    private boolean is_clicked = false;

    private int mAdslotId;
    private String mAppKey;
    private String mAppSecret;
    private String mUserId;
    /**
     * The ad payload taken from the last parsed response, read by onClick and doResponse.
     */
    private FoxResponseBean.DataBean data;
    /**
     * Must be non-null before the image loaders show the dialog or onClick reacts.
     */
    private FoxResponseBean mTmResponse;


    public FoxTbScreen(Activity context) {

        try {
            mActivity = context;
            mkey = UUID.randomUUID().toString();
            // Registering under mkey is what lets FoxListenerManager deliver events to update().
            FoxListenerManager.getInstance().registrationObserver(mkey, this);
            mDialog = new Dialog(context, R.style.Theme_CustomDialog);
            View v = View.inflate(context, R.layout.fox_dialog_tmit, null);
            mDialog.setContentView(v);
            mImageView = (FoxWebImageView) v.findViewById(R.id.image_content);
            mButton = (ImageButton) v.findViewById(R.id.close_button);
            mGifView = (FoxGifView) v.findViewById(R.id.image_gif);
            // Starts hidden; loadAdRequest later decides which of the two image views is visible.
            mGifView.setVisibility(View.GONE);
            mAdIcon = (ImageView) v.findViewById(R.id.ad_icon);
            mImageView.setOnClickListener(this);
            mGifView.setOnClickListener(this);
            // Runs after the static image has loaded, so the dialog never appears empty. The
            // finishing-activity check is there because showing a Dialog for a finishing Activity
            // can throw. Action 0 is sent as the exposure report before the listener is told.
            mImageView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    try {
                        if (mActivity != null && !mActivity.isFinishing() && mTmResponse != null && null != mDialog) {
                            mDialog.show();
                            doResponse(0);
                            if (null != mFoxListener) {
                                mFoxListener.onReceiveAd();
                                mFoxListener.onAdExposure();
                                FoxBaseLogger.jLog().d(TAG + "——>onReceiveAd");
                                FoxBaseLogger.jLog().d(TAG + "——>onAdExposure");
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }

                // A failed image load only notifies the listener; the dialog stays hidden.
                @Override
                public void failed() {
                    if (null != mFoxListener) {
                        mFoxListener.onLoadFailed();
                        FoxBaseLogger.jLog().d(TAG + "——>onLoadFailed");
                    }
                }
            });
            // Same show-and-report path as the static image, for GIF creatives.
            mGifView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    try {
                        if (mActivity != null && !mActivity.isFinishing() && mTmResponse != null && null != mDialog) {
                            mDialog.show();
                            doResponse(0);
                            if (null != mFoxListener) {
                                mFoxListener.onReceiveAd();
                                mFoxListener.onAdExposure();
                                FoxBaseLogger.jLog().d(TAG + "——>onReceiveAd");
                                FoxBaseLogger.jLog().d(TAG + "——>onAdExposure");
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void failed() {
                    if (null != mFoxListener) {
                        mFoxListener.onLoadFailed();
                        FoxBaseLogger.jLog().d(TAG + "——>onLoadFailed");
                    }
                }
            });
            // The isShowing check means a second tap after dismissal does not fire onCloseClick
            // again.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mActivity != null && !mActivity.isFinishing() && null != mDialog && mDialog.isShowing()) {
                            mDialog.dismiss();
                            if (null != mFoxListener) {
                                mFoxListener.onCloseClick();
                                FoxBaseLogger.jLog().d(TAG + "——>onCloseClick");
                            }
                        }
                    } catch (Exception e){
                            e.printStackTrace();
                    }
                }
            });
            // The back key and outside touches do not close the dialog, so only the close button
            // or an ad click can close it.
            mDialog.setCancelable(false);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width and height are both taken from the screen width, which makes the dialog
            // square. For example, a 1080 px wide screen gives an 864 x 864 dialog.
            lp.width = (int) (metrics.widthPixels * 0.8);
            lp.height = (int) (metrics.widthPixels * 0.8);
            mDialog.getWindow().setAttributes(lp);
        }catch (Exception e){
            // A failure here is only printed, so fields may stay null, which is why later code
            // null-checks mImageView, mGifView and mDialog.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            FoxBaseLogger.jLog().d(TAG + "——>destroy:");
            FoxListenerManager.getInstance().unregistrationObserver(mkey, this);
            if (null != mImageView) {
                mImageView.stopCurrentFuture(true);
                mImageView = null;
            }
            if (null != mGifView) {
                mGifView = null;
            }
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void setAdListener(FoxListener listener) {
        mFoxListener = listener;
    }

    @Override
    public void loadAd(int adslot_id) {
        // Clears mUserId so a userId from an earlier call is not appended to this ad's URL.
        mAdslotId = adslot_id;
        mUserId = "";
        FoxTbScreen.this.loadAdRequest(adslot_id,mUserId);
    }

    @Override
    public void loadAd(int adslot_id, String userId) {
        mAdslotId = adslot_id;
        mUserId = userId;
        FoxTbScreen.this.loadAdRequest(adslot_id,mUserId);
    }

    /**
     * Only affects later loadAd calls; if either value is empty at request time, both are replaced
     * by the values from FoxBaseCommonUtils.
     */
    public void setConfigInfo(String appKey,String appSecret){
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }

    @Override
    public void update(String event, Object t) {
        try {
            // Matches any event name containing the substring, and the payload is cast to String.
            // A payload of any other type throws ClassCastException, which the catch below
            // absorbs.
            if (!FoxBaseCommonUtils.isEmpty(event) && event.contains("key_ad_clos")) {
                if (null != mFoxListener) {
                    FoxBaseLogger.jLog().d(TAG + "——>onAdActivityClose:" + (String) t);
                    mFoxListener.onAdActivityClose((String) t);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {

            if (mActivity != null && !mActivity.isFinishing() && null != mTmResponse && null != mDialog && mDialog.isShowing()) {
                if (null != data) {
                    if (mFoxListener != null) {
                        mFoxListener.onAdClick();
                    }
                    if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                        // Saves the slot id as text under the same key passed to FoxActivity; slot
                        // 123 is stored as "123".
                        FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId + "");
                    }
                    FoxBaseLogger.jLog().d(TAG + "——>onAdClick" + data.getActivityUrl());
                    FoxActivity.starActivity(mActivity, mkey, FoxStringUtil.appandUrl(data.getActivityUrl()), 2);
                    // Report the click only once per loaded ad
                    if (!is_clicked) {
                        doResponse(1);
                        is_clicked = true;
                    }
                }
                // The dialog closes on any valid tap, whether or not an activity was launched.
                mDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Builds and sends the ad request; every failure path ends in onFailedToReceiveAd when a
     * listener is set.
     */
    private void loadAdRequest(int adslot_id,final String userId) {


        try {
            FoxBaseLogger.jLog().d(TAG + "——>loadAdRequest->start");

            // Values from setConfigInfo win; otherwise both key and secret are read from
            // FoxBaseCommonUtils.
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A zero slot id or missing credentials stop the request before any network call, and
            // nothing happens without a listener.
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                if (mFoxListener != null) {
                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is empty!");
                    FoxBaseLogger.jLog().d(TAG + "——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                }
                return;
            }

            FoxBaseLogger.jLog().d(TAG + "——>loadAdRequest");
            String md = FoxBaseCommonUtils.getMD();
            // Math.random() is in [0,1), so the factor is in [1,10) and the nonce is a six-digit
            // number from 100000 to 999999. For example, 0.5 gives 5.5 * 100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // Request signature: SHA-1 over the app secret, device md, nonce and timestamp
            String signature = FoxBaseCommonUtils.sha1("appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String phoneId = FoxBaseCommonUtils.getIMEI();
            // The md, nonce and timestamp used in the signature are sent alongside it as plain
            // parameters.
            PostRequest<String> stringGetRequest = OkGo.<String>post("https://ads.example/index/sdk/serving").params("adslotId", adslot_id + "")
                    .params("appKey", mAppKey)
                    .params("md", md + "")
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature + "")
                    .params("isimageUrl", "1")
                    .params("device_id", phoneId + "")
            ;
            // userId is sent only when non-empty, so an empty string leaves the parameter out.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId", userId);
            }

            stringGetRequest.execute(new StringCallback() {
                @MainThread
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        // A null or empty body is reported as a data error without touching the
                        // views.
                        if (null != response && null != response.body() && !FoxBaseCommonUtils.isEmpty(response.body())) {
                            FoxBaseLogger.jLog().d(TAG + "——>loadAdRequest——>onSuccess:" + response.body());
                            mTmResponse =
                                    FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                            // The checks run in order: parse result, then data, then SDK type
                            // flag, then activity URL. Each one reports its own error code and
                            // returns before any view changes.
                            if (null == mTmResponse) {
                                if (null != mFoxListener) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                }
                                return;
                            }

                            data = mTmResponse.getData();
                            if (null == data) {
                                if (null != mFoxListener) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据为空");
                                }
                                return;
                            }
                            if (data.isSdkType() == false){
                                if (null != mFoxListener) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                }
                                return;
                            }
                            if (FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                                if (null != mFoxListener) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                }
                                return;
                            }

                            // Appends the user id with the right separator. "/a" becomes
                            // "/a?userId=42", and "/a?x=1" becomes "/a?x=1&userId=42".
                            if(!FoxBaseCommonUtils.isEmpty(mUserId)){
                                //userId增加
                                if(data.getActivityUrl().contains("?")){
                                    data.setActivityUrl(data.getActivityUrl()+"&userId="+mUserId);
                                }else{
                                    data.setActivityUrl(data.getActivityUrl()+"?userId="+mUserId);
                                }
                            }

                            is_clicked = false;
                            String url = data.getImageUrl();
                            if (!TextUtils.isEmpty(url)) {

                                // The suffix test is case-sensitive, so a URL ending in ".GIF"
                                // goes to the static image view. Only one view is made visible,
                                // and only that view's loader starts.
                                if (url.endsWith(".gif")) {
                                    if (null != mImageView) {
                                        mImageView.setVisibility(View.GONE);
                                    }
                                    if (null != mGifView) {
                                        mGifView.setVisibility(View.VISIBLE);
                                        mGifView.setGifUrl(FoxStringUtil.appandUrl(url));
                                    }

                                } else {
                                    if (null != mGifView) {
                                        mGifView.setVisibility(View.GONE);
                                    }
                                    if (null != mImageView) {
                                        mImageView.setVisibility(View.VISIBLE);
                                        // The drawable is passed along with the URL for the static
                                        // image view.
                                        mImageView.setImageUrl(FoxStringUtil.appandUrl(url), R.drawable.default_image_background);
                                    }
                                }
                            } else {
                                // With no image URL, a failure is reported and no image load is
                                // started here, yet the button and icon visibility below are still
                                // set.
                                if (null != mFoxListener) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.IMAGE_URL_INVALID, "素材URL为空");
                                }
                            }
                            if (mButton != null) {
                                mButton.setVisibility(View.VISIBLE);
                            }
                            if (mAdIcon != null) {
                                // The icon's visibility follows the flag in the payload for each
                                // new ad.
                                if (data != null && data.isVisibleOfIcon()) {
                                    mAdIcon.setVisibility(View.VISIBLE);
                                } else {
                                    mAdIcon.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            if (null != mFoxListener) {
                                mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            }
                        }

                    } catch (Exception e) {
                        // Any exception while parsing or updating views becomes an OTHER error
                        // carrying the exception message.
                        if (null != mFoxListener) {
                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
                        }
                    }
                }

                @MainThread
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    FoxBaseLogger.jLog().d(TAG + "——>loadAdRequest——>onError:" + (null != response ? response.getException() : ""));
                    if (null != mFoxListener) {
                        // Forwards the HTTP status code and body text as the error code and
                        // message.
                        mFoxListener.onFailedToReceiveAd(response.code(), response.body());
                    }
                }

            });

        } catch (Exception e) {
            // Catches failures that happen while building or sending the request, before any
            // callback runs.
            FoxBaseLogger.jLog().d(TAG + "——>loadAdRequest——>onException:" + (null != e ? e.getCause() : ""));
            e.printStackTrace();
            if (null != mFoxListener) {
                mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
            }
        }
    }

    /**
     * Sends a report for the current data with a fixed slotAccessType of "0". This class calls it
     * with 0 when the image finishes loading and with 1 on the first click.
     */
    private void doResponse(int action) {

        ArrayMap<String, String> extraData = new ArrayMap<>();
        extraData.put("slotAccessType", "0");
        FoxViewMaidianUtils.doResponse(action, data, extraData);
    }

}
