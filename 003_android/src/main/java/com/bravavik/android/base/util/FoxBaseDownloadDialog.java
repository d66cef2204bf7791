/*
 * Shows a full-screen popup that gets a promoted app onto the device: it downloads the APK with
 * OkDownload, starts its installation, then launches the app. Each entry point runs the same order
 * of checks: openIfInstalled first, then installIfDownloaded, and only then startDownload. The
 * entry points are becoming visible, the action button, and bindViews on show, and so each checks
 * for an installed app before any download starts. downloadListener receives OkDownload callbacks
 * and feeds progress and end states into updateStateUi, which records downloadState and rewrites
 * the views on the UI thread. While downloading, the APK sits in the "tm" temp directory as
 * md5(url).apk; on completion it is renamed to md5(url)tm.apk, the only name installIfDownloaded
 * looks for.
 */
package com.bravavik.android.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.bravavik.android.R;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.download.broadcast.DownloadBroadCast;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;

import java.io.File;
import java.util.Locale;

/*
 * 下载进度条对话框(新版-含激励功能)
 */
@SuppressLint("ViewConstructor")
public class FoxBaseDownloadDialog extends FullScreenPopupView {
    /**
     * Host activity; taskStart, progress and updateStateUi skip drawing once it is finishing or
     * the popup is not shown.
     */
    private Activity activity;
    /**
     * The constructor value decides whether bindViews starts the flow by itself, and startDownload
     * then replaces it with the bean's URL. Its MD5 names both cached APK files, so every file
     * lookup depends on its current value.
     */
    private String promoteUrl;
    /**
     * Used only as the apk_down_scenes field in reportEvent.
     */
    private int sceneType;
    /**
     * Task built by the latest startDownload; null until then, and cancelled by taskEnd on error.
     */
    public DownloadTask downloadTask;
    /**
     * Last state passed to updateStateUi, using the 1 to 5 codes documented there; 0 before the
     * first update. The action button reads it to reset the bar after a failure (5).
     */
    private int downloadState = 0;
    /**
     * Describes the promoted app: package, URL, name, style flag and logging bean. When it is
     * null, reportEvent logs nothing, openIfInstalled and startDownload return early, and
     * bindViews skips the receiver setup and the automatic start.
     */
    private FoxBaseNewDownloadBean downloadBean;

    /**
     * The views are looked up in bindViews each time the popup shows; they are null before the
     * first show, which is why updateStateUi checks each one.
     */
    private TextView titleView;
    private RelativeLayout closeView;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private TextView actionButton;
    private FoxBaseDownloadBar progressBar;

    /**
     * Stores the arguments only; views are bound in onShow, and nothing is downloaded until
     * bindViews or a click starts it.
     */
    public FoxBaseDownloadDialog(@NonNull Activity ctx, String url, int scene, FoxBaseNewDownloadBean bean) {
        super(ctx);
        activity = ctx;
        promoteUrl = url;
        sceneType = scene;
        downloadBean = bean;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (openIfInstalled(false)) {
                updateStateUi(4, "");//已安装
            } else if (installIfDownloaded(false)) {
                updateStateUi(3, "");//已下载
            } else {
                if (progressBar != null) {
                    progressBar.reset();
                }
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.fox_base_new_download;
    }

    /**
     * Runs from onShow on every show, so the listeners are set again and, when promoteUrl is
     * non-empty, the automatic open, install or download order runs again each time.
     */
    private void bindViews() {
        titleView = findViewById(R.id.tvAppTitle);
        closeView = findViewById(R.id.reDownloadClose);
        iconView = findViewById(R.id.ivAppIcon);
        nameView = findViewById(R.id.tvAppName);
        descView = findViewById(R.id.tvAppDesc);
        actionButton = findViewById(R.id.tvAppDownloadBar);
        progressBar = findViewById(R.id.foxDownloadBar);

        //下载按钮
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report=true here, so the checks actually launch the app or open the installer
                // instead of only updating the texts.
                try {
                    // State 5 is the failure state set by taskEnd; the bar is reset before the
                    // retry download begins.
                    if (downloadState == 5 && progressBar != null) {//下载失败 重置进度条
                        progressBar.reset();
                    }
                    if (openIfInstalled(true)) {
                        updateStateUi(4, "");//已安装
                    } else if (installIfDownloaded(true)) {
                        updateStateUi(3, "");//已下载
                    } else {
                        startDownload();//下载
                    }
                } catch (Exception e) {
                    // Any exception is reported through CrashHandler and swallowed, so a failing
                    // click leaves the popup as it was.
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the close event with operateType 1 and dismisses only while the popup is
                // shown.
                if (isShow()) {
                    reportEvent("AppId.66.101.3", 1);
                    dismiss();
                }
            }
        });

