/*
 * Handles a bridge callback by writing the received data to the verbose log under the class tag.
 * Nothing else is done with the data, and a loaded patch can take over the call first.
 */
package com.bravavik.android.nativead.jsbridgeimpl.impl;

import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class DefaultCallBackFunction implements CallBackFunction {
  public static ChangeQuickRedirect changeQuickRedirect;
  @Override public void onCallBack(String data) {
    if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 560, new Class[]{String.class}, Void.TYPE).isSupported) return;
    FoxBaseLogUtils.vTag("DefaultCallBackFunction", "data====>" + data);
  }
}
