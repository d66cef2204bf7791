/*
 * Loads a file from the app's assets folder into a String. readAsset opens the asset through the
 * application's AssetManager and passes the stream to readStream, which drains it in 8 KiB chunks
 * and always closes it. The bytes are then decoded, using the platform default charset when
 * isBlank reports the charset argument as blank. A missing or unreadable asset yields null, while
 * an unsupported charset yields an empty string, so callers can tell the two failures apart.
 */
package com.bravavik.android.base.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * assets读取类
 */
public final class AssetReader {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 读取assets文件内容
     * @param path    assets 跟路径下的相对路径
     * @param charset 字符集
     */
    public static String readAsset(String path, String charset) {
        // When a Robust hot patch is registered through changeQuickRedirect for this method, its
        // result is returned in place of the body below; every method in these files opens with
        // the same guard.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{path, charset}, null, changeQuickRedirect, true, 1041, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            String str = (String) proxy.result;
            return str;
        }
        InputStream inputStream = null;
        try {
            inputStream = FoxBaseUtils.getApp().getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // readStream closes the stream itself, so nothing here has to close it afterwards.
        byte[] readStream = readStream(inputStream);
        if (readStream == null) {
            return null;
        }
        // A null, empty or whitespace-only charset such as " " decodes with the platform default
        // instead of failing.
        if (isBlank(charset)) {
            return new String(readStream);
        }
        try {
            return new String(readStream, charset);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * 判断字符串是否为 null 或全为空格
     *
     * @param cs CharSequence 字符序列
     * @return boolean
     */
    private static boolean isBlank(String cs) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{cs}, null, changeQuickRedirect, true, 1054, new Class[]{String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        int strLen;
        // Null and "" are blank without a scan; otherwise one non-whitespace character, as in " a
        // ", makes the string not blank.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取流
     * @return byte[] 字节数组，参数为 null 或出错返回 null
     */
    private static byte[] readStream(InputStream inputStream) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inputStream}, null, changeQuickRedirect, true, 1055, new Class[]{InputStream.class}, byte[].class);
        if (proxy.isSupported) {
            return (byte[]) proxy.result;
        }
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] b = new byte[8 * 1024];
            int len;
            // read returns -1 only at end of stream, and each pass copies exactly len bytes, so a
            // short last chunk such as 100 of 8192 adds no padding.
            while ((len = inputStream.read(b, 0, b.length)) != -1) {
                outputStream.write(b, 0, len);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the input whether reading succeeded or failed, so the asset
            // handle is released even when null is returned.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException was caught; any bytes read so far are discarded.
        return null;
    }

}
