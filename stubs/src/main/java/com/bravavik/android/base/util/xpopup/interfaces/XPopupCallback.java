// Stand-in for the popup library that the SDK carried inside its own packages, written from the
// SDK's calls: the callback that XPopup.Builder.setPopupCallback() hands to the popup.
package com.bravavik.android.base.util.xpopup.interfaces;

public interface XPopupCallback {

    /** Called each time the popup has been shown, after the view's own onShow(). */
    void onShow();

    /** Called each time the popup has been dismissed, after the view's own onDismiss(). */
    void onDismiss();
}
