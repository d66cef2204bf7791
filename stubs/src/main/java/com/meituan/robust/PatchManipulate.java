// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// The SDK's side of patching (FoxPatchManipulate): which patches there are, and where their files are.
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public abstract class PatchManipulate {

    /** The patches to apply, each with its local path and patches-info class name. */
    protected abstract List<Patch> fetchPatchList(Context context);

    /** Checks the patch; may set its temp path to the verified copy. False skips the patch. */
    protected abstract boolean verifyPatch(Context context, Patch patch);

    /** Makes sure the patch file is there. False skips the patch. */
    protected abstract boolean ensurePatchExist(Patch patch);
}
