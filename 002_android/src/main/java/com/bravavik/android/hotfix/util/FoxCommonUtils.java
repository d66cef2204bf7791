/*
 * Helpers for the hotfix code: one builds the directory that holds the patch jar, and the other
 * sends a tracking event about a patch operation. Both print any exception and carry on.
 */
package com.bravavik.android.hotfix.util;

import android.content.Context;

import com.bravavik.android.base.util.FoxBaseMaidianUtil;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.hotfix.FoxSdkPatch;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.HashMap;

public class FoxCommonUtils {

    public static String getPatchLocalPath(Context context){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,1650,new Class[]{Context.class},String.class);
        if(result.isSupported) return (String) result.result;
        String patchPath = "";
        try {
            // The patch directory is "foxes" under the app's internal files dir. If that lookup
            // throws, the starting empty value is returned.
            patchPath = context.getFilesDir()+ File.separator+"foxes";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patchPath;
    }

    /**
     * 补丁相关日志上报
     * @param type 上报类型，2 为应用补丁
     * @param status 1：成功，2：失败
     */
    public static void fixPatchLogUpload(String type, String status){
        if(PatchProxy.proxy(new Object[]{type,status},null,changeQuickRedirect,true,1651,new Class[]{String.class,String.class},void.class).isSupported) return;
        try{
            FoxBaseMaidianUtil downloadMaidian = FoxBaseMaidianUtil.build(3);
            HashMap map = new HashMap<>();
            // The version comes from what FoxSdkPatch.init last saved, so a report made after a
            // reload carries the remote version.
            map.put("patch_version", FoxBaseSPUtils.getInstance().getString(FoxSdkPatch.LOCAL_PATCH_VERSION, ""));
            map.put("type", type);
            map.put("status", status);
            map.put("operateType","3");
            if(null != map){
                downloadMaidian.set(map);
            }
            // The event is sent only after all four fields are set on the builder.
            downloadMaidian.postDownload(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
