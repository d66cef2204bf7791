/*
 * Drives the ad web views. JS bridge handlers are injected at construction, and after each page
 * finish whose URL parses it records the activity host on the Ad when the path matches, re-enables
 * images for the activity type, sets back-button visibility on the dialogs, notifies the
 * WebViewCallBack and sends a signed device-info JSON to the page's functionInJs handler. Failed
 * loads also reach the callback's onPageFinished. clearHistoryAfterLoad, jsBridgeInjected and
 * nativeApiPath are per-instance state read in onPageFinished.
 */
package com.bravavik.android.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridge.BridgeWebViewClient;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.JsBridgeInjector;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.WebViewCallBack;
import com.bravavik.android.nativead.util.TuiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebViewClient extends BridgeWebViewClient {
    private WebViewCallBack callBack;
    private H5CallBack h5CallBack;
    private String slotId;
    private boolean clearHistoryAfterLoad;

    /**
     * One-shot flag: the next onPageFinished that gets past its early returns clears the web
     * history and resets this flag, so later loads keep their history.
     */
    public void setClearHistoryAfterLoad(boolean clearHistoryAfterLoad) {
        this.clearHistoryAfterLoad = clearHistoryAfterLoad;
    }
    private boolean jsBridgeInjected = false;
    /**
     * Slot-only variant: with no Ad, host recording and dialog updates in onPageFinished do
     * nothing, and nativeApiPath keeps its declared value.
     */
    public AdWebViewClient(BaseJsBridgeWebView mWebView, String slotId, WebViewCallBack callBack, H5CallBack h5CallBack) {
        super(mWebView);

        this.callBack = callBack;
        this.slotId = slotId;
        this.h5CallBack = h5CallBack;

        // Field initializers run before the constructor body, so this flag is always false here
        // and the handlers are injected at construction. The flag then stays true, and the check
        // in onPageFinished skips reinjection.
        if(!jsBridgeInjected){
            JsBridgeInjector injector = new JsBridgeInjector();
            injector.injectHandlers(mWebView,h5CallBack);
            jsBridgeInjected = true;
        }
    }

    private Ad ad;

    public AdWebViewClient(Ad ad, BaseJsBridgeWebView mWebView, WebViewCallBack callBack, H5CallBack h5CallBack) {
        super(mWebView);

        this.ad = ad;
        this.slotId = ad.getSlotId();
        this.callBack = callBack;
        this.h5CallBack = h5CallBack;

        if(!jsBridgeInjected){
            JsBridgeInjector injector = new JsBridgeInjector();
            injector.injectHandlersForAd(ad,mWebView,h5CallBack);

            jsBridgeInjected = true;
        }

        // This runs after the field initializers, so the path chosen here replaces the declared
        // default of nativeApiPath.
        updateHostPath(ad);
    }

    private void updateHostPath(Ad ad){
        if(ad.getAd_type() == 2){
            nativeApiPath = "/native/interstitial";
        }else{
            nativeApiPath = "/activity/index";
        }
    }



    private long pageStartTime = 0L;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);

        Log.d("AdWebViewClient", "=====onReceivedError=====errorCode=" + errorCode + "  description===》" + description);

        // A failed load still tells the callback that the page finished, with the view's type.
        // None of onPageFinished's other steps run for an error.
        if(callBack!=null && webView instanceof AdWebView){
            callBack.onPageFinished(webView,((AdWebView)webView).getWebViewType());
        }

        StatsLogger.ofEvent("onReceivedError",ad).put("url",failingUrl).sendAdEvent();

    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    private String nativeApiPath = "/native/nativeApi";
    @Override
    public void onPageFinished(WebView mWebView, String pageUrl) {
        super.onPageFinished(mWebView, pageUrl);

        try {


            // pageUrl.equals runs before the empty check, so a null URL throws and ends in the
            // catch at the end of the method.
            if(pageUrl.equals("about:blank") || TextUtils.isEmpty(pageUrl)){
                return;
            }

            //原生API的页面,保存活动域名
            URL url = new URL(pageUrl);
            // new URL throws for schemes that java.net.URL has no handler for, which skips every
            // later step. getPath drops the query, so a page at /activity/index?x=1 still matches.
            String path = url.getPath();

            FoxBaseLogUtils.vTag("AdWebViewClient","path====>"+path);
            if(path.equals(nativeApiPath)){
                updateActivityHost(pageUrl);
            }

            //本地调试页面或带调试参数的页面
            if(url.getPort() == 5555 && pageUrl.endsWith("/entry.html")
                    ||pageUrl.contains("dui88debug=true")
            ){
                // The condition groups as (port 5555 and a URL ending in /entry.html) or (a URL
                // containing dui88debug=true), because && binds tighter than ||.
                updateActivityHost(pageUrl);
            }

            // The cast assumes an AdWebView; any other view throws and the rest of the method is
            // skipped. The images blocked by initWebSettings are switched on here.
            if( ((AdWebView) mWebView).getWebViewType() == Ad.DIALOG_AD_TYPE_ACTIVITY){
                mWebView.getSettings().setBlockNetworkImage(false);
                mWebView.getSettings().setLoadsImagesAutomatically(true);// 加载的时候显示图片
                if(path.equals(nativeApiPath)){
                    updateActivityHost(pageUrl);
                    setBackButtonVisibility(View.GONE);
                }
            }

            if(callBack != null && mWebView instanceof AdWebView){
                callBack.onPageFinished(mWebView,((AdWebView)mWebView).getWebViewType());
            }

            if(!jsBridgeInjected) {
                JsBridgeInjector injector = new JsBridgeInjector();
                injector.injectHandlersForAd(this.ad, (BaseJsBridgeWebView) mWebView,h5CallBack);
                jsBridgeInjected = true;
            }

            if(clearHistoryAfterLoad){
                mWebView.clearHistory();
                clearHistoryAfterLoad = false;
            }




            if(ad != null){
                BasePopupView rewardDialog = ad.getRewardDialog();
                if(rewardDialog != null &&
                        rewardDialog.isShow() &&
                        ((AdRewardDialog)rewardDialog).getBack()!=null){

                    if(pageUrl.equals(ad.getActivityHost())){
                        ((AdRewardDialog)rewardDialog).getBack().setVisibility(View.GONE);
                    }else{
                        ((AdRewardDialog)rewardDialog).getBack().setVisibility(View.VISIBLE);
                    }
                }
            }

            injectDeviceInfo((AdWebView)mWebView);

            StatsLogger.ofEvent("onPageFinished",ad).put("url",pageUrl).sendAdEvent();

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }




    private void setBackButtonVisibility(int visibility){
        if(ad == null){
            return;
        }
        ImageView backButton = ((AdActivityDialog)ad.getActivityDialog()).getBackButton();
        if(null!= backButton){
            backButton.setVisibility(visibility);
        }
    }

    private void updateActivityHost(String pageUrl){
        if(ad == null){
            return;
        }
        try {
            URL url = new URL(pageUrl);
            String protocol = url.getProtocol();//https  http
            String host = url.getHost();
            String activityHost = protocol+"://"+host+"/";
            FoxBaseLogUtils.vTag("AdWebViewClient","ActivityHost====>"+activityHost);
            ad.setActivityHost(activityHost);

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            ad.setActivityHost(AutoConfig.getConfigHostActivity() + "/");
        }
    }

    /**
     * Sends the payload through the bridge with no response callback; a JSONException goes up to
     * onPageFinished's catch.
     */
    private void injectDeviceInfo(AdWebView view) throws JSONException {
        JSONObject functionInJs = new JSONObject();
        functionInJs.put("sdkVersion", "3.1.3.0");
        functionInJs.put("appName", "" + DeviceInfoUtils.getAppName());
        functionInJs.put("manufacturer", "" + Build.MANUFACTURER);
        functionInJs.put("model", "" + DeviceInfoUtils.getPhoneModel());
        functionInJs.put("androidId", "" + DeviceInfoUtils.getAndroidId());
        functionInJs.put("osVersion", "" + Build.VERSION.RELEASE);

        functionInJs.put("appKey", DeviceInfoUtils.getAppKey());

        if(null!=ad){
            functionInJs.put("slotId", ad.getSlotId());
        }else if(!TextUtils.isEmpty(slotId)){
            functionInJs.put("slotId", slotId);
        }else{
            functionInJs.put("slotId", "");
        }
        functionInJs.put("os", "Android");

        String md = TuiaUtil.getMD(FoxBaseUtils.getApp());
        functionInJs.put("md", md);

        long timestamp = System.currentTimeMillis();

        functionInJs.put("timestamp", timestamp);

        // Math.random() is in [0,1), so the factor is in [1,10) and the nonce falls in [100000,
        // 999999], always six digits.
        int nonce = (int) ((Math.random() * 9 + 1) * 100000);
        functionInJs.put("nonce", nonce);

        String meticsDecode = md;

        // md is URL-decoded twice before signing, so a doubly encoded %2541 becomes %41 and then
        // A. The payload still carries the undecoded md.
        try {
            meticsDecode = URLDecoder.decode(md, "UTF-8");
            meticsDecode = URLDecoder.decode(meticsDecode, "UTF-8");
            FoxBaseLogUtils.dTag(null,"md  is  "+md,"  meDecod is  "+meticsDecode);
        } catch (UnsupportedEncodingException e) {
            CrashHandler.reportCachedError(e);
            meticsDecode = md;
        }

        // The signature covers the decoded md together with the same nonce and timestamp placed in
        // the payload.
        String signature = TuiaUtil.getSHA(
                TuiaAdConfig.getAppSecret(),meticsDecode,nonce,timestamp);

        FoxBaseLogUtils.dTag(null,"md  is  "+md,"  meDecod is  "+meticsDecode," signature is "+signature);
        functionInJs.put("signature", signature);

        functionInJs.put("device_Id", ad==null?"":(""+ad.getDeviceId()));
        functionInJs.put("userId", ad==null?"":(""+ad.getUserId()));

        if(ad!=null){
            functionInJs.put("type",ad.getAdWrap() ==null? "pop":"insert");
        }
        float pxForDpr = ScreenUtils.getDensity();//设备缩放比例

        // Density is truncated to an int, so 2.75 is sent as 2.
        functionInJs.put("dpr", "" + (int)pxForDpr);
        functionInJs.put("webViewWidth", view.getWidth());
        functionInJs.put("webViewHeight", view.getHeight());

        view.callHandler("functionInJs", functionInJs.toString(), null);
    }



    @Override
    public void doUpdateVisitedHistory(WebView mWebView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(mWebView, url, isReload);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (url == null) {
                return false;
            }


            // The bridge client gets the first look; only URLs it does not take reach the scheme
            // checks.
            if(super.shouldOverrideUrlLoading(view,url)){
                return true;
            }else if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            } else {//自定义scheme
                Context context = FoxBaseUtils.getApp();
                Uri uri = Uri.parse(url);
                DeviceInfoUtils.openUriIfResolvable(context, uri);
                return true;
            }


        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        // Reached only after an exception, because every branch above returns; true keeps the
        // WebView from loading the URL.
        return true;

    }

}
