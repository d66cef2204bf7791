package com.bravavik.android.view.interfaces;

/**
 * Callbacks of the splash ad: those of an ad view plus the end of the countdown.
 */
public interface FoxBaseAdListener extends FoxListener {
    void onTimeOut();
}
