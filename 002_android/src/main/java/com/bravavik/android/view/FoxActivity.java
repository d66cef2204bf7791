/*
 * Shows a web page inside a FoxBrowserLayout and returns to a host screen when the user leaves it.
 * The static starActivity overloads put the URL, a controller flag, a source number and a key into
 * a new-task intent; onCreate reads them back, loads the page and uses the key to look up a slot
 * id in shared preferences. Pressing back walks the page history first, then finishPage sends a
 * close message and goToMain starts either the manager's target class or the intent saved by the
 * overload that takes one. Download requests from the page open a FoxDownloadDialog filled from
 * the layout's package data.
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
import com.bravavik.android.view.video.bean.NewDownloadBean;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.tm.base.util.FoxBaseClickUtils;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseSPUtils;

public class FoxActivity extends AppCompatActivity{
    private FoxBrowserLayout mCommonWebBrowserLayout;
    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
    public static final String BUNDLE_KEY_SHOW_TOP_BAR = "BUNDLE_KEY_SHOW_TOP_BAR";
    public static final String BUNDLE_KEY_FROM = "BUNDLE_KEY_FROM";
    public static final String BUNDLE_KEY_FROM_AD = "BUNDLE_KEY_FROM_AD";

    /**
     * 当前要展示的网页地址
     */
    private String mWebUrl = null;

    private boolean isShowBottomBar = true;


    /**
     * Stays -1 when the intent carries no BUNDLE_KEY_FROM extra.
     */
    private int mFrom = -1;
    private String mkey,mSlotId;

    /**
     * Static, so the intent stored by the overload taking an Intent outlives this instance and is
     * shared by every later FoxActivity. The other overloads reset it, so goToMain starts it only
     * for pages opened through the overload taking an Intent.
     */
    private static Intent mIntent;
    /**
     * Set to this in onCreate; dealWebDowanload checks it so no dialog is shown on a finishing
     * activity.
     */
    private Activity mActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.fox_activity_in_sdk);
        // Any exception from here on is only printed, so the page can end up half set up, for
        // example with a null layout, which back() handles separately.
        try {
            if(getIntent() != null){
                mWebUrl = getIntent().getStringExtra(BUNDLE_KEY_URL);
                // Defaults to true, so a launch without this extra shows the browser controller.
                isShowBottomBar = getIntent().getBooleanExtra(BUNDLE_KEY_SHOW_TOP_BAR,true);
                mFrom = getIntent().getIntExtra(BUNDLE_KEY_FROM,-1);
                mkey  = getIntent().getStringExtra(BUNDLE_KEY_FROM_AD);
            }

            mCommonWebBrowserLayout = findViewById(R.id.tm_common_web_browser_layout);
            if (!TextUtils.isEmpty(mWebUrl)) {
                mCommonWebBrowserLayout.loadUrl(mWebUrl);
            }
            if(!isShowBottomBar){
                mCommonWebBrowserLayout.hideBrowserController();

            }else{
                mCommonWebBrowserLayout.showBrowserController();
            }
            mCommonWebBrowserLayout.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            mCommonWebBrowserLayout.setWebDownloadListener(new FoxBrowserLayout.WebDownloadListener() {
                @Override
                public void download(String url) {
                    dealWebDowanload(url);
                }
            });
            // The key is used as a shared-preferences key whose stored value is the slot id; an
            // empty result skips both setSlotId and postDataCheck.
            if(!FoxBaseCommonUtils.isEmpty(mkey)){
                mSlotId = FoxBaseSPUtils.getInstance().getString(mkey,"");
                if(!FoxBaseCommonUtils.isEmpty(mSlotId) && mCommonWebBrowserLayout != null){
                    mCommonWebBrowserLayout.setSlotId(mSlotId);
                    FoxBaseCommonUtils.postDataCheck(1,mSlotId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 启动FoxActivity
     * @param context 上下文
     * @param url 网页链接
     */
    public static void starActivity(Context context,String slotId,String url, int from){
        try{
            if(context != null && !TextUtils.isEmpty(url)){
                Intent intent = new Intent(context,FoxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(BUNDLE_KEY_URL,url);
                intent.putExtra(BUNDLE_KEY_SHOW_TOP_BAR,true);
                intent.putExtra(BUNDLE_KEY_FROM,from);
                intent.putExtra(BUNDLE_KEY_FROM_AD,slotId);
                // Clears the static intent so that goToMain builds a fresh intent for the target
                // class instead of reusing one saved by an earlier launch.
                mIntent = null;
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 启动FoxActivity
     * @param context 上下文
     * @param url 网页链接
     */
    public static void starActivity(Context context, String url, int from){
        try{
            if(context != null && !TextUtils.isEmpty(url)){
                mIntent = null;
                Intent intent = new Intent(context,FoxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(BUNDLE_KEY_URL,url);
                intent.putExtra(BUNDLE_KEY_SHOW_TOP_BAR,true);
                intent.putExtra(BUNDLE_KEY_FROM,from);
                // Stores an int, not a string, so getStringExtra in onCreate reads null here and
                // the slot-id lookup is skipped for pages opened this way.
                intent.putExtra(BUNDLE_KEY_FROM_AD,0);
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 启动FoxActivity
     * @param context 上下文
     * @param url 网页链接
     */
    public static void starActivity(Context context,String slotId, String url, int from,boolean isShowBottomBar){
        try{
            if(context != null && !TextUtils.isEmpty(url)){
                Intent intent = new Intent(context,FoxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(BUNDLE_KEY_URL,url);
                // Unlike the other overloads, the caller decides whether the browser controller is
                // shown.
                intent.putExtra(BUNDLE_KEY_SHOW_TOP_BAR,isShowBottomBar);
                mIntent = null;
                intent.putExtra(BUNDLE_KEY_FROM,from);
                intent.putExtra(BUNDLE_KEY_FROM_AD,slotId);
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void starActivity(Context context,String slotId, String url,Intent intent, int from){
        try{
            if(context != null && !TextUtils.isEmpty(url)){
                // Saved before the page starts; goToMain later starts this intent instead of
                // building one from the target class, but only when the manager still returns a
                // target class.
                mIntent = intent;
                Intent intent_item = new Intent(context,FoxActivity.class);
                intent_item.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_item.putExtra(BUNDLE_KEY_URL,url);
                intent_item.putExtra(BUNDLE_KEY_SHOW_TOP_BAR,true);
                intent_item.putExtra(BUNDLE_KEY_FROM,from);
                intent_item.putExtra(BUNDLE_KEY_FROM_AD,slotId);
                context.startActivity(intent_item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 返回上一步操作
     */
    public void back(){
        // Download state is reset on every back press, whether the press goes back a page or
        // closes the activity.
        resertData();
        if(mCommonWebBrowserLayout != null){
            // Web history is used up first; the activity closes only when the layout cannot go
            // back any further.
            if(mCommonWebBrowserLayout.canGoBack()){
                mCommonWebBrowserLayout.goBack();
            }else{
                finishPage();
            }
        }else{
            // With no layout, no close message is sent; the activity returns to the host screen
            // and finishes.
            goToMain();
            finish();
        }

    }
    public void finishPage() {
        // Listeners get the layout's data when it is non-empty, otherwise an empty string, always
        // together with the key from the launch intent.
        if(mCommonWebBrowserLayout != null && !FoxBaseCommonUtils.isEmpty(mCommonWebBrowserLayout.getData())){
            FoxListenerManager.getInstance().sendMsg("key_ad_clos",
                    mCommonWebBrowserLayout.getData(), mkey);
        }else{
            FoxListenerManager.getInstance().sendMsg("key_ad_clos",
                    "", mkey);
        }
        goToMain();
        finish();
    }

    public void goToMain() {

     try {
         // When the manager has no target class, nothing is started and the caller simply
         // finishes.
         Class<?> localClass = FoxShTmManager.getInstance(this).getmTargetClass();
         if(localClass != null) {
             if (mIntent == null ) {
                 Intent localIntent = new Intent(this, localClass);
                 startActivity(localIntent);
                 // The manager is cleared only after a screen has been started from it.
                 FoxShTmManager.getInstance(this).clear();
             } else {
                 startActivity(mIntent);
                 FoxShTmManager.getInstance(this).clear();
             }
         }
     }catch (Exception e){
         e.printStackTrace();
     }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mCommonWebBrowserLayout){
            // Runs on each resume, including the first one right after onCreate.
            mCommonWebBrowserLayout.skipToWechatStaytime();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(event.getKeyCode()){
            // The back key is always consumed and sent to back(), so the system never finishes the
            // activity directly; back() decides between page history and closing.
            case KeyEvent.KEYCODE_BACK:
                this.back();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        try {
            // Both layout tasks are cancelled before the layout is destroyed.
            if (mCommonWebBrowserLayout.specialTask != null) {
                mCommonWebBrowserLayout.specialTask.cancel();

            }
            if (mCommonWebBrowserLayout.commonTask != null) {
                mCommonWebBrowserLayout.commonTask.cancel();
            }
            if (mCommonWebBrowserLayout != null) {
                mCommonWebBrowserLayout.destroy();
            }
            // Cancels every download queued or running in the shared OkDownload dispatcher, not
            // only those started from this page.
            OkDownload.with().downloadDispatcher().cancelAll();
            FoxBaseCommonUtils.cancelNotify(this, "1");
        }catch (Exception e){}


        super.onDestroy();
    }

    /**
     * 调出下载框框
     * @param downloadUrl 下载链接
     */
    private void dealWebDowanload(String downloadUrl){
        try {

            // Ignores requests that arrive while the activity is finishing.
            if(mActivity == null || mActivity.isFinishing()){
                return;
            }
            // Requests that come too quickly one after another are dropped, so repeated taps do
            // not stack dialogs.
            if(FoxBaseClickUtils.isFastClick())
                return;
            NewDownloadBean downloadBean = new NewDownloadBean();

            downloadBean.setUrl(downloadUrl);
            // When the layout has package data, the dialog shows that app's name, icon, title and
            // description; otherwise every text field is blank and the style control is set to 1.
            if(mCommonWebBrowserLayout != null && mCommonWebBrowserLayout.getPackageBaen() != null) {
                downloadBean.setPackageName(mCommonWebBrowserLayout.getPackageBaen().getPackageName());
                downloadBean.setApplicationName(mCommonWebBrowserLayout.getPackageBaen().getApplicationName());
                downloadBean.setAppIconUri(mCommonWebBrowserLayout.getPackageBaen().getAppIconUri());
                downloadBean.setTmId(mCommonWebBrowserLayout.getTuiaId());
                downloadBean.setStyleControl(mCommonWebBrowserLayout.getPackageBaen().getStyleControl());
                // The slot id is set on both branches, so the dialog receives it even without
                // package data.
                downloadBean.setSlotId(mSlotId);
                downloadBean.setTitle(mCommonWebBrowserLayout.getPackageBaen().getTitle());
                downloadBean.setDesc(mCommonWebBrowserLayout.getPackageBaen().getDesc());
            }else{
                downloadBean.setPackageName("");
                downloadBean.setApplicationName("");
                downloadBean.setAppIconUri("");
                downloadBean.setTmId("");

                downloadBean.setTitle("");
                downloadBean.setDesc("");
                downloadBean.setStyleControl(1);
                downloadBean.setSlotId(mSlotId);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",downloadBean);
            FoxDownloadDialog downloadDialog  = FoxDownloadDialog.newInstance(bundle);
            String tag = FoxDownloadDialog.class.getSimpleName();
            // showAllowingStateLoss lets the dialog be committed even after the activity's state
            // has been saved, where a plain show would throw.
            downloadDialog.showAllowingStateLoss(getSupportFragmentManager(),tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes the download bar visible again and clears the package data and download URL, so a
     * later download does not reuse details from the page left behind.
     */
    private void resertData(){
        if(mCommonWebBrowserLayout != null){
            mCommonWebBrowserLayout.setShowDownloadBar(true);
            mCommonWebBrowserLayout.setPackageBaen(null);
            mCommonWebBrowserLayout.setDownloadUrl(null);
        }
    }
}
