package com.bravavik.android.view;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.interfaces.FoxListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A host's listener of an ad view: records each callback as a word. */
public class AdEvents implements FoxListener {
    public final List<String> events = new ArrayList<>();

    /** Runs the main looper until the callback has come, and returns all so far. */
    public List<String> await(final String event) {
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
        return events;
    }

    @Override
    public void onReceiveAd() {
        events.add("receive");
    }

    @Override
    public void onFailedToReceiveAd(int code, String msg) {
        events.add("failed " + code);
    }

    @Override
    public void onLoadFailed() {
        events.add("loadFailed");
    }

    @Override
    public void onCloseClick() {
        events.add("close");
    }

    @Override
    public void onAdClick() {
        events.add("click");
    }

    @Override
    public void onAdExposure() {
        events.add("exposure");
    }

    @Override
    public void onAdActivityClose(String msg) {
        events.add("activityClose " + msg);
    }

    @Override
    public void onAdMessage(MessageData data) {
        events.add("message " + data.getCode());
    }
}
