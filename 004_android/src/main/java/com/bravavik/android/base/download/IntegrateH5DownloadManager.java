/*
 * Tracks downloads started from a web page, keyed by download url, in three concurrent maps:
 * active controllers, their task beans, and controllers whose download has reported ready. Each
 * public entry point first registers the url with the package receiver, then reuses the active
 * controller found by preCheckTask or builds one with createDownloadMethods. Building a new task
 * stops and purges every other active task, leaving the new url as the only active entry. A new
 * task that displaced others is marked keep-alive and started one second later on the main-thread
 * handler. Finished tasks move into completedDownloadMap through onDownloadReady, and
 * webviewDestroy later restarts or re-notifies whatever remains in the maps.
 */
package com.bravavik.android.base.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.base.data.DownloadTaskBean;
import com.bravavik.android.base.download.broadcast.DownloadBroadCast;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.Md5Utils;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * h5直接交互下载的管理类
 */
public class IntegrateH5DownloadManager {
    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully built instance to other threads.
     */
    private static volatile IntegrateH5DownloadManager INSTANCE = null;

    /**
     * Bound to the main looper, so every delayed start and notification refresh below runs on the
     * UI thread, one second after it is posted.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private IntegrateH5DownloadManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static IntegrateH5DownloadManager getInstance() {
        if (INSTANCE == null) {
            synchronized (IntegrateH5DownloadManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IntegrateH5DownloadManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Task beans keyed by download url, kept in step with downloadHashMap; webviewDestroy reads a
     * bean's icon to choose a silent or a visible restart.
     */
    private ConcurrentHashMap<String, DownloadTaskBean> beanHashMap = new ConcurrentHashMap<>();

    /**
     * Active controllers keyed by url. Entries are added in createDownloadMethods and removed when
     * the download reports ready, when a newer task displaces them, or when the limit check
     * rejects them.
     */
    private ConcurrentHashMap<String, DownloadController> downloadHashMap = new ConcurrentHashMap<>();

    /**
     * Controllers whose download reported ready. Entries leave this map only through openApp, and
     * webviewDestroy uses them to refresh notifications.
     */
    private ConcurrentHashMap<String, DownloadController> completedDownloadMap = new ConcurrentHashMap<>();

    /**
     * Reaching two active entries triggers both the purge in createDownloadMethods and the
     * rejection branch in the public download methods.
     */
    private final static int DOWNLOAD_TASK_COUNT_LIMITATION = 2;

