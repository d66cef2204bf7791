/*
 * Supplies the on-device patch folder and three ways of sending a patch stats event through
 * StatsLogger. Each event carries operate type 3, the track id and the remote version held in
 * FoxSdkPatch.patchVersion. The overloads differ in where patch_version comes from and in whether
 * sending is gated by a flag and carries a remark.
 */
package com.bravavik.android.hotfix.util;

import android.content.Context;

import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.hotfix.FoxSdkPatch;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FoxCommonUtils {

    /**
     * Returns the foxes folder under the app's files directory, the folder where FoxSdkPatch keeps
     * fox.jar; the folder is not created here. If building the path throws, the error is reported
     * and an empty string is returned.
     */
    public static String getPatchLocalPath(Context context) {
        String path = "";
        try {
            path = context.getFilesDir() + File.separator + "foxes";
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 日志上传
     */
    public static void fixPatchLogUpload(int type, String status, String trackId) {
        // Used for apply results and completed downloads; any exception is reported to
        // CrashHandler and swallowed.
        try {
            StatsLogger logger = StatsLogger.ofType(type);
            Map<String, String> params = new HashMap<>();
            // Read at call time, so a caller must save a new version before calling if it wants
            // that version reported.
            String patchVersion = FoxBaseSPUtils.getInstance().getString(FoxSdkPatch.LOCAL_PATCH_VERSION, "");
            params.put("patch_version", patchVersion);
            params.put("status", status);
            params.put("operateType", "3");
            params.put("track_id", trackId);
            // This is the static value from the last FoxSdkPatch.init, and it is empty if init
            // never set it.
            params.put("remote_version", FoxSdkPatch.patchVersion);
            if (null != params) {
                logger.putAll(params);
            }
            logger.sendDsmLog(null);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 日志上传
     */
    public static void fixPatchLogUpload(String patchVersion, int type, String status, String trackId) {
        // Same fields as the overload above, except that patch_version comes from the caller;
        // FoxSdkPatch passes the remote version here when a download fails.
        try {
            StatsLogger logger = StatsLogger.ofType(type);
            Map<String, String> params = new HashMap<>();
            params.put("patch_version", patchVersion);
            params.put("status", status);
            params.put("operateType", "3");
            params.put("track_id", trackId);
            params.put("remote_version", FoxSdkPatch.patchVersion);
            if (null != params) {
                logger.putAll(params);
            }
            logger.sendDsmLog(null);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * 日志上传
     */
    public static void fixAddPatchLogUpload(int type, String status, int patchEnable, String otherRemark, String trackId) {
        try {


            // The flag arrives as patchEnable, but FoxSdkPatch fills it from the config's
            // patchLogEnable; any value other than 1 sends nothing.
            if (patchEnable != 1) {
                return;
            }
            String remark = "";
            try {
                long patchCode = FoxBaseSPUtils.getInstance().getLong(FoxSdkPatch.LOCAL_PATCH_CODE, 0L);
                // Example: saved code 5 and otherRemark ERROR give LocalPatchCode = 5 OtherReMark
                // = ERROR patchEnable=1. If reading or formatting fails, the remark stays empty
                // and the event is still sent.
                remark = String.format("LocalPatchCode = %d OtherReMark = %s patchEnable=%d", patchCode, otherRemark, patchEnable);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
            }

            StatsLogger logger = StatsLogger.ofType(type);
            Map<String, String> params = new HashMap<>();
            String patchVersion = FoxBaseSPUtils.getInstance().getString(FoxSdkPatch.LOCAL_PATCH_VERSION, "");
            params.put("patch_version", patchVersion);
            params.put("status", status);
            params.put("operateType", "3");
            params.put("remark", remark);
            params.put("track_id", trackId);
            params.put("remote_version", FoxSdkPatch.patchVersion);
            if (null != params) {
                logger.putAll(params);
            }
            logger.sendDsmLog(null);
        } catch (Exception e) {
            // Unlike the other two uploads, failures here are only printed and are not reported to
            // CrashHandler.
            e.printStackTrace();
        }
    }
}
