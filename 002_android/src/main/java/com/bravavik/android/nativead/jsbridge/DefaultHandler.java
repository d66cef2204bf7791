/*
 * Answers any bridge call it receives with one fixed reply string and ignores the incoming data.
 */
package com.bravavik.android.nativead.jsbridge;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class DefaultHandler implements BridgeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    String TAG = "DefaultHandler";

    @Override
    public void handler(String data, CallBackFunction function) {
        if (PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 543, new Class[]{String.class, CallBackFunction.class}, Void.TYPE).isSupported) {
            return;
        }
        // The fixed string is sent only when the caller supplies a callback; a null callback gets
        // no reply.
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
