/*
 * Shows an app-download dialog for a promoted package and takes it through four steps: detect,
 * download, install and open. When the view is built it reads the bean from the arguments and
 * tries three things in order: launch the app if it is already installed, install a finished APK
 * from the cache, or enqueue an OkDownload task. onResume and the action button repeat that order.
 * The download listener turns progress and end causes into calls to updateViewState, which records
 * downloadState and redraws the views on the UI thread. logEvent and DeviceInfoUtils send stats
 * and notifications at each step. A download is written as md5(url)+".apk" and renamed to
 * md5(url)+"tm.apk" once complete; installLocalApk looks only for the renamed name.
 */
package com.bravavik.android.view.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.DownloadTaskManager;
import com.bravavik.android.base.util.FileHelper;
import com.bravavik.android.base.util.FoxBaseDownloadBar;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.base.util.PackageHelper;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.ToastUtil;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.util.DownloadDialogHelper;

import java.io.File;

/**
 * State lives in fields shared by the lifecycle callbacks, the two click handlers and the download
 * listener. Most steps run inside try/catch blocks that report to CrashHandler, so a failing step
 * leaves the dialog in its current state instead of crashing the host.
 */
public class DownloadDialogFragment extends DialogFragment {

    /**
     * View references bound in onCreateView. updateViewState checks each one for null before use,
     * so a layout without one of these ids only skips that part of the redraw.
     */
    private TextView titleView,nameView,descView,actionButton;
    private FoxImageView iconView;
    private RelativeLayout closeView;
    private FoxBaseDownloadBar progressBar;
    /**
     * Set only by startDownload. It is cancelled in onDestroyView and again when the download ends
     * in error, so a running download stops together with the dialog's view.
     */
    public DownloadTask downloadTask;
    /**
     * Copied from the bean in initData and startDownload. While it is null or empty,
     * installLocalApk reports no local package. Both cached file names are derived from its MD5.
     */
    private String downloadUrl;
    /**
     * Last state drawn by updateViewState, 1 to 5 as listed there, and 0 until the first redraw.
     * Only the action button reads it, to reset the progress bar before a retry after a failure
     * (5).
     */
    private int downloadState = 0;
    /**
     * Deserialized from the "data" argument in initData. When it is null, logEvent sends nothing,
     * openIfInstalled and startDownload return early, and the views show their fallback texts.
     */
    private FoxBaseNewDownloadBean downloadBean;

