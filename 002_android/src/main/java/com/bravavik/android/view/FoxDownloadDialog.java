/*
 * Shows an app-download prompt as a dialog fragment and moves it through five states: download in
 * progress, download complete, ready to install, ready to open, and download failed. The
 * NewDownloadBean passed in the arguments under KEY_DATA supplies the URL, package name and texts.
 * initView, the main button and onResume each run the same checks in the same order: if the
 * package is installed, open it; if a finished APK named from the URL's MD5 plus "tm.apk" exists,
 * install it; otherwise start an okdownload task. The task's listener feeds progress, completion
 * and errors into setUI, which fills the views on the UI thread and records the state in mType.
 * Most steps also post a tracking event through postDownload, and some show a system notification
 * when the bean's style control is non-zero.
 */
package com.bravavik.android.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.video.bean.NewDownloadBean;
import com.bravavik.android.view.video.utils.FoxCommonUtils;
import com.bravavik.tm.base.util.FoxBaseAppUtil;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseDownloadBar;
import com.bravavik.tm.base.util.FoxBaseDownloadUtils;
import com.bravavik.tm.base.util.FoxBaseEncryptUtils;
import com.bravavik.tm.base.util.FoxBaseFileUtils;
import com.bravavik.tm.base.util.FoxBaseMaidianUtil;
import com.bravavik.tm.base.util.FoxBaseToastUtils;
import com.bravavik.tm.base.util.FoxBaseUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;

/**
 * Lifecycle order matters. onCreate sets the style, onCreateView binds the views and runs
 * initView, and onViewCreated posts the shown event. onResume checks the installed and downloaded
 * state again each time the user returns, for example after leaving for the system installer.
 */
public class FoxDownloadDialog extends DialogFragment {
    /**
     * Current okdownload task, built by dealDownload. onResume checks it so that a second download
     * is not enqueued while this one is pending or running.
     */
    public DownloadTask commonTask;

    /**
     * State codes passed to setUI. Its switch matches the literals 1 to 5, so these values cannot
     * change unless that switch changes with them.
     */
    public static final int TYPE_DOWNLOAD_PROGRESS = 1;
    public static final int TYPE_DOWNLOAD_COMPLETE = 2;
    public static final int TYPE_INSTALL = 3;
    public static final int TYPE_OPEN = 4;
    public static final int TYPE_DOWNLOAD_ERROR = 5;
    /**
     * Each method hands its arguments and a fixed method number to PatchProxy.proxy. When the
     * returned result isSupported, the method returns the patch's result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Last state applied by setUI. It starts at 0, which matches none of the TYPE constants. The
     * main button reads it to reset the progress bar before retrying after an error.
     */
    private int mType = 0;
    /**
     * Argument key under which the bundle must carry a Serializable NewDownloadBean. initView
     * reads it.
     */
    public static final String KEY_DATA = "data";
    private TextView tvAppTitle;
    private RelativeLayout reDownloadClose;
    private FoxWebImageView ivAppIcon;
    private TextView tvAppName;
    private TextView tvAppDesc;
    /**
     * Despite its name, this is a TextView used as the action button. It is hidden during progress
     * and completion and shown with an install, open or retry label.
     */
    private TextView tvAppDownloadBar;
    /**
     * Progress view. setUI makes it visible only in the progress and complete states, and only
     * when it is given a non-empty message.
     */
    private FoxBaseDownloadBar foxDownloadBar;
    /**
     * Read from the arguments in initView. It stays null when the argument is missing, and then
     * every step that needs it returns early or falls back to default texts.
     */
    private NewDownloadBean mNewDownloadBean;
    /**
     * Download URL copied from the bean. Its MD5 names both the in-progress file (hash + ".apk")
     * and the finished file (hash + "tm.apk").
     */
    private String mUrl;

