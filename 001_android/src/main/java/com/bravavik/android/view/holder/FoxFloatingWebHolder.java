package com.bravavik.android.view.holder;

import android.app.Activity;

import com.bravavik.android.view.bean.MessageData;

/**
 * @Title: FoxFloatingWebHolder
 * @Description: 悬浮升级广告控制层接口
 */
public interface FoxFloatingWebHolder {



    /**
     * 悬浮升级广告智能关联的宿主的接口
     *
     * @param hostActivity 宿主Activity
     */
    void setFloatingHost(final Activity hostActivity);

    /**
     * 加载悬浮升级广告
     *
     * @param slotId         广告位id
     * @param localImgUrl    图片url
     * @param marginLeftDp   距离左间距 单位dp
     * @param marginTopDp    距离上间距 单位dp
     * @param marginRightDp  距离右间距 单位dp
     * @param marginBottomDp 距离下间距 单位dp
     * @param loadListener   加载回调监听
     */
    void loadFloatingWebAd(
            final int slotId,
            final String localImgUrl,
            final String marginLeftDp,
            final String marginTopDp,
            final String marginRightDp,
            final String marginBottomDp,
            FloatingWebAdLoadListener loadListener);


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
     * Hides the floating views without releasing them.
     */
    void hide();

    /**
     * Shows the floating views hidden by hide().
     */
    void show();

    /**
     * 回退
     *
     * @return 是否消耗回退事件 true：消耗  false：不消耗
     */
    boolean goBack();

    /**
     * 悬浮升级广告销毁资源
     */
    void destroy();

    /**
     * 悬浮升级广告回调接口
     */
    public interface FloatingWebAdLoadListener {

        /**
         * 展示成功
         */
        void onLoadSuccess();

        /**
         * 展示失败
         */
        void onLoadFailed(int code, final String failedMsg);

        /**
         * 点击悬浮窗回调接口
         */
        void onAdClick();

        /**
         * 点击关闭按钮回调接口
         */
        void onCloseClick();

        /**
         * 关闭落地页回调接口
         */
        void onAdActivityClose(final String rewordmsg);
        /**
         * 传递消息回调到宿主的接口
         */
        void onAdMessage(final MessageData message);
    }
}