    /**
     * 查找已存在的下载任务
     */
    private DownloadController preCheckTask(String downloadUrl, String packageName) {

        // Both arguments must be non-empty, but only the url is matched, so packageName does not
        // affect which controller is returned.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (String key : downloadHashMap.keySet()) {
            if (downloadUrl.equals(key)) {
                return downloadHashMap.get(key);
            }
        }
        return null;
    }

    /**
     * 依赖注册下载广播
     *
     * @param downloadUrl 下载地址
     * @param packageName packageName
     * @param icon        图标地址
     * @param title       app应用名称
     */
    private void dependencyDownloadBroadcast(String downloadUrl, String packageName, String icon, String title) {
        // The receiver may be null; then nothing is registered and the caller carries on anyway.
        DownloadBroadCast downloadBroadCast = DeviceInfoUtils.getPackageReceiver();
        if (null != downloadBroadCast) {
            downloadBroadCast.addTask(downloadUrl, packageName,icon, title);
        }
    }

    /**
     * 创建下载任务
     *
     * @param downloadUrl 下载地址
     * @param packageName packageName
     * @param iconUrl     图标地址
     * @param title       app应用名称
     * @return DownloadController
     */
    private DownloadController createDownloadMethods(String downloadUrl, String packageName, String iconUrl, String title) {
        // The anonymous subclass captures this manager's maps. When the task reports ready, it
        // moves itself from the active maps to completedDownloadMap and cancels the pending icon
        // load for iconUrl.
        DownloadController downloadController = new BaseDownloadTask(downloadUrl, packageName, iconUrl, title) {
            @Override
            public void onDownloadReady(String downloadUrl) {
                //添加success的任务到 completedDownloadMap 集合中，用于管理
                // A task that a later download has already dropped is no longer in the map.
                if (downloadHashMap.get(downloadUrl) != null) {
                    completedDownloadMap.put(downloadUrl, downloadHashMap.get(downloadUrl));
                }
                //移除下载完成的任务
                downloadHashMap.remove(downloadUrl);
                // Removing the url from both maps keeps them in step, and a later call for the
                // same url then builds a fresh controller.
                beanHashMap.remove(downloadUrl);
                //下载完成移除图片请求
                DownloadManager.getInstance().cancelIconLoad(iconUrl);
            }
        };
        // The new controller is stored before the size check below, so the check counts it. With
        // one task already active, the size becomes 2 and the purge runs.
        downloadHashMap.put(downloadUrl, downloadController);
        DownloadTaskBean downloadBean = new DownloadTaskBean(downloadUrl, packageName, iconUrl, title);
        beanHashMap.put(downloadUrl, downloadBean);

        //多任务下载处理
        // When a new task brings the map to the limit of 2, every other active task is stopped and
        // dropped, along with its breakpoint, apk file and SP record. Only the newest url
        // survives.
        if (downloadHashMap.size() >= DOWNLOAD_TASK_COUNT_LIMITATION ) {
            //停止并移除除当前任务外的其他任务
            for (String key : downloadHashMap.keySet()) {
                // Removing entries while iterating keySet is allowed here because
                // ConcurrentHashMap iterators are weakly consistent and never throw
                // ConcurrentModificationException.
                if (!key.equals(downloadUrl)) {
                    // The displaced task is stopped before its entries are removed, so no running
                    // controller is left without a map entry.
                    downloadHashMap.get(key).stop();
                    beanHashMap.remove(key);
                    downloadHashMap.remove(key);
                    //移除断点数据、安装包文件和SP记录
                    String sp = FoxBaseSPUtils.getInstance().getString(key, "");
                    // The value stored under the url must hold at least two comma-separated
                    // fields, with the breakpoint id as the second one. For example, "x,42"
                    // removes breakpoint 42. Without a comma, or with a non-numeric id, no
                    // breakpoint is removed.
                    String[] parts = sp.split(",");
                    if (parts.length > 1) {
                        try {
                            OkDownload.with().breakpointStore().remove(Integer.parseInt(parts[1]));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // The cached apk name is the md5 of the url plus a fixed suffix, so it is
                    // derived from the url alone; a missing file is skipped.
                    File file = DeviceInfoUtils.findCachedFile("tm",Md5Utils.md5(key)+"tm.apk");
                    if (file!=null){
                        file.delete();
                    }
                    // The SP record is removed last, after its breakpoint id has been read from
                    // it.
                    FoxBaseSPUtils.getInstance().remove(key);

                    //新任务改为延迟启动
                    downloadController.setKeepAlive(true);
                }
            }
        }
        return downloadController;

    }

    /**
     * 发送下载任务数超限广播
     */
    private void sendLimitBroadcast(String downloadUrl, String packageName) {
        // The broadcast carries the rejected url and package under the extras url and packageName
        // and is sent through the application context.
        Intent intent = new Intent();
        intent.putExtra("url", downloadUrl);
        intent.putExtra("packageName", packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.bravavik.limited");
        FoxBaseUtils.getApp().sendBroadcast(intent);
    }


    /**
     * Starts or resumes a visible download. Example: url A is active and B is new;
     * createDownloadMethods purges A, marks B keep-alive and leaves a size of 1, so B starts one
     * second later if its state is UN_DOWNLOAD or STOP_DOWNLOAD.
     */
    public void defaultDownload(String downloadUrl, String packageName, String icon, String title) {
        //注册下载广播,之前
        dependencyDownloadBroadcast(downloadUrl, packageName, icon, title);

        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        if (downloadController == null) {
            //每个url请求有自己单独的任务
            downloadController = createDownloadMethods(downloadUrl, packageName, icon, title);
        }
        // The rejection branch removes this url's controller, whether it was just built or reused,
        // and reports it through sendLimitBroadcast instead of starting it.
        if (downloadHashMap.size() >= DOWNLOAD_TASK_COUNT_LIMITATION ) {
            beanHashMap.remove(downloadUrl);
            downloadHashMap.remove(downloadUrl);
            //发送任务数超限广播
            sendLimitBroadcast(downloadUrl, packageName);
            return;
        }
        DownloadManager.DownloadState state = DownloadManager.getInstance().getDownloadState(downloadUrl, packageName, downloadController.isStopped());
        // Only UN_DOWNLOAD and STOP_DOWNLOAD lead to a start; in any other state, such as
        // DOWNLOADING or INSTALLED, the call ends after registering the broadcast.
        if (state == DownloadManager.DownloadState.UN_DOWNLOAD || state == DownloadManager.DownloadState.STOP_DOWNLOAD) {
            //keepAlive的任务延迟1秒启动
            if (downloadController.isKeepAlive()) {
                // Copied into a final local so the Runnable can capture it.
                final DownloadController task = downloadController;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.start();
                    }
                }, 1000);
            } else {
                downloadController.start();
            }
        }

    }

    /**
     * Same flow as defaultDownload, but with an empty icon url and startSilently. The empty icon
     * also makes webviewDestroy restart this task silently.
     */
    public void backgroundDownload(String downloadUrl, String packageName, String title) {
        String iconUrl = "";
        //注册下载广播，之前
        dependencyDownloadBroadcast(downloadUrl, packageName, iconUrl, title);

        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        if (downloadController == null) {
            //每个url请求有自己单独的任务
            downloadController = createDownloadMethods(downloadUrl, packageName, iconUrl, title);
        }
        if (downloadHashMap.size() >= DOWNLOAD_TASK_COUNT_LIMITATION ) {
            beanHashMap.remove(downloadUrl);
            downloadHashMap.remove(downloadUrl);
            //发送任务数超限广播
            sendLimitBroadcast(downloadUrl, packageName);
            return;
        }
        DownloadManager.DownloadState state = DownloadManager.getInstance().getDownloadState(downloadUrl, packageName, downloadController.isStopped());
        if (state == DownloadManager.DownloadState.UN_DOWNLOAD || state == DownloadManager.DownloadState.STOP_DOWNLOAD) {
            if (downloadController.isKeepAlive()) {
                final DownloadController task = downloadController;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.startSilently();
                    }
                }, 1000);
            } else {
                downloadController.startSilently();
            }
        }

    }

    /**
     * Only an active controller can be stopped. It stays in downloadHashMap, so webviewDestroy
     * later treats it as a stopped task.
     */
    public void cancel(String downloadUrl, String packageName, String title) {
        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        if (downloadController == null) return;
        downloadController.stop();
    }

    public float getProgress(String downloadUrl, String packageName, String title) {
        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        // Returns 0 for unknown urls, including ones whose download has already reported ready and
        // left downloadHashMap.
        if (downloadController == null) return 0f;

        return downloadController.getProgress();
    }


    public void installApp(String downloadUrl, String packageName, String iconUrl, int isRail, String title) {
        //注册下载广播，之前
        dependencyDownloadBroadcast(downloadUrl, packageName, iconUrl, title);

        // Any SP record under the url makes this return before installing.
        if (FoxBaseSPUtils.getInstance().containsKey(downloadUrl)) {
            // 已有下载记录，直接返回
            return;
        }
        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        if (downloadController == null) {
            // Without an active controller, a throwaway task with an empty ready callback is built
            // only to call installApk; it is never added to any map.
            downloadController = new BaseDownloadTask(downloadUrl, packageName, iconUrl, title) {
                @Override
                public void onDownloadReady(String downloadUrl) {

                }
            };
        }
        downloadController.installApk(isRail);
    }

    public int getDownloadStatus(String downloadUrl, String packageName, String title) {
        // 1 未下载，2 下载中，3 待安装，4 已安装，5 已暂停
        DownloadManager.DownloadState downloadState = null;
        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        // A stored SP record is reported with the stopped flag set when there is no active
        // controller or that controller is stopped; in every other case false is passed.
        if ((downloadController == null || downloadController.isStopped()) && FoxBaseSPUtils.getInstance().containsKey(downloadUrl)) {
            downloadState = DownloadManager.getInstance().getDownloadState(downloadUrl, packageName, true);
        } else {
            downloadState = DownloadManager.getInstance().getDownloadState(downloadUrl, packageName, false);
        }
        switch (downloadState) {
            case UN_DOWNLOAD:
                return 1;
            case DOWNLOADING:
                return 2;
            case UNINSTALL:
                return 3;
            case INSTALLED:
                return 4;
            case STOP_DOWNLOAD:
                return 5;
            default:
                // Returns -1 for any enum value not listed above.
                return -1;
        }

    }

    public void setShowNotification(String downloadUrl, String packageName, String iconUrl, boolean rail, String title) {
        DownloadController downloadController = preCheckTask(downloadUrl, packageName);
        // Has no effect for urls without an active controller.
        if (downloadController == null) return;
        downloadController.setRail(rail, iconUrl);
    }

    public void openApp(String downloadUrl, String packageName, String iconUrl, int isRail, String title) {
        //注册下载广播，之前
        dependencyDownloadBroadcast(downloadUrl, packageName, iconUrl, title);

        // A fresh task is built on every call and never taken from the maps, so launching still
        // works after the url has left both active maps.
        DownloadController downloadController = new BaseDownloadTask(downloadUrl, packageName, iconUrl, title) {
            @Override
            public void onDownloadReady(String keyUrl) {

            }
        };
        //从完成集合中移除
        for (String key : completedDownloadMap.keySet()) {
            // Dropping the url from completedDownloadMap stops webviewDestroy from refreshing its
            // notification later.
            if (key.equals(downloadUrl)) {
                completedDownloadMap.remove(key);
                break;
            }
        }
        downloadController.launchApp(isRail);
    }

    /**
     * For each active url, a runnable posted with a one-second delay either refreshes a stopped
     * task's notification or restarts the task, silently when its bean has no icon url. Completed
     * tasks are refreshed only when there is no active url.
     */
    public void webviewDestroy() {
        //webview销毁时，延迟处理当前的下载任务
        Set<String> keys = downloadHashMap.keySet();

        for (String key : keys) {
            // Each runnable reads the maps again when it runs, so a url removed within that second
            // is skipped by the null checks.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //1 任务已停止，刷新其状态
                    if ((downloadHashMap.get(key) != null && downloadHashMap.get(key).isStopped())) {
                        DownloadManager.getInstance().showNotification(key, downloadHashMap.get(key).getPackageName(), downloadHashMap.get(key).getIconUrl(), (int) downloadHashMap.get(key).getProgress(), downloadHashMap.get(key).isStopped(), downloadHashMap.get(key).getTuiaId(), true);
                    } else if (beanHashMap.get(key) != null) {
                        //2 判断是否静默或者强提醒启动
                        if (TextUtils.isEmpty(beanHashMap.get(key).getIcon())) {
                            //没有图标地址，走静默
                            if (downloadHashMap.get(key) != null)
                                downloadHashMap.get(key).startSilently();
                        } else {
                            //有图标地址，走强提醒
                            if (downloadHashMap.get(key) != null)
                                downloadHashMap.get(key).start();
                        }
                    }
                }
            }, 1000);
        }

        //有进行中的任务时不处理已完成任务
        if (keys != null && keys.size() > 0) {
            // keys is a live view of downloadHashMap, so its size is read after the runnables were
            // posted but before any of them runs.
            return;
        }


        for (String key : completedDownloadMap.keySet()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completedDownloadMap.get(key) != null && DownloadManager.getInstance().getDownloadState(key, completedDownloadMap.get(key).getPackageName(), completedDownloadMap.get(key).isStopped()) == DownloadManager.DownloadState.INSTALLED) {
                        // An installed app is shown with a fixed progress value of 200 instead of
                        // the task's own progress.
                        DownloadManager.getInstance().showNotification(key, completedDownloadMap.get(key).getPackageName(), completedDownloadMap.get(key).getIconUrl(), 200, completedDownloadMap.get(key).isStopped(), completedDownloadMap.get(key).getTuiaId(), true);
                    }
                    //下载完成且需提醒时刷新状态
                    else if (completedDownloadMap.get(key) != null && completedDownloadMap.get(key).getProgress() == 100 && completedDownloadMap.get(key).isRail()) {
                        // Otherwise only a finished task with isRail set is refreshed, using its
                        // real progress, which is 100 in this branch.
                        DownloadManager.getInstance().showNotification(key, completedDownloadMap.get(key).getPackageName(), completedDownloadMap.get(key).getIconUrl(), (int) completedDownloadMap.get(key).getProgress(), completedDownloadMap.get(key).isStopped(), completedDownloadMap.get(key).getTuiaId(), true);
                    }
                }
            }, 1000);
        }


    }

}
