/*
 * Shows a full-screen popup that takes one promoted app through three steps, open, install and
 * download, driven by a FoxBaseNewDownloadBean and a URL. Each time the popup becomes visible, and
 * again in onShow through initView, it tries these steps in a fixed order. First it launches the
 * app if its package is installed; otherwise it hands an already finished APK to the installer;
 * otherwise it starts or rejoins the download. The download runs as commonTask, and
 * downloadListener1 feeds progress and the end result back into setUI and the notification
 * helpers. The field mType keeps the last state passed to setUI, so the button handler can tell
 * when the last download failed.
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

import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.cause.b;
import com.liulishuo.okdownload.core.listener.a;
import com.liulishuo.okdownload.g;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;
import com.bravavik.android.view.R;

import java.io.File;
import java.util.Locale;

/**
 * 下载对话框
 */
@SuppressLint("ViewConstructor")
public class FoxBaseDownloadDialog extends FullScreenPopupView {
    private static final String TAG = "AdDownloadDialog";
    private TextView tvAppTitle;
    private ImageView ivAppIcon;
    private TextView tvAppName;
    private TextView tvAppDesc;
    private TextView tvAppDownloadBar;
    /**
     * Custom progress bar. It is reset each time the dialog becomes visible, and before a retry
     * when the last state was TYPE_DOWNLOAD_ERROR.
     */
    private FoxBaseDownloadBar foxDownloadBar;

    private Activity mActivity;
    private String mUrl;
    private int mScenes;
    /**
     * Last state passed to setUI, one of the TYPE_* constants below. It is 0 until the first setUI
     * call, and no case in setUI matches 0.
     */
    private int mType = 0;
    /**
     * State codes for setUI. TYPE_DOWNLOAD_ERROR turns the main button into a retry button.
     */
    public static final int TYPE_DOWNLOAD_PROGRESS = 1;
    public static final int TYPE_DOWNLOAD_COMPLETE = 2;
    public static final int TYPE_INSTALL = 3;
    public static final int TYPE_OPEN = 4;
    public static final int TYPE_DOWNLOAD_ERROR = 5;
    /**
     * A new task is built from the current mUrl on each dealDownload call. taskEnd also calls x()
     * on it in its first cause branch.
     */
    public c commonTask;
    /**
     * Value passed to FoxBaseMaidianUtil.build for every report sent from postDownload.
     */
    public static final int TYPE = 157;

    /**
     * Keeps the hosting activity, whose runOnUiThread and isFinishing setUI relies on. Also keeps
     * the URL, the scene number sent with each report, and the bean that describes the promoted
     * app. No views are bound here; that waits for onShow.
     */
    public FoxBaseDownloadDialog(@NonNull Activity activity, String url, int scenes, FoxBaseNewDownloadBean newDownloadBean) {
        super(activity);
        this.mActivity = activity;
        this.mUrl = url;
        this.mScenes = scenes;
        this.mNewDownloadBean = newDownloadBean;
    }

    private RelativeLayout reDownloadClose;
    private FoxBaseNewDownloadBean mNewDownloadBean;

