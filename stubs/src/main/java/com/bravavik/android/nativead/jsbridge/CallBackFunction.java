// Stand-in for the JS bridge library that the SDK carried inside its own packages, written from
// the SDK's calls: the answer to one call across the bridge (see BaseJsBridgeWebView).
package com.bravavik.android.nativead.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
