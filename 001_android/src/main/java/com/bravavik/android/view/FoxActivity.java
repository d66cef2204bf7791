/*
 * Shows a full-screen web page for an ad or a plain link inside FoxBrowserLayout. One of three
 * static starters packs the URL, top-bar flag, source code and ad keys into intent extras, and
 * onCreate reads them back. The layout reports download links to showDownloadDialog, which builds
 * a NewDownloadBean from the layout's package data and shows DownloadDialogFragment. The hardware
 * back key and the layout's back button both go through handleBack, which walks the web history
 * first; only when the history is used up does closePage post a close event, let jumpToNext start
 * any follow-up screen, and finish. The static nextIntent is shared between a starter and the next
 * instance, so it is written before that instance is launched.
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

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.R;
import com.bravavik.android.base.util.ActivityUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.video.bean.NewDownloadBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class FoxActivity extends AppCompatActivity {
    /**
     * Hook field for the Robust hot-patch library: each method first asks PatchProxy whether a
     * loaded patch replaces it, and returns at once when one does.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String url = null;
    private boolean showTopBar = true;
    /**
     * Source code passed on to loadUrl; stays -1 when the launching intent has no BUNDLE_KEY_FROM.
     */
    private int from = -1;
    /**
     * Key that may hold a stored slot id in FoxBaseSPUtils; it is also sent with the close event.
     */
    private String fromAd;
    // Intent started instead of the target class when the page is left
    private static Intent nextIntent;
    /**
     * getStringExtra yields null when the extra is absent, so this can be null after onCreate
     * despite the empty initial value.
     */
    private String adId = "";
    private FoxBrowserLayout browserLayout;
    /**
     * Kept so showDownloadDialog can check whether the page is finishing before showing a dialog.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1858, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        activity = this;
        // The content view must be set before findViewById below, or browserLayout would come back
        // null.
        setContentView(R.layout.fox_activity_in_sdk);
        try {
            if (getIntent() != null) {
                // These keys match the ones the static starters write; startWebActivity and
                // startActivityWithIntent never put BUNDLE_KEY_AD_ID.
                url = getIntent().getStringExtra("BUNDLE_KEY_URL");
                showTopBar = getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
                from = getIntent().getIntExtra("BUNDLE_KEY_FROM", -1);
                fromAd = getIntent().getStringExtra("BUNDLE_KEY_FROM_AD");
                adId = getIntent().getStringExtra("BUNDLE_KEY_AD_ID");
            }
            browserLayout = findViewById(R.id.tm_common_web_browser_layout);
            // Fallback for a missing slot id: look it up in FoxBaseSPUtils under the fromAd key,
            // defaulting to an empty string. Example: startWebActivity(ctx, "k", url, 2) leaves
            // adId null here, so the value stored for "k" is used.
            if (StringUtils.isEmpty(adId) && !StringUtils.isEmpty(fromAd)) {
                adId = FoxBaseSPUtils.getInstance().getString(fromAd, "");
            }

            // The slot is pushed to the layout and recorded only when an id was found and the
            // layout exists.
            if (!StringUtils.isEmpty(adId) && browserLayout != null) {
                browserLayout.setSlotId(adId);
                StringUtils.recordSlot(1, adId);
            }

            // The starters already refuse an empty URL, so this check only matters when the
            // activity is started some other way.
            if (!TextUtils.isEmpty(url)) {
                browserLayout.loadUrl(url, adId, from);
            }


            // Every starter passes true, so the controller is hidden only when an intent sets the
            // flag to false.
            if (!this.showTopBar) {
                browserLayout.hideBrowserController();
            } else {
                browserLayout.showBrowserController();
            }
            // The on-screen back button takes the same path as the hardware back key.
            browserLayout.setOnBackClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1872, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    handleBack();
                }
            });

            // Download links reported by the page are passed to showDownloadDialog.
            browserLayout.setWebDownloadListener(new FoxBrowserLayout.WebDownloadListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onDownload(String url) {
                    if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1873, new Class[]{String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    showDownloadDialog(url);
                }
            });

        } catch (Exception e) {
            // A failure during setup is only printed; the activity stays open with whatever was
            // configured up to that point.
            e.printStackTrace();
        }


    }

    /**
     * Opens the page with a slot id, and returns without doing anything for a null context or an
     * empty URL. NEW_TASK lets a context that is not an activity start it.
     */
    public static void startAdActivity(Context context, String fromAd, String adId, String url, int from) {
        if (PatchProxy.proxy(new Object[]{context, fromAd, adId, url, new Integer(from)}, null, changeQuickRedirect, true, 1859, new Class[]{Context.class, String.class, String.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(context, FoxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("BUNDLE_KEY_URL", url);
            intent.putExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
            intent.putExtra("BUNDLE_KEY_FROM", from);
            intent.putExtra("BUNDLE_KEY_FROM_AD", fromAd);
            intent.putExtra("BUNDLE_KEY_AD_ID", adId);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as startAdActivity but with no slot id, so onCreate falls back to the id stored for
     * fromAd.
     */
    public static void startWebActivity(Context context, String fromAd, String url, int from) {
        if (PatchProxy.proxy(new Object[]{context, fromAd, url, new Integer(from)}, null, changeQuickRedirect, true, 1860, new Class[]{Context.class, String.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(context, FoxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("BUNDLE_KEY_URL", url);
            intent.putExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
            intent.putExtra("BUNDLE_KEY_FROM", from);
            intent.putExtra("BUNDLE_KEY_FROM_AD", fromAd);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Like startWebActivity, but keeps intent in the static nextIntent for jumpToNext to start
     * when the page closes. It is started only if TargetClassHolder also holds a class.
     */
    public static void startActivityWithIntent(Context context, String fromAd, String url, Intent intent, int from) {
        if (PatchProxy.proxy(new Object[]{context, fromAd, url, intent, new Integer(from)}, null, changeQuickRedirect, true, 1863, new Class[]{Context.class, String.class, String.class, Intent.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Written before launching so the new instance sees it; a second call before the first
            // page closes overwrites it.
            nextIntent = intent;
            Intent openAdIntent = new Intent(context, FoxActivity.class);
            openAdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openAdIntent.putExtra("BUNDLE_KEY_URL", url);
            openAdIntent.putExtra("BUNDLE_KEY_SHOW_TOP_BAR", true);
            openAdIntent.putExtra("BUNDLE_KEY_FROM", from);
            openAdIntent.putExtra("BUNDLE_KEY_FROM_AD", fromAd);
            context.startActivity(openAdIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Download state is reset on every back press, even one that only steps back in the web
     * history. With no layout, the page closes without posting the close event.
     */
    public void handleBack() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1864, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        resetDownloadState();
        if (browserLayout != null) {
            if (browserLayout.canGoBack()) {
                browserLayout.goBack();
            } else {
                closePage();
            }
        } else {
            jumpToNext();
            finish();
        }
    }

    /**
     * finishPage runs before getData is read; the collected data, or an empty string, is posted
     * with the key_ad_clos event together with fromAd.
     */
    public void closePage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1865, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (browserLayout != null) {
                browserLayout.finishPage();
                String extra = browserLayout.getData();
                if (StringUtils.isEmpty(extra)) {
                    extra = "";
                }
                AdEventCenter.getInstance().postEvent("key_ad_clos", extra, fromAd);
            }
            // The follow-up screen is started before finish so it opens as this page goes away.
            jumpToNext();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jumpToNext() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1866, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Nothing is started unless a target class is held. A stored nextIntent takes
            // precedence over a plain Intent for that class. The holder is cleared after starting
            // so a second close does not start it again, and the stored intent is dropped so a
            // later page does not start it.
            Class cls = TargetClassHolder.getInstance(this).getTargetClass();
            if (cls != null) {
                if (nextIntent == null) {
                    startActivity(new Intent(this, cls));
                    TargetClassHolder.getInstance(this).clearTargetClass();
                } else {
                    startActivity(nextIntent);
                    TargetClassHolder.getInstance(this).clearTargetClass();
                }
            }
            nextIntent = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // Runs on every resume, including the first one right after onCreate.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1867, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        if (null != browserLayout) {
            browserLayout.skipToWechatStaytime();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a patch handles the key, its result is returned unchanged.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 1868, new Class[]{Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // The back key is always consumed, even when it only moves back in the web history; other
        // keys get the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1869, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Both download tasks are cancelled before the layout is destroyed, and then all tasks in
        // OkDownload's dispatcher are cancelled. Errors are swallowed, so super.onDestroy still
        // runs.
        try {
            if (browserLayout.secondDownloadTask != null) {
                browserLayout.secondDownloadTask.cancel();
            }
            if (browserLayout.downloadTask != null) {
                browserLayout.downloadTask.cancel();
            }

            if (browserLayout != null) {
                browserLayout.destroy();
            }
            OkDownload.with().downloadDispatcher().cancelAll();
            StringUtils.recordExit(this, "1");
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void showDownloadDialog(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1870, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Does nothing when the activity is gone or finishing, or when
            // ActivityUtils.isFastClick() returns true, so rapid repeated taps do not stack
            // dialogs.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (ActivityUtils.isFastClick()) {
                return;
            }
            NewDownloadBean bean = new NewDownloadBean();
            bean.setUrl(url);
            // When the layout holds package data, the bean copies it; otherwise the text fields
            // are blank and style control defaults to 1. The slot id is set in both cases.
            if (browserLayout != null && browserLayout.getPackageBaen() != null) {
                bean.setPackageName(browserLayout.getPackageBaen().getPackageName());
                bean.setApplicationName(browserLayout.getPackageBaen().getApplicationName());
                bean.setAppIconUri(browserLayout.getPackageBaen().getAppIconUri());
                bean.setTmId(browserLayout.getTuiaId());
                bean.setStyleControl(browserLayout.getPackageBaen().getStyleControl());
                bean.setSlotId(adId);
                bean.setTitle(browserLayout.getPackageBaen().getTitle());
                bean.setDesc(browserLayout.getPackageBaen().getDesc());
            } else {
                bean.setPackageName("");
                bean.setApplicationName("");
                bean.setAppIconUri("");
                bean.setTmId("");
                bean.setTitle("");
                bean.setDesc("");
                bean.setStyleControl(1);
                bean.setSlotId(adId);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            DownloadDialogFragment dialog = DownloadDialogFragment.newInstance(bundle);
            // The fragment's simple class name serves as the dialog tag.
            String tag = DownloadDialogFragment.class.getSimpleName();
            dialog.showDialog(getSupportFragmentManager(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the package data and download URL and turns the download bar back on, so a later
     * download does not reuse the details of the previous app.
     */
    private void resetDownloadState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1871, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (browserLayout != null) {
            browserLayout.setShowDownloadBar(true);
            browserLayout.setPackageBaen(null);
            browserLayout.setDownloadUrl(null);
        }

    }
}
