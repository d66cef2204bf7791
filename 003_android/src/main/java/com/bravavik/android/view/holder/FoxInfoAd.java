package com.bravavik.android.view.holder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The info stream ad handed to the host.
 */
public interface FoxInfoAd {
    @NonNull
    View getView();
}
