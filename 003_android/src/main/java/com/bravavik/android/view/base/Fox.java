/*
 * Small builder for one-off HTTP requests through OkGo: setUrl starts a request, addParam collects
 * parameters, and get or post sends them. Each build() returns a new instance, so parameter maps
 * are not shared between callers. The no-argument variants do nothing with the response, while the
 * Callback variants pass it to the caller.
 */
package com.bravavik.android.view.base;

import android.text.TextUtils;

import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.Callback;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.crash.CrashHandler;

import java.util.HashMap;
import java.util.Map;

public class Fox {
    private final String TAG = "FoxRequest";
    private String url;
    /**
     * Parameters sent with the next get or post; cleared by setUrl and filled by either addParam.
     */
    private Map<String, String> mapParams = new HashMap<>(16);

    private Fox() {
    }

    public static Fox build() {
        return new Fox();
    }

    /**
     * Starts a request: the parameters of the one before are dropped.
     */
    public Fox setUrl(String url) {
        this.url = url;
        mapParams.clear();
        return this;
    }

    /**
     * 传入要发送给服务器的数据
     */
    public Fox addParam(Map<String, String> param) {
        // A later call overwrites keys already set; for example, adding {a=2} after {a=1} sends
        // a=2.
        mapParams.putAll(param);
        return this;
    }

    /**
     * 传入要发送给服务器的数据
     */
    public Fox addParam(String key, String value) {
        // An exception from the put is reported and printed rather than thrown, so chaining
        // continues.
        try {
            mapParams.put(key, value);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return this;
    }

    public void get() {
        // The empty-URL check sits outside the try, so this IllegalArgumentException reaches the
        // caller, while failures during sending are only reported.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url不能为空");
        }
        try {
            OkGo.<String>get(url)
                    .params(mapParams)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public void get(Callback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url不能为空");
        }
        try {
            OkGo.get(url)
                    .params(mapParams)
                    .execute(callback);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    /**
     * Same check as get but with a different message; the exception likewise escapes the try.
     */
    public void post() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("点击上报的url为空");
        }
        try {
            OkGo.<String>post(url)
                    .params(mapParams)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    /**
     * Like post(), but the outcome reaches the given callback; FoxView uses this form for ad
     * requests.
     */
    public void post(Callback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("点击上报的url为空");
        }
        try {
            OkGo.post(url)
                    .params(mapParams)
                    .execute(callback);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }
}
