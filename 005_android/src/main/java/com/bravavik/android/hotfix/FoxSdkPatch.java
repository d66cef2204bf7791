/*
 * Decides at startup whether to apply a hot patch jar already on disk or to download a fresh one,
 * and then hands the file to Robust's PatchExecutor. init reads the backend config and the patch
 * code stored in shared preferences, builds a single-thread pool and executor through initFix, and
 * then calls either startFix or downloadPatch. The download listener saves the new code and
 * version on success, records in REAL_LOAD_PATCH_TYPE whether the download succeeded, uploads
 * status logs and then calls startFix. The executor callback reads that flag to decide whether to
 * report the apply result.
 */
package com.bravavik.android.hotfix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.bravavik.android.PatchManipulateImp;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseConvertUtils;
import com.bravavik.android.base.util.FoxBaseEncryptUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.hotfix.util.FoxCommonUtils;
import com.bravavik.android.nativead.util.AdLogUtils;
import com.meituan.robust.Patch;
import com.meituan.robust.PatchExecutor;
import com.meituan.robust.RobustCallBack;
import com.meituan.robust.patch.annotaion.Modify;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FoxSdkPatch {

    /**
     * 本地补丁CODE
     */
    public static final String LOCAL_PATCH_CODE = "local_patch_code";
    /**
     * 本地补丁版本号
     */
    public static final String LOCAL_PATCH_VERSION = "local_patch_version";
    /**
     * 本地补丁包下载连接
     */
    public static final String LOCAL_PATCH_URL = "local_patch_url";

    /**
     * 本地记录的加载补丁类型，0：不下载，1：下载
     */
    public static final String LOAD_PATCH_TYPE = "load_patch_type";


    /**
     * 真实操作的上一次补丁加载方式
     */
    public static final String REAL_LOAD_PATCH_TYPE = "real_load_patch_type";


    /**
     * Patch code from the latest backend config, converted with String2Long in init; it is written
     * to storage only after a download completes.
     */
    public static long patchCode = 0;

    /**
     * Version string from the same config; it is also sent with the download-failure logs.
     */
    public static String patchVersion = "";

    /**
     * Single-thread pool that runs mPatchExecutor; both stay null until initFix runs, and startFix
     * checks for that.
     */
    private static ExecutorService mFixedThreadPool;
    private static PatchExecutor mPatchExecutor;

    private static DownloadTask mDownloadTask;

    /**
     * Does nothing if the config is null, its patch URL is empty or its patch-enable value is 0;
     * any exception during setup is printed and swallowed.
     */
    public static void init(Context context, FoxBaseSDKConfigBean.DataBean dataInfo) {
        if (null == dataInfo) {
            return;
        }
        if (FoxBaseCommonUtils.isEmpty(dataInfo.getLastPatchUrl()) || dataInfo.getPatchEnable() == 0) {
            return;
        }
        try {
            // Must run before startFix or downloadPatch, otherwise startFix finds null fields and
            // returns without applying anything.
            initFix(context);
            // Stored first because downloadPatch reads the URL back from preferences rather than
            // from dataInfo.
            FoxBaseSPUtils.getInstance().setString(LOCAL_PATCH_URL, dataInfo.getLastPatchUrl());
            long localPatchCode = FoxBaseSPUtils.getInstance().getLong(LOCAL_PATCH_CODE, 0L);
            String localPatchVersion = FoxBaseSPUtils.getInstance().getString(LOCAL_PATCH_VERSION, "");
            //从配置中读取到的信息（后台配置）
            patchCode = FoxBaseConvertUtils.String2Long(dataInfo.getLastPatchCode());
            patchVersion = dataInfo.getLastPatchVersion();
            // Despite the variable name, this holds the rollback flag; a value of 1 forces the
            // download branch even when the local patch is newer.
            int patchEnable = dataInfo.getRollbackEnable();

            File patchFile = new File(FoxCommonUtils.getPatchLocalPath(context), "fox.jar");

            // Example: backend code 3, stored code 5, rollback 0 and fox.jar present, so the
            // stored jar is applied without any network use; equal codes take the download branch.
            if (patchCode < localPatchCode && patchEnable != 1 && patchFile.exists()) {
                //直接加载本地已有的补丁
                FoxBaseSPUtils.getInstance().setInt(LOAD_PATCH_TYPE, 0);
                startFix();
            } else {
                // Reached for a higher or equal backend code, rollback 1 or a missing jar; the
                // download writes to the same fox.jar name.
                FoxBaseSPUtils.getInstance().setInt(LOAD_PATCH_TYPE, 1);
                downloadPatch(context);//下载新补丁
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new pool and executor on each call, replacing any earlier pair.
     */
    private static void initFix(Context context) {
        //用于处理补丁
        mFixedThreadPool = Executors.newFixedThreadPool(1);
        mPatchExecutor = new PatchExecutor(context.getApplicationContext(),
                // 补丁文件的加载动作(PatchManipulateImp是自定义的加载方式)，补丁状态回调(自定义的回调逻辑)
                new PatchManipulateImp(), new RobustCallBack() {

            @Override
            public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
                //在获取补丁列表后回调
                StringBuilder testString = null;
                // When patches is null, the log shows "null"; otherwise it shows the names joined
                // with a trailing comma.
                if (patches != null) {
                    testString = new StringBuilder(patches.size());
                    for (Patch patch : patches) {
                        testString.append(patch.getName()).append(",");
                    }
                }
                AdLogUtils.eTag("PatchExecutor", "获取补丁列表后，回调此方法: result=" + result + ";isNet=" + isNet + ";patches=" + (null == testString ? "null" : testString.toString()));
            }

            @Override
            public void onPatchFetched(boolean result, boolean isNet, Patch patch) {
                AdLogUtils.eTag("PatchExecutor", "在获取补丁后，回调此方法: result=" + result + ";isNet=" + isNet + ";patch=" + (null == patch ? "null" : (patch.getName())));
            }

            @Modify
            @Override
            public void onPatchApplied(boolean result, Patch patch) {
                //在修复后执行，上报加载结果
                AdLogUtils.eTag("PatchExecutor", "在补丁应用后，回调此方法: result=" + result + ";patch=" + (null == patch ? "null" : (patch.getName())));
                // Example: after a completed download the flag is 1, so the callback uploads ("2",
                // "1") on success or ("2", "2") on failure. The flag is 0 by default or after a
                // failed download, and then nothing is reported. The local-jar branch never writes
                // the flag, so it keeps the value from the last download.
                int loadPatchType = FoxBaseSPUtils.getInstance().getInt(REAL_LOAD_PATCH_TYPE, 0);
                if (loadPatchType != 0) {
                    FoxCommonUtils.fixPatchLogUpload("2", result ? "1" : "2");
                }
            }

            @Override
            public void logNotify(String log, String where) {
                AdLogUtils.eTag("App", "RobustCallBack提示log: log=" + log + ";where=" + where);
            }

            @Override
            public void exceptionNotify(Throwable throwable, String where) {

                // getMessage may return null, which string concatenation prints as "null".
                AdLogUtils.eTag("PatchExecutor", "RobustCallBack提示异常: throwable=" + throwable.getMessage() + ";where=" + where);

            }
        });
    }


    /**
     * Runs the executor on the pool, so loading happens off the calling thread and after this
     * method returns.
     */
    private static void startFix() {
        if (null == mFixedThreadPool || null == mPatchExecutor) {
            return;
        }
        AdLogUtils.eTag("fixfix", "开始修复");
        mFixedThreadPool.execute(mPatchExecutor);
    }


    private static void downloadPatch(Context context) {
        // Reads the URL that init stored; when it is empty, no task is created and no patch is
        // applied from here.
        String patch_url = FoxBaseSPUtils.getInstance().getString(LOCAL_PATCH_URL, "");
        AdLogUtils.eTag("fixfix", "补丁下载链接 ===" + patch_url);
        if (FoxBaseCommonUtils.isEmpty(patch_url)) {
            return;
        }
        String patch_path = FoxCommonUtils.getPatchLocalPath(context);
        // The file goes to the patch directory as fox.jar. With setPassIfAlreadyCompleted(false),
        // a file that was already fully downloaded is fetched again rather than skipped, and up to
        // three connections may share the transfer.
        mDownloadTask = new DownloadTask.Builder(patch_url, patch_path, "fox.jar")
                .setMinIntervalMillisCallbackProcess(30)
                //是否在开始前删除文件并重新下载
                .setPassIfAlreadyCompleted(false)
                //主线程触发执行回调
                .setAutoCallbackToUIThread(true)
                //最大连接线程数量
                .setConnectionCount(3)
                .setMinIntervalMillisCallbackProcess(300)
                .build();
        // Tag key 1 holds the MD5 of the URL; nothing in this class reads it back.
        mDownloadTask.addTag(1, FoxBaseEncryptUtils.encryptMD5ToString(patch_url));
        // A task that is already running is not started a second time; in that case no listener is
        // attached here and startFix is not called from this path.
        if (StatusUtil.getStatus(mDownloadTask) != StatusUtil.Status.RUNNING) {
            // setAutoCallbackToUIThread(true) sends these callbacks to the main thread; all of
            // them only log except taskEnd.
            mDownloadTask.execute(new DownloadListener() {

                /**
                 * 任务启动
                 */
                @Override
                public void taskStart(@NonNull DownloadTask task) {
                    AdLogUtils.eTag("fixfix", "开始下载");
                }

                /**
                 * 连接试用
                 */
                @Override
                public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaders) {
                    AdLogUtils.eTag("fixfix", "connectTrialStart ===");
                }

                /**
                 * 连接试用
                 */
                @Override
                public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {
                    AdLogUtils.eTag("fixfix", "connectTrialEnd ===");
                }

                /**
                 * 重头开始下载
                 */
                @Override
                public void downloadFromBeginning(@NonNull DownloadTask task,
                                                  @NonNull BreakpointInfo info, @NonNull ResumeFailedCause resumeFailedCause) {
                    AdLogUtils.eTag("fixfix", "downloadFromBeginning ===");
                }

                /**
                 * 断点下载
                 */
                @Override
                public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
                    AdLogUtils.eTag("fixfix", "downloadFromBreakpoint ===");

                }

                /**
                 * 连接开始
                 */
                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {
                    AdLogUtils.eTag("fixfix", "connectStart ===");
                }

                /**
                 * 链接结束
                 */
                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {
                    AdLogUtils.eTag("fixfix", "connectEnd ===");
                }

                /**
                 * 开始读写
                 */
                @Override
                public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                    AdLogUtils.eTag("fixfix", "fetchStart ===");
                }

                /**
                 * 下载进度
                 */
                @Override
                public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
                    AdLogUtils.eTag("fixfix", "fetchProgress ===");

                }

                /**
                 * 读写结束
                 */
                @Override
                public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                    AdLogUtils.eTag("fixfix", "fetchEnd ===");
                }

                /**
                 * 任务结束
                 */
                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                    try {
                        AdLogUtils.eTag("fixfix", "下载结束 =");
                        if (task != null) {
                            // Cancels the task once it has ended, before its cause is examined.
                            task.cancel();
                        }
                        if (cause != null) {
                            AdLogUtils.eTag("fixfix", "下载完成cause.name() =" + cause.name());
                            //操作下载的文件
                            if (cause.name().contains(EndCause.ERROR.name())) {

                                FoxCommonUtils.fixPatchLogUpload(patchVersion, "1", "2");
                                FoxCommonUtils.fixPatchLogUpload(patchVersion, "2", "2");
                                //更新本地加载补丁下载方式
                                FoxBaseSPUtils.getInstance().setInt(REAL_LOAD_PATCH_TYPE, 0);
                            } else if (cause.name().contains(EndCause.COMPLETED.name())) {

                                //更新本地加载补丁CODE
                                FoxBaseSPUtils.getInstance().setLong(LOCAL_PATCH_CODE, patchCode);
                                //更新本地加载补丁版本
                                FoxBaseSPUtils.getInstance().setString(LOCAL_PATCH_VERSION, patchVersion);

                                //更新本地加载补丁下载方式
                                FoxBaseSPUtils.getInstance().setInt(REAL_LOAD_PATCH_TYPE, 1);

                                // On COMPLETED, the code and version are saved so the next init
                                // can compare against them, and the flag is set to 1. Other causes
                                // change no stored state, yet startFix still runs afterwards for
                                // every cause and applies whatever fox.jar exists.
                                FoxCommonUtils.fixPatchLogUpload("1", "1");
                            }
                        }
                        //下载完成加载补丁
                        startFix();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AdLogUtils.eTag("fixfix", "下载完成 finally");
                    }
                }
            });
        }
    }

    @Modify
    public static void callBugMethod(Context context) {
        try {
            Integer.parseInt("sasasasa");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AdLogUtils.eTag("fixfix", "测试之前");
        }
    }
}
