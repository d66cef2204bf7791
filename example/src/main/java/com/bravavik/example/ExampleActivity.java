package com.bravavik.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.holder.FoxFloatingWebHolder;
import com.bravavik.android.view.holder.FoxInfoAd;
import com.bravavik.android.view.holder.FoxNativeAdHelper;
import com.bravavik.android.view.holder.FoxNativeInfoHolder;
import com.bravavik.android.view.holder.FoxNativeSplashHolder;
import com.bravavik.android.view.holder.FoxSplashAd;
import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;
import com.bravavik.android.view.holder.FoxTextLintAd;
import com.bravavik.android.view.interfaces.FoxTextLinkHolder;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The example host app's screen, where it places the SDK's ad views.
 */
public class ExampleActivity extends Activity {
    LinearLayout column;
    /** What the native ad holders reported, in order. */
    final List<String> nativeEvents = new ArrayList<>();
    FoxFloatingWebHolder floating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);
        placeNativeAds();
    }

    @Override
    public void onBackPressed() {
        // The floating widget's activity popup takes the back key first.
        if (floating == null || !floating.goBack()) {
            super.onBackPressed();
        }
    }

    /** Native ads through FoxNativeAdHelper's holders: the host adds each ad view it is handed. */
    private void placeNativeAds() {
        FoxNativeAdHelper.getNativeSplashHolder().loadSplashAd(8, "demo-user", new NativeAds("splash"));
        FoxNativeAdHelper.getNativeInfoHolder().loadInfoAd(this, 3, "demo-user", new NativeAds("info stream"));
        FoxNativeAdHelper.getFoxTempletInfoFeedHolder().loadInfoAd(this, 34, "demo-user", new NativeAds("feed"));
        FoxNativeAdHelper.getFoxTextLinkHolder().loadInfoAd(this, 12, "demo-user", new NativeAds("text link"));
        floating = FoxNativeAdHelper.getFoxFloatingWebHolder();
        floating.setFloatingHost(this);
        floating.loadFloatingWebAd(13, "demo-user", "", "", "16", "80", new NativeAds("floating widget"));
    }

    /** The host's listener of every holder. */
    private class NativeAds implements FoxNativeSplashHolder.LoadSplashAdListener, FoxNativeInfoHolder.LoadInfoAdListener,
            FoxTempletInfoFeedHolder.LoadInfoAdListener, FoxTextLinkHolder.LoadInfoAdListener,
            FoxFloatingWebHolder.FloatingWebAdLoadListener {
        private final String ad;

        NativeAds(String ad) {
            this.ad = ad;
        }

        private void note(String event) {
            nativeEvents.add(ad + ": " + event);
        }

        @Override public void splashAdSuccess(FoxSplashAd splashAd) { note("splashAdSuccess"); column.addView(splashAd.getView()); }
        @Override public void infoAdSuccess(FoxInfoAd infoAd) { note("infoAdSuccess"); column.addView(infoAd.getView()); }
        @Override public void infoAdSuccess(FoxTextLintAd textLink) { note("infoAdSuccess"); column.addView(textLink.getView()); }
        @Override public void infoAdSuccess(List<IFoxTempletInfoFeedAd> list) {
            note("infoAdSuccess " + list.size() + " item(s)");
            for (IFoxTempletInfoFeedAd item : list) {
                item.setTextSize(15);
                column.addView(item.getView());
            }
        }
        @Override public void onError(String errorMsg) { note("onError " + errorMsg); }
        @Override public void onTimeOut() { note("onTimeOut"); }
        @Override public void onReceiveAd() { note("onReceiveAd"); }
        @Override public void onFailedToReceiveAd(int code, String msg) { note("onFailedToReceiveAd " + code + " " + msg); }
        @Override public void onLoadSuccess() { note("onLoadSuccess"); }
        @Override public void onLoadFailed() { note("onLoadFailed"); }
        @Override public void onLoadFailed(int code, String failedMsg) { note("onLoadFailed " + code + " " + failedMsg); }
        @Override public void onCloseClick() { note("onCloseClick"); }
        @Override public void onAdClick() { note("onAdClick"); }
        @Override public void onAdExposure() { note("onAdExposure"); }
        @Override public void onAdActivityClose(String msg) { note("onAdActivityClose"); }
        @Override public void onAdMessage(MessageData data) { note("onAdMessage"); }
    }
}
