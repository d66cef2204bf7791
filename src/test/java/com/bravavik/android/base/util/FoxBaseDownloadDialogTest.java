package com.bravavik.android.base.util;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.holder.FoxInfoAd;
import com.bravavik.android.view.holder.FoxNativeAdHelper;
import com.bravavik.android.view.holder.FoxNativeInfoHolder;
import com.bravavik.android.view.bean.MessageData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A click on an APK-type native ad opens the pop-up download dialog, which downloads and installs. */
@RunWith(RobolectricTestRunner.class)
public class FoxBaseDownloadDialogTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    @Test
    public void apkAdClickDownloadsInThePopupAndInstalls() throws Exception {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final FoxInfoAd[] ad = new FoxInfoAd[1];
        FoxNativeAdHelper.getNativeInfoHolder().loadInfoAd(host, 30, new FoxNativeInfoHolder.LoadInfoAdListener() {
            public void infoAdSuccess(FoxInfoAd infoAd) { ad[0] = infoAd; }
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
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad[0] != null;
            }
        });
        ViewGroup content = host.findViewById(android.R.id.content);
        content.addView(ad[0].getView());

        ad[0].getView().performClick();
        assertTrue(content.getChildAt(1) instanceof FoxBaseDownloadDialog);
        String apk = SdkTestRule.server().baseUrl() + "/files/demo.apk";
        Intent install = SdkTestRule.nextStartedActivity();
        assertEquals("content://com.bravavik.android.foxbasefileprovider/fox_base_download/tm/" + Md5Utils.md5(apk) + "tm.apk", install.getData().toString());
        TextView action = content.getChildAt(1).findViewById(R.id.tvAppDownloadBar);
        assertEquals("立即安装", action.getText().toString());

        action.performClick();
        assertEquals(install.getData(), SdkTestRule.nextStartedActivity().getData());
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dpmLogs().containsAll(Arrays.asList("AppId.66.101.6", "AppId.66.101.0", "AppId.66.101.1", "AppId.66.101.2", "AppId.66.101.4"));
            }
        });
    }

    /** The dpm codes of the download logs the stand-in got, each carrying the ad's dsm. */
    private static List<String> dpmLogs() {
        List<String> codes = new ArrayList<>();
        for (AdServer.Request log : SdkTestRule.server().requests("/sdk/scmLog")) {
            JsonObject body = JsonParser.parseString(log.body).getAsJsonObject();
            if (body.has("dpm") && "1.1.30".equals(body.get("dsm").getAsString())) {
                codes.add(body.get("dpm").getAsString());
            }
        }
        return codes;
    }
}
