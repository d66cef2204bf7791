package com.bravavik.android.base.util;

import java.io.File;

/**
 * File operations that report success instead of throwing.
 */
public class FileHelper {

    /**
     * Renames the file in its folder; false when that fails.
     */
    public static boolean renameFile(File file, String newName) {
        if (file == null || !file.exists() || DeviceInfoUtils.isStringEmpty(newName)) {
            return false;
        }
        if (newName.equals(file.getName())) {
            return true;
        }
        File target = new File(file.getParent(), newName);
        return !target.exists() && file.renameTo(target);
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
