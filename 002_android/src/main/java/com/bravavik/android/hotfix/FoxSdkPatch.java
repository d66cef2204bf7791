/*
 * Checks at SDK start-up whether the hotfix patch on disk is current, then starts the patch loader
 * on a background thread. init stops early unless config data is present, has a patch URL and has
 * patching enabled. It saves the URL, compares the remote patch code with the one kept in shared
 * preferences, and records a load type, saving the new code and version when a fresh load is
 * needed. A PatchExecutor then runs on a one-thread pool, and its callback logs each stage and
 * reports the apply result. callBugMethod and MyClass exercise the patch path through logging.
 */
package com.bravavik.android.hotfix;

import android.content.Context;

import com.bravavik.android.PatchManipulateImp;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseConvertUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.hotfix.util.FoxCommonUtils;
import com.bravavik.android.nativead.util.AdLogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.Patch;
import com.meituan.robust.PatchExecutor;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.RobustCallBack;
import com.meituan.robust.patch.annotaion.Add;
import com.meituan.robust.patch.annotaion.Modify;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class FoxSdkPatch {

    /**
     * Shared-preference keys; LOCAL_PATCH_VERSION is also read by FoxCommonUtils.fixPatchLogUpload
     * when it builds its report.
     */
    public static final String LOCAL_PATCH_URL = "local_patch_url";
    public static final String LOCAL_PATCH_CODE = "local_patch_code";
    public static final String LOCAL_PATCH_VERSION = "local_patch_version";
    public static final String LOAD_PATCH_TYPE = "load_patch_type";

    public static void init(final Context context, FoxBaseSDKConfigBean.DataBean data) {
        // When changeQuickRedirect holds a loaded patch that covers this method, PatchProxy runs
        // the replacement and the original body is skipped.
        if(PatchProxy.proxy(new Object[]{context,data},null,changeQuickRedirect,true,1642,new Class[]{Context.class,FoxBaseSDKConfigBean.DataBean.class},void.class).isSupported) return;
        if(null == data){
            return;
        }
        // Without a patch URL nothing is saved and no loader starts.
        if(FoxBaseCommonUtils.isEmpty(data.getLastPatchUrl())) return;

        // A patchEnable of 0 turns patching off, and no other value does.
        if(data.getPatchEnable() == 0){
            return;
        }

        try {

            // The URL is saved before the version check, so it is updated even when the existing
            // jar is kept.
            FoxBaseSPUtils.getInstance().setString(LOCAL_PATCH_URL,data.getLastPatchUrl());

            long localPatchCode = FoxBaseSPUtils.getInstance().getLong(LOCAL_PATCH_CODE, 0);
            String localPatchVersion = FoxBaseSPUtils.getInstance().getString(LOCAL_PATCH_VERSION, "");


            long remotePatchCode = FoxBaseConvertUtils.String2Long(data.getLastPatchCode());
            String remotePatchVersion = data.getLastPatchVersion();
            int rollbackEnable = data.getRollbackEnable();
            File file = new File(FoxCommonUtils.getPatchLocalPath(context),"fox.jar");

            // Type 0 means keep the local fox.jar. This needs a remote code no newer than the
            // saved one, rollback not set to 1, and the file present. Example: saved 5, remote 5,
            // rollback 0, jar present gives 0; a remote code of 6 gives 1 and saves 6.
            if(remotePatchCode <= localPatchCode && rollbackEnable != 1 && file.exists()){
                FoxBaseSPUtils.getInstance().setInt(LOAD_PATCH_TYPE,0);
            }else{
                FoxBaseSPUtils.getInstance().setInt(LOAD_PATCH_TYPE,1);
                // The remote code and version are saved only on the reload branch, so the next
                // start compares against them.
                FoxBaseSPUtils.getInstance().setLong(LOCAL_PATCH_CODE,remotePatchCode);
                FoxBaseSPUtils.getInstance().setString(LOCAL_PATCH_VERSION,remotePatchVersion);
            }

        } catch (Exception e) {
            // A failure here is only printed; the loader below still starts with whatever load
            // type was saved before.
            e.printStackTrace();
        }

        // A new single-thread pool is made on each call, so repeated init calls each start their
        // own loader.
        ThreadPoolExecutor EXECUTOR = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        EXECUTOR.execute(new PatchExecutor(context.getApplicationContext(),new PatchManipulateImp(),new RobustCallBack(){

                    @Override
                    public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
                        // The boolean arguments are boxed as Byte 1 or 0 so they fit the proxy's
                        // Object array.
                        if(PatchProxy.proxy(new Object[]{new Byte(result ? (byte) 1 : (byte) 0),new Byte(isNet ? (byte) 1 : (byte) 0),patches},this,changeQuickRedirect,false,1644,new Class[]{boolean.class,boolean.class,List.class},void.class).isSupported) return;
                        StringBuilder sb = null;
                        if(patches != null){
                             // The patch count is only the builder's starting capacity; each name
                             // is followed by a comma, including the last.
                             sb = new StringBuilder(patches.size());
                            for(Patch patch:patches){
                                sb.append(patch.getName()).append(",");
                            }
                        }
                        AdLogUtils.eTag("PatchExecutor","获取补丁列表后，回调此方法: result=" + result +";isNet=" +isNet +";patches="+ (sb==null?"null":sb.toString()));
                    }

                    @Override
                    public void onPatchFetched(boolean result, boolean isNet, Patch patch) {
                        if(PatchProxy.proxy(new Object[]{new Byte(result ? (byte) 1 : (byte) 0),new Byte(isNet ? (byte) 1 : (byte) 0),patch},this,changeQuickRedirect,false,1645,new Class[]{boolean.class,boolean.class,Patch.class},void.class).isSupported) return;
                        AdLogUtils.eTag("PatchExecutor","在获取补丁后，回调此方法: result=" + result +";isNet=" +isNet +";patch="+ (patch==null?"null":patch.getName()));
                    }

                    @Override
                    @Modify
                    public void onPatchApplied(boolean result, Patch patch) {
                        if(PatchProxy.proxy(new Object[]{new Byte(result ? (byte) 1 : (byte) 0),patch},this,changeQuickRedirect,false,1646,new Class[]{boolean.class,Patch.class},void.class).isSupported) return;
                        AdLogUtils.eTag("PatchExecutor","在补丁应用后，回调此方法: result=" + result +";patch="+ (patch==null?"null":patch.getName()));
                        // Reports type "2", which means apply, with status "1" on success and "2"
                        // on failure.
                        FoxCommonUtils.fixPatchLogUpload("2",result?"1":"2");
                    }

                    @Override
                    public void logNotify(String log, String where) {
                        if(PatchProxy.proxy(new Object[]{log,where},this,changeQuickRedirect,false,1647,new Class[]{String.class,String.class},void.class).isSupported) return;
                        AdLogUtils.eTag("App","RobustCallBack提示log: log=" + log +";where=" +where);
                    }

                    @Override
                    public void exceptionNotify(Throwable throwable, String where) {
                        if(PatchProxy.proxy(new Object[]{throwable,where},this,changeQuickRedirect,false,1648,new Class[]{Throwable.class,String.class},void.class).isSupported) return;
                        AdLogUtils.eTag("PatchExecutor","RobustCallBack提示异常: throwable=" + throwable.getMessage() +";where=" +where);
                    }

                }));
        // shutdown does not cancel the task already submitted; it stops new work so the thread can
        // end once the patch run finishes.
        EXECUTOR.shutdown();
    }

    @Modify
    public static void callBugMethod(Context context){
        if(PatchProxy.proxy(new Object[]{context},null,changeQuickRedirect,true,1643,new Class[]{Context.class},void.class).isSupported) return;
        try {
            // The literal is not a number, so the parse always throws and the catch block always
            // runs.
            int i = Integer.parseInt("sasasasa");
        } catch (NumberFormatException e) {
            e.printStackTrace();

            AdLogUtils.eTag("fixfix","测试前测试前测试前测试前测试前测试前");

            // Calls into MyClass, which is marked @Add as a class that a patch introduces.
            MyClass.call();
        }
    }

    @Add
    public static class MyClass{
        public static ChangeQuickRedirect changeQuickRedirect;

        public static void call(){
            if(PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,1649,new Class[0],void.class).isSupported) return;
            AdLogUtils.eTag("fixfix","我使用Robust热更新新增了一个静态内部类");
        }
    }

    /**
     * While this is null, every PatchProxy.proxy check in this class falls through to the original
     * code.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
}
