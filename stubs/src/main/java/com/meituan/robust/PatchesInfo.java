// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// A patch jar holds one class implementing this (public, with a public no-argument constructor),
// named by Patch.setPatchesInfoImplClassFullName (the SDK names "com.meituan.robust.patch.PatchesInfoImpl").
package com.meituan.robust;

import java.util.List;

public interface PatchesInfo {

    /** The classes of the running program that the patch changes, each with its redirect class. */
    List<PatchedClassInfo> getPatchedClassesInfo();
}
