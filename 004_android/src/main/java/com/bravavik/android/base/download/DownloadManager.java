/*
 * Singleton that builds and enqueues download tasks, reports the download and install state for
 * each URL, and draws the progress notification that download tasks share. startDownload wraps a
 * DownloadCallback in a library listener that turns byte offsets into a percentage, cancels the
 * task once the callback reports stopped, and forwards start and end events. State queries combine
 * the installed-package list, the "<millis>,<id>" preference record that download tasks keep for
 * each URL, and the library's breakpoint store. Notifications use id 1 and open a broadcast to
 * NotificationBroadCast; large icons are fetched once per icon URL into an in-memory cache.
 */
package com.bravavik.android.base.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.bravavik.android.R;
import com.bravavik.android.base.download.broadcast.NotificationBroadCast;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.FoxBaseThreadUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.view.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理。包括下载和应用的状态管理
 */
public class DownloadManager {
    /**
     * Read once from preferences (default true) when the singleton is created; while false,
     * startDownload returns null for every request.
     */
    private static boolean supportDownload;
    /**
     * Loaded icons keyed by icon URL; access is synchronized on the map itself, because both the
     * loader callback and buildNotification use it.
     */
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>(10);
    /**
     * Icon loads keyed by icon URL, touched only from synchronized methods; an entry stays after
     * the load finishes, so each URL is requested once until cancelIconLoad removes it.
     */
    private final HashMap<String, Future<Bitmap>> iconLoadFutures = new HashMap<>(10);
    /**
     * Target directory for every task built here; it uses the same "tm" key that
     * DeviceInfoUtils.findCachedFile searches.
     */
    private final String tmDir = DeviceInfoUtils.getTmpDirPath("tm");
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * From queryDownloadState: INSTALLED when the package is present; UNINSTALL when no record
     * exists but the apk file does; STOP_DOWNLOAD or DOWNLOADING when a breakpoint exists, chosen
     * by isPause; UN_DOWNLOAD otherwise; DOWNLOAD_FAIL only when there is no app context. Nothing
     * shown here returns DownloadState.STOP_DOWNLOAD except that breakpoint-with-pause case.
     */
    public enum DownloadState {
        UN_DOWNLOAD,
        DOWNLOADING,
        UNINSTALL,
        INSTALLED,
        STOP_DOWNLOAD,
        DOWNLOAD_FAIL;

        public static ChangeQuickRedirect changeQuickRedirect;
    }

    private volatile static DownloadManager instance;

