/*
 * Compresses a string, encoded in the given charset, into an in-memory gzip buffer and returns its
 * bytes. Null or empty input returns null.
 */
package com.bravavik.android.base.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {


    /**
     * 对信息进行gzip压缩
     */
    public static byte[] gzipCompress(String str, String encoding) {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(encoding));
            // Closing the gzip stream writes the gzip trailer into the buffer before the bytes are
            // read out below.
            gzip.close();
        } catch (IOException e) {
            Log.e("gzip compress error.", e.getMessage());
        }

        return out.toByteArray();
    }


}
