package com.bravavik.android.base.util.cache;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A store of text values on disk: one file per key in a folder of the app's cache dir.
 */
public class CacheStore {
    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
    }

    public static CacheStore open(String name) {
        File dir = new File(FoxBaseSdk.getContext().getCacheDir(), name);
        dir.mkdirs();
        return new CacheStore(dir);
    }

    public void put(String key, String value) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, Md5Utils.md5(key)));
        try {
            out.write(value.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * null when nothing is stored under the key.
     */
    public String get(String key) throws IOException {
        File file = new File(dir, Md5Utils.md5(key));
        if (!file.exists()) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                data.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        return data.toString("UTF-8");
    }
}
