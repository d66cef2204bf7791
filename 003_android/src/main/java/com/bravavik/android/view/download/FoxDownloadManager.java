/*
 * Downloads, installs or launches an advertised app for a WebView page and reports progress to
 * that page through JavaScript calls on TAHandler. startDownload first asks checkDownloadState
 * whether the app is installed (it is launched) or fully downloaded (install starts). Otherwise it
 * enqueues an OkDownload task whose listener feeds reportProgress and, on completion, renames the
 * file and calls installApk. installApk then polls checkInstallResult until the app is back in the
 * foreground. The single instance keeps the bound Activity, WebView and last URL in static fields,
 * so getInstance binds them before use and release clears the page references.
 */
package com.bravavik.android.view.download;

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
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.util.JsonUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理类
 */
public class FoxDownloadManager {
    /**
     * Double-checked locking; volatile keeps another thread from seeing a half-built instance.
     */
    private static volatile FoxDownloadManager instance;
    /**
     * context, webView and pageTag are rebound on every getInstance call, so the most recent
     * caller's page receives all notifications, including those from downloads it did not start.
     */
    private static Context context;
    private static String pageTag;
    private static WebView webView;
    private DownloadTask task;
    /**
     * Package info for the advertised app, set asynchronously by fetchPackageInfo or parsed from
     * the downloaded APK; when it is null, install polling ends without a notification.
     */
    private FoxPackageBaen foxPackageBaen;
    private String ggInfoId;
    private static String currentUrl;
    /**
     * Polls for the install result; replaced on each installApk and cleared once the result is
     * known.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private FoxDownloadManager() {
    }


    public static FoxDownloadManager getInstance(Context contextActivity, WebView webViewActivity, String flagActivity) {
        if (instance == null) {
            synchronized (FoxDownloadManager.class) {
                if (instance == null) {
                    instance = new FoxDownloadManager();
                }
            }
        }
        // Binding happens outside the lock and on every call, not only the first.
        bindContext(contextActivity, webViewActivity, flagActivity);
        return instance;
    }

    private static void bindContext(Context contextActivity, WebView webViewActivity, String flagActivity) {
        context = contextActivity;
        webView = webViewActivity;
        pageTag = flagActivity;
    }

    /**
     * 获取app包信息
     *
     * @param id 应用下载id
     */
    public void fetchPackageInfo(String id) {
        // The request is asynchronous: foxPackageBaen keeps its previous value until the response
        // arrives, then becomes null on an empty body, a parse failure or an error.
        ggInfoId = id;
        OkGo.<String>get(FoxBaseUrl.BASE_SDK_URL_GG_INFO + id).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (null == response || DeviceInfoUtils.isStringEmpty(response.body())) {
                        foxPackageBaen = null;
                        return;
                    }
                    FoxPackageBaen baen = JsonUtils.fromJson(response.body(), FoxPackageBaen.class);
                    if (null != baen) {
                        foxPackageBaen = baen;
                    } else {
                        foxPackageBaen = null;
                    }
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    foxPackageBaen = null;
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                foxPackageBaen = null;
            }
        });
    }

    /**
     * 启动下载任务
     *
     * @param url 下载地址
     */
    public void startDownload(String url) {
        try {
            //防呆
            if (DeviceInfoUtils.isStringEmpty(url)) {
                return;
            }
            // Stored before the state check because launchIfInstalled looks up the finished file
            // by currentUrl.
            currentUrl = url;
            int status = checkDownloadState(url);
            //-1 表示需要下载，其他直接通知当前状态
            if (status != -1) {
                // 3 and 2 go straight to the page as completion codes, since the app was launched
                // or installation has started.
                notifyStatus(status);
                return;
            }
            // Downloads into the tm cache directory as md5(url).apk; the finished file is renamed
            // to md5(url)tm.apk, so only completed downloads carry the name that
            // checkDownloadState looks for.
            task = new DownloadTask.Builder(url, DeviceInfoUtils.getTmpDirPath("tm"), Md5Utils.md5(url) + ".apk")
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false)
                    .setAutoCallbackToUIThread(true)
                    .setConnectionCount(3)
                    .setMinIntervalMillisCallbackProcess(300).build();
            task.addTag(1, Md5Utils.md5(url));
            //防止重复启动
            if (StatusUtil.getStatus(task) == StatusUtil.Status.RUNNING) {
                return;
            }
            // A one-element array lets the anonymous listener update the byte count, which a plain
            // local could not do because captured locals must be effectively final.
            final long[] total = {0};
            //开始下载
            task.enqueue(new DownloadListener() {
                @Override
                public void taskStart(@NonNull DownloadTask task) {
                    // Sizes 0 and 0 with status 1 make reportProgress send progress 0 to the page.
                    reportProgress(url, 0, 0, 1, 0);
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
                    // Resumed downloads count from the bytes already on disk, so the percentage
                    // continues instead of restarting.
                    total[0] = info.getTotalOffset();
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
                public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
                    try {
                        // The total length comes from the task's current breakpoint info; 0 is
                        // passed when it is unknown, which makes reportProgress skip the update.
                        BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(task);
                        // increaseBytes is summed across all connection blocks, giving the overall
                        // downloaded size.
                        total[0] += increaseBytes;
                        reportProgress(url, total[0], (null == breakpointInfo || breakpointInfo.getTotalLength() <= 0) ? 0 : breakpointInfo.getTotalLength(), 1, 0);
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                    }
                }

                @Override
                public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                    try {
                        total[0] = 0;
                        if (null != task) {
                            task.cancel();
                        }
                        if (null != cause) {
                            /**
                             * 下载失败
                             */
                            if (cause.name().contains(EndCause.ERROR.name())) {
                                // EndCause is matched by name: ERROR sends code 5 to the page, and
                                // causes other than ERROR and COMPLETED send nothing.
                                reportProgress(url, 0, 0, 5, 0);
                            } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                                /**
                                 * 下载结束
                                 */
                                reportProgress(url, 100, 100, 2, 1);
                                // The page has already been sent code 2; the downloaded file is
                                // then found under its temporary name.
                                File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + ".apk");
                                if (null != file && file.exists()) {
                                    //重命名成功
                                    if (FileHelper.renameFile(file, Md5Utils.md5(url) + "tm.apk")) {
                                        // Looked up again by the new name, since a java.io.File
                                        // keeps the old path after a rename.
                                        File newFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm.apk");
                                        //重新找一遍再安装
                                        if (null != newFile && newFile.exists()) {
                                            // Installs through FoxBaseUtils.getApp() rather than
                                            // the bound context field, so this path does not
                                            // depend on the page still being bound.
                                            installApk(FoxBaseUtils.getApp(), newFile);
                                        }
                                    } else {
                                        //重命名失败尝试直接安装
                                        installApk(FoxBaseUtils.getApp(), file);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取最近一次下载的地址
     */
    public static String getLastUrl() {
        return currentUrl;
    }

    /**
     * 在webview关闭时释放引用
     */
    public static void release() {
        // Only the page references are cleared; the instance, package info, last URL and any
        // poller remain. Notifications stop because they need both fields.
        context = null;
        webView = null;
    }


    /**
     * 如果已安装，立即拉起app获取焦点
     */
    private boolean launchIfInstalled() {
        //防止包名没有获取到，在点击后再获取一次包名
        if (null == foxPackageBaen || DeviceInfoUtils.isStringEmpty(foxPackageBaen.getPackageName())) {
            File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(currentUrl) + "tm.apk");
            if (null != file && file.exists()) {
                // The parsed result replaces foxPackageBaen and is null when the archive cannot be
                // read.
                foxPackageBaen = parseApkPackage(context, file.getAbsolutePath());
            }
        }
        //是否已安装
        if (null != foxPackageBaen && !DeviceInfoUtils.isStringEmpty(foxPackageBaen.getPackageName()) && PackageHelper.isAppInstalled(FoxSDK.getContext(), foxPackageBaen.getPackageName())) {
            //拉起app获取焦点
            PackageHelper.launchApp(FoxSDK.getContext(), foxPackageBaen.getPackageName());
            // Returning true makes checkDownloadState answer 3, so no download or install follows.
            return true;
        }
        return false;
    }


    /**
     * 检查当前下载状态：3 已安装并拉起，2 已下载并启动安装，-1 需要下载
     */
    private int checkDownloadState(String url) {
        try {
            //apk 已安装就不做任何处理
            if (launchIfInstalled()) {
                return 3;
            }
            //查看已下载当前的状态
            if (null == context || DeviceInfoUtils.isStringEmpty(url)) {
                // Without a bound context the finished-file check is skipped and a download is
                // requested.
                return -1;
            }
            File fileFinal = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm.apk");
            //已下载完成尝试启动安装
            if (null != fileFinal && fileFinal.exists()) {
                // Uses the bound context here, unlike the download-complete path.
                installApk(context, fileFinal);
                return 2;
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        // Any exception also yields -1, so startDownload falls back to downloading.
        return -1;
    }

    /**
     * 进度更新
     */
    private void reportProgress(String url, long completeSize, long totalSize, int status, int loadStatus) {
        // Status 1 means in progress and sends a percentage; any other status is sent as a
        // completion code. Page calls run on the Activity's UI thread, which WebView.loadUrl
        // requires, and are skipped when no Activity and WebView are bound.
        try {
            if (status == 1) {
                if (completeSize == 0 && totalSize == 0 && context instanceof Activity && webView != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:TAHandler.downloadProgress('" + 0 + "');");
                        }
                    });
                }
                //计算百分比
                if (completeSize > 0 && totalSize > 0 && totalSize >= completeSize) {
                    // Integer percentage: for example, 512 of 2048 bytes gives 512*100/2048 = 25.
                    // Multiplying before dividing keeps the fraction, and the size checks rule out
                    // division by zero and values over 100.
                    int mProgress = (int) (completeSize * 100 / totalSize);
                    if (context instanceof Activity && webView != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(String.format("javascript:TAHandler.downloadProgress('%d');",
                                        (mProgress)));
                            }
                        });
                    }
                }
            } else {
                if (context instanceof Activity && webView != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(String.format("javascript:TAHandler.downloadCompleted('%d');",
                                    (status)));
                        }
                    });
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 轮询安装结果
     */
    private final Runnable commandCheckTask = new Runnable() {
        @Override
        public void run() {
            checkInstallResult();
        }
    };

    /**
     * 启动应用安装
     */
    private void installApk(Context context, File file) {
        try {
            if (null != context) {
                // ACTION_VIEW with the APK MIME type opens the system installer; NEW_TASK is added
                // because the context may be the application rather than an Activity.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intent.setDataAndType(Uri.fromFile(file), type);
                } else {
                    //Android 7.0 及以上通过 FileProvider 提供文件
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".foxbasefileprovider", file), type);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    //授予临时读权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Any earlier poller is stopped first so only one runs; polling starts after 2000
                // ms and repeats every 500 ms until checkInstallResult ends it.
                synchronized (this) {
                    if (null != scheduledExecutorService) {
                        scheduledExecutorService.shutdownNow();
                    }
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(commandCheckTask, 2000L, 500L, TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            // 4 is the code sent for a failed installation, as in checkInstallResult.
            notifyStatus(4);
        }
    }


    /**
     * 安装结果轮询，回到前台后通知安装结果
     */
    private synchronized void checkInstallResult() {
        // Waits while the app is in the background, as it is while the installer is in front; the
        // first poll in the foreground stops the executor and decides once. With no package info,
        // the poller stops and the page is told nothing.
        if (null != scheduledExecutorService && !DeviceInfoUtils.isAppInBackground(FoxSDK.getContext())) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
            if (null != foxPackageBaen) {
                if (PackageHelper.isAppInstalled(FoxSDK.getContext(), foxPackageBaen.getPackageName())) {
                    //安装完成
                    notifyStatus(3);
                } else {
                    //安装失败
                    notifyStatus(4);
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void notifyStatus(final int status) {
        if (context instanceof Activity && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(String.format("javascript:TAHandler.downloadCompleted('%d');", (status)));
                }
            });
        }
    }

    private FoxPackageBaen parseApkPackage(Context context, String apkPath) {
        FoxPackageBaen result = null;
        // Reads the manifest of an APK file that is not installed; result stays null when the
        // archive cannot be parsed.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(
                apkPath, PackageManager.GET_ACTIVITIES);
        if (null != packageInfo) {
            result = new FoxPackageBaen();
            result.setPackageName(packageInfo.applicationInfo.packageName);
        }
        return result;
    }
}
