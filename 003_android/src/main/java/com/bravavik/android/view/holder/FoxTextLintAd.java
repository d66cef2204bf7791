package com.bravavik.android.view.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

/**
 * The text link ad handed to the host.
 */
public interface FoxTextLintAd {
    @NonNull
    View getView();

    void setScaleType(ImageView.ScaleType scaleType);

    void setTitleSize(float size);

    void setTitleColor(int color);

    void setDescSize(float size);

    void setDescColor(int color);

    void setIconWidthAndHeight(float width, float height);

    void setIconMargin(int left, int top, int right, int bottom);

    void setTitleMargin(int left, int top, int right, int bottom);

    /**
     * 0 for a text-only ad, 1 for an ad with an image.
     */
    int getType();
}
