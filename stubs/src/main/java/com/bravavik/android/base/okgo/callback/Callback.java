/*
 * Stand-in for the HTTP client library's callback, written from the SDK's calls.
 */
package com.bravavik.android.base.okgo.callback;

import com.bravavik.android.base.okgo.model.Response;

public abstract class Callback<T> {

    /** Turns the HTTP body into the callback's type; runs on the network thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