    /**
     * Callers put the bean under the "data" key of the bundle; initData reads it from there once
     * the view is built.
     */
    public static DownloadDialogFragment newInstance(Bundle bundle) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created in the fragment lifecycle, or
        // it would not apply to the dialog window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FoxDialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData is called at the end of this method, after every view field is bound, because
        // the state changes it triggers write to those fields.
        View view = inflater.inflate(getLayoutId(), container,false);
        titleView = view.findViewById(R.id.tvAppTitle);
        closeView = view.findViewById(R.id.reDownloadClose);
        iconView = view.findViewById(R.id.ivAppIcon);
        nameView = view.findViewById(R.id.tvAppName);
        descView = view.findViewById(R.id.tvAppDesc);
        actionButton = view.findViewById(R.id.tvAppDownloadBar);
        progressBar = view.findViewById(R.id.foxDownloadBar);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same order as initData: open an installed app, else install a cached
                // APK, else start a new download. After a failed download (state 5) the bar is
                // reset first so the retry starts from zero.
                try {
                    if (downloadState == 5 && null != progressBar) {
                        progressBar.reset();
                    }
                    if (openIfInstalled(true)) {
                        updateViewState(4, "");
                    } else if (installLocalApk(true)) {
                        updateViewState(3, "");
                    } else {
                        startDownload(1);
                    }
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs and dismisses only while the fragment is not hidden; the close is logged
                // with operateType 1. dismissAllowingStateLoss lets the close go through even
                // after the host activity has saved its state.
                if(!isHidden()){
                    logEvent("AppId.66.101.3", 1);
                    dismissAllowingStateLoss();
                }
            }
        });
        initData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The show event is logged with operateType 0. It is silently skipped when initData found
        // no bean.
        logEvent("AppId.66.101.0", 0);
    }

    @Override
    public void onResume() {
        try {
            // Runs on each return to the dialog, such as coming back from the system installer,
            // but with false flags so nothing is launched or installed. The views only switch to
            // the open state (4) or the install state (3). If neither applies, the progress bar is
            // reset.
            if(openIfInstalled(false)){//优先考虑本地文件无需下载
                updateViewState(4,"");
            }else if(installLocalApk(false)){
                updateViewState(3,"");
            }else if (progressBar != null) {
                progressBar.reset();
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(null != downloadTask){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Both the icon load and the download task are cancelled when the view goes away, so the
        // download does not keep running after the dialog's view is destroyed.
        super.onDestroyView();
        if(null != iconView){
            iconView.cancelLoad(true);
        }
        if(null != downloadTask){
            downloadTask.cancel();
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so it can be shown after the host has saved
     * its state without an IllegalStateException; the dialog may then not be restored. Any
     * exception is reported and the dialog is simply not shown.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    //===========================================私有方法==========================================//
    private void logEvent(String dsm, int operateType) {
        // Sends one stats record of type 157. Each value is appended to "", so a null id or url is
        // sent as the text "null". Callers pass operateType 1 when the step also acts (closing,
        // installing, launching) and 0 when it only detects or observes.
        if(null == downloadBean){
            return;
        }
        StatsLogger.ofType(157)
                .put("slot_id", downloadBean.getSlotId() + "")
                .put("order_id", downloadBean.getTuiaId() + "")
                .put("promote_url", downloadBean.getUrl() + "")
                .put("dsm", dsm + "")
                .put("apk_down_scenes", "3")
                .put("operateType", operateType + "")
                .sendDsmLog(null);
    }

    /**
     * 拉起安装包进行安装
     * @return 本地安装包是否存在
     */
    private boolean installLocalApk(boolean install) {
        // Looks only for the renamed, completed file md5(url)+"tm.apk"; a partial md5(url)+".apk"
        // never counts. With install false it still notifies and logs but does not start the
        // installer, which is what onResume relies on.
        try {
            if (FoxSDK.getContext() == null || DeviceInfoUtils.isStringEmpty(downloadUrl)) {
                return false;
            }
            //检查安装包是否存在
            File localFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(downloadUrl) + "tm.apk");
            if (localFile == null || !localFile.exists()) {
                return false;
            }
            // The install notification is shown only when styleControl is non-zero; with 0, the
            // dialog itself is the only prompt.
            if(null != downloadBean && downloadBean.getStyleControl() != 0){
                DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "0",downloadBean, 100, localFile, R.drawable.fox_notification_install,
                        "仅差一步:安装即可领取奖励");
            }
            // A true result means the file exists, not that installation succeeded, because the
            // outcome of installApk is not checked.
            if (install) {
                //安装应用
                PackageHelper.installApk(FoxSDK.getContext(), localFile);
                //上报安装dsm
                DeviceInfoUtils.reportDownloadEvent(4, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                logEvent("AppId.66.101.4", 1);
            } else {
                logEvent("AppId.66.101.4", 0);
            }
            return true;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return false;
    }

    private int getLayoutId(){
        // The layout inflated in onCreateView; every id bound there is looked up in this layout.
        return R.layout.fox_dialog_download;
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // If getArguments() is null, or "data" holds another type, the cast or call throws. The
        // exception is reported and the dialog keeps its layout defaults.
        try {
            downloadBean = (FoxBaseNewDownloadBean) getArguments().getSerializable("data");
            if(null == downloadBean){
                return;
            }
            // The package receiver is given this dialog's package name and icon before any open,
            // install or download is attempted.
            DownloadBroadCast receiver = DeviceInfoUtils.getPackageReceiver();
            if (null != receiver) {
                receiver.setTarget(downloadBean.getPackageName(), downloadBean.getAppIconUri());
            }
            // With no url, downloadUrl stays null and the method stops before the
            // open/install/download choice. A later click can still reach openIfInstalled, which
            // needs only the package name.
            if (DeviceInfoUtils.isStringEmpty(downloadBean.getUrl())) {
                return;
            }
            downloadUrl = downloadBean.getUrl();

            // Same order as the click handler, with the flags set to true, so the app is launched
            // or the installer started as soon as the dialog is built.
            if(openIfInstalled(true)){//优先考虑本地文件无需下载
                updateViewState(4,"");
            }else if(installLocalApk(true)){
                updateViewState(3,"");
            }else{
                startDownload(3);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 开启下载
     */
    private void startDownload(int state){
        // Reports download event 2 before anything else, then re-reads the url. If a completed APK
        // is already cached, it installs that file instead of downloading again.
        try {
            if (null == downloadBean || DeviceInfoUtils.isStringEmpty(downloadBean.getUrl())) {
                return;
            }
            DeviceInfoUtils.reportDownloadEvent(2, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
            downloadUrl = downloadBean.getUrl();
            if (DeviceInfoUtils.isStringEmpty(downloadUrl)) {
                return;
            }
            if(installLocalApk(true)){
                // State 3 ignores the progress text, so "0%" here has no visible effect.
                updateViewState(3,"0%");
            }else{
                // The task writes md5(url)+".apk" into the "tm" temp directory, the same name
                // taskEnd later renames or deletes. Callbacks are delivered on the UI thread. The
                // callback interval is set twice; as a builder setting, the later 300 ms replaces
                // 30 ms, so progress arrives at most about three times a second.
                downloadTask = new DownloadTask.Builder(downloadUrl, DeviceInfoUtils.getTmpDirPath("tm"), Md5Utils.md5(downloadUrl) + ".apk")
                        .setMinIntervalMillisCallbackProcess(30)
                        .setPassIfAlreadyCompleted(false)
                        .setAutoCallbackToUIThread(true)
                        .setConnectionCount(3)
                        .setMinIntervalMillisCallbackProcess(300)
                        .build();
                // Tag key 1 carries the same MD5 that names the task's file.
                downloadTask.addTag(1, Md5Utils.md5(downloadUrl));
                DownloadTaskManager.getInstance().addAutoRemoveListenersWhenTaskEnd(downloadTask.getId());
                // When a task for the same url and file is already running, the listener is only
                // attached to it and a "downloading" toast is shown, instead of enqueueing the
                // task a second time.
                if(StatusUtil.getStatus(downloadTask) != StatusUtil.Status.RUNNING){
                    DownloadTaskManager.getInstance().attachListener(downloadTask, downloadListener);
                    DownloadTaskManager.getInstance().enqueueTaskWithUnifiedListener(downloadTask, downloadListener);
                }else{
                    DownloadTaskManager.getInstance().attachListener(downloadTask, downloadListener);
                    ToastUtil.show("下载中...");
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 如果应用已经安装则直接拉起应用
     *
     * @return 是否是已安装
     */
    private boolean openIfInstalled(boolean open) {
        // Needs a context, a bean and a package name, and returns true only when the package is
        // installed. With open false, the installed state is detected, notified and logged without
        // launching the app, as onResume does.
        try {
            if (FoxSDK.getContext() == null || downloadBean == null ||
                    DeviceInfoUtils.isStringEmpty(downloadBean.getPackageName())) {
                return false;
            }
            //判断应用是否已经安装
            if(!PackageHelper.isAppInstalled(FoxSDK.getContext(), downloadBean.getPackageName())){
                return false;
            }
            // This notification passes "0" as its second argument, like the install notifications.
            // Progress uses "1", and only "1" is cancelled in taskEnd.
            if(null != downloadBean && downloadBean.getStyleControl() != 0 && !DeviceInfoUtils.isStringEmpty(downloadBean.getPackageName())){
                DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(), "0",downloadBean, 100, null, R.drawable.fox_notification_open,
                        "应用已安装完毕,快打开领奖吧!");
            }
            // Launching is logged, then reported as event 6, before PackageHelper starts the app.
            if(open){
                logEvent("AppId.66.101.5", 1);
                //上报并打开app
                DeviceInfoUtils.reportDownloadEvent(6, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                PackageHelper.launchApp(FoxSDK.getContext(), downloadBean.getPackageName());
            }else{
                logEvent("AppId.66.101.5", 0);
            }
            return true;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 下载监听
     */
    private DownloadListener1 downloadListener = new DownloadListener1() {
        // taskStart and progress drop events while the dialog is not showing. taskEnd has no such
        // check; its view updates are skipped inside updateViewState instead, but its file
        // handling and installing still run.
        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            try {
                if(getDialog() == null || !getDialog().isShowing()){
                    return;
                }
                logEvent("AppId.66.101.1", 0);
                updateViewState(1, "0");
                // The start toast appears only when styleControl is exactly 1, while the
                // notifications need only a non-zero value.
                if (null != downloadBean && downloadBean.getStyleControl() == 1) {
                    ToastUtil.show("开始下载");
                }
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            try {
                if(getDialog() == null || !getDialog().isShowing()){
                    return;
                }
                // An unknown length (0 or less) is skipped, because the long division for the
                // notification percentage would divide by zero.
                if (totalLength <= 0) {
                    return;
                }
                // The text and notification percentages are computed differently. For 1995 of 2000
                // bytes, the text is 99.75 rounded by "%.0f" to "100", while the notification gets
                // 1995*100/2000 = 99 by long division.
                String progress = String.format("%.0f", (currentOffset * 100f / totalLength));
                // The percentage is passed as text and parsed back with Integer.valueOf in state
                // 1; this works because "%.0f" yields a whole number without a decimal point.
                updateViewState(1, progress);
                if(null != downloadBean && downloadBean.getStyleControl() != 0){
                    DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(),"1",downloadBean,(int) (currentOffset*100/totalLength),null, R.drawable.fox_notification_download,"正在下载");
                }
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

        }

        // Starts by cancelling the task and removing the progress notification "1". Only ERROR and
        // COMPLETED causes are handled; any other cause, such as a cancel, ends without a view
        // change.
        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            try {
                if (null != task) {
                    task.cancel();
                }
                DeviceInfoUtils.cancelNotification(FoxSDK.getContext(),"1");
                if (null == cause) {
                    return;
                }

                // The cause is matched by its enum name. ERROR shows the retry state 5 and deletes
                // the partial file, so a retry starts from an empty file.
                if(cause.name().contains(EndCause.ERROR.name())){ //下载失败
                    logEvent("AppId.66.101.7", 0);
                    if(null != downloadTask){
                        downloadTask.cancel();
                    }
                    updateViewState(5, "");
                    //操作文件
                    File localFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(downloadUrl) + ".apk");
                    // Only the partial download name is deleted; a finished "tm.apk" from an
                    // earlier run stays in place.
                    if (localFile != null && localFile.exists()) {
                        FileHelper.deleteFile(localFile);
                    }
                }else if(cause.name().contains(EndCause.COMPLETED.name())){
                    // On completion, state 2 is drawn first and then replaced by state 3 once the
                    // installer starts. The file is renamed to the "tm.apk" name that
                    // installLocalApk recognises, and event 4 is reported.
                    logEvent("AppId.66.101.2", 0);
                    //单独上报下载完成dsm
                    DeviceInfoUtils.reportDownloadEvent(3, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                    updateViewState(2, "");
                    //操作文件
                    File localFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(downloadUrl) + ".apk");
                    if (localFile != null && localFile.exists()) {
                        if(FileHelper.renameFile(localFile,Md5Utils.md5(downloadUrl) + "tm.apk")){
                            // The renamed file is looked up again rather than reusing localFile,
                            // because a java.io.File keeps its old path after the file on disk is
                            // renamed.
                            File localFileTMP = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(downloadUrl) + "tm.apk");
                            if (localFileTMP != null && localFileTMP.exists()) {
                                updateViewState(3, "");
                                PackageHelper.installApk(FoxBaseUtils.getApp(), localFileTMP);
                                //上报安装dsm
                                DeviceInfoUtils.reportDownloadEvent(4, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                                if(null != downloadBean && downloadBean != null && downloadBean.getStyleControl() != 0){
                                    DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(),"0",downloadBean,100,localFileTMP,R.drawable.fox_notification_install,"仅差一步:安装即可领取奖励");
                                }
                            }
                        }else{
                            // If the rename fails, the original ".apk" is installed directly. That
                            // file keeps the download name, so a later installLocalApk will not
                            // find it.
                            updateViewState(3, "");
                            PackageHelper.installApk(FoxBaseUtils.getApp(), localFile);
                            //上报安装dsm
                            DeviceInfoUtils.reportDownloadEvent(4, downloadBean != null ? downloadBean.getSlotId() : "", downloadBean);
                            if(null != downloadBean && downloadBean != null && downloadBean.getStyleControl() != 0){
                                DeviceInfoUtils.showDownloadNotification(FoxBaseUtils.getApp(),"0",downloadBean,100,localFile,R.drawable.fox_notification_install,"仅差一步:安装即可领取奖励");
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
     * 更新下载状态
     * 1:下载中,2:下载完成,3:待安装,4:可领取状态,5:下载失败
     *
     * @param type 状态
     * @param progress 下载进度
     */
    private void updateViewState(final int type, final String progress) {
        // The showing check runs on the caller's thread at call time; the Runnable does not repeat
        // it. runOnUiThread runs the block at once when already on the UI thread, as with the
        // listener callbacks, and posts it otherwise.
        try {
            if(getActivity() == null || getDialog() == null || !getDialog().isShowing()){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Each case sets downloadState and fills the title, icon, name and description
                    // from the bean, with fallback texts that differ slightly by state. Cases 1
                    // and 2 hide the button and show the bar; cases 3 to 5 do the reverse and set
                    // the button text. Any other type redraws nothing and leaves downloadState
                    // unchanged.
                    switch (type){
                        case 1:
                            downloadState = 1;
                            if (null != titleView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getTitle())){
                                        titleView.setText(downloadBean.getTitle()); //标题
                                    }else{
                                        titleView.setText("安装并打开即可获得奖励");
                                    }
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励！");
                                }
                            }
                            if (null != iconView && null != downloadBean && !DownloadDialogHelper.isEmpty(downloadBean.getAppIconUri())) {//Icon
                                iconView.setBackgroundDrawable(null);
                                // An icon URI without an http prefix gets "http:" added, which
                                // turns a scheme-less value starting with two slashes into a full
                                // address. Values that already start with http, https included,
                                // are kept as they are.
                                if (!downloadBean.getAppIconUri().startsWith("http")) {
                                    iconView.loadImage("http:" + downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                } else {
                                    iconView.loadImage(downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                }
                            }
                            if (null != nameView) {//应用名称
                                if (null != downloadBean && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            //描述
                            if (null != descView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getDesc())){
                                        descView.setText(downloadBean.getDesc());
                                    }else{
                                        descView.setText("请务必使用下载的安装包安装应用");
                                    }
                                } else {
                                    descView.setText("下载中");
                                }
                            }
                            if(null != actionButton){
                                actionButton.setVisibility(View.GONE);
                            }
                            // The bar moves only when progress text is given; taskStart passes "0"
                            // and progress passes whole-number strings.
                            if(null != progressBar && !DownloadDialogHelper.isEmpty(progress)){
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(Integer.valueOf(progress));
                            }
                            break;
                        case 2:
                            downloadState = 2;
                            if (null != titleView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getTitle())){
                                        titleView.setText(downloadBean.getTitle()); //标题
                                    }else{
                                        titleView.setText("安装并打开即可获得奖励");
                                    }
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }
                            if (null != iconView && null != downloadBean && !DownloadDialogHelper.isEmpty(downloadBean.getAppIconUri())) {//Icon
                                iconView.setBackgroundDrawable(null);
                                if (!downloadBean.getAppIconUri().startsWith("http")) {
                                    iconView.loadImage("http:" + downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                } else {
                                    iconView.loadImage(downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                }
                            }
                            if (null != nameView) {//应用名称
                                if (null != downloadBean && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            //描述
                            if (null != descView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getDesc())){
                                        descView.setText(downloadBean.getDesc());
                                    }else{
                                        descView.setText("请务必使用下载的安装包安装应用");
                                    }
                                } else {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                }
                            }
                            if(null != actionButton){
                                actionButton.setVisibility(View.GONE);
                            }
                            if(null != progressBar){
                                progressBar.setVisibility(View.VISIBLE);
                                // A completed download always shows a full bar, whatever the last
                                // progress callback reported.
                                progressBar.setProgress(100.0F);
                            }
                            break;
                        case 3:
                            downloadState = 3;
                            if (null != titleView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getTitle())){
                                        titleView.setText(downloadBean.getTitle()); //标题
                                    }else{
                                        titleView.setText("安装并打开即可获得奖励");
                                    }
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }
                            if (null != iconView && null != downloadBean && !DownloadDialogHelper.isEmpty(downloadBean.getAppIconUri())) {//Icon
                                iconView.setBackgroundDrawable(null);
                                if (!downloadBean.getAppIconUri().startsWith("http")) {
                                    iconView.loadImage("http:" + downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                } else {
                                    iconView.loadImage(downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                }
                            }
                            if (null != nameView) {//应用名称
                                if (null != downloadBean && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            //描述
                            if (null != descView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getDesc())){
                                        descView.setText(downloadBean.getDesc());
                                    }else{
                                        descView.setText("请务必使用下载的安装包安装应用");
                                    }
                                } else {
                                    descView.setText("立即安装");
                                }
                            }
                            if(null != progressBar){
                                progressBar.setVisibility(View.GONE);
                            }
                            if(null != actionButton){
                                actionButton.setVisibility(View.VISIBLE);
                                // A click now reaches installLocalApk, or first openIfInstalled if
                                // the app has been installed in the meantime.
                                actionButton.setText("立即安装");
                            }
                            break;
                        case 4:
                            downloadState = 4;
                            if (null != titleView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getTitle())){
                                        titleView.setText(downloadBean.getTitle()); //标题
                                    }else{
                                        titleView.setText("就差一步：打开即可领奖");
                                    }
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励！");
                                }
                            }
                            if (null != iconView && null != downloadBean && !DownloadDialogHelper.isEmpty(downloadBean.getAppIconUri())) {//Icon
                                iconView.setBackgroundDrawable(null);
                                if (!downloadBean.getAppIconUri().startsWith("http")) {
                                    iconView.loadImage("http:" + downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                } else {
                                    iconView.loadImage(downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                }
                            }
                            if (null != nameView) {//应用名称
                                if (null != downloadBean && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            //描述
                            if (null != descView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getDesc())){
                                        descView.setText(downloadBean.getDesc());
                                    }else{
                                        descView.setText("点击下方按钮,前往领取奖励");
                                    }
                                } else {
                                    descView.setText("打开应用领奖");
                                }
                            }
                            if(null != progressBar){
                                progressBar.setVisibility(View.GONE);
                            }
                            if(null != actionButton){
                                actionButton.setVisibility(View.VISIBLE);
                                // A click now goes through openIfInstalled, which launches the app
                                // while it is still installed.
                                actionButton.setText("打开领取奖励");
                            }
                            break;
                        case 5:
                            downloadState = 5;
                            if (null != titleView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getTitle())){
                                        titleView.setText(downloadBean.getTitle()); //标题
                                    }else{
                                        titleView.setText("安装并打开即可获得奖励");
                                    }
                                } else {
                                    titleView.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }
                            if (null != iconView && null != downloadBean && !DownloadDialogHelper.isEmpty(downloadBean.getAppIconUri())) {//Icon
                                iconView.setBackgroundDrawable(null);
                                if (!downloadBean.getAppIconUri().startsWith("http")) {
                                    iconView.loadImage("http:" + downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                } else {
                                    iconView.loadImage(downloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                }
                            }
                            if (null != nameView) {//应用名称
                                if (null != downloadBean && !DeviceInfoUtils.isStringEmpty(downloadBean.getApplicationName())) {
                                    nameView.setText(downloadBean.getApplicationName());
                                } else {
                                    nameView.setText("奖励即将到账");
                                }
                            }

                            //描述
                            if (null != descView) {
                                if (null != downloadBean) {
                                    if(!DeviceInfoUtils.isStringEmpty(downloadBean.getDesc())){
                                        descView.setText(downloadBean.getDesc());
                                    }else{
                                        descView.setText("请务必使用下载的安装包安装应用");
                                    }
                                } else {
                                    descView.setText("请务必使用下载的安装包安装应用");
                                }
                            }
                            if(null != progressBar){
                                progressBar.setVisibility(View.GONE);
                            }
                            if(null != actionButton){
                                actionButton.setVisibility(View.VISIBLE);
                                // Because downloadState is now 5, the next click resets the bar
                                // before trying the open/install/download order again.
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
}
