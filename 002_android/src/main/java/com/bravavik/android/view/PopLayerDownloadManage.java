/*
 * Runs the download-and-install flow for an app promoted in a web pop layer and reports each step
 * to the page through JavaScript calls on a WebView. One shared instance holds the context,
 * WebView and slot id, and every getInstance call replaces them. getAppInfo can first fetch the
 * target package name for an order. dealCommonDownload then either opens the app if it is
 * installed, hands an already downloaded APK to the installer, or enqueues a download whose
 * progress and outcome go through callDownload. After the installer is launched, a scheduled poll
 * in checkTask reports install complete or cancelled once the host app is back in the foreground.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FileHelper;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.base.util.PackageHelper;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.util.JsonUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 该类主要包含Pop Layer广告的下载
 *
 * @Description :app下载的具体实现类
 */
public class PopLayerDownloadManage {
    /**
     * Replaced by a newly built task on each dealCommonDownload call that reaches the download
     * branch.
     */
    private DownloadTask mDownloadTask;
    /**
     * Status codes sent to the page as the argument of TAHandler.downloadCompleted; toInstallApp
     * also returns 2 or 3 from this set, or -1 when there is nothing local to act on.
     */
    public static final int STATUS_DOWNLOADING = 1; //下载中
    public static final int STATUS_DOWNLOAD_COMPLETE = 2; //下载完成
    public static final int STATUS_INSTALL_COMPLETE = 3; //安装完成
    public static final int STATUS_INSTALL_CANCLE = 4; //安装取消
    public static final int STATUS_DOWNLOAD_ERROR = 5; //下载失败

    public static final int SUB_TYPE_DOWNLOAD = 0; //下载
    public static final int SUB_TYPE_INSTALL = 1; //安装

    public final static int TYPE = 157;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PopLayerDownloadManage mInstance; //单例
    /**
     * Static and overwritten by every getInstance call, so reports go to the WebView passed last;
     * after destroy nulls them, callDownload and downloadCompleted skip the JavaScript call
     * because null is not an Activity.
     */
    private static Context mContext;
    private static WebView mWebview;
    private FoxPackageBaen mFoxPackageBaen;
    /**
     * Launched by openFile and stopped by checkTask; both touch it only while holding this
     * instance's lock, so at most one poller is kept here.
     */
    private ScheduledExecutorService checkInstalled;  //定时检测安装状态
    /**
     * MD5 of this URL names the cached APK that toOpenApp and checkTask look up.
     */
    private static String mDownloadUrl;
    private static String mSlotId;
    private String mOrderId;

    private PopLayerDownloadManage() {
    }

    /**
     * The instance is created once, but init runs on every call, so the latest context, WebView
     * and slot id replace the earlier ones even when the instance already exists.
     */
    public static PopLayerDownloadManage getInstance(Context context, WebView webview, String SlotId) {
        if (mInstance == null) {
            synchronized (PopLayerDownloadManage.class) {
                if (mInstance == null) {
                    mInstance = new PopLayerDownloadManage();
                }
            }
        }
        init(context, webview, SlotId);
        return mInstance;
    }

    private static void init(Context context, WebView webview, String SlotId) {
        mContext = context;
        mWebview = webview;
        mSlotId = SlotId;
    }

