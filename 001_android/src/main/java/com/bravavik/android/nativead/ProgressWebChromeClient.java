/*
 * Chrome client that drives the progress bar of an ad's reward dialog from page-load progress. The
 * constructor finds the bar in the dialog and moves it below the status bar. Progress updates then
 * show the bar while the page loads and hide it near the end.
 */
package com.bravavik.android.nativead;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bravavik.android.R;
import com.bravavik.android.base.util.KeyboardUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ProgressWebChromeClient extends WebChromeClient {
    public static ChangeQuickRedirect changeQuickRedirect;

    private ProgressBar progressBar;
    private Ad ad;

    public ProgressWebChromeClient(Ad ad) {
        this.ad = ad;
        if (ad!=null && ad.getRewardDialog()!=null){
            // With no ad or reward dialog, or no progressBar in the dialog, progressBar stays null
            // and every later update is ignored.
            progressBar= ad.getRewardDialog().findViewById(R.id.progressBar);
            if (progressBar!=null){
                // The cast requires the bar's layout params to be FrameLayout params; the top
                // margin is set to the status bar height.
                FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.topMargin= KeyboardUtils.getStatusBarHeight();
                progressBar.setLayoutParams(layoutParams);
            }

        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (PatchProxy.proxy(new Object[]{view, newProgress}, this, changeQuickRedirect, false, 1724, new Class[]{WebView.class, int.class}, void.class).isSupported) {
            return;
        }
        super.onProgressChanged(view, newProgress);
        if (progressBar==null)return;
        progressBar.setProgress(newProgress);
        // Example: 40 sets the bar to 40 and shows it; 98 or 100 hides it; a negative value only
        // sets the progress.
        if (newProgress >= 0 && newProgress < 98) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (newProgress >= 98) {
            progressBar.setVisibility(View.GONE);
        }

    }


}
