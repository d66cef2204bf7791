package com.bravavik.android.view.interfaces;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

/**
 * One ad item of the template feed, handed to the host.
 */
public interface IFoxTempletInfoFeedAd {
    void setScaleType(ImageView.ScaleType scaleType);

    void setImageSize(float widthDp, float heightDp);

    void setTextSize(float textSize);

    void setTextColor(int color);

    void setImageMargin(int left, int top, int right, int bottom);

    @NonNull
    View getView();

    void destroy();

    int getSpecType();
}
