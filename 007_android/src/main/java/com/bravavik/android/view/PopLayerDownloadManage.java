/*
 * Drives an apk offer shown in a pop-layer WebView. It fetches package info for an order id, then,
 * for a given url, either opens the already installed app, launches the installer for a finished
 * apk, or starts a download whose progress and outcome are pushed into the page as javascript
 * calls on TAHandler. Context, WebView, slot id and the last url are static and are overwritten by
 * every getInstance call, so every callback reports to the most recently registered page. A
 * finished download is renamed with a "tm.apk" suffix, and later calls look for that name to tell
 * a complete file apart. After the installer is launched, a polling executor waits for the app to
 * return to the foreground and then reports whether the package is installed.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.cause.a;
import com.liulishuo.okdownload.core.cause.b;
import com.liulishuo.okdownload.g;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseAppUtil;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseEncryptUtils;
import com.bravavik.android.base.util.FoxBaseFileUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.video.utils.FoxGsonUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and installs an apk for the pop layer web page and reports
 * progress and install status back to it.
 */
public class PopLayerDownloadManage  {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PopLayerDownloadManage mInstance;
    /**
     * Static and replaced on each getInstance call; destroy nulls it, after which every report to
     * the page is silently skipped.
     */
    private static   WebView mWebview;
    /**
     * Must be an Activity for any report to reach the page, because reports are posted through
     * runOnUiThread; it is also the context toInstallApp uses to launch the installer.
     */
    private static Context mContext;
    private static  String mSlotId;
    /**
     * Task for the current download, replaced on every call to dealCommonDownload that has to
     * download.
     */
    private c mDownloadTask;
    /**
     * Package name of the offered app, set by getAppInfo or read from the downloaded apk; install
     * detection depends on it being non-null with a non-empty name.
     */
    private FoxPackageBaen mFoxPackageBaen;
    private String mOrderId;
    /**
     * Static last url; toOpenApp and checkTask rebuild the renamed file's name from its MD5, so it
     * must be set before either runs.
     */
    private static  String mDownloadUrl;

    /**
     * Codes 1 to 5 are sent to the page; 1 goes out as downloadProgress, the others as the
     * argument of downloadCompleted.
     */
    public static final int STATUS_DOWNLOADING      = 1;
    public static final int STATUS_DOWNLOAD_COMPLETE    = 2;
    public static final int STATUS_INSTALL_COMPLETE       = 3;
    public static final int    STATUS_INSTALL_CANCLE    = 4;
    public static final int    STATUS_DOWNLOAD_ERROR    = 5;
    //sub type
    public static final int SUB_TYPE_DOWNLOAD        = 0;
    public static final int SUB_TYPE_INSTALL         = 1;
    public static final int TYPE = 157;
    /**
     * Polls for the app's return to the foreground after the installer opens; openFile keeps at
     * most one alive, and checkTask stops it and sets it to null.
     */
    private ScheduledExecutorService    checkInstalled;
    /**
     * singleton     : getInstance
     */
    private PopLayerDownloadManage() {
    }

    /**
     * The instance is created once, but init runs on every call, so a later caller's context and
     * WebView replace the earlier ones even for downloads already running.
     */
    public static PopLayerDownloadManage getInstance(Context poplayer_mContext,WebView poplayer_mWebview,String poplayer_mSlot_id) {
        if (mInstance == null) {
            synchronized (PopLayerDownloadManage.class) {
                if (mInstance == null) {
                    mInstance = new PopLayerDownloadManage();
                }
            }
        }
        // Runs outside the lock, so concurrent callers race and the last write wins.
        init(poplayer_mContext,poplayer_mWebview,poplayer_mSlot_id);

        return mInstance;
    }

    private static void init(Context poplayer_mContext,WebView poplayer_mWebview,String poplayer_mSlot_id){
        mContext = poplayer_mContext;
        mWebview = poplayer_mWebview;
        mSlotId = poplayer_mSlot_id;
    }