    /**
     * 根据orderid订单查询该app应用的包名及其他信息
     *
     * @param orderId
     */
    public void getAppInfo(String orderId) {
        mOrderId = orderId;
        // Cleared before the request so a package name from an earlier order is not used while
        // this request is in flight.
        mFoxPackageBaen = null;
        OkGo.<String>get(FoxBaseUrl.BASE_SDK_URL_GG_INFO + orderId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // An empty body, unparsable JSON or a thrown exception all leave the
                            // package info null; toOpenApp and checkTask then fall back to reading
                            // the package name from the cached APK.
                            if (response != null && !DeviceInfoUtils.isStringEmpty(response.body())) {
                                FoxPackageBaen foxPackageBaen = JsonUtils.fromJson(response.body(), FoxPackageBaen.class);
                                if (foxPackageBaen != null) {
                                    mFoxPackageBaen = foxPackageBaen;
                                } else {
                                    mFoxPackageBaen = null;
                                }
                            } else {
                                mFoxPackageBaen = null;
                            }
                        } catch (Exception e) {
                            mFoxPackageBaen = null;
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mFoxPackageBaen = null;
                    }
                });

    }

    /**
     * 点击之后处理 下载或者安装或者打开应用
     *
     * @param url
     */
    public void dealCommonDownload(final String url) {
        try {
            if (DeviceInfoUtils.isStringEmpty(url)) {
                return;
            }
            // Stored before toInstallApp runs because toOpenApp builds the cached file name from
            // this field, not from the parameter.
            mDownloadUrl = url;
            int canInstall = toInstallApp(url);
            if (canInstall == -1) {
                // The file is first written as MD5(url) + ".apk" in the "tm" temp directory; only
                // after completion is it renamed, so this name never counts as a finished
                // download.
                mDownloadTask = new DownloadTask.Builder(url, DeviceInfoUtils.getTmpDirPath("tm"), Md5Utils.md5(url) + ".apk")
                        .setMinIntervalMillisCallbackProcess(30)
                        .setPassIfAlreadyCompleted(false)
                        .setAutoCallbackToUIThread(true)
                        .setConnectionCount(3)
                        .setMinIntervalMillisCallbackProcess(300)
                        .build();
                mDownloadTask.addTag(1, Md5Utils.md5(url));
                // If a task for the same URL and file is already running, nothing is enqueued and
                // nothing is reported, so repeated clicks do not start a second download.
                StatusUtil.Status status = StatusUtil.getStatus(mDownloadTask);
                if (status != StatusUtil.Status.RUNNING) {
                    // A one-element array lets the anonymous listener keep a running byte total;
                    // it adds up increments from every block of the three connections.
                    final long[] increaseBytes = {0};
                    mDownloadTask.enqueue(new DownloadListener() {
                        @Override
                        public void taskStart(@NonNull DownloadTask task) {
                            callDownload(url, 0, 0, STATUS_DOWNLOADING, SUB_TYPE_DOWNLOAD);
                        }

                        @Override
                        public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                        }

                        @Override
                        public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                        }

                        @Override
                        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                        }

                        @Override
                        public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                        }

                        @Override
                        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                        }

                        @Override
                        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                        }

                        @Override
                        public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                        }

                        @Override
                        public void fetchProgress(@NonNull DownloadTask task, int i, long mincreaseBytes) {
                            try {
                                BreakpointInfo info = StatusUtil.getCurrentInfo(task);
                                // Example: two blocks reporting 300 and 200 bytes make current
                                // 500; with a total length of 2000 callDownload sends 25. While
                                // the total is unknown it stays 0 and callDownload sends nothing.
                                increaseBytes[0] += mincreaseBytes;
                                long current = increaseBytes[0];
                                long total = 0;
                                if (info != null && info.getTotalLength() > 0) {
                                    total = info.getTotalLength();
                                }
                                callDownload(url, current, total, STATUS_DOWNLOADING, SUB_TYPE_DOWNLOAD);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                        }

                        @Override
                        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e) {
                            try {
                                increaseBytes[0] = 0;
                                if (task != null) {
                                    task.cancel();
                                }
                                if (cause != null) {
                                    // Only ERROR and COMPLETED are reported; any other end cause,
                                    // such as CANCELED, sends nothing to the page.
                                    if (cause.name().contains(EndCause.ERROR.name())) {
                                        callDownload(url, 0, 0, STATUS_DOWNLOAD_ERROR, SUB_TYPE_DOWNLOAD);
                                    } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                                        //完成
                                        //下载完成后需要重命名一下，方便更新打开app之后或者取消下载后判断之前是否已经下载过了
                                        callDownload(url, 100, 100, STATUS_DOWNLOAD_COMPLETE, SUB_TYPE_INSTALL);
                                        // For URL hash h the file moves from "h.apk" to "htm.apk";
                                        // toInstallApp, toOpenApp and checkTask only look for the
                                        // second name.
                                        File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + ".apk");
                                        if (file != null && file.exists()) {
                                            boolean reNamed = FileHelper.renameFile(file, Md5Utils.md5(url) + "tm" + ".apk");
                                            if (reNamed) {
                                                //从新获取file 对象 并安装
                                                File renamedFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm" + ".apk");
                                                if (renamedFile != null && renamedFile.exists()) {
                                                    openFile(FoxBaseUtils.getApp(), renamedFile);
                                                }
                                            } else {
                                                // If renaming fails, the installer gets the file
                                                // under its first name, and a later click will not
                                                // find "htm.apk" and downloads again.
                                                openFile(FoxBaseUtils.getApp(), file);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e2) {

                            }
                        }
                    });
                }
            } else {
                //如果从本地找到文件就直接调用打开app
                downloadCompleted(canInstall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getDownloadUrl() {
        return mDownloadUrl;
    }


    /**
     * Only the static context and WebView are cleared; the instance, its package info and any
     * running poller stay, and checkTask still works because it uses FoxSDK.getContext().
     */
    public static void destroy() {
        mContext = null;
        mWebview = null;
    }

    /**
     * 打开app
     */
    private boolean toOpenApp() {
        //如果本地有apk文件
        if (mFoxPackageBaen == null || DeviceInfoUtils.isStringEmpty(mFoxPackageBaen.getPackageName())) {
            // Without a package name from getAppInfo, the name is read from the finished APK if
            // one is cached for the last URL.
            File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(mDownloadUrl) + "tm" + ".apk");
            if (file != null && file.exists()) {
                mFoxPackageBaen = GetApkInfo(mContext, file.getAbsolutePath());
            }
        }
        // True only when a package name is known and that package is installed, in which case it
        // is launched.
        if (mFoxPackageBaen != null && !DeviceInfoUtils.isStringEmpty(mFoxPackageBaen.getPackageName()) && PackageHelper.isAppInstalled(FoxSDK.getContext(), mFoxPackageBaen.getPackageName())) {
            PackageHelper.launchApp(FoxSDK.getContext(), mFoxPackageBaen.getPackageName());
            return true;
        } else {
            return false;
        }
    }


    /**
     * 如果可以安装，直接安装或者打开 该方法 仅仅启动安装或者打开app 无上报
     *
     * @param url
     */
    private int toInstallApp(String url) {
        try {
            // Checked before the context test, so an installed app opens even when mContext is
            // null.
            if (toOpenApp()) {
                return STATUS_INSTALL_COMPLETE;
            }
            if (mContext == null || DeviceInfoUtils.isStringEmpty(url)) {
                return -1;
            }
            // Only the finished, renamed APK counts; the installer is started for it and 2 is
            // returned, which dealCommonDownload forwards to the page.
            File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm" + ".apk");
            if (file != null && file.exists()) {
                openFile(mContext, file);
                return STATUS_DOWNLOAD_COMPLETE;
            } else {
                return -1;
            }
        } catch (Exception exception) {
            return -1;
        }
    }

    /**
     * 下载状态回包
     *
     * @param downloadUrl   下载url
     * @param currentSizer  已下载大小
     * @param totalSize     总大小
     * @param status        下载状态
     * @param subType       子类型（下载或安装）
     */
    private void callDownload(final String downloadUrl, long currentSizer, long totalSize, final int status, final int subType) {
        try {
            int currentProgress = 0;
            if (status == STATUS_DOWNLOADING) { //下载中
                // The 0/0 pair comes from taskStart and sends progress 0 to the page at the start
                // of a download.
                if (currentSizer == 0 && totalSize == 0 && (mContext instanceof Activity) && mWebview != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebview.loadUrl(String.format("javascript:TAHandler.downloadProgress('%d');", 0));
                        }
                    });
                }
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 51200 / 2048 = 25. Pairs where current exceeds total are not reported.
                if (currentSizer > 0 && totalSize > 0 && (currentSizer <= totalSize)) {
                    currentProgress = (int) ((currentSizer * 100) / totalSize);
                    final int finalProgress = currentProgress;
                    if ((mContext instanceof Activity) && mWebview != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebview.loadUrl(String.format("javascript:TAHandler.downloadProgress('%d');", finalProgress));
                            }
                        });
                    }
                }
            } else { //下载完成
                // Every other status, here 2 or 5, goes to the page's downloadCompleted handler
                // with its code.
                if ((mContext instanceof Activity) && mWebview != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebview.loadUrl(String.format("javascript:TAHandler.downloadCompleted('%d');", status));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 安装apk
     *
     * @param context
     * @param file
     */

    private void openFile(Context context, File file) {
        //定时检测安装结果
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkTask();
            }
        };
        try {
            if (context != null) {
                String type = "application/vnd.android.package-archive";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Before Android 7.0 a file Uri works; from 7.0 on, exposing a file Uri to another
                // app throws, so a FileProvider content Uri with a read grant is used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    //Android 7.0以下
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    //调用setAction的方法之后，如果希望安装完成后能够返回应用，可以添加这个flag：
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intent.setDataAndType(Uri.fromFile(file), type);
                } else {
                    //Android 7.0以上
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".foxbasefileprovider", file);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Needed because the context may be the application context rather than an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                //开始监听即可
                synchronized (this) {
                    // Any earlier poller is stopped first so only the one for this install keeps
                    // checking.
                    if (checkInstalled != null) {
                        checkInstalled.shutdownNow();
                    }
                    checkInstalled = Executors.newSingleThreadScheduledExecutor();
                    // First check after 2 seconds, then every 500 ms, until checkTask sees the
                    // host app in the foreground.
                    checkInstalled.scheduleAtFixedRate(runnable, 2000, 500, TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // A failure to start the installer is reported to the page as install cancelled (4).
            downloadCompleted(STATUS_INSTALL_CANCLE);
        }
    }

    /**
     * 检测最终状态反馈
     */
    private synchronized void checkTask() {
        // shutdownNow interrupts a run already waiting for this lock, so a replaced poller returns
        // here without reporting.
        if (checkInstalled == null || Thread.currentThread().isInterrupted()) {
            return;
        }
        // While the installer is in front the host app is in the background and polling continues;
        // once the user comes back the poller is stopped and exactly one result is sent.
        if (!DeviceInfoUtils.isAppInBackground(FoxSDK.getContext())) {
            checkInstalled.shutdownNow();
            checkInstalled = null;
            if (mFoxPackageBaen == null) {
                File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(mDownloadUrl) + "tm" + ".apk");
                if (file != null && file.exists()) {
                    mFoxPackageBaen = GetApkInfo(FoxSDK.getContext(), file.getAbsolutePath());
                }
            }
            if (mFoxPackageBaen != null) {
                // Installed gives 3 and not installed gives 4; with no package name at all the
                // result is also 4.
                boolean isInstall = PackageHelper.isAppInstalled(FoxSDK.getContext(), mFoxPackageBaen.getPackageName());
                if (isInstall) {
                    downloadCompleted(STATUS_INSTALL_COMPLETE);
                } else {
                    downloadCompleted(STATUS_INSTALL_CANCLE);
                }
            } else {
                downloadCompleted(STATUS_INSTALL_CANCLE);
            }
        }
    }

    /**
     * 下载安装结果回包
     *
     * @param stutus
     */
    @SuppressLint("DefaultLocale")
    private void downloadCompleted(final int stutus) { //下载完成跳转
        // Does nothing unless the context is an Activity and a WebView is set; the call is posted
        // to the UI thread because WebView must be used there and this may run on the poller
        // thread.
        if ((mContext instanceof Activity) && mWebview != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadUrl(String.format("javascript:TAHandler.downloadCompleted('%d');", stutus));
                }
            });
        }
    }

    /**
     * 获取apk文件中app的信息
     *
     * @param context
     * @param archiveFilePath
     * @return
     */
    private FoxPackageBaen GetApkInfo(Context context, String archiveFilePath) {
        FoxPackageBaen foxPackageBaen = null;
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as an APK; only the package name is filled
        // in.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            foxPackageBaen = new FoxPackageBaen();
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            foxPackageBaen.setPackageName(appInfo.packageName);
        }
        return foxPackageBaen;
    }
}
