/*
 * Builds the app-private folder path for patch files and sends patch-status reports. Each
 * reporting method fills a string map and adds it to a ReportHelper chosen by the report code,
 * then sends it with no response bean. The map holds the patch version (stored locally, or given
 * by the caller), a status, the fixed operateType "3", a track id and FoxSdkPatch.patchVersion as
 * the remote version. Every public method first asks PatchProxy whether a loaded patch replaces
 * it, and returns early if so. Failures inside each report body are caught and printed rather than
 * passed to the caller.
 */
package com.bravavik.android.hotfix.util;

import android.content.Context;

import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.hotfix.FoxSdkPatch;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FoxCommonUtils {
    /**
     * Assigned by a loaded patch; while it is null, PatchProxy reports the method as unsupported
     * and the method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String getPatchLocalPath(Context context) {

        // If a loaded patch claims this method, its result is returned in place of the path built
        // below.
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1670, new Class[]{Context.class}, String.class);
        if (patch.isSupported) {
            return (String) patch.result;
        }

        // Stays empty if building the path throws, for example when context is null; otherwise the
        // result is the app's files directory plus "/foxes".
        String patchLocalPath = "";

        try {
            patchLocalPath = context.getFilesDir() + File.separator + "foxes";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return patchLocalPath;
    }

    public static void fixPatchLogUpload(int reportCode_, String status_, String track_id_) {
        if (PatchProxy.proxy(new Object[]{reportCode_, status_, track_id_}, null, changeQuickRedirect, true, 1671, new Class[]{int.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        try {

            ReportHelper reportHelper = ReportHelper.forType(reportCode_);
            Map<String, String> params = new HashMap<>();
            // Reads the stored local_patch_version, giving an empty string when nothing is stored;
            // the four-argument overload takes this value from its caller instead.
            params.put("patch_version", FoxBaseSPUtils.getInstance().getString("local_patch_version", ""));
            params.put("status", status_);
            params.put("operateType", "3");
            params.put("track_id", track_id_);
            // remote_version comes from a static field of FoxSdkPatch, so it can differ from the
            // local patch_version above.
            params.put("remote_version", FoxSdkPatch.patchVersion);
            if (null != params) {
                reportHelper.addParams(params);
            }
            // Sent with a null response bean, so no result of the upload reaches the caller.
            reportHelper.sendDsmLog((FoxBaseSdkDsmLogRspBean) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fixPatchLogUpload(String loadedVersion, int reportCode_, String status_, String track_id_) {
        if (PatchProxy.proxy(new Object[]{loadedVersion, reportCode_, status_, track_id_}, null, changeQuickRedirect, true, 1672, new Class[]{String.class, int.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        try {

            ReportHelper reportHelper = ReportHelper.forType(reportCode_);
            Map<String, String> params = new HashMap<>();
            // Same report as the overload above, except patch_version is the caller's
            // loadedVersion rather than the stored value.
            params.put("patch_version", loadedVersion);
            params.put("status", status_);
            params.put("operateType", "3");
            params.put("track_id", track_id_);
            params.put("remote_version", FoxSdkPatch.patchVersion);
            if (null != params) {
                reportHelper.addParams(params);
            }
            reportHelper.sendDsmLog((FoxBaseSdkDsmLogRspBean) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fixAddPatchLogUpload(int reportCode_, String status_, int patchEnable, String otherReMark, String track_id_) {
        if (PatchProxy.proxy(new Object[]{reportCode_, status_, patchEnable, otherReMark, track_id_}, null, changeQuickRedirect, true, 1673, new Class[]{int.class, String.class, Integer.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        try {

            // Only patchEnable == 1 produces a report; any other value, such as 0, returns before
            // anything is built.
            if (patchEnable != 1)
                return;

            String remark = "";

            try {
                // Example: stored local_patch_code 12 and otherReMark "x" give "LocalPatchCode =
                // 12 OtherReMark = x patchEnable=1". If formatting throws, remark stays empty and
                // the report is still sent.
                remark = String.format("LocalPatchCode = %d OtherReMark = %s patchEnable=%d", FoxBaseSPUtils.getInstance().getLong("local_patch_code", 0), otherReMark, patchEnable);
            } catch (Exception ignored) {

            }

            ReportHelper reportHelper = ReportHelper.forType(reportCode_);
            Map<String, String> params = new HashMap<>();
            params.put("patch_version", FoxBaseSPUtils.getInstance().getString("local_patch_version", ""));
            params.put("status", status_);
            params.put("operateType", "3");
            // remark is the one key this method adds beyond the other two reporting methods.
            params.put("remark", remark);
            params.put("track_id", track_id_);
            params.put("remote_version", FoxSdkPatch.patchVersion);

            if (null != params) {
                reportHelper.addParams(params);
            }
            reportHelper.sendDsmLog((FoxBaseSdkDsmLogRspBean) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
