// Stand-in for the JS bridge library that the SDK carried inside its own packages, written from
// the SDK's calls: the web view client that gives each loaded page the bridge's page-side script
// (the asset WebViewJavascriptBridge.js) and then lets the native messages held for it through.
package com.bravavik.android.nativead.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeWebViewClient extends WebViewClient {
    public static final String BRIDGE_SCRIPT_ASSET = "WebViewJavascriptBridge.js";
    private static String bridgeScript;

    private final BaseJsBridgeWebView webView;

    public BridgeWebViewClient(BaseJsBridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onBridgePageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String script = loadBridgeScript(view.getContext());
        if (script != null) {
            webView.onBridgePageFinished(script);
        }
    }

    private static synchronized String loadBridgeScript(Context context) {
        if (bridgeScript == null) {
            try {
                InputStream in = context.getAssets().open(BRIDGE_SCRIPT_ASSET);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    bridgeScript = out.toString("UTF-8");
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.e("BridgeWebViewClient", "no " + BRIDGE_SCRIPT_ASSET + " in the assets", e);
            }
        }
        return bridgeScript;
    }
}