    /**
     * Acts only when the view becomes visible. The open and install checks pass false here, so
     * they only report with operateType 0 and switch the UI, without launching or installing
     * anything.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The first report fires only when the fixed package "com.bravavik.android.demo" is
        // installed, whatever the promoted app is.
        if (visibility == View.VISIBLE) {
            //已安装
            if (FoxBaseAppUtil.isAppInstall(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "com.bravavik.android.demo")) {
                FoxBaseCommonUtils.postDataCheck(5, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
            }
            // Order matters: an installed app wins over a downloaded APK, and a finished APK wins
            // over a new download, so a file already on disk is not fetched again.
            if (toOpenApp(false)) {
                setUI(TYPE_OPEN, "");
                return;
            }
            if (toInstallApp(false)) {
                setUI(TYPE_INSTALL, "");
                return;
            }
            // The bar is reset after dealDownload, so a started or rejoined download draws from
            // zero until the next progress callback arrives.
            dealDownload();
            if (foxDownloadBar != null) {
                foxDownloadBar.reset();
            }
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_base_new_download;
    }

    /**
     * Called from onShow, so views are looked up and click listeners set again on every show.
     * After binding, it repeats the open, install, download order with post set to true. Unlike
     * onVisibilityChanged, this launches the app or opens the installer directly.
     */
    private void initView() {
        tvAppTitle = (TextView) findViewById(R.id.tvAppTitle);
        reDownloadClose = findViewById(R.id.reDownloadClose);
        ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvAppDesc = (TextView) findViewById(R.id.tvAppDesc);
        tvAppDownloadBar = (TextView) findViewById(R.id.tvAppDownloadBar);
        foxDownloadBar = findViewById(R.id.foxDownloadBar);
        // Main button: the same open, install, download chain, this time started by the user.
        // Exceptions are caught, so a failing step does not end the click with a crash.
        tvAppDownloadBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //重置进度条
                    if (mType == TYPE_DOWNLOAD_ERROR && foxDownloadBar != null) {
                        foxDownloadBar.reset();
                    }
                    if (toOpenApp(true)) {
                        setUI(TYPE_OPEN, "");
                        return;
                    }
                    if (toInstallApp(true)) {
                        setUI(TYPE_INSTALL, "");
                        return;
                    }
                    dealDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The close area reports "AppId.66.101.3" with operateType 1 before dismissing. The back
        // key in onKeyDown dismisses without this report.
        reDownloadClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow()) {
                    postDownload("AppId.66.101.3", 1);
                    dismiss();
                }
            }
        });
        //检查是否可以安装
        if (mNewDownloadBean == null || FoxBaseCommonUtils.isEmpty(mUrl)) {
            return;
        }
        if (toOpenApp(true)) {
            setUI(TYPE_OPEN, "");
            return;
        }
        if (toInstallApp(true)) {
            setUI(TYPE_INSTALL, "");
            return;
        }
        dealDownload();
    }

    /**
     * Builds and starts the download for the bean's URL, or attaches to the task's current run.
     * The file goes into the "tm" download directory, named with the MD5 string of the URL plus
     * ".apk"; taskEnd later looks up this same name to delete or rename it. Example: URL u gives
     * md5(u).apk while downloading and md5(u)tm.apk once finished.
     */
    private void dealDownload() {
        try {
            // The bean's URL, not the constructor's, is what gets downloaded. mUrl is overwritten
            // below, and every later file name comes from this value.
            if (mNewDownloadBean == null || FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getUrl())) {
                return;
            }
            FoxBaseCommonUtils.postDataCheck(2, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");

            mUrl = mNewDownloadBean.getUrl();
            if (FoxBaseCommonUtils.isEmpty(mUrl)) {
                return;
            }
            // Checked again because mUrl may have just changed, so a finished APK for the bean's
            // URL is offered instead of being fetched twice.
            if (toInstallApp(true)) {
                setUI(TYPE_INSTALL, "");
                return;
            }
            // The name ends in plain ".apk". The "tm.apk" suffix is added only by the rename in
            // taskEnd, so toInstallApp does not pick up a file still being written.
            commonTask = new c.a(mUrl, FoxBaseCommonUtils.getDownLoadPath("tm"), FoxBaseEncryptUtils.encryptMD5ToString(mUrl) + ".apk")
                    .b(30)
                    .b(false)
                    .a(true)
                    .a(3)
                    .b(300)
                    .a();
            //给任务打上tag
            commonTask.a(1, FoxBaseEncryptUtils.encryptMD5ToString(mUrl));
            /*移除同名监听*/
            FoxBaseDownloadUtils.getListenerManager().b(commonTask.c());

            //判断是否在下载中
            final g.a status = g.a(commonTask);
            // downloadListener1 is attached in both branches, so callbacks reach this dialog
            // either way. Only a status other than g.a.b makes the second listener-manager call;
            // the g.a.b branch shows the "下载中..." toast instead.
            if (status != g.a.b) {
                //当前未下载,直接调用下载
                FoxBaseDownloadUtils.getListenerManager().a(commonTask, downloadListener1);
                FoxBaseDownloadUtils.getListenerManager().b(commonTask, downloadListener1);
            } else {
                FoxBaseDownloadUtils.getListenerManager().a(commonTask, downloadListener1);
                FoxBaseToastUtils.showShort("下载中...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends one report built on TYPE, carrying the event code dpm, the scene, the current mUrl and
     * the operation type, through the bean's log data. Values become strings by concatenation, so
     * a null mUrl is sent as "null". With no bean, nothing is sent. operateType 1 is used by the
     * close button and by the post=true branches of toInstallApp and toOpenApp; every other call
     * passes 0.
     */
    private void postDownload(String dpm, int operatetype) {
        if (mNewDownloadBean == null) {
            return;
        }
        FoxBaseMaidianUtil.build(TYPE).set("dpm", "" + dpm)
                .set("apk_down_scenes", "" + mScenes)
                .set("promote_url", "" + mUrl)
                .set("operateType", "" + operatetype)
                .postDownload(mNewDownloadBean.getSdkDsmLogRspBean());
    }

    /**
     * Returns true when the finished APK, md5(mUrl) plus "tm.apk" in the "tm" directory, exists;
     * the caller then shows TYPE_INSTALL. An empty mUrl, a missing application context or any
     * exception gives false, which sends the caller on to the download step.
     */
    private boolean toInstallApp(boolean post) {
        try {
            if (com.bravavik.android.base.util.FoxBaseUtils.getApp() == null || FoxBaseCommonUtils.isEmpty(mUrl)) {
                return false;
            }
            File newFile = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl) + "tm.apk");
            if (newFile != null && newFile.exists()) {
                // When the bean's style control is non-zero, an install notification is posted on
                // channel "0" with the file and the value 100. It falls back to "立即安装" when the
                // app name is empty.
                if (mNewDownloadBean != null && mNewDownloadBean.getStyleControl() != 0) {
                    FoxBaseCommonUtils.showChannelNewNotification(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "0",
                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? "立即安装" : mNewDownloadBean.getApplicationName(),
                            "仅差一步,安装即可领取奖励",
                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? "" : mNewDownloadBean.getPackageName(),
                            100,
                            newFile,
                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTuiaId()) ? "" : mNewDownloadBean.getTuiaId(),
                            R.drawable.fox_notification_install);
                }
                // With post true it opens the installer and reports check 4 and operateType 1.
                // With post false it only reports operateType 0.
                if (post) {
                    FoxBaseAppUtil.openFile(com.bravavik.android.base.util.FoxBaseUtils.getApp(), newFile);
                    FoxBaseCommonUtils.postDataCheck(4, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                    postDownload("AppId.66.101.4", 1);
                } else {
                    postDownload("AppId.66.101.4", 0);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the bean's package is installed, so callers switch to TYPE_OPEN and skip
     * the install and download steps. A missing context, bean or package name, or any exception,
     * gives false.
     */
    private boolean toOpenApp(boolean post) {
        try {
            if (com.bravavik.android.base.util.FoxBaseUtils.getApp() == null || mNewDownloadBean == null || FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())) {
                return false;
            }
            if (FoxBaseAppUtil.isAppInstall(com.bravavik.android.base.util.FoxBaseUtils.getApp(), mNewDownloadBean.getPackageName())) {
                //判断是否出现打开结果
                if (mNewDownloadBean != null && mNewDownloadBean.getStyleControl() != 0 && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())) {
                    // Same channel "0" notification as the install case, but with no file and the
                    // open icon.
                    FoxBaseCommonUtils.showChannelNewNotification(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "0",
                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? "打开应用领奖" : mNewDownloadBean.getApplicationName(),
                            "应用已安装完毕,快打开领奖吧!",
                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? "" : mNewDownloadBean.getPackageName(),
                            100, null,
                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTuiaId()) ? "" : mNewDownloadBean.getTuiaId(),
                            R.drawable.fox_notification_open);
                }
                // With post true it reports first and then launches the package. With post false
                // it only reports.
                if (post) {
                    postDownload("AppId.66.101.5", 1);
                    FoxBaseAppUtil.openOtherApp(com.bravavik.android.base.util.FoxBaseUtils.getApp(), mNewDownloadBean.getPackageName());
                } else {
                    postDownload("AppId.66.101.5", 0);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据下载状态设置ui
     *
     * @param type
     * @param progress
     */
    private void setUI(final int type, final String progress) {
        try {
            // mType is stored before the guard below. So a state reached while the popup is hidden
            // still decides the retry reset on the next click.
            mType = type;

            // Nothing is drawn once the activity is finishing or the popup is not showing.
            if (mActivity == null || mActivity.isFinishing() || !isShow()) {
                return;
            }
            // Views change only inside runOnUiThread, which lets the download callbacks call this
            // method from any thread. progress is read only by the progress and complete cases. It
            // must be empty or a decimal integer string, because the progress case parses it with
            // Integer.valueOf.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        // Progress state: the button is hidden and the bar shows the parsed
                        // percentage. An empty progress leaves the bar as it is, which is why
                        // taskStart passes "0".
                        case TYPE_DOWNLOAD_PROGRESS:
                            if (tvAppTitle != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppTitle.setText("安装并打开即可获得奖励");
                                } else {
                                    tvAppTitle.setText("务必使用本下载包安装,快速领取奖励！");
                                }
                            }
                            if (tvAppName != null) {
                                if (mNewDownloadBean != null && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())) {
                                    tvAppName.setText(mNewDownloadBean.getApplicationName());
                                } else {
                                    tvAppName.setText("奖励即将到账");
                                }
                            }
                            if (tvAppDesc != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    tvAppDesc.setText("下载中");
                                }
                            }
                            if (tvAppDownloadBar != null) {
                                tvAppDownloadBar.setVisibility(View.GONE);
                            }
                            if (foxDownloadBar != null && !FoxBaseCommonUtils.isEmpty(progress)) {
                                foxDownloadBar.setVisibility(View.VISIBLE);
                                foxDownloadBar.setProgress(Integer.valueOf(progress));
                            }
                            break;
                        // Complete state: same texts as the progress case. The bar is set to 100
                        // only when progress is non-empty; taskEnd passes "", so the bar keeps its
                        // last value.
                        case TYPE_DOWNLOAD_COMPLETE:
                            if (tvAppTitle != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppTitle.setText("安装并打开即可获得奖励");
                                } else {
                                    tvAppTitle.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }
                            if (tvAppName != null) {
                                if (mNewDownloadBean != null && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())) {
                                    tvAppName.setText(mNewDownloadBean.getApplicationName());
                                } else {
                                    tvAppName.setText("奖励即将到账");
                                }
                            }
                            if (tvAppDesc != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                }
                            }
                            if (tvAppDownloadBar != null) {
                                tvAppDownloadBar.setVisibility(View.GONE);
                            }
                            if (foxDownloadBar != null && !FoxBaseCommonUtils.isEmpty(progress)) {
                                foxDownloadBar.setVisibility(View.VISIBLE);
                                foxDownloadBar.setProgress(100);
                            }
                            break;
                        // The install and open states hide the bar and turn the button into the
                        // action that toInstallApp or toOpenApp runs on the next click.
                        case TYPE_INSTALL:
                            if (tvAppTitle != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppTitle.setText("安装并打开即可获得奖励");
                                } else {
                                    tvAppTitle.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }
                            if (tvAppName != null) {
                                if (mNewDownloadBean != null && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())) {
                                    tvAppName.setText(mNewDownloadBean.getApplicationName());
                                } else {
                                    tvAppName.setText("奖励即将到账");
                                }
                            }
                            if (tvAppDesc != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    tvAppDesc.setText("立即安装");
                                }
                            }
                            if (foxDownloadBar != null) {
                                foxDownloadBar.setVisibility(View.GONE);
                            }
                            if (tvAppDownloadBar != null) {
                                tvAppDownloadBar.setVisibility(View.VISIBLE);
                                tvAppDownloadBar.setText("立即安装");
                            }
                            break;
                        case TYPE_OPEN:
                            if (tvAppTitle != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppTitle.setText("就差一步：打开即可领奖");
                                } else {
                                    tvAppTitle.setText("务必使用本下载包安装,快速领取奖励！");
                                }
                            }
                            if (tvAppName != null) {
                                if (tvAppName != null && mNewDownloadBean != null && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())) {
                                    tvAppName.setText(mNewDownloadBean.getApplicationName());
                                } else {
                                    tvAppName.setText("奖励即将到账");
                                }
                            }
                            if (tvAppDesc != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppDesc.setText("点击下方按钮,前往领取奖励");
                                } else {
                                    tvAppDesc.setText("打开应用领奖");
                                }
                            }
                            if (foxDownloadBar != null) {
                                foxDownloadBar.setVisibility(View.GONE);
                            }
                            if (tvAppDownloadBar != null) {
                                tvAppDownloadBar.setVisibility(View.VISIBLE);
                                tvAppDownloadBar.setText("打开领取奖励");
                            }
                            break;
                        // Error state: the button becomes a retry. Its click handler resets the
                        // bar, because mType now equals TYPE_DOWNLOAD_ERROR.
                        case TYPE_DOWNLOAD_ERROR:
                            if (tvAppTitle != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppTitle.setText("安装并打开即可获得奖励");
                                } else {
                                    tvAppTitle.setText("务必使用本下载包安装,快速领取奖励!");
                                }
                            }
                            if (tvAppName != null) {
                                if (mNewDownloadBean != null && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())) {
                                    tvAppName.setText(mNewDownloadBean.getApplicationName());
                                } else {
                                    tvAppName.setText("奖励即将到账");
                                }
                            }
                            if (tvAppDesc != null) {
                                if (mNewDownloadBean != null) {
                                    tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                } else {
                                    tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                }
                            }
                            if (foxDownloadBar != null) {
                                foxDownloadBar.setVisibility(View.GONE);
                            }
                            if (tvAppDownloadBar != null) {
                                tvAppDownloadBar.setVisibility(View.VISIBLE);
                                tvAppDownloadBar.setText("下载失败请点击重试");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The show event is reported before initView, so it comes ahead of any open, install or
        // download report made while binding.
        postDownload("AppId.66.101.0", 0);
        initView();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key while shown closes the dialog and consumes the event; otherwise the default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShow()) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives callbacks for commonTask. taskStart, progress and taskEnd drive the UI, the reports
     * and the notifications; connected and retry have empty bodies.
     */
    private a downloadListener1 = new a() {
        @Override
        public void taskStart(@NonNull c task, @NonNull com.liulishuo.okdownload.core.listener.assist.a.b model) {
            // The start is reported before the visibility guard, so it is logged even when the
            // dialog is no longer showing.
            postDownload("AppId.66.101.1", 0);
            if (mActivity == null || mActivity.isFinishing() || !isShow()) {
                return;
            }
            setUI(TYPE_DOWNLOAD_PROGRESS, "0");
        }

        @Override
        public void connected(@NonNull c task, int blockCount, long currentOffset, long totalLength) {

        }

        // Turns the byte offsets into a percentage twice: a rounded float for the dialog and an
        // integer division for the notification. Example: 1023 of 2048 bytes is 49.95, shown as
        // "50" by "%.0f" but sent to channel "1" as 49. A total length of zero or less skips both.
        @Override
        public void progress(@NonNull c task, long currentOffset, long totalLength) {
            try {
                if (mActivity == null || mActivity.isFinishing() || !isShow()) {
                    return;
                }
                if (totalLength > 0) {
                    String strNow = String.format(Locale.CHINA, "%.0f", currentOffset * 100f / totalLength);
                    setUI(TYPE_DOWNLOAD_PROGRESS, strNow);
                    if (mNewDownloadBean != null && mNewDownloadBean.getStyleControl() != 0) {
                        //更新通知栏下载进度
                        FoxBaseCommonUtils.showChannelNewNotification(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "1",
                                FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? "正在下载" : mNewDownloadBean.getApplicationName(), ".",
                                FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? "" : mNewDownloadBean.getPackageName(),
                                (int) (currentOffset * 100 / totalLength),
                                null,
                                FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTuiaId()) ? "" : mNewDownloadBean.getTuiaId(),
                                R.drawable.fox_notification_download);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void retry(@NonNull c task, @NonNull b cause) {

        }

        // Runs once the task stops. The channel "1" progress notification is cancelled first,
        // whatever the outcome. Then the cause name picks one of two branches; a cause that
        // matches neither gets only that cancellation.
        @Override
        public void taskEnd(@NonNull c task, @NonNull com.liulishuo.okdownload.core.cause.a cause, @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.core.listener.assist.a.b model) {
            try {
                if (task != null) {
                    task.x();
                }
                //取消下载中通知
                FoxBaseCommonUtils.cancelNotify(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "1");
                if (cause != null) {
                    // This branch reports "AppId.66.101.7" and shows the retry state. It then
                    // deletes the partial md5(mUrl).apk, so the next attempt does not find a stale
                    // file.
                    if (cause.name().contains(com.liulishuo.okdownload.core.cause.a.b.name())) {
                        if (commonTask != null) {
                            commonTask.x();
                        }
                        //提示下载失败，并删除已经存在的文件
                        postDownload("AppId.66.101.7", 0);
                        setUI(TYPE_DOWNLOAD_ERROR, "");
                        File temFile = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl) + ".apk");
                        if (temFile != null && temFile.exists()) {
                            FoxBaseFileUtils.delete(temFile);
                        }

                    } else if (cause.name().contains(com.liulishuo.okdownload.core.cause.a.a.name())) {
                        // This branch reports check 3 and "AppId.66.101.2". It then renames
                        // md5(mUrl).apk to md5(mUrl)tm.apk, the name toInstallApp looks for, so
                        // later shows go straight to the install step.
                        FoxBaseCommonUtils.postDataCheck(3, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                        postDownload("AppId.66.101.2", 0);
                        setUI(TYPE_DOWNLOAD_COMPLETE, "");

                        File temFile = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl) + ".apk");
                        //下载完成之后要对文件进行重命名
                        if (temFile != null && temFile.exists()) {
                            // Either way the state becomes TYPE_INSTALL and the installer opens.
                            // It uses the renamed file when the rename succeeds and that file is
                            // found again, and the original file when the rename fails. If the
                            // downloaded file is not found at all, the UI stays at
                            // TYPE_DOWNLOAD_COMPLETE.
                            boolean isSuccess = FoxBaseFileUtils.rename(temFile, FoxBaseEncryptUtils.encryptMD5ToString(mUrl) + "tm.apk");
                            if (isSuccess) {
                                File newFile = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl) + "tm.apk");
                                if (newFile != null && newFile.exists()) {
                                    //重命名成功,直接安装
                                    setUI(TYPE_INSTALL, "");
                                    FoxBaseCommonUtils.postDataCheck(4, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                                    FoxBaseAppUtil.openFile(com.bravavik.android.base.util.FoxBaseUtils.getApp(), newFile);
                                    // Same channel "0" install notification as in toInstallApp,
                                    // pointing at the renamed file.
                                    if (mNewDownloadBean != null && mNewDownloadBean.getStyleControl() != 0) {
                                        FoxBaseCommonUtils.showChannelNewNotification(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "0",
                                                FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? "立即安装" : mNewDownloadBean.getApplicationName(),
                                                "仅差一步:安装即可领取奖励",
                                                FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? "" : mNewDownloadBean.getPackageName(),
                                                100,
                                                newFile,
                                                FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTuiaId()) ? "" : mNewDownloadBean.getTuiaId(),
                                                R.drawable.fox_notification_install);
                                    }
                                }
                            } else {
                                //重命名失败,直接安装原文件
                                setUI(TYPE_INSTALL, "");
                                FoxBaseCommonUtils.postDataCheck(4, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                                // Here the file keeps its ".apk" name, so toInstallApp will not
                                // recognise it on a later show, although the installer is opened
                                // on it now.
                                FoxBaseAppUtil.openFile(com.bravavik.android.base.util.FoxBaseUtils.getApp(), temFile);
                                if (mNewDownloadBean != null && mNewDownloadBean.getStyleControl() != 0) {
                                    FoxBaseCommonUtils.showChannelNewNotification(com.bravavik.android.base.util.FoxBaseUtils.getApp(), "0",
                                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? "立即安装" : mNewDownloadBean.getApplicationName(),
                                            "仅差一步:安装即可领取奖励",
                                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? "" : mNewDownloadBean.getPackageName(),
                                            100,
                                            temFile,
                                            FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTuiaId()) ? "" : mNewDownloadBean.getTuiaId(),
                                            R.drawable.fox_notification_install);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