        // Without a bean there is nothing to watch or download; the two click listeners set above
        // stay attached.
        if (null == downloadBean) {
            return;
        }

        // 监听下载完成安装广播消息
        DownloadBroadCast adsDownloadPackageReceiver = DeviceInfoUtils.getPackageReceiver();
        // The shared receiver from DeviceInfoUtils may be null, in which case no target package is
        // set.
        if (null != adsDownloadPackageReceiver) {
            adsDownloadPackageReceiver.setTarget(downloadBean.getPackageName(), downloadBean.getAppIconUri());
        }

        // Starts by itself only when the constructor received a URL; with an empty URL the popup
        // waits for a button click.
        if (!DeviceInfoUtils.isStringEmpty(promoteUrl)) {
            if (openIfInstalled(true)) {
                updateStateUi(4, "");//已安装
            } else if (installIfDownloaded(true)) {
                updateStateUi(3, "");//已下载
            } else {
                startDownload();//下载
            }
        }
    }

    /**
     * 开启下载
     */
    private void startDownload() {
        // Exceptions are reported and swallowed, so a failed start leaves the UI in its previous
        // state.
        try {
            if (downloadBean == null || DeviceInfoUtils.isStringEmpty(downloadBean.getUrl())) {
                return;
            }

            // This event is sent before the further checks, so it goes out even when a finished
            // APK is found below and no download is made.
            DeviceInfoUtils.reportDownloadEvent(2, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
            // From here on promoteUrl is the bean's URL; taskEnd and later file lookups hash this
            // value.
            promoteUrl = downloadBean.getUrl();
            if (DeviceInfoUtils.isStringEmpty(promoteUrl)) {
                return;
            }

            // Checked with the new URL, so a finished APK from an earlier run is installed instead
            // of being fetched again.
            if (installIfDownloaded(true)) {
                updateStateUi(3, "");//已下载
                return;
            }

            //创建下载任务
            downloadTask = new DownloadTask.Builder(promoteUrl, DeviceInfoUtils.getTmpDirPath("tm"), Md5Utils.md5(promoteUrl) + ".apk")
                    .setMinIntervalMillisCallbackProcess(30/*回调频次*/)
                    .setPassIfAlreadyCompleted(false)
                    .setAutoCallbackToUIThread(true)
                    .setConnectionCount(3)
                    .setMinIntervalMillisCallbackProcess(300)
                    .build();
            // The task writes md5(url).apk into the tm temp directory over three connections with
            // callbacks on the UI thread; setPassIfAlreadyCompleted(false) makes OkDownload
            // download again rather than skip a completed file. Tag key 1 carries the same MD5.
            downloadTask.addTag(1, Md5Utils.md5(promoteUrl));

            //任务结束时自动移除监听
            DownloadTaskManager.getInstance().addAutoRemoveListenersWhenTaskEnd(downloadTask.getId());

            //开始下载
            if (StatusUtil.getStatus(downloadTask) != StatusUtil.Status.RUNNING) {
                // A task that is not running gets the listener and is enqueued with it as its
                // unified listener.
                DownloadTaskManager.getInstance().attachListener(downloadTask, downloadListener);
                DownloadTaskManager.getInstance().enqueueTaskWithUnifiedListener(downloadTask, downloadListener);
            } else {
                // A task already running is not enqueued again; attaching the listener lets this
                // popup follow its progress, and a toast says it is downloading.
                DownloadTaskManager.getInstance().attachListener(downloadTask, downloadListener);
                ToastUtil.show("下载中...");
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends one stats log of type 157 with the event code, scene, current URL and operateType.
     * Callers pass 1 for user-triggered launches, installs and closes and 0 for the rest. The "" +
     * prefix turns a null promoteUrl into the text "null".
     */
    private void reportEvent(String dpmCode, int operateType) {
        if (downloadBean == null) {
            return;
        }

        StatsLogger.ofType(157)
                .put("dpm", "" + dpmCode)
                .put("apk_down_scenes", "" + sceneType)
                .put("promote_url", "" + promoteUrl)
                .put("operateType", "" + operateType)
                .sendDsmLog(downloadBean.getSdkDsmLogRspBean());
    }

    /**
     * 下载任务回调监听
     */
    private DownloadListener1 downloadListener = new DownloadListener1() {
        // The start is logged even after the popup is gone, but the UI only changes while the
        // activity lives and the popup is shown; state 1 with "0" shows the bar at zero.
        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            //开始下载
            reportEvent("AppId.66.101.1", 0);
            if (activity == null || activity.isFinishing() || !isShow()) {
                return;
            }

            //进度回显
            updateStateUi(1, "0");
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            try {
                if (activity == null || activity.isFinishing() || !isShow()) {
                    return;
                }

                // An unknown or zero total is skipped to avoid dividing by zero. Example: 9,960 of
                // 10,000 bytes gives 99.6, which "%.0f" rounds to "100" for the bar, while the
                // long division 996,000 / 10,000 gives 99 for the notification.
                if (totalLength > 0) {
                    String progress = String.format(Locale.CHINA, "%.0f", currentOffset * 100f / totalLength);
                    updateStateUi(1, progress);
                    if (downloadBean != null && downloadBean.getStyleControl() != 0) {
                        DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "1", downloadBean, (int) (currentOffset * 100L / totalLength), null, R.drawable.fox_notification_download, "正在下载");
                    }
                }
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            try {
                if (task != null) {
                    task.cancel();
                }
                DeviceInfoUtils.cancelNotification(FoxBaseUtils.getApp(), "1");

                // Without a cause nothing after the notification clearing happens.
                if (cause == null) {
                    return;
                }

                if (cause.name().contains(EndCause.ERROR.name())) {
                    //下载失败
                    if (downloadTask != null) {
                        downloadTask.cancel();
                    }

                    reportEvent("AppId.66.101.7", 0);

                    //进度回显
                    updateStateUi(5, "");

                    // 异常 情况删除文件
                    File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(promoteUrl) + ".apk");
                    // Deleting the partial md5(url).apk means a retry fetches the whole file
                    // again.
                    if (file != null && file.exists()) {
                        FileHelper.deleteFile(file);
                    }
                } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                    //下载完成
                    DeviceInfoUtils.reportDownloadEvent(3, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                    reportEvent("AppId.66.101.2", 0);
                    updateStateUi(2, "");

                    // The finished file is found under its download name and renamed to
                    // md5(url)tm.apk, the name installIfDownloaded looks for, so reopening the
                    // popup later offers installation.
                    File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(promoteUrl) + ".apk");
                    if (file != null && file.exists()) {
                        if (FileHelper.renameFile(file, Md5Utils.md5(promoteUrl) + "tm.apk")) {
                            File newFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(promoteUrl) + "tm.apk");
                            if (newFile != null && newFile.exists()) {
                                //进度回显
                                updateStateUi(3, "");

                                DeviceInfoUtils.reportDownloadEvent(4, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                                // The installer is opened with the application context; the
                                // install notification below is posted only when the style flag is
                                // non-zero.
                                PackageHelper.installApk(FoxBaseUtils.getApp(), newFile);

                                if (downloadBean != null && downloadBean.getStyleControl() != 0) {
                                    DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "0", downloadBean, 100, newFile, R.drawable.fox_notification_install, "仅差一步:安装即可领取奖励");
                                }
                            }
                        } else {
                            //进度回显
                            updateStateUi(3, "");

                            DeviceInfoUtils.reportDownloadEvent(4, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                            PackageHelper.installApk(FoxBaseUtils.getApp(), file);

                            if (downloadBean != null && downloadBean.getStyleControl() != 0) {
                                DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "0", downloadBean, 100, file, R.drawable.fox_notification_install, "仅差一步:安装即可领取奖励");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * 尝试安装
     *
     * @return true:存在已下载的安装包;false:没有已下载安装包
     */
    private boolean installIfDownloaded(boolean report) {
        try {
            // Without an app context or a URL no file name can be built, so nothing counts as
            // downloaded.
            if (FoxBaseUtils.getApp() == null || DeviceInfoUtils.isStringEmpty(promoteUrl)) {
                return false;
            }

            File file = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(promoteUrl) + "tm.apk");
            if (file == null || !file.exists()) {
                return false;
            }

            // The install notification is posted on every successful check when the style flag is
            // non-zero, including the silent ones from onVisibilityChanged.
            if (downloadBean != null && downloadBean.getStyleControl() != 0) {
                DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "0", downloadBean, 100, file, R.drawable.fox_notification_install, "仅差一步,安装即可领取奖励");
            }

            if (report) {
                PackageHelper.installApk(FoxBaseUtils.getApp(), file);

                DeviceInfoUtils.reportDownloadEvent(4, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                reportEvent("AppId.66.101.4", 1);
            } else {
                reportEvent("AppId.66.101.4", 0);
            }
            return true;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 尝试打开
     *
     * @return true:应用已安装;false:应用未安装
     */
    private boolean openIfInstalled(boolean report) {
        try {
            if (FoxBaseUtils.getApp() == null || downloadBean == null) {
                return false;
            }

            // An empty package name can never match an installed app, so the check is skipped.
            if (DeviceInfoUtils.isStringEmpty(downloadBean.getPackageName())) {
                return false;
            }

            // 检测是否安装
            boolean installed = PackageHelper.isAppInstalled(FoxBaseUtils.getApp(), downloadBean.getPackageName());
            if (!installed) {
                return false;
            }

            if (downloadBean != null && downloadBean.getStyleControl() != 0 && !DeviceInfoUtils.isStringEmpty(downloadBean.getPackageName())) {
                DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "0", downloadBean, 100, null, R.drawable.fox_notification_open, "应用已安装完毕,快打开领奖吧!");
            }

            if (report) {
                reportEvent("AppId.66.101.5", 1);

                // 激活
                DeviceInfoUtils.reportDownloadEvent(6, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);

                //打开应用
                PackageHelper.launchApp(FoxBaseUtils.getApp(), downloadBean.getPackageName());
            } else {
                reportEvent("AppId.66.101.5", 0);
            }
            return true;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新进度UI
     *
     * @param state    状态:1=下载中、2=下载完成、3=下载完成立即安装、4=安装完成则直接打开、5=下载失败请点击重试
     * @param progress 进度
     */
    private void updateStateUi(int state, String progress) {
        try {
            downloadState = state;

            if (activity == null || activity.isFinishing() || !isShow()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // States 1 and 2 hide the button and show the bar; states 3, 4 and 5 hide the
                    // bar and show the button with install, open or retry text.
                    switch (state) {
                        case 1:
                            if (titleView != null) {
                                if (downloadBean != null) {
                                    titleView.setText("安装并打开即可获得奖励");
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励！");
                                }
                            }

                            if (nameView != null) {
                                if (downloadBean != null && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            if (descView != null) {
                                if (downloadBean != null) {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    descView.setText("下载中");
                                }
                            }

                            if (actionButton != null) {
                                actionButton.setVisibility(View.GONE);
                            }

                            // Only state 1 passes progress; empty text leaves the bar's value as
                            // it is. The text is parsed as an int, so it must be whole-number text
                            // such as "25", as the progress callback produces.
                            if (progressBar != null && !DeviceInfoUtils.isStringEmpty(progress)) {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(Integer.valueOf(progress));
                            }
                            break;
                        case 2:
                            if (titleView != null) {
                                if (downloadBean != null) {
                                    titleView.setText("安装并打开即可获得奖励");
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }

                            if (nameView != null) {
                                if (downloadBean != null && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            if (descView != null) {
                                if (downloadBean != null) {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                }
                            }

                            if (actionButton != null) {
                                actionButton.setVisibility(View.GONE);
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                // Completion sets the bar to 100 whatever the last progress
                                // callback showed, for example 99.
                                progressBar.setProgress(100.0F);
                            }
                            break;
                        case 3:
                            if (titleView != null) {
                                if (downloadBean != null) {
                                    titleView.setText("安装并打开即可获得奖励");
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }

                            if (nameView != null) {
                                if (downloadBean != null && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            if (descView != null) {
                                if (downloadBean != null) {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    descView.setText("立即安装");
                                }
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            // A click on this button reruns the checks, and
                            // installIfDownloaded(true) then opens the installer.
                            if (actionButton != null) {
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("立即安装");
                            }
                            break;
                        case 4:
                            if (titleView != null) {
                                if (downloadBean != null) {
                                    titleView.setText("就差一步：打开即可领奖");
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励！");
                                }
                            }

                            if (nameView != null) {
                                if (nameView != null && downloadBean != null && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            if (descView != null) {
                                if (downloadBean != null) {
                                    descView.setText("点击下方按钮,前往领取奖励");
                                } else {
                                    descView.setText("打开应用领奖");
                                }
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            // A click reruns the checks, and openIfInstalled(true) then launches
                            // the app.
                            if (actionButton != null) {
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("打开领取奖励");
                            }
                            break;
                        case 5:
                            if (titleView != null) {
                                if (downloadBean != null) {
                                    titleView.setText("安装并打开即可获得奖励");
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }

                            if (nameView != null) {
                                if (downloadBean != null && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            if (descView != null) {
                                if (downloadBean != null) {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                }
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            // A click resets the bar and, since the partial file was deleted,
                            // downloads the APK again.
                            if (actionButton != null) {
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("下载失败请点击重试");
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        reportEvent("AppId.66.101.0", 0);
        bindViews();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShow()) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
