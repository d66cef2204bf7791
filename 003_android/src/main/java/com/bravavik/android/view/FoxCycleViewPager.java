package com.bravavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.widget.CompatViewFlipper;

import java.util.List;

/**
 * Carousel of the icon ad (FoxWallView, interactive type 3): one image per URL, turned at a fixed
 * interval.
 */
public class FoxCycleViewPager extends CompatViewFlipper {
    private View.OnClickListener itemClickListener;

    public FoxCycleViewPager(Context context) {
        super(context);
    }

    public FoxCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the pages with one image per URL. The listener hears onLoadFinish once every image
     * has loaded, or onLoadFailed once when the list is empty or an image fails.
     */
    public void loadRemoteImage(Context context, List<String> urls, final OnImageLoadListener listener) {
        removeAllViews();
        if (urls == null || urls.isEmpty()) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        final int total = urls.size();
        // Loaded count and failed flag of this call, so callbacks of an earlier list don't count.
        final int[] loaded = {0};
        final boolean[] failed = {false};
        for (String url : urls) {
            FoxImageView imageView = new FoxImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(itemClickListener);
            imageView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    loaded[0]++;
                    if (loaded[0] == total && !failed[0] && listener != null) {
                        listener.onLoadFinish();
                    }
                }

                @Override
                public void failed() {
                    if (!failed[0]) {
                        failed[0] = true;
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                }
            });
            addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.loadImage(url, R.drawable.default_image_background);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * @param interval milliseconds between pages; 0 or less keeps the current page
     */
    public void startAutoRotation(int interval) {
        stopFlipping();
        if (interval > 0) {
            setFlipInterval(interval);
            startFlipping();
        }
    }

    public void stopAutoRotation() {
        stopFlipping();
    }

    public interface OnImageLoadListener {
        void onLoadFinish();

        void onLoadFailed();
    }
}
