package com.bravavik.android.view.interfaces;

/**
 * Control of an ad view that is not an AdBase.
 */
public interface FoxViewControl {
    void loadAd(int slotId);

    void loadAd(int slotId, String userId);

    void destroy();

    void setAdListener(FoxListener listener);
}
