package com.bravavik.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.holder.FoxInfoAd;
import com.bravavik.android.view.holder.FoxNativeAdHelper;
import com.bravavik.android.view.holder.FoxNativeInfoHolder;

/**
 * The example host app's screen, where it places the SDK's ad views.
 */
public class ExampleActivity extends Activity {
    LinearLayout column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);
        placeDownloadAd();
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
