/*
 * Singleton entry point that maps each download URL to a DownloadItem and limits how many run at
 * once. A URL sits in activeItems, with a DownloadInfo in infoMap, while downloading, moves to
 * pendingItems when its item reports completion, and leaves pendingItems through launchApp.
 * createItem evicts every other active download, deleting its breakpoint, file and saved record,
 * and flags the new item so its start is delayed by one second on the main thread.
 * restoreDownloads re-reports or restarts active items and, only when none are active, re-reports
 * pending ones. Queries look items up by URL and turn DownloadTaskManager's status into integer
 * codes.
 */
package com.bravavik.android.base.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.base.download.bean.DownloadInfo;
import com.bravavik.android.base.download.broadcast.DownloadBroadCast;
import com.bravavik.android.base.util.FileUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.UrlHashUtils;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DownloadManager instance;

    /**
     * Bound to the main looper, so every delayed start and restore step runs on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    //下载信息map
    private ConcurrentHashMap<String, DownloadInfo> infoMap;
    //正在处理的下载列表
    private ConcurrentHashMap<String, DownloadItem> activeItems;
    //下载完成待安装的列表
    private ConcurrentHashMap<String, DownloadItem> pendingItems;

    /**
     * The second null check inside the lock keeps two threads that both saw null from building two
     * managers.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        infoMap = new ConcurrentHashMap<String, DownloadInfo>();
        activeItems = new ConcurrentHashMap<String, DownloadItem>();
        pendingItems = new ConcurrentHashMap<String, DownloadItem>();
    }

    /**
     * Matches on URL only; packageName is checked just for emptiness. Returns null for an empty
     * argument or a URL not in activeItems, including one already moved to pendingItems.
     */
    private DownloadItem findItem(String url, String packageName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(packageName)) {
            return null;
        }

        Iterator<String> activeKeys = activeItems.keySet().iterator();
        DownloadItem item = null;
        while(activeKeys.hasNext()) {
            String key = activeKeys.next();
            if (url.equals(key)) {
                item = activeItems.get(key);
                break;
            }
        }

        return item;
    }

    /**
     * Called before start, progress and launch requests; nothing happens when FileUtils holds no
     * broadcast object.
     */
    private void broadcastEvent(String url, String packageName, String title, String tuiaId) {
        DownloadBroadCast downloadBroadCast = FileUtils.getDownloadBroadCast();
        if (null != downloadBroadCast) {
            downloadBroadCast.onDownload(url, packageName, title, tuiaId);
        }
    }

    /**
     * Registers the new item and its DownloadInfo under the URL; if another URL is also active,
     * each other one is paused and fully dropped, so the new item ends up the only active one.
     */
    private DownloadItem createItem(String url, String packageName, String title, String tuiaId) {
        DownloadItem item = new AbstractDownloadTask(url, packageName, title, tuiaId) {
            @Override
            public void onComplete(String url) {
                // Keeps the finished item reachable for restoreDownloads until launchApp removes
                // it; its DownloadInfo is no longer needed.
                pendingItems.put(url, activeItems.get(url));
                activeItems.remove(url);
                infoMap.remove(url);

                DownloadTaskManager.getInstance().onTaskComplete(title);
            }
        };
        activeItems.put(url, item);
        DownloadInfo downloadInfo = new DownloadInfo(url, packageName, title, tuiaId);
        infoMap.put(url, downloadInfo);
        // With the new item the only entry there is nothing to evict.
        if (activeItems.size() < 2) {
            return item;
        }

        Iterator<String> keys = activeItems.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(url)) {
                continue;
            }

            // Paused before its data is deleted, so its listener reports isPaused for the removed
            // task.
            activeItems.get(key).pause();

            infoMap.remove(key);
            activeItems.remove(key);

            // Reads the "millis,taskId" record written by start to find the OkDownload id whose
            // breakpoint is removed.
            String[] split = FoxBaseSPUtils.getInstance().getString(key, "").split(",");
            String id = split[1];
            OkDownload.with()
                    .breakpointStore()
                    .remove(Integer.parseInt(id));
            File file = FileUtils.getFile("tm", UrlHashUtils.hash(key) + "tm.apk");
            if (file != null) {
                file.delete();
            }
            FoxBaseSPUtils.getInstance().remove(key);
            // The flag makes startDownload and startDownloadSimple delay this item's start by one
            // second.
            item.setFlagged(true);
        }
        return item;
    }

    /**
     * An explicit broadcast limited to this app's package, carrying the URL and package name of
     * the refused download.
     */
    private void sendLimitedBroadcast(String url, String packageName) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("packageName", packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.bravavik.limited");
        intent.setPackage(FoxBaseUtils.getApp().getPackageName());
        FoxBaseUtils.getApp().sendBroadcast(intent);
    }

    /**
     * Reuses the active item for this URL or creates one, which may evict another download, then
     * starts it unless its status shows it running or done.
     */
    public void startDownload(final String url, final String packageName, final String title, String tuiaId) {
        broadcastEvent(url, packageName, title, tuiaId);

        final DownloadItem item = findItem(url, packageName);
        DownloadItem current = item;
        if (current == null) {
            current = createItem(url, packageName, title, tuiaId);
        }

        // With two or more active entries, the new URL is taken back out and announced through the
        // limited broadcast instead of starting.
        if (activeItems.size() >= 2) {
            infoMap.remove(url);
            activeItems.remove(url);
            sendLimitedBroadcast(url, packageName);
            return;
        }

        // The status is computed with the item's own stopped flag; only UN_DOWNLOAD or
        // STOP_DOWNLOAD leads to a start, so a running or finished download is left alone.
        final DownloadTaskManager.DownloadStatus curStatus = DownloadTaskManager.getInstance().getStatus(url, packageName, current.isStopped());
        if (curStatus == DownloadTaskManager.DownloadStatus.UN_DOWNLOAD
                || curStatus == DownloadTaskManager.DownloadStatus.STOP_DOWNLOAD) {
            final DownloadItem dest = current;
            // A flagged item, one that evicted other downloads in createItem, starts one second
            // later instead of at once.
            if (current.isFlagged()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dest.start();
                    }
                }, 1000L);
            } else {
                current.start();
            }
        }
    }

    /**
     * Same flow as startDownload with an empty title and startSilent; the empty title in
     * DownloadInfo later makes restoreDownloads restart the item silently.
     */
    public void startDownloadSimple(final String url, final String packageName, String tuiaId) {
        broadcastEvent(url, packageName, "", tuiaId);

        final DownloadItem item = findItem(url, packageName);
        DownloadItem current = item;
        if (current == null) {
            current = createItem(url, packageName, "", tuiaId);
        }

        if (activeItems.size() >= 2) {
            infoMap.remove(url);
            activeItems.remove(url);
            sendLimitedBroadcast(url, packageName);
            return;
        }

        final DownloadTaskManager.DownloadStatus curStatus = DownloadTaskManager.getInstance().getStatus(url, packageName, current.isStopped());
        if (curStatus == DownloadTaskManager.DownloadStatus.UN_DOWNLOAD
                || curStatus == DownloadTaskManager.DownloadStatus.STOP_DOWNLOAD) {
            final DownloadItem dest = current;
            if(current.isFlagged()){
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dest.startSilent();
                    }
                }, 1000L);
            } else {
                current.startSilent();
            }
        }
    }

    /**
     * URLs not in activeItems are ignored; tuiaId is unused.
     */
    public void pauseDownload(String url, String packageName, String tuiaId) {
        DownloadItem current = findItem(url, packageName);
        if (current == null) {
            return;
        }

        current.pause();
    }

    /**
     * Returns 0.0 for any URL findItem doesn't return, including a completed one now in
     * pendingItems.
     */
    public float getProgress(String url, String pRealegate, String tuiaId) {
        DownloadItem current = findItem(url, pRealegate);
        if (current == null) {
            return 0.0f;
        }

        return current.getProgress();
    }

    /**
     * Triggers finishDownload, with progress passed as its isRail value, only when no
     * "millis,taskId" record exists for the URL; while a record exists the call returns after the
     * broadcast.
     */
    public void setProgress(final String url, final String packageName, final String title, int progress, String tuiaId) {
        broadcastEvent(url, packageName, title, tuiaId);

        if (FoxBaseSPUtils.getInstance().containsKey(url)) {
            return;
        }

        DownloadItem current = findItem(url, packageName);
        if (current == null) {
            // A stand-alone item with an empty onComplete serves here, since finishDownload only
            // needs the URL, package and tuiaId fields.
            current = new AbstractDownloadTask(url, packageName, title, tuiaId) {
                @Override
                public void onComplete(String url) {

                }
            };
        }
        current.finishDownload(progress);
    }

    public int getStatus(String url, String pRealegate, String tuiaId) {
        DownloadItem current = findItem(url, pRealegate);

        DownloadTaskManager.DownloadStatus status;
        // Queried as not stopped when the item is active and unpaused, or when no saved record
        // exists; an active paused item that still has a record is queried as stopped.
        if (current != null && !current.isStopped() || !FoxBaseSPUtils.getInstance().containsKey(url)) {
            status = DownloadTaskManager.getInstance().getStatus(url, pRealegate, false);
        } else {
            status = DownloadTaskManager.getInstance().getStatus(url, pRealegate, true);
        }

        int resultCode;
        // Maps UN_DOWNLOAD to 1, DOWNLOADING to 2, UNINSTALL to 3, INSTALLED to 4, STOP_DOWNLOAD
        // to 5 and any other status to -1.
        switch (status) {
            case UN_DOWNLOAD:
                resultCode = 1;
                break;
            case DOWNLOADING:
                resultCode = 2;
                break;
            case INSTALLED:
                resultCode = 4;
                break;
            case UNINSTALL:
                resultCode = 3;
                break;
            case STOP_DOWNLOAD:
                resultCode = 5;
                break;
            default:
                resultCode = -1;
                break;
        }
        return resultCode;
    }

    /**
     * Only active items are changed; a URL already in pendingItems or unknown is ignored.
     */
    public void setAutoDownload(String url,String pRealegate, String title, boolean isAutoDownload, String tuiaId) {
        DownloadItem current = findItem(url, pRealegate);
        if (current == null) {
            return;
        }

        current.setAutoDownload(isAutoDownload, title);
    }

    /**
     * Launches through a fresh item rather than a stored one, and drops the URL from pendingItems
     * so restoreDownloads stops re-reporting it.
     */
    public void launchApp(String url, final String packageName, String title, int isRail, String tuiaId) {
        broadcastEvent(url, packageName, title, tuiaId);

        DownloadItem current = new AbstractDownloadTask(url, packageName, title, tuiaId) {
            @Override
            public void onComplete(String url) {

            }
        };
        Iterator<String> pendingKeys = pendingItems.keySet().iterator();
        while (pendingKeys.hasNext()) {
            String key = pendingKeys.next();
            if (key.equals(url)) {
                pendingItems.remove(key);
                break;
            }
        }
        current.launchApp(isRail);
    }

    /**
     * Each active URL is handled one second later on the main thread: a paused item re-reports its
     * progress as stopped, an item whose DownloadInfo title is empty restarts with startSilent,
     * and any other restarts with start.
     */
    public void restoreDownloads() {
        final Iterator<String> activeKeys = activeItems.keySet().iterator();
        while (activeKeys.hasNext()) {
            final String key = activeKeys.next();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadItem item = activeItems.get(key);
                    //延迟期间可能已下载完成并被移除
                    if (item == null) {
                        return;
                    }

                    if (item != null && item.isStopped()) {
                        DownloadTaskManager.getInstance().updateProgress(key, item.getPackageName(), item.getTitle(),
                                (int) item.getProgress(), item.isStopped(), item.getTuiaId(), true);
                    } else if (TextUtils.isEmpty(infoMap.get(key).getTitle())) {
                        if (activeItems.get(key) != null) {
                            activeItems.get(key).startSilent();
                        }
                    } else {
                        if (activeItems.get(key) != null) {
                            activeItems.get(key).start();
                        }
                    }
                }
            }, 1000L);
        }

        // Pending items are re-reported only when activeItems is empty at this point.
        if (activeKeys != null && activeItems.keySet().size() > 0) {
            return;
        }

        Iterator<String> pendingKeys = pendingItems.keySet().iterator();
        while (pendingKeys.hasNext()) {
            final String key = pendingKeys.next();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //延迟期间可能已被移除
                    if (pendingItems.get(key) == null) {
                        return;
                    }
                    // An installed app is reported with the progress value 200; otherwise only an
                    // auto-mode item whose progress is exactly 100 is re-reported with that
                    // progress.
                    if (DownloadTaskManager.getInstance().getStatus(key, pendingItems.get(key).getPackageName(),
                            pendingItems.get(key).isStopped()) == DownloadTaskManager.DownloadStatus.INSTALLED) {

                        DownloadTaskManager.getInstance().updateProgress(key, pendingItems.get(key).getPackageName(), pendingItems.get(key).getTitle(),
                                200, pendingItems.get(key).isStopped(), pendingItems.get(key).getTuiaId(), true);
                    } else {
                        if (pendingItems.get(key) != null && pendingItems.get(key).getProgress() == 100.0f && pendingItems.get(key).isAutoDownload()) {
                            DownloadTaskManager.getInstance().updateProgress(key, pendingItems.get(key).getPackageName(), pendingItems.get(key).getTitle(),
                                    (int) pendingItems.get(key).getProgress(), pendingItems.get(key).isStopped(),
                                    pendingItems.get(key).getTuiaId(), true);
                        }
                    }
                }
            }, 1000L);
        }
    }
}
