// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// Each instrumented class holds "public static ChangeQuickRedirect changeQuickRedirect"; it is
// null until PatchExecutor applies a patch, then it holds the patch's redirect for that class.
// How a call reaches it (the method key and the args array) is described in PatchProxy.
package com.meituan.robust;

public interface ChangeQuickRedirect {

    /** Whether the patch replaces the method named by methodKey (see PatchProxy). */
    boolean isSupport(String methodKey, Object[] args);

    /** Runs the patch's version of the method; its return value stands in for the original's. */
    Object accessDispatch(String methodKey, Object[] args);
}