    public static DownloadManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 39, new Class[0], DownloadManager.class);
        if (result.isSupported) {
            return (DownloadManager) result.result;
        }
        // instance is volatile, and the second null check inside the lock stops two threads from
        // each creating a manager; only the creating thread reads supportDownload.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                    supportDownload = FoxBaseSPUtils.getInstance().getBoolean("tuia_sdk_isSupportDownload", true);
                }
            }
        }
        return instance;
    }

    /**
     * 下载管理类：查询指定url的apk的下载与安装状态
     *
     * @param isPause 是否已暂停下载
     * @return 下载状态，见 {@link DownloadState}
     */
    public DownloadState getDownloadState(String url, String packageName, boolean isPause) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, packageName, new Byte(isPause ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 40, new Class[]{String.class, String.class, boolean.class}, DownloadState.class);
        if (result.isSupported) {
            return (DownloadState) result.result;
        }
        return queryDownloadState(url, packageName, isPause);
    }

    public NotificationManagerCompat showNotification(String url,
                                                      String packageName,
                                                      String iconUrl,
                                                      int progress,
                                                      boolean isPause,
                                                      String tuiaId,
                                                      boolean flag) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, packageName, iconUrl, new Integer(progress), new Byte(isPause ? (byte) 1 : (byte) 0), tuiaId, new Byte(flag ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 41, new Class[]{String.class, String.class, String.class, int.class, boolean.class, String.class, boolean.class}, NotificationManagerCompat.class);
        if (result.isSupported) {
            return (NotificationManagerCompat) result.result;
        }
        return buildNotification(url, packageName, iconUrl, progress, isPause, tuiaId, flag);
    }

    /**
     * 取消加载图标
     */
    public synchronized void cancelIconLoad(String iconUrl) {
        if (PatchProxy.proxy(new Object[]{iconUrl}, this, changeQuickRedirect, false, 42, new Class[]{String.class}, void.class).isSupported) {
            return;
        }
        // cancel(true) may interrupt a running load; removing the entry lets a later loadIcon
        // request this icon again.
        if (iconLoadFutures.containsKey(iconUrl)) {
            Future future = iconLoadFutures.get(iconUrl);
            future.cancel(true);
            iconLoadFutures.remove(iconUrl);
        }
    }

    /**
     * @param url              下载地址
     * @param filename         下载文件名，为空时不下载
     * @param iconUrl          通知栏图标地址
     * @param isPassIfComplete 已下载完成时是否跳过
     * @param priority         下载任务优先级
     * @param callback         下载进度回调
     * @return 下载任务，不支持下载或参数为空时返回null
     */
    public DownloadTask startDownload(String url,
                                      String filename,
                                      String iconUrl,
                                      boolean isPassIfComplete,
                                      int priority,
                                      DownloadCallback callback) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, filename, iconUrl, new Byte(isPassIfComplete ? (byte) 1 : (byte) 0), new Integer(priority), callback}, this, changeQuickRedirect, false, 43, new Class[]{String.class, String.class, String.class, boolean.class, int.class, DownloadCallback.class}, DownloadTask.class);
        if (result.isSupported) {
            return (DownloadTask) result.result;
        }
        // Checked before the arguments, so while downloads are disabled even a valid request gets
        // null.
        if (!supportDownload) {
            FoxBaseLogUtils.d("Current setting not support download");
            return null;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filename)) {
            return null;
        }
        // Progress callbacks are spaced at least 50 ms apart; isPassIfComplete is passed as the
        // library's pass-if-already-completed flag.
        final DownloadTask task = new DownloadTask.Builder(url, tmDir, filename)
                .setMinIntervalMillisCallbackProcess(50)
                .setPassIfAlreadyCompleted(isPassIfComplete)
                .setPriority(priority)
                .build();
        // The task is enqueued before it is returned, and this listener is the one
        // BaseDownloadTask reuses through getListener() when it re-runs the task.
        task.enqueue(new DownloadListener1() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                if (PatchProxy.proxy(new Object[]{task, model}, this, changeQuickRedirect, false, 49, new Class[]{DownloadTask.class, Listener1Assist.Listener1Model.class}, void.class).isSupported) {
                    return;
                }
                callback.onStart();
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (PatchProxy.proxy(new Object[]{task, new Long(currentOffset), new Long(totalLength)}, this, changeQuickRedirect, false, 50, new Class[]{DownloadTask.class, long.class, long.class}, void.class).isSupported) {
                    return;
                }
                // Example: 2,500,000 of 10,000,000 bytes gives 25.0; a total length of 0 or less
                // gives 0 rather than dividing by it.
                float pro = totalLength > 0 ? (currentOffset * 100F) / totalLength : 0F;
                // Once the owner reports stopped, progress is no longer forwarded and the task is
                // cancelled; that cancel later reaches taskEnd, and the callback ignores the end
                // unless progress had reached 100.
                if (callback.isStopped()) {
                    task.cancel();
                    FoxBaseThreadUtils.executeBySingleWithDelay(new FoxBaseThreadUtils.Task<Float>() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public Float doInBackground() throws Throwable {
                            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 52, new Class[0], Float.class);
                            if (result.isSupported) {
                                return (Float) result.result;
                            }
                            // The paused notification is redrawn after 500 ms with an empty
                            // package name and tuiaId, so its broadcast carries only the URL and
                            // icon.
                            buildNotification(url, "", iconUrl, (int) pro, true, "", true);
                            return null;
                        }

                        @Override
                        public void onSuccess(Float result) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFail(Throwable t) {
                        }
                    }, 500, TimeUnit.MILLISECONDS);

                } else {
                    callback.onProgress(pro);
                }

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                if (PatchProxy.proxy(new Object[]{task, cause, realCause, model}, this, changeQuickRedirect, false, 51, new Class[]{DownloadTask.class, EndCause.class, Exception.class, Listener1Assist.Listener1Model.class}, void.class).isSupported) {
                    return;
                }
                // Called for every end cause (completed, cancelled, error), with the cause not
                // passed on; the callback decides by the last progress it stored.
                callback.onEnd();
            }
        });
        return task;
    }

    /**
     * @param task     下载任务
     * @param listener 下载监听
     * @param mode     1-入队执行 2-立即执行，其它值不执行
     */
    public void runTask(@NonNull DownloadTask task, DownloadListener listener, int mode) {
        if (PatchProxy.proxy(new Object[]{task, listener, new Integer(mode)}, this, changeQuickRedirect, false, 44, new Class[]{DownloadTask.class, DownloadListener.class, int.class}, void.class).isSupported) {
            return;
        }
        // Any mode other than 1 or 2 leaves the task untouched.
        if (mode == 1) {
            task.enqueue(listener);
        } else if (mode == 2) {
            task.execute(listener);
        }
    }

    private DownloadState queryDownloadState(String url, String packageName, boolean isPause) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, packageName, new Byte(isPause ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 45, new Class[]{String.class, String.class, boolean.class}, DownloadState.class);
        if (result.isSupported) {
            return (DownloadState) result.result;
        }
        Application context = FoxBaseUtils.getApp();
        if (context == null) {
            return DownloadState.DOWNLOAD_FAIL;
        }
        // An installed package wins over any download record.
        boolean isInstalled = isPackageInstalled(context, packageName);
        if (isInstalled) {
            return DownloadState.INSTALLED;
        } else {
            // With no record the URL was never started or onEnd removed the record after
            // completion, so the cached apk decides between UNINSTALL and UN_DOWNLOAD.
            if (!FoxBaseSPUtils.getInstance().containsKey(url)) {
                File downloadFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm.apk");
                if (downloadFile != null && downloadFile.exists()) {
                    return DownloadState.UNINSTALL;
                } else {
                    return DownloadState.UN_DOWNLOAD;
                }
            }
            // Record "T,7" looks up breakpoint 7; with no breakpoint the state is UN_DOWNLOAD,
            // otherwise isPause picks STOP_DOWNLOAD or DOWNLOADING.
            String[] temp = FoxBaseSPUtils.getInstance().getString(url, "").split(",");
            BreakpointInfo info_ = OkDownload.with().breakpointStore().get(Integer.parseInt(temp[1]));
            if (info_ == null) {
                return DownloadState.UN_DOWNLOAD;
            } else {
                if (isPause) {
                    return DownloadState.STOP_DOWNLOAD;
                } else {
                    return DownloadState.DOWNLOADING;
                }
            }
        }
    }

    private NotificationManagerCompat buildNotification(String url,
                                                        String packageName,
                                                        String iconUrl,
                                                        int progress,
                                                        boolean isPause,
                                                        String tuiaId,
                                                        boolean show) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, packageName, iconUrl, new Integer(progress), new Byte(isPause ? (byte) 1 : (byte) 0), tuiaId, new Byte(show ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 46, new Class[]{String.class, String.class, String.class, int.class, boolean.class, String.class, boolean.class}, NotificationManagerCompat.class);
        if (result.isSupported) {
            return (NotificationManagerCompat) result.result;
        }
        // Any exception, such as a null app context, is swallowed and the method returns null;
        // otherwise notification id 1 is posted or cancelled.
        try {
            // 通知渠道
            String channelId = "channelId";
            // 通知渠道的名字
            String channelName = "channelName";
            // 通知渠道的描述
            String channelDescription = "channelDescription";
            // 通知渠道的重要等级
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // 通知的小图标
            int icon = R.drawable.fox_notification_download;
            final Context finalContext = FoxBaseUtils.getApp();
            Intent intent = new Intent(finalContext, NotificationBroadCast.class);
            intent.putExtra("url", url);
            intent.putExtra("packageName", packageName);
            intent.putExtra("icon", iconUrl);
            intent.putExtra("tuiaId", tuiaId);

            // Using url.hashCode() as the request code keeps each URL's PendingIntent apart, and
            // FLAG_UPDATE_CURRENT replaces its extras with the latest package, icon and tuiaId.
            final PendingIntent contentIntent = PendingIntent.getBroadcast(finalContext.getApplicationContext(), url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final Notification notification;
            // Only starts the fetch; until onBitmapLoaded fills the cache, the notification falls
            // back to the small-icon resource as its large icon.
            loadIcon(iconUrl, finalContext);
            Bitmap large_icon = null;
            synchronized (bitmapCache) {
                if (bitmapCache.containsKey(iconUrl)) {
                    large_icon = bitmapCache.get(iconUrl);
                }
            }
            /// 适配android8.0的channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(channelDescription);
                // 是否开启指示灯
                channel.enableLights(false);
                // 是否震动
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                // 不播放提示音
                channel.setSound(null, null);
                // 锁屏时公开显示
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) FoxBaseUtils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(finalContext.getApplicationContext(), channelId);
            // Below 100 shows a progress bar titled paused or downloading, exactly 100 shows the
            // install prompt with default alerts, and any other value shows the open prompt.
            if (progress < 100) {
                notification = builder
                        .setContentTitle(isPause ? "暂停下载" : "正在下载").setSmallIcon(icon)
                        .setLargeIcon(large_icon != null ? large_icon : BitmapFactory.decodeResource(finalContext.getResources(), icon))
                        .setDefaults(0)
                        .setColor(ContextCompat.getColor(finalContext.getApplicationContext(), R.color
                                .colorPrimary))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(contentIntent)
                        .setVibrate(new long[]{0})
                        .setSound(null).
                        setProgress(100, progress, false).build();
            } else if (progress == 100) {
                notification = builder
                        .setContentTitle("立即安装")
                        .setContentText("点击领取福利")
                        .setSmallIcon(icon)
                        .setLargeIcon(large_icon != null ? large_icon : BitmapFactory.decodeResource(finalContext.getResources(), icon))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(finalContext.getApplicationContext(), R.color
                                .colorPrimary))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(contentIntent)
                        .setVibrate(new long[]{0}).setSound(null).build();
            } else {
                notification = builder
                        .setContentTitle("立即打开")
                        .setContentText("点击领取福利")
                        .setSmallIcon(icon)
                        .setLargeIcon(large_icon != null ? large_icon : BitmapFactory.decodeResource(finalContext.getResources(), icon))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(finalContext.getApplicationContext(), R.color
                                .colorPrimary))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(contentIntent)
                        .setVibrate(new long[]{0}).setSound(null).build();
            }
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(finalContext
                    .getApplicationContext());
            if (show) {
                // Every download shares id 1, so a notification for one URL replaces another's;
                // show = false removes whatever is showing.
                notificationManagerCompat.notify(1, notification);
            } else {
                notificationManagerCompat.cancel(1);
            }
            return notificationManagerCompat;

        } catch (Exception e) {
            //nothing to do
        }
        return null;
    }

    private synchronized void loadIcon(final String iconUrl, final Context context) {
        if (PatchProxy.proxy(new Object[]{iconUrl, context}, this, changeQuickRedirect, false, 47, new Class[]{String.class, Context.class}, void.class).isSupported) {
            return;
        }
        // Returns early for an empty URL, a null context, or a URL already requested, whether its
        // load is pending or finished.
        if (TextUtils.isEmpty(iconUrl) || context == null || iconLoadFutures.containsKey(iconUrl)) {
            return;
        }
        Future future = ImageLoader.getInstance().loadImage(context, 0, iconUrl, new ImageLoader.LoadCallback() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String url) {
                if (PatchProxy.proxy(new Object[]{bitmap, url}, this, changeQuickRedirect, false, 53, new Class[]{Bitmap.class, String.class}, void.class).isSupported) {
                    return;
                }
                synchronized (bitmapCache) {
                    bitmapCache.put(iconUrl, bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        });
        // Recorded after the request, still inside this method's lock, so a concurrent loadIcon
        // for the same URL cannot issue a second request.
        iconLoadFutures.put(iconUrl, future);
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, packageName}, this, changeQuickRedirect, false, 48, new Class[]{Context.class, String.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        PackageManager packageManager;
        List<PackageInfo> pinfo;
        // packageName must not be null, since equals is called on it; the check scans the whole
        // installed list and stops at the first match.
        packageManager = context.getPackageManager();
        pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
