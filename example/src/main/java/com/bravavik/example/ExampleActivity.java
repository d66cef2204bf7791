package com.bravavik.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavik.android.view.FoxCustomerTm;
import com.bravavik.android.view.FoxStreamerView;
import com.bravavik.android.view.FoxTbScreen;
import com.bravavik.android.view.FoxWallView;
import com.bravavik.android.view.base.FoxSize;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxNsTmListener;
import com.bravavik.android.view.video.FoxVideoListener;
import com.bravavik.android.view.video.FoxVideoView;
import com.bravavik.android.nativead.Ad;
import com.bravavik.android.nativead.DefaultAdCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

/**
 * The example host app's screen, where it places the SDK's ad views.
 */
public class ExampleActivity extends Activity {
    LinearLayout column;
    /** The host's own ad (slot 9), which a tap opens in the landing page. */
    TextView hostAd;
    Ad h5Ad;
    final List<String> h5AdEvents = new ArrayList<String>();
    FoxStreamerView banner;
    FoxWallView icon;
    final List<String> adViewEvents = new ArrayList<String>();
    /** What the native ad holders reported, in order. */
    final List<String> nativeEvents = new ArrayList<>();
    FoxFloatingWebHolder floating;
    Button watchVideo;
    /** What the rewarded video reported, in order. */
    final List<String> videoEvents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);
        openLandingPage();
        placeH5Ad();
        placeAdViews();
        placeNativeAds();
        placeRewardVideo();
        placeDownloadAd();
    }

    /** The host's own ad (custom ad slot 9): the user's tap on it opens the SDK's landing page. */
    void openLandingPage() {
        final FoxCustomerTm ad = new FoxCustomerTm(this);
        ad.setAdListener(new FoxNsTmListener() {
            @Override
            public void onReceiveAd(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    final String activityUrl = data.getString("activityUrl");
                    TextView title = new TextView(ExampleActivity.this);
                    title.setText(data.getString("extTitle"));
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.adClicked();
                            ad.openFoxActivity(activityUrl);
                        }
                    });
                    column.addView(title);
                    hostAd = title;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedToReceiveAd(int code, String msg) {
            }

            @Override
            public void onAdActivityClose(String msg) {
            }

            @Override
            public void onAdMessage(MessageData data) {
            }
        });
        ad.loadAd(9);
    }

    /** The interactive H5 ad in its own dialog: loaded and shown at once; back closes it. */
    private void placeH5Ad() {
        h5Ad = new Ad("demo-app-key", "601", "user-1", "");
        h5Ad.init(this, null, Ad.AD_URL_NEW, new DefaultAdCallBack() {
            @Override public void onReceiveAd() { h5AdEvents.add("received"); }
            @Override public void onFailedToReceiveAd(int code, String msg) { h5AdEvents.add("failed " + code + " " + msg); }
            @Override public void onActivityShow() { h5AdEvents.add("activity dialog shown"); }
            @Override public void onActivityClose() { h5AdEvents.add("activity dialog closed"); }
        });
        h5Ad.loadAd(this, false);
    }

    /** The banner, the pop-up and the floating icon, and a custom ad the host draws itself. */
    private void placeAdViews() {
        banner = new FoxStreamerView(this, FoxSize.TMBr);
        column.addView(banner);
        banner.setAdListener(heard("banner"));
        banner.loadAd(2, "user-1");
        FoxTbScreen popUp = new FoxTbScreen(this);
        popUp.setAdListener(heard("pop-up"));
        popUp.loadAd(1, "user-1");
        icon = new FoxWallView(this, 0);
        column.addView(icon, new LinearLayout.LayoutParams(160, 160));
        icon.setAdListener(heard("icon"));
        icon.loadAd(11, "user-1");
        final FoxCustomerTm custom = new FoxCustomerTm(this);
        custom.setAdListener(new FoxNsTmListener() {
            @Override
            public void onReceiveAd(String json) {
                try {
                    TextView title = new TextView(ExampleActivity.this);
                    title.setText(new JSONObject(json).getString("extTitle"));
                    column.addView(title);
                    custom.adExposed();
                    adViewEvents.add("custom ad drawn by the host: " + title.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedToReceiveAd(int code, String msg) {
                adViewEvents.add("custom ad failed " + code);
            }

            @Override
            public void onAdActivityClose(String msg) {
            }

            @Override
            public void onAdMessage(MessageData data) {
            }
        });
        custom.loadAd(9, "user-1");
    }

    private FoxListener heard(final String view) {
        return new FoxListener() {
            @Override public void onReceiveAd() { adViewEvents.add(view + " received"); }
            @Override public void onFailedToReceiveAd(int code, String msg) { adViewEvents.add(view + " failed " + code + " " + msg); }
            @Override public void onLoadFailed() { adViewEvents.add(view + " image failed"); }
            @Override public void onCloseClick() { adViewEvents.add(view + " closed"); }
            @Override public void onAdClick() { adViewEvents.add(view + " clicked"); }
            @Override public void onAdExposure() { adViewEvents.add(view + " exposed"); }
            @Override public void onAdActivityClose(String msg) { }
            @Override public void onAdMessage(MessageData data) { }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return h5Ad.onKeyBack(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The floating widget's activity popup takes the back key first.
        if (floating == null || !floating.goBack()) {
            super.onBackPressed();
        }
    }

    /** The rewarded video (slot 60): loaded ahead, played when the user taps the host's button. */
    private void placeRewardVideo() {
        final FoxVideoView video = new FoxVideoView(this, "user-1", "", "60", "", new FoxVideoListener() {
            @Override public void onFoxRequestRewardVideo() { videoEvents.add("requested"); }
            @Override public void onFoxAdSuccessed() { videoEvents.add("loaded"); }
            @Override public void onFoxAdEmpty() { videoEvents.add("no ad"); }
            @Override public void onFoxAdFailed(String msg) { videoEvents.add("failed " + msg); }
            @Override public void onFoxAdClick() { videoEvents.add("clicked"); }
            @Override public void onFoxAdShow() { videoEvents.add("shown"); }
            @Override public void onFoxAdClose(String reward) { videoEvents.add("closed, reward " + reward); }
        });
        video.loadAd();
        watchVideo = new Button(this);
        watchVideo.setText("Watch a video");
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.openNewVideoTask(ExampleActivity.this, false);
            }
        });
        column.addView(watchVideo);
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

    View downloadAd;

    /** An APK-type info-stream ad (slot 30): a tap opens the SDK's download pop-up. */
    void placeDownloadAd() {
        FoxNativeAdHelper.getNativeInfoHolder().loadInfoAd(this, 30, new FoxNativeInfoHolder.LoadInfoAdListener() {
            public void infoAdSuccess(FoxInfoAd ad) {
                downloadAd = ad.getView();
                column.addView(downloadAd);
            }
            public void onError(String errorMsg) { }
            public void onReceiveAd() { }
            public void onFailedToReceiveAd(int code, String msg) { }
            public void onLoadFailed() { }
            public void onCloseClick() { }
            public void onAdClick() { }
            public void onAdExposure() { }
            public void onAdActivityClose(String msg) { }
            public void onAdMessage(MessageData data) { }
        });
    }
}
