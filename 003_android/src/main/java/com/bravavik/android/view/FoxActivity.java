/*
 * Hosts an in-SDK web page in a FoxBrowserLayout and links it to the ad object that opened it. One
 * of three static starters packs the URL, source key and type into intent extras; onCreate reads
 * them, resolves the slot id, loads the page and registers itself with CallbackRegistry under the
 * source key. Back presses, from the hardware key or the layout's back button, go back in page
 * history or close the page. Closing posts the layout's data and then launches the host's next
 * screen. Download requests from the page become a DownloadDialogFragment, and onDestroy tears
 * down timers, the layout and downloads.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.R;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.ClickUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.download.DownloadDialogFragment;
import com.bravavik.android.view.util.CallbackRegistry;

import java.lang.ref.WeakReference;

public class FoxActivity extends AppCompatActivity {
    /**
     * Created in onCreate; every later use checks for null because onCreate swallows exceptions
     * and may leave it unset.
     */
    private FoxBrowserLayout browserLayout;
    private RelativeLayout rootLayout;
    private Activity activity;

    //广告跳转url
    private String adUrl = null;
    //是否展示顶部控制栏
    private boolean showTopBar = true;
    /**
     * Stays -1 when the starting intent has no BUNDLE_KEY_FROM extra.
     */
    private int fromType = -1;
    /**
     * Source key from the starter: the key for the CallbackRegistry events this page posts and the
     * preferences key for the slot id. FoxCustomerTm passes its random instance key here.
     */
    private String fromAd;
    //广告位id
    private String adId = "";
    /**
     * Static, so it outlives the activity: startWithIntent sets it and startNextScreen launches
     * and clears it. A second startWithIntent before a close overwrites an unconsumed intent.
     */
    private static Intent sourceIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fox_activity_in_sdk);

        // All setup after setContentView shares one try, so a failure part way only reports the
        // error and leaves the page partly built.
        try {

            if (getIntent() != null) {
                adUrl = getIntent().getStringExtra("BUNDLE_KEY_URL");
                showTopBar = getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
                fromType = getIntent().getIntExtra("BUNDLE_KEY_FROM",-1);
                fromAd = getIntent().getStringExtra("BUNDLE_KEY_FROM_AD");
                // startWithUrl and startWithIntent put no BUNDLE_KEY_AD_ID, so adId is null after
                // this for those starters.
                adId = getIntent().getStringExtra("BUNDLE_KEY_AD_ID");
            }

            rootLayout = findViewById(R.id.rl_fox);

            if (null == browserLayout) {
                browserLayout = new FoxBrowserLayout(this);
            }
            rootLayout.addView(browserLayout);

            // startWithUrl sends no ad id. In that case the id is read from preferences under the
            // fromAd key, where FoxCustomerTm.openFoxActivity stored its slot id. For example,
            // key "<uuid>" gives "123".
            if (DeviceInfoUtils.isStringEmpty(adId)&&!DeviceInfoUtils.isStringEmpty(fromAd)){
                adId = FoxBaseSPUtils.getInstance().getString(fromAd,"");
            }
            if (!DeviceInfoUtils.isStringEmpty(adId)){
                // With a known slot id the layout is tagged and event code 1 is reported with that
                // id.
                if (browserLayout != null) {
                    browserLayout.setSlotId(adId);
                    DeviceInfoUtils.reportDownloadEvent(1, adId,null);
                }
            }

            //是否load广告
            if (!TextUtils.isEmpty(adUrl)) {
                // The starters never send an empty URL, but an intent from elsewhere could, in
                // which case the page stays blank.
                browserLayout.loadUrl(adUrl,adId,fromType);
            }

            //是否显示顶部webView控制栏
            if (!showTopBar) {
                browserLayout.hideBrowserController();
            } else {
                browserLayout.showBrowserController();
            }

            // Both listeners hold this activity only weakly, so the layout keeping them does not
            // keep a finished activity alive.
            BackClickListener backListener = new BackClickListener(this);
            WebDownloadForwarder downloadListener = new WebDownloadForwarder(this);
            browserLayout.setOnBackClickListener(backListener);
            browserLayout.setWebDownloadListener(downloadListener);

            // Passing this activity under "key_activity_example" with fromAd lets the
            // FoxCustomerTm listening under that key store it and route its sendMessage calls
            // here.
            CallbackRegistry.getInstance().putData("key_activity_example", this, fromAd);

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }

    /**
     * The only starter that sends an ad id. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start it; a null context or empty URL starts nothing.
     */
    public static void startWithAdId(Context context, String fromAd, String adId, String url, int fromType) {
        try {
            if (context != null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, FoxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("BUNDLE_KEY_URL", url);
                intent.putExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
                intent.putExtra("BUNDLE_KEY_FROM", fromType);
                intent.putExtra("BUNDLE_KEY_FROM_AD", fromAd);
                intent.putExtra("BUNDLE_KEY_AD_ID", adId);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until onCreate has built the layout.
     */
    public void sendMessage(int type, String info) {
        if (browserLayout != null) {
            browserLayout.sendMessage(type, info);
        }
    }

    /**
     * Sends no ad id; onCreate then recovers it from preferences under fromAd.
     */
    public static void startWithUrl(Context context, String fromAd, String url, int fromType) {
        try {
            if (context != null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, FoxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("BUNDLE_KEY_URL", url);
                intent.putExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
                intent.putExtra("BUNDLE_KEY_FROM", fromType);
                intent.putExtra("BUNDLE_KEY_FROM_AD", fromAd);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * The given intent is kept statically so closePage can open it once the landing page is done.
     */
    public static void startWithIntent(Context context, String fromAd, String url, Intent intent, int fromType) {
        try {
            if (context != null && !TextUtils.isEmpty(url)) {
                sourceIntent = intent;
                Intent startIntent = new Intent(context, FoxActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("BUNDLE_KEY_URL", url);
                startIntent.putExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
                startIntent.putExtra("BUNDLE_KEY_FROM", fromType);
                startIntent.putExtra("BUNDLE_KEY_FROM_AD", fromAd);
                context.startActivity(startIntent);

            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    /**
     * Download state is reset before navigating, so the page shown next starts with the bar
     * visible and no package or download URL left over.
     */
    public void handleBack() {
        resetDownloadState();
        if (browserLayout != null) {
            if (browserLayout.canGoBack()) {
                browserLayout.goBack();
            } else {
                closePage();
            }
        } else {
            finish();
        }
    }


    /**
     * Posted under fromAd; FoxCustomerTm.update hands the MessageData to its listener's
     * onAdMessage.
     */
    public void postAdMessage(MessageData messageData){
        CallbackRegistry.getInstance().putData("key_ad_message", messageData, fromAd);
    }

    /**
     * finishPage runs before getData is read, and an empty result is sent as "". The next screen
     * is started before finish so the host flow continues.
     */
    public void closePage() {
        try {
            if (browserLayout != null) {
                browserLayout.finishPage();
                String data = browserLayout.getData();
                CallbackRegistry.getInstance().putData("key_ad_clos", DeviceInfoUtils.isStringEmpty(data)?"":data, fromAd);
            }
            startNextScreen();
            this.finish();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }

    }


    /**
     * The host's next screen after a splash landing page: the intent given to startWithIntent, else
     * the class the host set on FoxShTmManager. Each starts once.
     */
    private void startNextScreen() {
        Class<?> targetClass = FoxShTmManager.getInstance(this).getmTargetClass();
        if (sourceIntent != null) {
            startActivity(sourceIntent);
            sourceIntent = null;
        } else if (targetClass != null) {
            startActivity(new Intent(this, targetClass));
            FoxShTmManager.getInstance(this).clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WeChat: the time spent there is reported.
        if (browserLayout != null) {
            browserLayout.skipToWechatStaytime();
        }
    }

    /**
     * The back key is always consumed and handleBack decides between page history and closing, so
     * default back handling never finishes the activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled before the layout is destroyed and its views removed. cancelAll
        // stops every task in the OkDownload dispatcher, not only this page's.
        try {
            IntegrateH5DownloadManager.getInstance().webviewDestroy();
            if (browserLayout != null && browserLayout.scheduledTask != null) {
                browserLayout.scheduledTask.cancel();
            }
            if (browserLayout != null && browserLayout.delayedTask != null) {
                browserLayout.delayedTask.cancel();
            }

            if (browserLayout != null) {
                browserLayout.destroy();
            }

            if (null != rootLayout) {
                rootLayout.removeAllViews();
            }
            OkDownload.with().downloadDispatcher().cancelAll();//移除所有任务。
            DeviceInfoUtils.cancelNotification(this, "1");
            System.gc();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        // Outside the try, so the superclass teardown runs even if cleanup throws.
        super.onDestroy();
    }

    /**
     * Mirrors handleBack through a weak reference. If the activity has been collected, get()
     * returns null, the NullPointerException is caught and ignored, and the click does nothing.
     */
    private static class BackClickListener implements View.OnClickListener {
        WeakReference<FoxActivity> activity;

        public BackClickListener(FoxActivity foxActivity) {
            this.activity = new WeakReference<>(foxActivity);
        }

        public void handleBack() {
            try {
                activity.get().resetDownloadState();
                if (activity.get().browserLayout != null) {
                    if (activity.get().browserLayout.canGoBack()) {
                        activity.get().browserLayout.goBack();
                    } else {
                        activity.get().closePage();
                    }
                } else {
                    activity.get().finish();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(View v) {
            handleBack();
        }
    }


    /**
     * Relays download URLs from the page to startDownload through a weak reference; a collected
     * activity makes the call throw, and the catch ignores it.
     */
    private static class WebDownloadForwarder implements FoxBrowserLayout.WebDownloadCallback {

        WeakReference<FoxActivity> activity;

        public WebDownloadForwarder(FoxActivity foxActivity) {
            this.activity = new WeakReference<>(foxActivity);
        }

        @Override
        public void onDownload(String url) {
            try {
                activity.get().startDownload(url);

            } catch (Exception e) {

            }
        }
    }


    private void startDownload(String url) {
        try {
            // Skipped when the activity is finishing or ClickUtils.isFastClick() returns true, so
            // repeated triggers open at most one dialog per accepted tap.
            if (activity != null && !activity.isFinishing() && !ClickUtils.isFastClick()) {
                FoxBaseNewDownloadBean newDownloadBean = new FoxBaseNewDownloadBean();
                newDownloadBean.setUrl(url);
                // App details come from the layout's package bean when present; otherwise they are
                // empty strings with style control 1. The slot id is adId in both cases.
                if (browserLayout != null && browserLayout.getPackageBaen() != null) {
                    newDownloadBean.setPackageName(browserLayout.getPackageBaen().getPackageName());
                    newDownloadBean.setApplicationName(browserLayout.getPackageBaen().getApplicationName());
                    newDownloadBean.setAppIconUri(browserLayout.getPackageBaen().getAppIconUri());
                    newDownloadBean.setTuiaId(browserLayout.getTuiaId());
                    newDownloadBean.setStyleControl(browserLayout.getPackageBaen().getStyleControl());
                    newDownloadBean.setSlotId(adId);
                    newDownloadBean.setTitle(browserLayout.getPackageBaen().getTitle());
                    newDownloadBean.setDesc(browserLayout.getPackageBaen().getDesc());
                } else {
                    newDownloadBean.setPackageName("");
                    newDownloadBean.setApplicationName("");
                    newDownloadBean.setAppIconUri("");
                    newDownloadBean.setTuiaId("");
                    newDownloadBean.setTitle("");
                    newDownloadBean.setDesc("");
                    newDownloadBean.setStyleControl(1);
                    newDownloadBean.setSlotId(adId);
                }
                DownloadDialogFragment fragmentDialog;
                Bundle bundle = new Bundle();
                // The bean reaches the dialog serialized under "data"; the class simple name is
                // the fragment tag.
                bundle.putSerializable("data", newDownloadBean);
                fragmentDialog = DownloadDialogFragment.newInstance(bundle);
                String tag = DownloadDialogFragment.class.getSimpleName();
                fragmentDialog.show(getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the download bar and drops the package bean and download URL, ready for the next page.
     */
    private void resetDownloadState() {
        if (browserLayout != null) {
            browserLayout.setShowDownloadBar(true);
            browserLayout.setPackageBaen(null);
            browserLayout.setDownloadUrl(null);
        }
    }
}
