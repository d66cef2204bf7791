package com.bravavik.android.view.holder;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;

import java.util.List;

/**
 * @Title: FoxTempletInfoFeedHolder
 * @Description:基础 类型广告控制层接口管理类
 */
public interface FoxTempletInfoFeedHolder {





    /**
     * 请求信息的资源
     * @param slotId 广告位id
     * @param loadInfoAdListener 加载监听
     */
    void loadInfoAd(final int slotId, @NonNull final LoadInfoAdListener loadInfoAdListener);

    /**
     * Same request as the slot-only overload, with the caller's Activity passed along.
     */
    void loadInfoAd(final Activity activity, final int slotId, @NonNull final LoadInfoAdListener loadInfoAdListener);

    /**
     * 请求信息的资源
     * @param adId
     * @param localImgUrl
     * @param loadInfoAdListener
     */
    void loadInfoAd(final int adId, final String localImgUrl, @NonNull final LoadInfoAdListener loadInfoAdListener);

    /**
     * 请求信息的资源 传递上下文
     * @param activity
     * @param adId
     * @param localImgUrl
     * @param loadInfoAdListener
     */
    void loadInfoAd(final Activity activity, final int adId, final String localImgUrl, @NonNull final LoadInfoAdListener loadInfoAdListener);


    /**
     * @param appKey    算法key
     * @param appSecret 算法秘钥
     */
    void setConfigInfo(final String appKey, final String appSecret);

    /**
     * Sends a message to the landing page opened from this ad.
     */
    void sendMessage(int code, String message);

    /**
     * 销毁
     *
     */
    void destroy();

    /**
     * This listener type is also given to each FoxTempletInfoFeedAd, which calls onAdClick and
     * onAdActivityClose on it. Those methods are inherited from FoxListener.
     */
    interface LoadInfoAdListener extends FoxListener{
        /**
         * Reports a failed ad request with a message.
         */
        void onError(final String errorMsg);
        /**
         * 请求广告成功的回调
         */
        void infoAdSuccess(final List<IFoxTempletInfoFeedAd> list);
    }
}
