package com.bravavik.android.view.holder;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bravavik.android.view.interfaces.FoxBaseAdListener;

/**
 * @Title: FoxNativeSplashHolder
 * @Description:开屏 类型广告控制层接口管理类
 */
public interface FoxNativeSplashHolder {





    /**
     * 默认加载开屏
     * @param adslotId 广告位
     * @param localImgUrl 加载默认背景图片URL
     * @param loadSplashAdListener 加载监听
     */
    void loadSplashAd(final int adslotId, final String localImgUrl, @NonNull final LoadSplashAdListener loadSplashAdListener);


    /**
     * @param adslotId 广告位
     * @param loadSplashAdListener 加载监听
     */
    void loadSplashAd(final int adslotId, @NonNull final LoadSplashAdListener loadSplashAdListener);


    /**
     * 自定义设置背景图 根据url变化
     * @param adslotId 广告位
     * @param localImgUrl 本地图片url链接
     * @param loadSplashAdListener 加载监听
     */
    void loadCustomImage(final int adslotId, final String localImgUrl, final String resId,@NonNull final LoadSplashAdListener loadSplashAdListener);

    /**
     * 自定义设置背景图 根据assets的bitmap
     * @param adslotId 广告位
     * @param localImgUrl 本地背景图片
     * @param loadSplashAdListener 加载监听
     */
    void loadCustomImage(final int adslotId, final String localImgUrl, final Bitmap bitmap, @NonNull  final LoadSplashAdListener loadSplashAdListener);

    /**
     * 自定义设置背景图 根据本地资源id
     * @param adslotId 广告位
     * @param localImgUrl 本地背景图片
     * @param loadSplashAdListener 加载监听
     */
    void loadCustomImage(final int adslotId, final String localImgUrl, @DrawableRes final int resId, @NonNull final LoadSplashAdListener loadSplashAdListener);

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
     * Besides the base listener callbacks, onError reports a failed material request and
     * splashAdSuccess hands over the loaded ad. As a nested interface it is implicitly public and
     * static.
     */
    interface LoadSplashAdListener extends FoxBaseAdListener{
        /**
         * 请求广告物料失败回调
         */
        void onError(final String errorMsg);
        /**
         * 开屏广告请求成功
         */
        void splashAdSuccess(final FoxSplashAd splashAd);
    }
}
