package com.bravavik.android.view.interfaces;

/**
 * Result of an image load in FoxImageView.
 */
public interface FoxImageLoaderCalback {
    void finish();

    void failed();
}
