package com.bravavik.android.view.interfaces;

import com.bravavik.android.view.holder.FoxTempletInfoFeedHolder;

/**
 * The view of one template (right, bottom, left or group image) of a feed item.
 */
public interface IFoxTempletInfoFeedAdView extends IFoxTempletInfoFeedAd {
    void setData(Object data);

    void setListener(FoxTempletInfoFeedHolder.LoadInfoAdListener listener);
}
