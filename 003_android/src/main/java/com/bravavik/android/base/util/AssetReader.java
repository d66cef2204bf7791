/*
 * Reads an asset file through the application's AssetManager into memory and turns it into a
 * String. readAsset opens the stream and passes it to readBytes, which copies it in 8 KB chunks
 * and closes it. The bytes are then decoded with the named charset, or with the platform default
 * when the name is null, empty or only whitespace. Every failure is reported to CrashHandler and
 * printed: a failure to open or read gives null, and an unknown charset gives an empty string.
 */
package com.bravavik.android.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import com.bravavik.android.base.util.crash.CrashHandler;

/**
 * asset文件读取工具类
 */
public final class AssetReader {

    /**
     * asset文件读取
     *
     * @param name     文件名
     * @param encoding 字符集名称，为空时使用默认字符集
     */
    public static String readAsset(String name, String encoding) {
        // The variable is final and assigned inside the try, and the catch returns, so the
        // compiler knows it is definitely assigned below.
        final InputStream is;
        try {
            is = FoxBaseUtils.getApp().getAssets().open(name);
        } catch (final IOException e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
            return null;
        }
        // readBytes takes ownership of the stream and closes it on every path, so this method
        // never closes it.
        final byte[] bytes = readBytes(is);
        if (bytes == null) {
            return null;
        }

        // A whitespace-only name such as " " counts as absent and falls back to the default
        // charset instead of being looked up.
        if (isBlank(encoding)) {
            return new String(bytes);
        } else {
            try {
                return new String(bytes, encoding);
            } catch (final UnsupportedEncodingException e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
                // An unknown charset gives an empty string here, while open or read failures above
                // give null.
                return "";
            }
        }
    }

    /**
     * Checks given CharSequence for blank.
     *
     * @param seq CharSequence to check.
     * @return true if given sequence is null or blank.
     */
    private static boolean isBlank(String seq) {
        if (seq == null) {
            return true;
        }
        int len = seq.length();
        if (len == 0) {
            return true;
        }
        // Example: "\t " is all whitespace and gives true, while " a" stops at 'a' and gives
        // false.
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(seq.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取输入流
     *
     * @param in <code>{@link InputStream}</code>读取字节输入流
     * @return 字节数组
     */
    private static byte[] readBytes(final InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = null;
        try {
            bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and each pass copies only the count actually
            // read into the output.
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                bytes.write(buffer, 0, read);
            }

            // The finally block still runs after this return and closes both streams.
            return bytes.toByteArray();
        } catch (final IOException e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the input does not skip closing the
            // output.
            try {
                in.close();
            } catch (final IOException e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
            try {
                if (bytes != null) {
                    bytes.close();
                }
            } catch (final IOException e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }
        // Reached only after an IOException while reading, so any partly read data is discarded.
        return null;
    }

}
