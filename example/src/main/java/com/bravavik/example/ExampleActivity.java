package com.bravavik.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.bravavik.android.view.FoxCustomerTm;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxNsTmListener;
import com.bravavik.android.nativead.Ad;
import com.bravavik.android.nativead.DefaultAdCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The example host app's screen, where it places the SDK's ad views.
 */
public class ExampleActivity extends Activity {
    LinearLayout column;
    Ad h5Ad;
    final List<String> h5AdEvents = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);
        openLandingPage();
        placeH5Ad();
    }

    /** The host's own ad (custom ad slot 9): the user's tap on it opens the SDK's landing page. */
    void openLandingPage() {
        final FoxCustomerTm ad = new FoxCustomerTm(this);
        ad.setAdListener(new FoxNsTmListener() {
            @Override
            public void onReceiveAd(String json) {
                try {
                    ad.adClicked();
                    ad.openFoxActivity(new JSONObject(json).getString("activityUrl"));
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return h5Ad.onKeyBack(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
