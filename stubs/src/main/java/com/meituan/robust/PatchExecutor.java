// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
//
// run(): fetchPatchList -> for each patch: verifyPatch -> ensurePatchExist -> apply, reporting
// each step through the RobustCallBack. Applying a patch:
// - the patch file is a jar of .class files: the temp path (set by verifyPatch) when that file
//   exists, else the local path;
// - its classes are loaded by a class loader whose parent is the SDK's class loader, so patch
//   classes see the SDK's classes and this runtime's types;
// - the class named by Patch.getPatchesInfoImplClassFullName() is instantiated as a PatchesInfo;
// - for each PatchedClassInfo, the static changeQuickRedirect field of the running class
//   patchedClassName is set to a new instance of the patch's class patchClassName.
// From then on PatchProxy routes the guarded methods of those classes to the redirects.
package com.meituan.robust;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class PatchExecutor implements Runnable {
    private final Context context;
    private final PatchManipulate patchManipulate;
    private final RobustCallBack robustCallBack;

    public PatchExecutor(Context context, PatchManipulate patchManipulate, RobustCallBack robustCallBack) {
        this.context = context;
        this.patchManipulate = patchManipulate;
        this.robustCallBack = robustCallBack;
    }

    @Override
    public void run() {
        try {
            List<Patch> patches = patchManipulate.fetchPatchList(context);
            robustCallBack.onPatchListFetched(patches != null, false, patches);
            if (patches == null) {
                return;
            }
            for (Patch patch : patches) {
                applyPatch(patch);
            }
        } catch (Throwable t) {
            robustCallBack.exceptionNotify(t, "PatchExecutor.run");
        }
    }

    private void applyPatch(Patch patch) {
        if (!patchManipulate.verifyPatch(context, patch)) {
            robustCallBack.logNotify("verifyPatch failed: " + patch.getName(), "PatchExecutor.applyPatch");
            robustCallBack.onPatchApplied(false, patch);
            return;
        }
        boolean exists = patchManipulate.ensurePatchExist(patch);
        robustCallBack.onPatchFetched(exists, false, patch);
        if (!exists) {
            robustCallBack.onPatchApplied(false, patch);
            return;
        }
        boolean applied = false;
        try {
            applied = patch(patch);
        } catch (Throwable t) {
            robustCallBack.exceptionNotify(t, "PatchExecutor.patch");
        }
        robustCallBack.onPatchApplied(applied, patch);
    }

    private boolean patch(Patch patch) throws Exception {
        String tempPath = patch.getTempPath();
        File file = tempPath != null && new File(tempPath).exists() ? new File(tempPath) : new File(patch.getLocalPath());
        if (!file.exists()) {
            robustCallBack.logNotify("patch file not found: " + file, "PatchExecutor.patch");
            return false;
        }
        ClassLoader sdkLoader = PatchExecutor.class.getClassLoader();
        ClassLoader patchLoader = new URLClassLoader(new URL[]{file.toURI().toURL()}, sdkLoader);
        PatchesInfo patchesInfo = (PatchesInfo) patchLoader.loadClass(patch.getPatchesInfoImplClassFullName()).newInstance();
        for (PatchedClassInfo info : patchesInfo.getPatchedClassesInfo()) {
            Class<?> patchedClass = Class.forName(info.patchedClassName, true, sdkLoader);
            Field field = patchedClass.getDeclaredField("changeQuickRedirect");
            field.setAccessible(true);
            field.set(null, patchLoader.loadClass(info.patchClassName).newInstance());
            robustCallBack.logNotify("patched " + info.patchedClassName, "PatchExecutor.patch");
        }
        return true;
    }
}