    /**
     * PopLayerDownloadManage getInstance
     * StringCallback getAppInfo
     *
     * @param orderId :  广告的id
     */
    public void getAppInfo(String orderId) {
        // Clearing the previous info first means a slow or failed request leaves null, and
        // toOpenApp then falls back to reading the package name from the local apk.
        mOrderId = orderId;
        mFoxPackageBaen = null;
            String url = "https://activity.ads.example/advert/sdk/getSdkMsg?orderId=" + orderId;
            // Asynchronous: the callback lands later, so a dealCommonDownload issued before it
            // returns sees mFoxPackageBaen as null.
            OkGo.<String>get(url).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        if (null != response) {
                            if (!FoxBaseCommonUtils.isEmpty(response.body())) {
                                // Parses the JSON body into the bean; a null response, an empty
                                // body, a null parse result or any exception all leave the field
                                // null.
                                FoxPackageBaen foxPackageBaen = FoxGsonUtil.GsonToBean(response.body(), FoxPackageBaen.class);
                                if (null != foxPackageBaen) {
                                    PopLayerDownloadManage.this.mFoxPackageBaen = foxPackageBaen;
                                }else {
                                    PopLayerDownloadManage.this.mFoxPackageBaen = null;
                                }
                            }else {
                                PopLayerDownloadManage.this.mFoxPackageBaen = null;
                            }
                        }else {
                            PopLayerDownloadManage.this.mFoxPackageBaen = null;
                        }
                    } catch (Exception e) {
                        PopLayerDownloadManage.this.mFoxPackageBaen = null;
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);

