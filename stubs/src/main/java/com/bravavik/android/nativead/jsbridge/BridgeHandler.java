// Stand-in for the JS bridge library that the SDK carried inside its own packages, written from
// the SDK's calls: a native handler that the page calls by name (see BaseJsBridgeWebView).
package com.bravavik.android.nativead.jsbridge;

public interface BridgeHandler {

    /** data is the string the page sent; function answers the page's callback. */
    void handler(String data, CallBackFunction function);
}
