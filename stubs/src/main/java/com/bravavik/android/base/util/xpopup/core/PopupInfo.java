// Stand-in for the popup library that the SDK carried inside its own packages, written from the
// SDK's calls: the options that XPopup.Builder collects for one popup view.
package com.bravavik.android.base.util.xpopup.core;

import com.bravavik.android.base.util.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    /** Back dismisses the popup; when false, back goes on to the Activity. */
    public boolean dismissOnBackPressed = true;
    /** A tap outside the popup's content view dismisses it. */
    public boolean dismissOnTouchOutside = true;
    /** A tap on the content that none of its children takes dismisses the popup. */
    public boolean autoDismiss = false;
    /** Dims the screen around the content. */
    public boolean hasShadowBg = true;
    /** The popup takes focus when shown, so that it gets the key events. */
    public boolean isRequestFocus = true;
    /** Shows the soft keyboard for the first text field of the content when shown. */
    public boolean autoOpenSoftInput = false;
    /** The Activity's window resizes for the soft keyboard while the popup shows. */
    public boolean moveUpToKeyboard = true;
    public XPopupCallback xPopupCallback;
}
