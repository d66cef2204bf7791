/*
 * Decides at startup whether to apply the patch already saved on the device or to download a newer
 * one, then runs a Robust PatchExecutor on a one-thread pool to apply it. init copies the server
 * config into static fields and preferences, calls initFix to build the pool and executor, and
 * then either calls startFix directly or calls downloadPatch. When the download ends, its taskEnd
 * listener records the outcome and calls startFix. The static track id, log flag, remote patch
 * code and version are read later by the download and patch callbacks and by FoxCommonUtils when
 * it uploads stats events.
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
import com.bravavik.android.FoxPatchManipulate;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.base.util.NumberUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.hotfix.util.FoxCommonUtils;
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
     * Single-thread pool that runs mPatchExecutor; each initFix replaces it, so startFix queues
     * onto whichever pool is current at that moment.
     */
    private static ExecutorService mFixedThreadPool;
    /**
     * Built by initFix; startFix does nothing while this or the pool is still null.
     */
    private static PatchExecutor mPatchExecutor;
    private static DownloadTask mDownloadTask;
    /**
     * Track id from the last init, sent with every stats event from the download and patch
     * callbacks.
     */
    private static String mTrackId = "";
    /**
     * In this class, the saved patch code and version are written only when a download completes,
     * while the URL is written on each init that passes the enable checks.
     */
    public static final String LOCAL_PATCH_CODE = "local_patch_code";
    public static final String LOCAL_PATCH_URL = "local_patch_url";
    public static final String LOCAL_PATCH_VERSION = "local_patch_version";
    /**
     * LOAD_PATCH_TYPE records the branch init chose, whereas REAL_LOAD_PATCH_TYPE is set only
     * after a download ends with ERROR (0) or COMPLETED (1).
     */
    public static final String LOAD_PATCH_TYPE = "load_patch_type";  //  0：本地 1：远程
    //真正加载的补丁类型
    public static final String REAL_LOAD_PATCH_TYPE = "real_load_patch_type";  //  0：本地 1：远程
    /**
     * Remote patch code and version from the last init; the code is compared with the saved one to
     * choose local or remote, and both are saved as local when a download completes.
     */
    public static long patchCode = 0L;
    public static String patchVersion = "";
    /**
     * Passed to every fixAddPatchLogUpload call; only 1 lets events 10 to 14 be sent.
     */
    private static int patchLogEnable = 0;

    /**
     * A null config returns at once and leaves all static state unchanged.
     */
    public static void init(Context context, FoxBaseSDKConfigBean.DataBean initData) {
        if (null == initData) {
            return;
        }

        // These fields are set before the URL and enable checks, so they update even when no patch
        // is applied.
        patchLogEnable = initData.getPatchLogEnable();
        mTrackId = initData.getTrackId();
        patchCode = NumberUtils.parseLong(initData.getLastPatchCode());
        patchVersion = initData.getLastPatchVersion();
        // Event 10 marks that init ran and is sent only when patchLogEnable is 1.
        FoxCommonUtils.fixAddPatchLogUpload(10,
                "1", patchLogEnable, "", initData.getTrackId());

        // With no URL, or with patchEnable 0, no pool or executor is built and nothing is
        // downloaded or applied.
        if (DeviceInfoUtils.isStringEmpty(initData.getLastPatchUrl())) {
            return;
        }
        if (initData.getPatchEnable() == 0) {
            return;
        }
        try {
            // Must run before startFix, which otherwise finds no pool or executor and does
            // nothing.
            initFix(context);
            // Saved because downloadPatch reads the URL back from preferences instead of taking it
            // as an argument.
            FoxBaseSPUtils.getInstance().setString(LOCAL_PATCH_URL, initData.getLastPatchUrl());

            // 0 until some download has completed, so any positive remote code then fails the
            // local test below.
            long localPatchCode = FoxBaseSPUtils.getInstance().getLong(LOCAL_PATCH_CODE, 0L);
            FoxBaseSPUtils.getInstance().getString(LOCAL_PATCH_VERSION, "");
            int rollbackEnable = initData.getRollbackEnable();
            File localPatchFilePath = new File(FoxCommonUtils.getPatchLocalPath(context), "fox.jar");
            // The saved patch is kept only if the remote code is not newer, rollback is not 1 and
            // fox.jar exists. Example: remote 5, saved 5, rollback 0 and the file present applies
            // the saved patch; remote 6 against saved 5, or rollbackEnable 1 with equal codes,
            // downloads again.
            if ((patchCode <= localPatchCode) && (rollbackEnable != 1) && localPatchFilePath.exists()) {  //代表当前启用的本地补丁
                FoxBaseSPUtils.getInstance().setInt(LOAD_PATCH_TYPE, 0);
                startFix();
            } else {    //代表更新远程补丁
                FoxBaseSPUtils.getInstance().setInt(LOAD_PATCH_TYPE, 1);
                downloadPatch(context);
            }
        } catch (Exception e) {
            // Failures while scheduling are reported and swallowed instead of being thrown to the
            // caller.
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh single-thread pool and a Robust PatchExecutor whose callback logs each stage
     * and uploads the apply result.
     */
    private static void initFix(Context context) {
        // 启动线程池
        // The pool of an earlier init is shut down once its queued fix has run, so its thread ends.
        if (null != mFixedThreadPool) {
            mFixedThreadPool.shutdown();
        }
        // One thread, so executor runs queued by startFix happen one at a time in call order.
        mFixedThreadPool = Executors.newFixedThreadPool(1);
        // 初始化补丁修复类
        mPatchExecutor = new PatchExecutor(context.getApplicationContext(), new FoxPatchManipulate(), new RobustCallBack() {
            @Override
            public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
                StringBuilder sb = null;
                if (patches != null) {
                    // The patch count is only a capacity hint; names are joined with a trailing
                    // comma, and a null list is logged as null.
                    sb = new StringBuilder(patches.size());
                    for (Patch patch : patches) {
                        sb.append(patch.getName()).append(",");
                    }
                }

                FoxBaseLogUtils.eTag("PatchExecutor", "获取补丁列表后，回调此方法: result=" + result
                        + ";isNet=" + isNet
                        + ";patches=" + (sb == null ? "null" : sb.toString()));
            }

            @Override
            public void onPatchFetched(boolean result, boolean isNet, Patch patch) {
                FoxBaseLogUtils.eTag("PatchExecutor", "在获取补丁后，回调此方法: result=" + result
                        + ";isNet=" + isNet
                        + ";patch=" + (patch == null ? "null" : patch.getName()));
            }

            @Override
            public void onPatchApplied(boolean result, Patch patch) {
                FoxBaseLogUtils.eTag("PatchExecutor", "在补丁应用后，回调此方法: result=" + result + ";patch=" + (patch == null ? "null" : patch.getName()));
                // Event 2 reports the apply outcome, status 1 on success and 2 on failure, with
                // patch_version read from the saved preferences.
                FoxCommonUtils.fixPatchLogUpload(2,
                        result ? "1" : "2", mTrackId);
            }

            @Override
            public void logNotify(String log, String where) {
                FoxBaseLogUtils.eTag("App", "RobustCallBack提示log: log=" + log + ";where=" + where);
            }

            @Override
            public void exceptionNotify(Throwable throwable, String where) {
                FoxBaseLogUtils.eTag("PatchExecutor", "RobustCallBack提示异常: throwable=" + throwable.getMessage() + ";where=" + where);
            }
        });
    }

    /**
     * Queues the executor onto the pool, so the patch is applied off the calling thread; it is a
     * no-op unless initFix has run.
     */
    private static void startFix() {
        if (null != mFixedThreadPool && null != mPatchExecutor) {
            FoxBaseLogUtils.eTag("fixfix", "开始修复");
            // 添加修复到线程池中
            mFixedThreadPool.execute(mPatchExecutor);
        }
    }

    /**
     * Downloads the patch to the foxes folder as fox.jar with OkDownload, then records the outcome
     * and calls startFix when the task ends.
     */
    private static void downloadPatch(Context context) {

        // An empty saved URL ends here without downloading or applying anything.
        String lastPatchUrl = FoxBaseSPUtils.getInstance().getString(LOCAL_PATCH_URL, "");
        FoxBaseLogUtils.eTag("fixfix", "补丁下载链接 ===" + lastPatchUrl);
        if (DeviceInfoUtils.isStringEmpty(lastPatchUrl)) {
            return;
        }

        String patchLocalPath = FoxCommonUtils.getPatchLocalPath(context);
        // passIfAlreadyCompleted false forces a new download even if fox.jar was fetched before,
        // callbacks are posted to the UI thread, and up to three connections split the file into
        // blocks.
        mDownloadTask = new DownloadTask.Builder(lastPatchUrl, patchLocalPath, "fox.jar")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setAutoCallbackToUIThread(true)
                .setConnectionCount(3)
                .setMinIntervalMillisCallbackProcess(300)
                .build();
        mDownloadTask.addTag(1, Md5Utils.md5(lastPatchUrl));
        // A task already running for the same URL and file is not enqueued again, so this call
        // adds no listener and leaves startFix to the running task.
        if (StatusUtil.getStatus(mDownloadTask) != StatusUtil.Status.RUNNING) {
            mDownloadTask.enqueue(new DownloadListener() {
                @Override
                public void taskStart(@NonNull DownloadTask task) {
                    FoxBaseLogUtils.eTag("fixfix", "开始下载");
                    // Events 11, 12 and 13 mark download start, block fetch start and block fetch
                    // end; fetchStart and fetchEnd fire once per block, so with several
                    // connections they can be sent more than once.
                    FoxCommonUtils.fixAddPatchLogUpload(11,
                            "1", patchLogEnable, "", mTrackId);
                }

                @Override
                public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
                    FoxBaseLogUtils.eTag("fixfix", "connectTrialStart ===");
                }

                @Override
                public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                    FoxBaseLogUtils.eTag("fixfix", "connectTrialEnd ===");
                }

                @Override
                public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                    FoxBaseLogUtils.eTag("fixfix", "downloadFromBeginning ===");
                }

                @Override
                public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
                    FoxBaseLogUtils.eTag("fixfix", "downloadFromBreakpoint ===");
                }

                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                    FoxBaseLogUtils.eTag("fixfix", "connectStart ===");
                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                    FoxBaseLogUtils.eTag("fixfix", "connectEnd ===");
                }

                @Override
                public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                    FoxBaseLogUtils.eTag("fixfix", "fetchStart ===");
                    FoxCommonUtils.fixAddPatchLogUpload(12,
                            "1", patchLogEnable, "", mTrackId);
                }

                @Override
                public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
                    FoxBaseLogUtils.eTag("fixfix", "fetchProgress ===");
                }

                @Override
                public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                    FoxBaseLogUtils.eTag("fixfix", "fetchEnd ===");
                    FoxCommonUtils.fixAddPatchLogUpload(13, "1", patchLogEnable, "", mTrackId);
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                    try {
                        String causeName = null != cause ? cause.name() : "";
                        FoxCommonUtils.fixAddPatchLogUpload(14,
                                "1", patchLogEnable, causeName, mTrackId);

                        FoxBaseLogUtils.eTag("fixfix", "下载结束 =");
                        if (task != null) {
                            task.cancel();
                        }
                        if (cause != null) {
                            FoxBaseLogUtils.eTag("fixfix", "下载完成cause.name() =" + cause.name());
                            // On ERROR, events 1 and 2 are sent with failure status, and the
                            // remote version is passed in explicitly because the saved version is
                            // still the old one. Causes other than ERROR and COMPLETED record
                            // nothing here.
                            if (cause.name().contains(EndCause.ERROR.name())) {
                                FoxCommonUtils.fixPatchLogUpload(patchVersion, 1,
                                        "2", mTrackId);
                                FoxCommonUtils.fixPatchLogUpload(patchVersion, 2,
                                        "2", mTrackId);
                                //记录要加载的是本地补丁
                                FoxBaseSPUtils.getInstance().setInt(REAL_LOAD_PATCH_TYPE, 0);
                            } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                                // Saved before the upload below, so its patch_version, read from
                                // preferences, is the newly downloaded version; the next init
                                // compares the remote code against this one.
                                FoxBaseSPUtils.getInstance().setLong(LOCAL_PATCH_CODE, patchCode);
                                FoxBaseSPUtils.getInstance().setString(LOCAL_PATCH_VERSION, patchVersion);

                                //记录要加载的是远程补丁
                                FoxBaseSPUtils.getInstance().setInt(REAL_LOAD_PATCH_TYPE, 1);
                                FoxCommonUtils.fixPatchLogUpload(1, "1", mTrackId);
                            }
                        }
                        // Runs for every end cause, including ERROR, so the executor starts even
                        // when nothing new was downloaded.
                        startFix();
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    } finally {
                        FoxBaseLogUtils.eTag("fixfix", "下载完成 finally");
                    }
                }
            });
        }
    }

    @Modify
    public static void callBugMethod(Context context) {
        try {
            String str = "sasasasa";
            int i = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

}
