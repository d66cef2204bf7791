package com.bravavik.android.view.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

/**
 * The splash ad handed to the host.
 */
public interface FoxSplashAd {
    @NonNull
    View getView();

    void setScaleType(ImageView.ScaleType scaleType);

    /**
     * Countdown length in seconds.
     */
    void setCountTtime(int time);
}
