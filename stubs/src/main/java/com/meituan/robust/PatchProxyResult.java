// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
package com.meituan.robust;

/** What PatchProxy.proxy returns: whether a patch ran in place of the body, and its result. */
public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