                    // A failed request behaves like an empty answer: the package is unknown until
                    // an apk is read.
                    PopLayerDownloadManage.this.mFoxPackageBaen = null;
                }
            });
    }

    /**
     * PopLayerDownloadManage getInstance
     * dealCommonDownload     : download the apk, or open/install it if already present
     *
     * @param poplayer_url     : apk url
     */
    public void dealCommonDownload(String poplayer_url) {
        try {
            // An empty url returns at once and sends nothing to the page.
            if( FoxBaseCommonUtils.isEmpty(poplayer_url)){
                return;
            }
            // Stored before toInstallApp because toOpenApp reads this static url to find the
            // renamed file.
            mDownloadUrl = poplayer_url;
            // Result -1 means nothing was opened, so a download starts; 2 means the installer was
            // launched for an existing file; 3 means the installed app was opened.
            int install_status = toInstallApp(poplayer_url);
            if(install_status==-1){
                // The file is saved in the "tm" download folder as MD5(url)+".apk", so the same
                // url always maps to the same file name.
                mDownloadTask = new c.a(poplayer_url, FoxBaseCommonUtils.getDownLoadPath("tm"), FoxBaseEncryptUtils.encryptMD5ToString(poplayer_url)+".apk")
                        .b(30)
                        .b(false)
                        .a(true)
                        .a(3)
                        .b(300)
                        .a();
                mDownloadTask.a(1,  FoxBaseEncryptUtils.encryptMD5ToString(poplayer_url));
                // When the status lookup equals g.a.b, no listener is attached and nothing is
                // reported to the page.
                if (g.a(mDownloadTask) != g.a.b) {
                    // One-element array so the anonymous listener can update the running byte
                    // count; it belongs to this call only.
                    final long[] increaseBytes = {0};
                    mDownloadTask.a(new com.liulishuo.okdownload.a() {
                        @Override
                        public void taskStart(@NonNull c task) {
                            // Start sends 0 and 0, which callDownload turns into
                            // downloadProgress('0').
                            callDownload(poplayer_url,0, 0, STATUS_DOWNLOADING, SUB_TYPE_DOWNLOAD);
                        }

                        @Override
                        public void connectTrialStart(@NonNull c task, @NonNull Map<String, List<String>> requestHeaderFields) {

                        }

                        @Override
                        public void connectTrialEnd(@NonNull c task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                        }

                        @Override
                        public void downloadFromBeginning(@NonNull c task, @NonNull com.liulishuo.okdownload.core.breakpoint.c info, @NonNull b cause) {

                        }

                        @Override
                        public void downloadFromBreakpoint(@NonNull c task, @NonNull com.liulishuo.okdownload.core.breakpoint.c info) {

                        }

                        @Override
                        public void connectStart(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                        }

                        @Override
                        public void connectEnd(@NonNull c task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                        }

                        @Override
                        public void fetchStart(@NonNull c task, int blockIndex, long contentLength) {

                        }

                        @Override
                        public void fetchProgress(@NonNull c task, int blockIndex, long fetchedBytes) {
                            try {
                                com.liulishuo.okdownload.core.breakpoint.c info = g.d(task);
                                // Sums fetchedBytes from each callback; the total comes from the
                                // breakpoint info only when positive, else 0, and with a 0 total
                                // callDownload sends nothing.
                                increaseBytes[0] += fetchedBytes;
                                callDownload(poplayer_url,increaseBytes[0],info != null && info.g() > 0 ? info.g() : 0L,STATUS_DOWNLOADING,SUB_TYPE_DOWNLOAD);

                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void fetchEnd(@NonNull c task, int blockIndex, long contentLength) {

                        }

                        @Override
                        public void taskEnd(@NonNull c task, @NonNull a cause, @Nullable Exception realCause) {
                            try {
                                // Reset at the end so the shared counter starts from zero.
                                increaseBytes[0] = 0;
                                if( task!=null){
                                    task.x();
                                }
                                if(cause!=null){
                                    // The outcome is matched by name against two enum constants;
                                    // the first reports code 5, the second code 2 and then
                                    // installs, and any other outcome sends nothing.
                                    if(cause.name().contains(a.b.name()))
                                    {
                                        //下载失败

                                        callDownload(poplayer_url,0, 0, STATUS_DOWNLOAD_ERROR, SUB_TYPE_DOWNLOAD);

                                    }else if(cause.name().contains(a.a.name()))
                                    {
                                        //下载完成
                                        callDownload(poplayer_url,100, 100, STATUS_DOWNLOAD_COMPLETE, SUB_TYPE_INSTALL);
                                        // Looks up the file saved under MD5(url)+".apk" before
                                        // renaming it.
                                        File poplayer_file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(poplayer_url)+".apk");
                                        if(poplayer_file!=null){
                                            if(poplayer_file.exists()){
                                                // Renaming to MD5(url)+"tm.apk" marks the file
                                                // complete, so a later dealCommonDownload for the
                                                // same url finds it in toInstallApp and skips
                                                // downloading.
                                                boolean flag_rename = FoxBaseFileUtils.rename(poplayer_file,FoxBaseEncryptUtils.encryptMD5ToString(poplayer_url)+"tm.apk");
                                                if(flag_rename){
                                                    File poplayer_file_rename = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(poplayer_url)+"tm.apk");
                                                    if(poplayer_file_rename!=null){
                                                        if(poplayer_file_rename.exists()){
                                                            openFile(FoxBaseUtils.getApp(), poplayer_file_rename);
                                                        }
                                                    }

                                                }else{
                                                    // If the rename fails the installer opens the
                                                    // original name, and the next call for this url will
                                                    // not find the "tm" file and downloads again.
                                                    openFile(FoxBaseUtils.getApp(),poplayer_file);
                                                }
                                            }

                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

                }
            }else{
                // Reports 2 or 3 straight away, since no download runs in this case.
                downloadCompleted(install_status);
            }
        } catch (Exception e) {
            // Any failure while setting up the download is only printed; the page gets no status.
            e.printStackTrace();
        }
    }

    /**
     * PopLayerDownloadManage getInstance
     * destroy     : 资源释放
     */
    public static void destroy(){
        // Only the page references are cleared; the instance, url, package info and any running
        // download or poller remain, and their later reports are dropped because the WebView is
        // null.
        mContext = null;
        mWebview = null;
    }

    /**
     *
     * getDownloadUrl     : get download url
     */
    public static String getDownloadUrl(){
        return mDownloadUrl;
    }

    /**
     * toOpenApp     : open app
     * @return boolean true : success, false : failed
     */
    private boolean toOpenApp(){
        boolean flag = false;
        // When the server gave no package name, it is read from the renamed apk of the last url,
        // if that file exists.
        if (mFoxPackageBaen==null||FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getPackageName())){
            File poplayer_file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mDownloadUrl)+"tm.apk");
            if(poplayer_file!=null){
                if(poplayer_file.exists()){
                    mFoxPackageBaen = GetApkInfo(mContext,poplayer_file.getAbsolutePath());
                }
            }
        }
        if (mFoxPackageBaen!=null&&!FoxBaseCommonUtils.isEmpty(mFoxPackageBaen.getPackageName())) {
            // Uses the SDK-wide context rather than mContext, so this check works even after
            // destroy.
            if (FoxBaseAppUtil.isAppInstall(FoxSDK.getContext(), mFoxPackageBaen.getPackageName())) {
                FoxBaseAppUtil.openOtherApp(FoxSDK.getContext(), mFoxPackageBaen.getPackageName());
                flag = true;
            }
        }
        return flag;
    }

    /**
     * PopLayerDownloadManage getInstance
     * toInstallApp     : to install app
     *
     * @param poplayer_url : apk url
     */
    private int toInstallApp(String poplayer_url){
       try {
            // Opening the installed app comes first, so an installed package wins even if an apk
            // is still on disk.
            if(toOpenApp()){
                return 3;
            }
            // A null context or empty url yields -1, which makes the caller download instead.
            if(mContext==null){
                return -1;
            }
            if( FoxBaseCommonUtils.isEmpty(poplayer_url)){
                return -1;
            }
            File poplayer_file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(poplayer_url) + "tm.apk");
            if (poplayer_file != null) {
                if (poplayer_file.exists()) {
                    // Launches the installer, which also starts the install poller, and reports 2
                    // to the page.
                    openFile(mContext, poplayer_file);
                    return 2;
                }
            }
        } catch (Exception e) {
        }
        // Any exception also falls through to -1, so the caller downloads again.
        return -1;
    }

    /**
     * PopLayerDownloadManage
     * callDownload        : call download for html
     *
     * @param poplayer_url           :apk url
     * @param progress_current :current progress
     * @param progress_total   :total progress
     * @param code             :  1(downloading) ,2(download complete) ,3(install complete) ,4(cancle install),5(download error)
     * @param sub_type         :  0(download) /(install)
     */
    private void callDownload(String poplayer_url,long progress_current, long progress_total, final int code, int sub_type) {
            try {
                // Downloading status sends downloadProgress; every other code goes to
                // downloadCompleted, like the method of that name.
                if (code == PopLayerDownloadManage.STATUS_DOWNLOADING) {
                    // Both values zero is the start signal, shown as 0 percent.
                    if (progress_current == 0 && progress_total == 0) {
                        if (mContext instanceof Activity && mWebview != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebview.loadUrl("javascript:TAHandler.downloadProgress('0');");
                                }
                            });
                        }
                    }
                    // Only positive values with current <= total send a percentage; a 0 total or
                    // bytes above the total send nothing.
                    if (progress_current > 0 && progress_total > 0 && progress_current <= progress_total) {
                        // Multiplying in long before dividing keeps precision and avoids int
                        // overflow, e.g. 250 of 1000 bytes gives 250*100/1000 = 25.
                        final int finalProgress = (int) (((progress_current * 100) / progress_total));
                        // WebView calls must run on the UI thread, so the call is posted through
                        // the Activity; without an Activity context the update is dropped.
                        if (mContext instanceof Activity && mWebview != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebview.loadUrl(String.format("javascript:TAHandler.downloadProgress('%d');", finalProgress));
                                }
                            });
                        }
                    }
                }else{
                    if (mContext instanceof Activity && mWebview != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebview.loadUrl(String.format("javascript:TAHandler.downloadCompleted('%d');", code));
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * PopLayerDownloadManage
     * openFile            : open file for install
     *
     * @param context       : context
     * @param poplayer_file : file
     */
    private void openFile(Context context, File poplayer_file) {
        // Task for the poller; it runs checkTask until the app is back in the foreground.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                checkTask();
            }
        };
        try {
            Intent intent = null;
            if (context != null) {
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String type = "application/vnd.android.package-archive";
                // Before Android N a file Uri is passed; from N on the apk must be shared through
                // FileProvider under the authority package name + ".foxbasefileprovider" with read
                // permission granted, and that provider must be declared in the manifest.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intent.setDataAndType(Uri.fromFile(poplayer_file), type);
                } else {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".foxbasefileprovider", poplayer_file);
                    type = "application/vnd.android.package-archive";
                    intent.setDataAndType(contentUri, type);
                    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0 authority
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//must add here,or Runtime Exception
                context.startActivity(intent);
                // Any earlier poller is stopped before a new one starts, so a second install never
                // leaves two pollers reporting.
                if (checkInstalled != null) {
                    checkInstalled.shutdownNow();
                }
                checkInstalled = Executors.newSingleThreadScheduledExecutor();
                // First check after 2 seconds, then every 500 ms, until checkTask sees the app in
                // the foreground.
                checkInstalled.scheduleAtFixedRate(run, 2000, 500, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * PopLayerDownloadManage
     * checkTask            : once the app is back in the foreground, report whether the apk got installed
     */
    private void checkTask() {
        // While the app is still in the background each tick does nothing; the first foreground
        // tick stops the poller and reports exactly once.
        if (!FoxBaseCommonUtils.isBackground(FoxSDK.getContext())) {
            checkInstalled.shutdownNow();
            checkInstalled = null;
            // If the package is still unknown, it is read from the renamed apk of the last url.
            if(mFoxPackageBaen==null){
                File poplayer_file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mDownloadUrl)+"tm.apk");
                if(poplayer_file!=null&&poplayer_file.exists()){
                    mFoxPackageBaen = GetApkInfo(FoxSDK.getContext(),poplayer_file.getAbsolutePath());
                }
            }
            if(mFoxPackageBaen!=null){
                // Installed means code 3; not installed, or a package that cannot be resolved, is
                // reported as 4, cancelled.
                if(FoxBaseAppUtil.isAppInstall( FoxSDK.getContext(),mFoxPackageBaen.getPackageName())){
                    downloadCompleted(PopLayerDownloadManage.STATUS_INSTALL_COMPLETE);
                }else{
                    downloadCompleted(PopLayerDownloadManage.STATUS_INSTALL_CANCLE);
                }
            }else{
                downloadCompleted(PopLayerDownloadManage.STATUS_INSTALL_CANCLE);
            }
        }
    }

    /**
     * downloadCompleted     : report status to the web page
     *
     * @param code :  1(downloading) ,2(download complete) ,3(install complete) ,4(cancle install),5(download error)
     */
    @SuppressLint("DefaultLocale")
    private void downloadCompleted(final int code) {
        // Without an Activity context or a WebView the status is silently dropped.
        if (mContext instanceof Activity && mWebview != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadUrl(String.format("javascript:TAHandler.downloadCompleted('%d');", code));
                }
            });
        }
    }

    /**
     * GetApkInfo     : read package info from an apk file
     *
     * @param context       : content
     * @param apkFilePath :  apk path
     * @return FoxPackageBaen apk info
     */
    private FoxPackageBaen GetApkInfo(Context context,String apkFilePath) {
        // Local variable shadowing the field; the caller decides whether to store the result.
        FoxPackageBaen mFoxPackageBaen = null;
        PackageManager pm = context.getPackageManager();
        // Reads the archive's package info without installing it; an unreadable file gives null,
        // so the method returns null.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            mFoxPackageBaen = new FoxPackageBaen();
            mFoxPackageBaen.setPackageName(packageInfo.applicationInfo.packageName);
        }
        return mFoxPackageBaen;
    }
}
