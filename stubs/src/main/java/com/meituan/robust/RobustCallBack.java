// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// How PatchExecutor reports each step. This runtime fetches nothing over the net itself
// (the patch files come from the PatchManipulate), so isNet is always false.
package com.meituan.robust;

import java.util.List;

public interface RobustCallBack {

    void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches);

    void onPatchFetched(boolean result, boolean isNet, Patch patch);

    void onPatchApplied(boolean result, Patch patch);

    void logNotify(String log, String where);

    void exceptionNotify(Throwable throwable, String where);
}
