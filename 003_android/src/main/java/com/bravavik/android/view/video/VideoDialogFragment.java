/*
 * Shows a full-screen dialog that cannot be cancelled by touch, hosting a web view that loads the
 * URL passed in the arguments under "BUNDLE_KEY_URL". onCreateView inflates the layout, then
 * initArguments reads the URL and installs a back-key handler, then initWebView attaches the
 * VideoJsBridge and loads the page; initArguments must run first so url is set. Page scripts call
 * the bridge under "TAHandler" to close the dialog, hide the loading image, forward messages to a
 * VideoDialogListener or open FoxLandActivity. Each bridge call is moved onto the UI thread before
 * touching views.
 */
package com.bravavik.android.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;
import com.bravavik.android.view.webview.callback.WebViewCallback;
import com.bravavik.android.view.webview.helper.WebViewHelper;
import com.bravavik.android.view.webview.jsbridge.JsBridge;

public class VideoDialogFragment extends DialogFragment {

    private FoxBaseSdkWebView webView;
    private String url;
    /**
     * May stay null; the bridge then drops forwarded messages.
     */
    private VideoDialogListener listener;
    /**
     * Covers the page until onPageFinished or the script's closeLoadingWebview hides it, whichever
     * comes first.
     */
    private ImageView loadingImage;

    public void setListener(VideoDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The bundle becomes the fragment's arguments and is read back in initArguments.
     */
    public static VideoDialogFragment newInstance(Bundle bundle) {
        VideoDialogFragment fragment = new VideoDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area; the style resource supplies the
        // remaining look.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FoxDialogFragmentStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        //全屏
        final Dialog dialog = getDialog();
        // With no dialog there is no window to size.
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window != null) {
            // Sizing is done in onStart, once the dialog exists, and stretches its window to fill
            // the screen in both directions.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        webView = rootView.findViewById(R.id.webView);
        loadingImage = rootView.findViewById(R.id.iv_background);
        //点击不退出
        setCancelable(false);
        // Must precede initWebView, which decides between loading and dismissing based on url.
        initArguments();
        initWebView();

        return rootView;
    }

    private int getLayoutId() {
        return R.layout.fox_dialog_webview;
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        // Kept in the jsBridge field so onDestroyView can unregister it.
        jsBridge = new VideoJsBridge(getContext(), webView);
        webView.addJavascriptInterface(jsBridge, "TAHandler");
        String uaString = webView.getSettings().getUserAgentString();
        // Appends a different marker from FoxLandActivity's, so the two screens send different
        // agents.
        webView.getSettings().setUserAgentString(uaString + "webagent882");

        // Black shows behind the page until its content draws.
        webView.setBackgroundColor(Color.BLACK);

        try {
            webView.setFoxWebViewClientAndChromeClient(new WebViewCallback() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    if (loadingImage.getVisibility() == View.VISIBLE) {
                        loadingImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return WebViewHelper.handleUrlLoad(url, webView, true);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }


        // With no usable URL the dialog dismisses itself right away, while its view is still being
        // created.
        if (!DeviceInfoUtils.isStringEmpty(url)) {
            webView.loadUrl(url);
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        // Without arguments, url stays null and no key listener is installed.
        if (bundle == null) return;
        url = bundle.getString("BUNDLE_KEY_URL");

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 返回键优先让网页后退
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private VideoJsBridge jsBridge;

    @Override
    public void onDestroyView() {
        // Unregisters the bridge, then release detaches and destroys the web view; nulling the
        // field lets the back-key handler skip it.
        if (jsBridge != null) {
            jsBridge.unregisterBroadcast();
        }
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.onDestroyView();
    }

    public class VideoJsBridge extends JsBridge {
        public VideoJsBridge(Context context, WebView webView) {
            super(context, webView);
        }
        @JavascriptInterface
        public void close() {
            // getContext is null once the fragment is detached; the cast expects the host context
            // to be an Activity.
            if (VideoDialogFragment.this.getContext() == null) return;
            ((Activity) VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A hidden fragment is not dismissed.
                    if(!isHidden()){
                        dismissAllowingStateLoss();
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeLoadingWebview() {
            if (VideoDialogFragment.this.getContext() == null) return;
            ((Activity) VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingImage.getVisibility() == View.VISIBLE){
                        loadingImage.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void postMsgToWebview1(final String message) {
            if (VideoDialogFragment.this.getContext() == null) return;
            ((Activity) VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forwards under key ONE; null or empty messages and a missing listener are
                    // dropped.
                    if (listener != null && !TextUtils.isEmpty(message)) {
                        listener.onMessage("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE", message);
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeWebView(final String message) {
            if (VideoDialogFragment.this.getContext() == null) return;
            ((Activity) VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forwards under key TWO, then dismisses the dialog regardless of whether a
                    // message was sent.
                    if (listener != null && !TextUtils.isEmpty(message)) {
                        listener.onMessage("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO", message);
                    }

                    if(!isHidden()){
                        dismissAllowingStateLoss();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toLandingPage(final String url) {
            if (VideoDialogFragment.this.getContext() == null) return;
            ((Activity) VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment can detach between posting and running.
                    if (VideoDialogFragment.this.getContext() == null) return;
                    Intent intent = new Intent(VideoDialogFragment.this.getContext(), FoxLandActivity.class);
                    // NEW_TASK lets the activity start even when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("BUNDLE_KEY_URL", url);
                    VideoDialogFragment.this.getContext().startActivity(intent);
                }
            });

        }

    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state;
     * any failure is reported and swallowed.
     */
    public void showAllowingStateLoss(FragmentManager fm, String tag) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }
}
