// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
// Marks a method that a patch changes; a marker for whoever builds the patch, the runtime reads nothing from it.
package com.meituan.robust.patch.annotaion;

public @interface Modify {
}
