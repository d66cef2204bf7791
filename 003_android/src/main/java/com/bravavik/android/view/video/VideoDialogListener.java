package com.bravavik.android.view.video;

/**
 * Messages of the page in VideoDialogFragment for the landing page that opened it; key is
 * KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE (a message) or _TWO (the dialog closes).
 */
public interface VideoDialogListener {
    void onMessage(String key, String msg);
}
