package com.bravavik.example;

import android.app.Application;

import com.bravavik.android.view.base.FoxSDK;

/**
 * The example host app: it starts the SDK with its app key and secret.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FoxSDK.init(this, "demo-app-key", "demo-app-secret");
    }
}
