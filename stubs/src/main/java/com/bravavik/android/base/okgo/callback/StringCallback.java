/*
 * Stand-in for the HTTP client library's text callback, written from the SDK's calls.
 */
package com.bravavik.android.base.okgo.callback;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }
}
