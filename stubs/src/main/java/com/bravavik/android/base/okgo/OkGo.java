/*
 * Stand-in for the HTTP client library that the SDK carried inside its own packages, written from
 * the SDK's calls. The real work is handed on to okhttp3; callbacks arrive on the main thread.
 */
package com.bravavik.android.base.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bravavik.android.base.okgo.request.GetRequest;
import com.bravavik.android.base.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
