package com.bravavik.android.view.base;

import android.text.TextUtils;

import com.bravavik.android.base.okgo.callback.b;
import com.bravavik.android.base.okgo.callback.c;
import com.bravavik.android.base.okgo.model.d;
import com.bravavik.android.base.util.crash.a;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 请求接口+参数组装类
 */
public class Fox {
    /**
     * Each build() returns a new Fox, so url and mapParams belong to one request chain. No method
     * here removes entries, so parameters added to this instance stay on it unless a later
     * put overwrites the same key.
     */
    private final String TAG = "FoxRequest";
    private String url;
    private Map<String, String> mapParams = new HashMap<>(16);

    private Fox() {

    }

    public static Fox build() {
        return new Fox();
    }

    /**
     * The holder class gives lazy, thread-safe creation of a shared instance through JVM class
     * initialisation; build() does not use it.
     */
    private static class Holder {
        public static Fox instance = new Fox();
    }

    public Fox setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * putAll overwrites existing keys. This call is not guarded, so a null map throws out of this
     * method.
     */
    public Fox addParam(Map<String, String> params) {
        mapParams.putAll(params);
        return this;
    }

    public Fox addParam(String key, String value) {
        try {
            mapParams.put(key, value);
        } catch (Exception e) {
            a.a(e);
            e.printStackTrace();
        }
        return this;
    }


    /**
     * A null or empty url throws before the try block, so the caller receives the exception. The
     * response is discarded.
     */
    public void get() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url不能为空");
        }
        try {
            com.bravavik.android.base.okgo.a.a(url).a(mapParams).a(new c() {
                @Override
                public void onSuccess(d<String> response) {

                }
            });
        } catch (Exception e) {
            a.a(e);
            e.printStackTrace();
        }
    }

    public void get(b callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url不能为空");
        }
        try {
            com.bravavik.android.base.okgo.a.a(url).a(mapParams).a(callback);
        } catch (Exception e) {
            a.a(e);
        }
    }

    /**
     * Same url rule as get(). The empty onSuccess means the response is ignored.
     */
    public void post() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("点击上报的url为空");
        }
        try {
            com.bravavik.android.base.okgo.a.b(url).a(mapParams).a(new c() {
                @Override
                public void onSuccess(d<String> response) {

                }
            });

        } catch (Exception e) {
            a.a(e);
        }
    }

    public void post(b callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("点击上报的url为空");
        }
        try {
            com.bravavik.android.base.okgo.a.b(url).a(mapParams).a(callback);
        } catch (Exception e) {
            a.a(e);
        }
    }
}
