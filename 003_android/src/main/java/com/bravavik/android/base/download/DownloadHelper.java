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
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.imageloader.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DownloadHelper {

    private static volatile DownloadHelper instance;
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>(10);
    private final HashMap<String, Future<Bitmap>> futureMap = new HashMap<>(10);
    private static boolean downloadSupported; //是否支持app下载
    private final String downloadDir = DeviceInfoUtils.getTmpDirPath("tm");

    public enum DownloadStatus {
        UN_DOWNLOAD, // 未下载
        DOWNLOADING, // 下载中
        UN_INSTALL, // 未安装
        INSTALLED, // 已安装
        STOP_DOWNLOAD, // 暂停下载
        DOWNLOAD_FAIL //下载失败
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                    downloadSupported = FoxBaseSPUtils.getInstance().getBoolean("tuia_sdk_isSupportDownload", true);
                }
            }
        }
        return instance;
    }

    public DownloadStatus getDownloadStatus(String downloadUrl, String packageName, boolean stop) {
        return queryDownloadStatus(downloadUrl, packageName, stop);
    }

    public NotificationManagerCompat showDownloadNotification(String downloadUrl, String packageName, String imageUrl, int downloadProgress, boolean stop, String tuiaId, boolean showNotification) {
        return notifyDownloadProgress(downloadUrl, packageName, imageUrl, downloadProgress, stop, tuiaId, showNotification);
    }

    public synchronized void cancelDownload(String url) {
        if (futureMap.containsKey(url)) {
            Future<Bitmap> bitmapFuture = futureMap.get(url);
            bitmapFuture.cancel(true);
            futureMap.remove(url);
        }
    }

    public DownloadTask startDownload(String url, String fileName, String iconUrl, boolean passIfCompleted, int priority, DownloadCallback downloadCallback) {
        if (!downloadSupported) {
            FoxBaseLogUtils.d("Current setting not support download");
            return null;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        final DownloadTask downloadTask = new DownloadTask.Builder(url, downloadDir, fileName)
                .setMinIntervalMillisCallbackProcess(50)
                .setPassIfAlreadyCompleted(passIfCompleted)// true：文件已下载完成，使用之前的下载文件，否则直接覆盖下载
                .setPriority(priority)
                .build();
        downloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                if (downloadCallback != null) {
                    downloadCallback.onStart();
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, final long currentOffset, final long totalLength) {
                if (downloadCallback == null) {
                    return;
                }
                final float percent = totalLength > 0 ? currentOffset * 100.0f / totalLength : 0;
                //关闭下载，通知栏显示暂停
                if (downloadCallback.isStopped()) {
                    task.cancel();
                    FoxBaseThreadUtils.executeBySingleWithDelay(new FoxBaseThreadUtils.Task<Float>() {
                        @Override
                        public Float doInBackground() throws Throwable {
                            notifyDownloadProgress(url, "", iconUrl, (int) percent, true, "", true);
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

                    return;
                }
                downloadCallback.onProgress(percent);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                if (downloadCallback != null) {
                    downloadCallback.onEnd();
                }
            }
        });
        return downloadTask;
    }

    public void runTask(@NonNull DownloadTask task, DownloadListener listener, int module) {
        if (module == 1) {
            task.enqueue(listener);
        } else if (module == 2) {
            task.execute(listener);
        }
    }

    private DownloadStatus queryDownloadStatus(String downUrl, String packageName, boolean stopped) {
        DownloadStatus status;
        try {
            Application context = FoxBaseUtils.getApp();
            if (context == null) {
                status = DownloadStatus.DOWNLOAD_FAIL;
                return status;
            }

            // 判断是否已安装
            if (isPackageInstalled(context, packageName)) {
                status = DownloadStatus.INSTALLED;
                return status;
            }

            // 判断是否未下载
            if (!FoxBaseSPUtils.getInstance().containsKey(downUrl)) {
                File cacheFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(downUrl) + "tm.apk");
                // 下载完成，判断是否未安装
                if (cacheFile != null && cacheFile.exists()) {
                    status = DownloadStatus.UN_INSTALL;
                    return status;
                }
                status = DownloadStatus.UN_DOWNLOAD;
                return status;
            }

            // 查询断点记录是否存在
            String value = FoxBaseSPUtils.getInstance().getString(downUrl, "");
            if (!TextUtils.isEmpty(value)) {
                String[] values = value.split(",");
                if (values != null && values.length > 1) {
                    BreakpointInfo breakpointInfo = OkDownload.with().breakpointStore().get(Integer.parseInt(values[1]));
                    if (breakpointInfo == null) {
                        status = DownloadStatus.UN_DOWNLOAD;
                        return status;
                    }
                }
            }

            // 之前下载过，查询是否已暂停下载
            if (stopped) {
                // 暂停下载
                status = DownloadStatus.STOP_DOWNLOAD;
                return status;
            } else {
                //未暂停下载
                status = DownloadStatus.DOWNLOADING;
                return status;
            }
        } catch (Exception e) {
            status = DownloadStatus.DOWNLOAD_FAIL;
            return status;
        }
    }

    private NotificationManagerCompat notifyDownloadProgress(String url, String packageName, String imageUrl, int progress, boolean stopped, String tuiaId, boolean showNotification) {
        try {
            // 发送通知栏通知
            String channelId = "channelId";
            CharSequence channelName = "channelName";
            String channelDescription = "channelDescription";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            int downloadIcon = R.drawable.fox_notification_download;

            Application context = FoxBaseUtils.getApp();
            Intent intent = new Intent(context, NotificationBroadCast.class);
            intent.putExtra("url", url);
            intent.putExtra("packageName", packageName);
            intent.putExtra("icon", imageUrl);
            intent.putExtra("tuiaId", tuiaId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            loadNotificationIcon(imageUrl, context);
            final Bitmap downloadIconBitmap;
            synchronized (bitmapCache) {
                downloadIconBitmap = bitmapCache.containsKey(imageUrl) ? bitmapCache.get(imageUrl) : null;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(channelDescription);
                // 设置通知出现时不闪灯
                channel.enableLights(false);
                // 设置通知出现时不震动
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) FoxBaseUtils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
            Notification notification;
            if (progress < 100) {
                notification = builder
                        .setContentTitle(stopped ? "暂停下载" : "正在下载")
                        .setSmallIcon(downloadIcon)
                        .setLargeIcon(downloadIconBitmap != null ? downloadIconBitmap : BitmapFactory.decodeResource(context.getResources(), downloadIcon))
                        .setDefaults(0)
                        .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[]{0})
                        .setSound(null)
                        .setProgress(100, progress, false)
                        .build();
            } else if (progress == 100) {
                notification = builder
                        .setContentTitle("立即安装")
                        .setContentText("点击领取福利")
                        .setSmallIcon(downloadIcon)
                        .setLargeIcon(downloadIconBitmap != null ? downloadIconBitmap : BitmapFactory.decodeResource(context.getResources(), downloadIcon))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[]{0})
                        .setSound(null)
                        .build();
            } else {
                notification = builder
                        .setContentTitle("立即打开")
                        .setContentText("点击领取福利")
                        .setSmallIcon(downloadIcon)
                        .setLargeIcon(downloadIconBitmap != null ? downloadIconBitmap : BitmapFactory.decodeResource(context.getResources(), downloadIcon))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[]{0})
                        .setSound(null)
                        .build();
            }
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
            if (showNotification) {
                notificationManagerCompat.notify(1, notification);
            } else {
                notificationManagerCompat.cancel(1);
            }
            return notificationManagerCompat;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        return null;
    }

    private synchronized void loadNotificationIcon(String downloadIconUrl, Context context) {
        if (TextUtils.isEmpty(downloadIconUrl) || context == null) {
            return;
        }
        if (!futureMap.containsKey(downloadIconUrl)) {
            Future<Bitmap> bitmapFuture;
            bitmapFuture = ImageLoader.getInstance().loadImage(context, 0, downloadIconUrl, new ImageLoader.LoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String token) {
                    synchronized (bitmapCache) {
                        bitmapCache.put(downloadIconUrl, bitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                }
            });
            futureMap.put(downloadIconUrl, bitmapFuture);
        }
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pckManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
        if (null != packageInfo) {
            for (int i = 0; i < packageInfo.size(); i++) {
                PackageInfo pInfo = packageInfo.get(i);
                if (packageName.equals(pInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
