/*
 * Shows a full-screen web page whose address arrives in the launching intent under
 * "BUNDLE_KEY_URL", with a title bar, a back button and a thin progress bar. onCreate inflates the
 * layout, then initViews reads the URL and places the progress bar, then initWebView builds the
 * web view, wires page callbacks to the bar and title, attaches a script bridge and loads the URL.
 * The order matters: initWebView relies on fragmentLayout and url already being set. Back presses,
 * from the button or the hardware key, step back through page history before closing the activity.
 */
package com.bravavik.android.view.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.R;
import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;
import com.bravavik.android.view.webview.callback.WebViewCallback;
import com.bravavik.android.view.webview.helper.WebViewHelper;
import com.bravavik.android.view.webview.jsbridge.JsBridge;

public class FoxLandActivity extends AppCompatActivity {

    /**
     * Created in initWebView only if still null, and set back to null in onDestroy so
     * goBackOrFinish and the page callbacks can tell it is gone.
     */
    private FoxBaseSdkWebView webView = null;
    private FoxLandJsBridge jsBridge = null;
    /**
     * Stays null when there is no intent or the extra is absent, in which case initWebView loads
     * nothing.
     */
    private String url;//加载的url
    /**
     * Holds the last page title read in onPageFinished.
     */
    private String title;
    private ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, since findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.fox_land_activity);
        initViews();
        initWebView();
    }

    private TextView titleView;
    private FrameLayout fragmentLayout;

    private void initViews() {
        fragmentLayout = findViewById(R.id.fragmentLayout);

        titleView = findViewById(R.id.browser_controller_title);
        ImageButton back = findViewById(R.id.browser_controller_back);
        // The bar is inflated on its own and added to fragmentLayout; the web view is later
        // inserted at index 0, so the bar is drawn on top of the page.
        progressBar = (ProgressBar) View.inflate(this, R.layout.fox_progress_horizontal, null);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // COMPLEX_UNIT_PX returns the value unchanged, so the bar is 5 pixels tall whatever the
        // screen density.
        int progressHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getResources()
                .getDisplayMetrics()));
        fragmentLayout.addView(progressBar, FrameLayout.LayoutParams.MATCH_PARENT, progressHeight);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish();
            }
        });

        if (getIntent() != null) {
            url = getIntent().getStringExtra("BUNDLE_KEY_URL");
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        if (webView == null) {
            webView = new FoxBaseSdkWebView(this);
        }
        try {
            // Any exception from installing the callbacks is reported and swallowed, so the page
            // still loads, just without progress or title updates.
            webView.setFoxWebViewClientAndChromeClient(new WebViewCallback() {
                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    super.onProgressChanged(webView, newProgress);
                    try {
                        if (progressBar == null) {
                            return;
                        }
                        // 100 means the load is complete, so the bar is hidden; any lower value
                        // shows it again, so each new navigation brings the bar back.
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(newProgress);
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    try {
                        // The activity's web view may already be destroyed and nulled by onDestroy
                        // when this callback arrives.
                        if (FoxLandActivity.this.webView == null) {
                            return;
                        }
                        title = FoxLandActivity.this.webView.getTitle();
                        if (titleView != null) {
                            // An empty title leaves whatever text the title view already shows.
                            if (TextUtils.isEmpty(title)) {
                                return;
                            }
                            // Titles of 9 or more characters are cut to their first 7 plus "...";
                            // for example, a 12-character title shows 7 characters and the dots,
                            // while an 8-character title is shown whole.
                            if (title.length() >= 9) {
                                titleView.setText(title.substring(0, 7) + "...");
                            } else {
                                titleView.setText(title);
                            }
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Returns the helper's answer; per WebViewClient, true means the web view does
                    // not load the URL itself.
                    return WebViewHelper.handleUrlLoad(url, webView, true);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

        // The agent is read once and the suffix appended once, after the settings applied in the
        // web view's constructor.
        String uaString = webView.getSettings().getUserAgentString();
        jsBridge = new FoxLandJsBridge(this, webView);

        webView.getSettings().setUserAgentString(uaString + "webagent883");
        // Page scripts reach the bridge through the global name "TAHandler".
        webView.addJavascriptInterface(jsBridge, "TAHandler");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the web view beneath the progress bar added in initViews.
        fragmentLayout.addView(webView, 0, layoutParams);
        // Nothing is loaded for a null or empty URL, leaving a blank page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge's broadcast receiver is unregistered before the web view it serves is
        // destroyed.
        if (jsBridge != null) {
            jsBridge.unregisterBroadcast();
        }
        webView.destroy();
        webView = null;
        // Tells the shared download manager that this web view is going away.
        IntegrateH5DownloadManager.getInstance().webviewDestroy();
        super.onDestroy();
    }

    /**
     * Shared by the title-bar back button and the hardware back key, so both behave the same.
     */
    public void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the default handling; all other keys do.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds nothing to JsBridge; it gives this screen its own bridge type.
     */
    public static class FoxLandJsBridge extends JsBridge {
        public FoxLandJsBridge(Context context, WebView webView) {
            super(context, webView);
        }
    }

}