    /**
     * 获取实例对象
     */
    public static FoxDownloadDialog newInstance(Bundle bundle) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bundle}, null, changeQuickRedirect, true, 642, new Class[]{Bundle.class}, FoxDownloadDialog.class);
        if (proxy.isSupported) {
            return (FoxDownloadDialog) proxy.result;
        } else {
            FoxDownloadDialog foxDownloadDialog = new FoxDownloadDialog();
            foxDownloadDialog.setArguments(bundle);
            return foxDownloadDialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 643, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar. The rest of the look comes from
        // FoxDialogFragmentStyle.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FoxDialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 644, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (proxy.isSupported) {
            return (View) proxy.result;
        } else {
            // attachToRoot is false because DialogFragment places the returned view in its dialog
            // itself.
            View inflate = inflater.inflate(initRootView(), container, false);
            tvAppTitle = inflate.findViewById(R.id.tvAppTitle);
            reDownloadClose = inflate.findViewById(R.id.reDownloadClose);
            ivAppIcon = inflate.findViewById(R.id.ivAppIcon);
            tvAppName = inflate.findViewById(R.id.tvAppName);
            tvAppDesc = inflate.findViewById(R.id.tvAppDesc);
            tvAppDownloadBar = inflate.findViewById(R.id.tvAppDownloadBar);
            foxDownloadBar = inflate.findViewById(R.id.foxDownloadBar);
            // Main action button. What it does depends on what the device currently has, not on
            // the label shown.
            tvAppDownloadBar.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 658, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    try {
                        // After a failed download the bar is reset before the retry, so progress
                        // from the failed attempt does not show.
                        if (mType == TYPE_DOWNLOAD_ERROR) {
                            if (foxDownloadBar != null) {
                                foxDownloadBar.reset();
                            }
                        }
                        // Priority order: an installed package wins over a downloaded APK, which
                        // wins over downloading. Passing true lets the helpers launch the app or
                        // the installer instead of only reporting.
                        if (toOpenApp(true)) {
                            setUI(TYPE_OPEN, "");
                            return;
                        } else if (toInstallApp(true)) {
                            setUI(TYPE_INSTALL, "");
                            return;
                        } else {
                            dealDownload();
                        }
                    } catch (Exception e) {
                        // Exceptions from the checks or from starting the download are only
                        // printed, and the dialog keeps its current state.
                        e.printStackTrace();
                    }

                }
            });
            reDownloadClose.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 659, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // A hidden fragment neither reports a close nor dismisses.
                    // dismissAllowingStateLoss lets the close work even after the activity has
                    // saved its state.
                    if (!isHidden()) {
                        // The close is reported with operateType 1, the value this class uses for
                        // user taps.
                        postDownload("AppId.66.101.3",1);
                        dismissAllowingStateLoss();
                    }
                }
            });
            // Runs after all views are bound, because the setUI calls it triggers write to these
            // fields.
            initView();
            return inflate;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{view, savedInstanceState}, this, changeQuickRedirect, false, 645, new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        // Reports the dialog-shown event with operateType 0 each time the view is created. Nothing
        // is sent when the bean is null.
        postDownload("AppId.66.101.0",0);
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 646, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // When one specific package is installed on the device, an extra data check with code
            // 5 is posted. The slot id falls back to "" when there is no bean.
            if (FoxBaseAppUtil.isAppInstall(FoxBaseUtils.getApp(),"com.bravavik.tm.demo")){
            FoxBaseCommonUtils.postDataCheck(5, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
        }
            // Passing false only refreshes state: an installed app or a finished APK switches the
            // UI and reports with operateType 0, but nothing is launched. Because this runs on
            // every return to the screen, an app installed while the user was away flips the
            // dialog to the open state.
            if (toOpenApp(false)) {
                setUI(TYPE_OPEN, "");
            } else if (toInstallApp(false)) {
                setUI(TYPE_INSTALL, "");
            } else if (commonTask == null || !StatusUtil.isSameTaskPendingOrRunning(commonTask)) {
                dealDownload();
                // The reset comes after dealDownload, so the bar starts from zero for the new
                // attempt. taskStart then shows it at 0.
                if (foxDownloadBar != null) {
                    foxDownloadBar.reset();
                }
            }
            // When the dialog or its window is null, resizing is skipped.
            Dialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            // changeSize has no body in this class, so nothing is resized unless a subclass
            // overrides it. It is reached only with a non-null dialog and window.
            changeSize(dialog, window);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 647, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onDismiss(dialog);
        if (commonTask != null) {
        }

    }

    /**
     * Adds the fragment in a transaction committed with commitAllowingStateLoss, so it can be
     * shown after the activity has saved its state. Despite its name, the parameter is a
     * FragmentManager. Any exception is printed, and the dialog then does not appear.
     */
    public void showAllowingStateLoss(FragmentManager transaction, String tag) {
        if (PatchProxy.proxy(new Object[]{transaction, tag}, this, changeQuickRedirect, false, 648, new Class[]{FragmentManager.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = transaction.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeSize(Dialog dialog, Window window) {
    }

    /**
     * Sends tracking event 157 with the slot id, the order id (tmId), the promote URL, the step
     * code as dsm and a fixed download scene of 3. isCanceled is sent as operateType: callers pass
     * 1 for user taps (close, install tap, open tap) and 0 for automatic steps. Appending "" turns
     * a null bean field into the text "null" instead of failing.
     */
    private void postDownload(String forwardType,int isCanceled) {
        if (PatchProxy.proxy(new Object[]{forwardType,isCanceled}, this, changeQuickRedirect, false, 649, new Class[]{String.class,int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mNewDownloadBean == null) {
            return;
        }
        FoxBaseMaidianUtil.build(157).set("slot_id", mNewDownloadBean.getSlotId() + "")
                .set("order_id", mNewDownloadBean.getTmId() + "")
                .set("promote_url", mNewDownloadBean.getUrl() + "")
                .set("dsm", forwardType + "")
                .set("apk_down_scenes", "3")
                .set("operateType",isCanceled+"")
                .postDownload(null);
    }

    /**
     * Returns true when a finished APK for mUrl exists in the "tm" folder under the name MD5(mUrl)
     * + "tm.apk". In this class only taskEnd's rename after a completed download produces that
     * name, so a partly downloaded MD5 + ".apk" file never counts. With isClick true it also opens
     * the file with the installer and reports with operateType 1; with false it only reports with
     * operateType 0.
     */
    private boolean toInstallApp(boolean isClick) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 650, new Class[]{boolean.class}, boolean.class);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        try {
            // Returns false without a context, with an empty URL, or when any step throws.
            if (FoxSDK.getContext() == null) {
                return false;
            }
            if (FoxBaseCommonUtils.isEmpty(mUrl)) {
                return false;
            }
            File file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl)+"tm.apk");
            if (file != null && file.exists()) {
                // With a non-zero style control, an install notification tagged "0" is added. It
                // uses default texts when the bean has no name, package or tmId.
                if (mNewDownloadBean!=null&&mNewDownloadBean.getStyleControl()!=0) {
                    FoxBaseCommonUtils.showChannelNewNotification(FoxSDK.getContext(), "0", !FoxCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? mNewDownloadBean.getApplicationName() : "立即安装", "仅差一步,安装即可领取奖励", !FoxCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? mNewDownloadBean.getPackageName() : "", 100, file,!FoxCommonUtils.isEmpty(mNewDownloadBean.getTmId())?mNewDownloadBean.getTmId():"", R.drawable.fox_notification_install);
                }

                if (isClick){
                    FoxBaseAppUtil.openFile(FoxSDK.getContext(), file);
                    // Data check 4 marks the installer launch. taskEnd sends the same code when it
                    // opens the installer itself.
                    FoxBaseCommonUtils.postDataCheck(4, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                    postDownload("AppId.66.101.4",1);

                }else {
                    postDownload("AppId.66.101.4",0);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Layout inflated by onCreateView. It must contain every view id looked up there.
     */
    private int initRootView() {
        return R.layout.fox_dialog_download;
    }

    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 651, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // When getArguments is null, the call below throws, the catch prints it, and
            // mNewDownloadBean stays null.
            Bundle bundle = getArguments();
            mNewDownloadBean = (NewDownloadBean) bundle.getSerializable(KEY_DATA);
            // Without a bean or a URL, nothing is checked or downloaded, and the views keep their
            // layout defaults.
            if (mNewDownloadBean == null || FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getUrl())) {
                return;
            }
            mUrl = mNewDownloadBean.getUrl();
            //判断是否安装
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

    /**
     * Starts the download for the bean's URL, or reattaches to one already running. It posts data
     * check 2, then reuses a finished APK if one exists. Otherwise it builds a task that writes
     * MD5(mUrl) + ".apk" into the "tm" download folder and hooks downloadListener1 to it. It
     * returns early without a bean or URL, and exceptions are only printed.
     */
    private void dealDownload() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 652, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mNewDownloadBean == null || FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getUrl())) {
                return;
            }
            //下载
            FoxBaseCommonUtils.postDataCheck(2, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
            // Read from the bean again, because this method also runs from onResume and from the
            // button.
            mUrl = mNewDownloadBean.getUrl();
            if (FoxBaseCommonUtils.isEmpty(mUrl)) {
                return;
            }
            //已下载的安装包直接安装
            if (toInstallApp(true)) {
                // A finished file was found and toInstallApp(true) has already opened the
                // installer. The "0%" is ignored, because the install state never reads msg.
                setUI(TYPE_INSTALL, "0%");
            } else {
                // setPassIfAlreadyCompleted(false) makes an already complete file download again
                // instead of being skipped. Callbacks are delivered on the UI thread, and three
                // connections are used. Of the two interval settings, the later one (300 ms) is
                // the value set last.
                commonTask = new DownloadTask.Builder(mUrl, FoxBaseCommonUtils.getDownLoadPath("tm"), FoxBaseEncryptUtils.encryptMD5ToString(mUrl)+".apk")
                        .setMinIntervalMillisCallbackProcess(30)
                        .setPassIfAlreadyCompleted(false)
                        .setAutoCallbackToUIThread(true)
                        .setConnectionCount(3)
                        .setMinIntervalMillisCallbackProcess(300)
                        .build();
                commonTask.addTag(1,FoxBaseEncryptUtils.encryptMD5ToString(mUrl));
                FoxBaseDownloadUtils.getListenerManager().addAutoRemoveListenersWhenTaskEnd(commonTask.getId());
                StatusUtil.Status status= StatusUtil.getStatus(commonTask);
                // A running task is only reattached to this dialog's listener, and the user gets a
                // "downloading" toast. Any other status is attached and enqueued; a finished task
                // then downloads again, since passing of completed files is off.
                if (status!= StatusUtil.Status.RUNNING) {
                    FoxBaseDownloadUtils.getListenerManager().attachListener(commonTask,downloadListener1);
                    FoxBaseDownloadUtils.getListenerManager().enqueueTaskWithUnifiedListener(commonTask,downloadListener1);
                }else{
                    FoxBaseDownloadUtils.getListenerManager().attachListener(commonTask,downloadListener1);
                    FoxBaseToastUtils.showShort("下载中...");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the bean's package is installed. With isClick true it reports with
     * operateType 1 and launches that app; with false it reports with operateType 0. It returns
     * false with no context, no bean, an empty package name, or when any step throws. A non-zero
     * style control also posts an open notification tagged "0" with no file.
     */
    private boolean toOpenApp(boolean isClick) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 653, new Class[]{boolean.class}, boolean.class);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        try {
            if (FoxSDK.getContext() == null) {
                return false;
            }
            if (mNewDownloadBean != null && !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())) {
                if (FoxBaseAppUtil.isAppInstall(FoxSDK.getContext(), mNewDownloadBean.getPackageName())) {
                    if (mNewDownloadBean!=null&&mNewDownloadBean.getStyleControl()!=0&&!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())) {
                        FoxBaseCommonUtils.showChannelNewNotification(FoxSDK.getContext(), "0", !FoxCommonUtils.isEmpty(mNewDownloadBean.getApplicationName()) ? mNewDownloadBean.getApplicationName() : "打开应用领奖", "应用已安装完毕,快打开领奖吧!", !FoxCommonUtils.isEmpty(mNewDownloadBean.getPackageName()) ? mNewDownloadBean.getPackageName() : "", 100, null, !FoxCommonUtils.isEmpty(mNewDownloadBean.getTmId()) ? mNewDownloadBean.getTmId() : "", R.drawable.fox_notification_open);
                    }
                    if (isClick) {
                        postDownload("AppId.66.101.5",1);
                        FoxBaseAppUtil.openOtherApp(FoxSDK.getContext(), mNewDownloadBean.getPackageName());
                    }else {
                        postDownload("AppId.66.101.5",0);
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies one of the five states to the views. It does nothing when the fragment has no
     * activity or its dialog is not showing, so calls made before show or after dismiss are
     * dropped. A type outside 1 to 5 matches no case and leaves mType unchanged. The view work
     * goes through runOnUiThread, which runs it at once when already on the main thread.
     */
    private void setUI(final int type, final String msg) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(type), msg}, this, changeQuickRedirect, false, 654, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (getActivity() == null) {
                return;
            } else if (getDialog() == null || !getDialog().isShowing()) {
                return;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 660, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // Every case follows the same fallbacks: the bean's value if it is
                        // non-empty, otherwise a default text, with another default when there is
                        // no bean at all. Only the default wording differs between states.
                        switch (type) {
                            case 1:
                                mType = TYPE_DOWNLOAD_PROGRESS;
                                if (tvAppTitle != null) {
                                    if (mNewDownloadBean != null) {
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTitle())) {
                                            tvAppTitle.setText(mNewDownloadBean.getTitle());
                                        } else {
                                            tvAppTitle.setText("安装并打开即可获得奖励");
                                        }
                                    } else {
                                        tvAppTitle.setText("务必使用本下载包安装,快速领取奖励！");
                                    }
                                }
                                if (ivAppIcon != null && mNewDownloadBean != null && !FoxCommonUtils.isEmpty(mNewDownloadBean.getAppIconUri())) {
                                    ivAppIcon.setBackgroundDrawable(null);
                                    if (!mNewDownloadBean.getAppIconUri().startsWith("http")) {
                                        ivAppIcon.setImageUrl("http:" + mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                    } else {
                                        ivAppIcon.setImageUrl(mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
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
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getDesc())) {
                                            tvAppDesc.setText(mNewDownloadBean.getDesc());
                                        } else {
                                            tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                        }
                                    } else {
                                        tvAppDesc.setText("下载中");
                                    }
                                }
                                // The progress state hides the action button, so the user cannot
                                // start another attempt while downloading.
                                if (tvAppDownloadBar != null) {
                                    tvAppDownloadBar.setVisibility(View.GONE);
                                }

                                if (foxDownloadBar != null) {
                                    // msg carries a whole percent as text, "0" from taskStart or
                                    // the rounded value from progress, e.g. "42" sets the bar to
                                    // 42. An empty msg leaves the bar untouched.
                                    if (!FoxCommonUtils.isEmpty(msg)) {
                                        foxDownloadBar.setVisibility(View.VISIBLE);
                                        foxDownloadBar.setProgress(Integer.valueOf(msg));
                                    }
                                }
                                return;
                            case 2:
                                mType = TYPE_DOWNLOAD_COMPLETE;
                                if (tvAppTitle != null) {
                                    if (mNewDownloadBean != null) {
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTitle())) {
                                            tvAppTitle.setText(mNewDownloadBean.getTitle());
                                        } else {
                                            tvAppTitle.setText("安装并打开即可获得奖励");
                                        }
                                    } else {
                                        tvAppTitle.setText("务必使用本下载包安装,快速领取奖励!");
                                    }
                                }
                                if (ivAppIcon != null && mNewDownloadBean != null && !FoxCommonUtils.isEmpty(mNewDownloadBean.getAppIconUri())) {
                                    ivAppIcon.setBackgroundDrawable(null);
                                    if (!mNewDownloadBean.getAppIconUri().startsWith("http")) {
                                        ivAppIcon.setImageUrl("http:" + mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                    } else {
                                        ivAppIcon.setImageUrl(mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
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
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getDesc())) {
                                            tvAppDesc.setText(mNewDownloadBean.getDesc());
                                        } else {
                                            tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                        }
                                    } else {
                                        tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                    }
                                }
                                if (tvAppDownloadBar != null) {
                                    tvAppDownloadBar.setVisibility(View.GONE);
                                }

                                if (foxDownloadBar != null) {
                                    if (!FoxCommonUtils.isEmpty(msg)) {
                                        foxDownloadBar.setVisibility(View.VISIBLE);
                                        // The bar is filled to 100 only when msg is non-empty.
                                        // taskEnd passes "", so on that path the bar keeps its
                                        // last value.
                                        foxDownloadBar.setProgress(100);
                                    }
                                }
                                return;
                            case 3:
                                mType = TYPE_INSTALL;
                                if (tvAppTitle != null) {
                                    if (mNewDownloadBean != null) {
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTitle())) {
                                            tvAppTitle.setText(mNewDownloadBean.getTitle());
                                        } else {
                                            tvAppTitle.setText("安装并打开即可获得奖励");
                                        }
                                    } else {
                                        tvAppTitle.setText("务必使用本下载包安装,快速领取奖励!");
                                    }
                                }
                                if (ivAppIcon != null && mNewDownloadBean != null && !FoxCommonUtils.isEmpty(mNewDownloadBean.getAppIconUri())) {
                                    ivAppIcon.setBackgroundDrawable(null);
                                    if (!mNewDownloadBean.getAppIconUri().startsWith("http")) {
                                        ivAppIcon.setImageUrl("http:" + mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                    } else {
                                        ivAppIcon.setImageUrl(mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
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
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getDesc())) {
                                            tvAppDesc.setText(mNewDownloadBean.getDesc());
                                        } else {
                                            tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                        }
                                    } else {
                                        tvAppDesc.setText("立即安装");
                                    }
                                }
                                // The install state swaps the progress bar for the button. A tap
                                // then runs toInstallApp(true) and opens the installer.
                                if (foxDownloadBar != null) {
                                    foxDownloadBar.setVisibility(View.GONE);
                                }
                                if (tvAppDownloadBar != null) {
                                    tvAppDownloadBar.setVisibility(View.VISIBLE);
                                    tvAppDownloadBar.setText("立即安装");
                                }
                                return;
                            case 4:
                                Log.d("FoxBaseSPUtils", "TYPE_OPEN");
                                mType = TYPE_OPEN;
                                if (tvAppTitle != null) {
                                    if (mNewDownloadBean != null) {
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTitle())) {
                                            tvAppTitle.setText(mNewDownloadBean.getTitle());
                                        } else {
                                            tvAppTitle.setText("就差一步：打开即可领奖");
                                        }
                                    } else {
                                        tvAppTitle.setText("务必使用本下载包安装,快速领取奖励！");
                                    }
                                }
                                if (ivAppIcon != null && mNewDownloadBean != null && !FoxCommonUtils.isEmpty(mNewDownloadBean.getAppIconUri())) {
                                    ivAppIcon.setBackgroundDrawable(null);
                                    if (!mNewDownloadBean.getAppIconUri().startsWith("http")) {
                                        ivAppIcon.setImageUrl("http:" + mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                    } else {
                                        ivAppIcon.setImageUrl(mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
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
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getDesc())) {
                                            tvAppDesc.setText(mNewDownloadBean.getDesc());
                                        } else {
                                            tvAppDesc.setText("点击下方按钮,前往领取奖励");
                                        }
                                    } else {
                                        tvAppDesc.setText("打开应用领奖");
                                    }
                                }
                                // In the open state, a button tap hits toOpenApp(true) first and
                                // launches the app.
                                if (foxDownloadBar != null) {
                                    foxDownloadBar.setVisibility(View.GONE);
                                }
                                if (tvAppDownloadBar != null) {
                                    tvAppDownloadBar.setVisibility(View.VISIBLE);
                                    tvAppDownloadBar.setText("打开领取奖励");
                                }
                                return;
                            case 5:
                                mType = TYPE_DOWNLOAD_ERROR;
                                if (tvAppTitle != null) {
                                    if (mNewDownloadBean != null) {
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTitle())) {
                                            tvAppTitle.setText(mNewDownloadBean.getTitle());
                                        } else {
                                            tvAppTitle.setText("安装并打开即可获得奖励");
                                        }
                                    } else {
                                        tvAppTitle.setText("务必使用本下载包安装,快速领取奖励!");
                                    }
                                }
                                if (ivAppIcon != null && mNewDownloadBean != null && !FoxCommonUtils.isEmpty(mNewDownloadBean.getAppIconUri())) {
                                    ivAppIcon.setBackgroundDrawable(null);
                                    if (!mNewDownloadBean.getAppIconUri().startsWith("http")) {
                                        ivAppIcon.setImageUrl("http:" + mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
                                    } else {
                                        ivAppIcon.setImageUrl(mNewDownloadBean.getAppIconUri(), R.drawable.fox_app_iocn_default);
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
                                        if (!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getDesc())) {
                                            tvAppDesc.setText(mNewDownloadBean.getDesc());
                                        } else {
                                            tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                        }
                                    } else {
                                        tvAppDesc.setText("请务必使用下载的安装包安装应用");
                                    }
                                }
                                // The error state turns the button into a retry. The click handler
                                // sees TYPE_DOWNLOAD_ERROR, resets the bar and runs the checks
                                // again, which ends in dealDownload when nothing is installed or
                                // downloaded.
                                if (foxDownloadBar != null) {
                                    foxDownloadBar.setVisibility(View.GONE);
                                }
                                if (tvAppDownloadBar != null) {
                                    tvAppDownloadBar.setVisibility(View.VISIBLE);
                                    tvAppDownloadBar.setText("下载失败请点击重试");
                                }
                                return;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener that dealDownload attaches to commonTask. The task is built with auto callback to
     * the UI thread, so these callbacks run on the main thread and may touch views through setUI.
     */
    private DownloadListener1 downloadListener1 = new DownloadListener1() {
        public static ChangeQuickRedirect changeQuickRedirect;



        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            if (PatchProxy.proxy(new Object[]{task, model}, this, changeQuickRedirect, false, 655, new Class[]{DownloadTask.class, Listener1Assist.Listener1Model.class}, Void.TYPE).isSupported) {
                return;
            }
            try {
                // Skipped when the dialog is gone or not yet showing, so no start event is
                // reported for a download running behind a closed dialog.
                if (getDialog() == null || !getDialog().isShowing()) {
                    return;
                }
                // Reports the start with operateType 0 and sets the bar to 0. The start toast
                // appears only when style control is exactly 1, while any non-zero value enables
                // notifications.
                postDownload("AppId.66.101.1",0);
                setUI(TYPE_DOWNLOAD_PROGRESS, "0");
                if (mNewDownloadBean!=null&&mNewDownloadBean.getStyleControl()==1) {
                    FoxBaseToastUtils.showShort("开始下载");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }





        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            if (PatchProxy.proxy(new Object[]{task, currentOffset,totalLength}, this, changeQuickRedirect, false, 656, new Class[]{DownloadTask.class, long.class,long.class}, Void.TYPE).isSupported) {
                return;
            }
            try {
                if (getDialog() == null || !getDialog().isShowing()) {
                    return;
                }
                // Progress is shown only when the total size is known; with totalLength 0 or less
                // the update is skipped, which also avoids dividing by zero. The bar text is
                // rounded by "%.0f", while the notification uses integer division. So 999 of 1000
                // bytes shows "100" on the bar but 99 in the notification, and 512 of 1024 gives
                // 50 in both.
                if (totalLength > 0) {
                    String format = String.format("%.0f", Float.valueOf(currentOffset * 100.0F / totalLength));
                    setUI(TYPE_DOWNLOAD_PROGRESS, format);
                    if (mNewDownloadBean!=null&&mNewDownloadBean.getStyleControl()!=0) {
                        // Progress notification tagged "1". taskEnd cancels that tag when the task
                        // ends.
                        FoxBaseCommonUtils.showChannelNewNotification(FoxSDK.getContext(), "1",!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())?mNewDownloadBean.getApplicationName():"正在下载", ".", !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())?mNewDownloadBean.getPackageName():"",(int) ((currentOffset * 100) / totalLength), null,!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTmId())?mNewDownloadBean.getTmId():"", R.drawable.fox_notification_download);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

        }

        // Runs when the task ends. It first cancels the task and clears the progress notification,
        // then branches on the cause's name. ERROR reports, cancels commonTask, shows the retry
        // state and deletes the partial MD5 + ".apk" file, so the next attempt starts fresh.
        // COMPLETED renames the file to MD5 + "tm.apk" so that toInstallApp recognizes it, then
        // opens the installer. Other causes stop after the first two steps. Unlike taskStart and
        // progress, this callback does not check the dialog, so the file work and installer launch
        // run even after dismiss; setUI still drops the view updates.
        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            if (PatchProxy.proxy(new Object[]{task,cause,realCause,model}, this, changeQuickRedirect, false, 657, new Class[]{DownloadTask.class,EndCause.class,Exception.class,Listener1Assist.Listener1Model.class}, Void.TYPE).isSupported) {
                return;
            }
            try {
                if (task!=null) {
                    task.cancel();
                }
                FoxBaseCommonUtils.cancelNotify(FoxSDK.getContext(),"1");
                if (cause != null) {
                    if (cause.name().contains(EndCause.ERROR.name())) {
                        postDownload("AppId.66.101.7",0);
                        if (commonTask != null) {
                            commonTask.cancel();
                        }
                        setUI(TYPE_DOWNLOAD_ERROR, "");
                        File file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl)+".apk");
                        if (file != null && file.exists()) {
                            FoxBaseFileUtils.delete(file);
                        }
                    } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                        postDownload("AppId.66.101.2",0);
                        // Data check 3 marks a completed download, before any rename or install.
                        FoxBaseCommonUtils.postDataCheck(3, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                        setUI(TYPE_DOWNLOAD_COMPLETE, "");
                        File file = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl)+".apk");
                        if (file != null && file.exists()) {
                            // On a successful rename, the renamed file is looked up again and
                            // used. On failure, the original ".apk" file goes to the installer
                            // directly; toInstallApp will not find it on a later visit, because it
                            // only looks for the "tm.apk" name.
                            boolean result = FoxBaseFileUtils.rename(file, FoxBaseEncryptUtils.encryptMD5ToString(mUrl)+"tm.apk");
                            if (result){
                            File file2 = FoxBaseCommonUtils.checkFileExit("tm", FoxBaseEncryptUtils.encryptMD5ToString(mUrl)+"tm.apk");
                            if (file2 != null && file2.exists()) {
                                // Switches to the install state before launching the installer.
                                // Data check 4 and, with a non-zero style control, an install
                                // notification tagged "0" with the file attached follow, as in
                                // toInstallApp(true).
                                setUI(TYPE_INSTALL, "");
                                FoxBaseAppUtil.openFile(FoxBaseUtils.getApp(), file2);
                                FoxBaseCommonUtils.postDataCheck(4, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                                if (mNewDownloadBean!=null&&mNewDownloadBean!=null&&mNewDownloadBean.getStyleControl()!=0) {
                                    FoxBaseCommonUtils.showChannelNewNotification(FoxSDK.getContext(), "0", !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())?mNewDownloadBean.getApplicationName():"立即安装", "仅差一步:安装即可领取奖励", !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())?mNewDownloadBean.getPackageName():"", 100, file2,!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTmId())?mNewDownloadBean.getTmId():"", R.drawable.fox_notification_install);
                                }
                            }
                            }else{
                                // Same steps as the renamed branch, using the file that kept its
                                // ".apk" name.
                                setUI(TYPE_INSTALL, "");
                                FoxBaseAppUtil.openFile(FoxBaseUtils.getApp(), file);
                                FoxBaseCommonUtils.postDataCheck(4, mNewDownloadBean != null ? mNewDownloadBean.getSlotId() : "");
                                if (mNewDownloadBean!=null&&mNewDownloadBean!=null&&mNewDownloadBean.getStyleControl()!=0) {
                                    FoxBaseCommonUtils.showChannelNewNotification(FoxSDK.getContext(), "0", !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getApplicationName())?mNewDownloadBean.getApplicationName():"立即安装", "仅差一步:安装即可领取奖励", !FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getPackageName())?mNewDownloadBean.getPackageName():"", 100, file,!FoxBaseCommonUtils.isEmpty(mNewDownloadBean.getTmId())?mNewDownloadBean.getTmId():"", R.drawable.fox_notification_install);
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
