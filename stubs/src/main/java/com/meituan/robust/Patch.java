// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// A patch as the SDK's PatchManipulate describes it. The paths are set without extension
// (FoxPatchManipulate sets ".../foxes/fox" while FoxSdkPatch downloads ".../foxes/fox.jar"):
// the getters name the patch files, so they add ".jar".
package com.meituan.robust;

public class Patch {
    private String name;
    private String localPath;
    private String tempPath;
    private String patchesInfoImplClassFullName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The patch jar as fetched. */
    public String getLocalPath() {
        return localPath + ".jar";
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The copy of the patch jar that was verified, or null while none was set. */
    public String getTempPath() {
        return tempPath == null ? null : tempPath + ".jar";
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    /** Full name of the PatchesInfo class inside the patch jar. */
    public String getPatchesInfoImplClassFullName() {
        return patchesInfoImplClassFullName;
    }

    public void setPatchesInfoImplClassFullName(String patchesInfoImplClassFullName) {
        this.patchesInfoImplClassFullName = patchesInfoImplClassFullName;
    }
}
