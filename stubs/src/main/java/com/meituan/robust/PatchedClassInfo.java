// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// One entry of PatchesInfo: the full name of a class of the running program (it must hold
// "public static ChangeQuickRedirect changeQuickRedirect") and the full name of the class in the
// patch jar that implements ChangeQuickRedirect for it (public, public no-argument constructor).
package com.meituan.robust;

public class PatchedClassInfo {
    public final String patchedClassName;
    public final String patchClassName;

    public PatchedClassInfo(String patchedClassName, String patchClassName) {
        this.patchedClassName = patchedClassName;
        this.patchClassName = patchClassName;
    }
}
