package com.bravavik.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bravavik.android.view.FoxCustomerTm;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxNsTmListener;

import org.json.JSONException;
import org.json.JSONObject;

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
        openLandingPage();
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
}
