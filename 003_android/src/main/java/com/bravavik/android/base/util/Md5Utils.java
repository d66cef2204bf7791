package com.bravavik.android.base.util;

import com.bravavik.android.base.util.crash.CrashHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers that return uppercase hex strings.
 */
public final class Md5Utils {

    public static String md5(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return md5(str.getBytes());
    }

    /**
     * For null or empty input, digest gives null and toHex turns it into "", so callers get "" and
     * never null.
     */
    public static String md5(byte[] buf) {
        return toHex(md5Digest(buf));
    }

    public static byte[] md5Digest(byte[] buf) {
        return digest(buf, "MD5");
    }

    /**
     * Tries to digest given data.
     *
     * @param buf       byte array to compute digest from.
     * @param algorithm algorithm to compute digest or name like "MD5".
     * @return computed digest or null on error.
     */
    private static byte[] digest(byte[] buf, String algorithm) {
        // Zero-length input returns null instead of the digest of empty data.
        if (buf == null || buf.length <= 0) {
            return null;
        }
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.update(buf);
            return digester.digest();
        } catch (NoSuchAlgorithmException e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
            return null;
        }
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Converts given byte array to hexadecimal string.
     *
     * @param b data array.
     * @return hexadecimal string created from given data array or empty string
     * if data array is null or has zero size.
     */
    private static String toHex(final byte[] b) {
        if (b == null) {
            return "";
        }
        final int length = b.length;
        if (length <= 0) {
            return "";
        }
        // Two hex chars per byte, so a 16-byte MD5 digest becomes 32 chars.
        final char[] buf = new char[length << 1];
        for (int i = 0, j = 0; i < length; i++) {
            final byte value = b[i];
            // The mask drops the sign bits left by the arithmetic shift. For example, byte 0xAB
            // (-85) gives 'A' then 'B'.
            buf[j++] = HEX_DIGITS[value >> 4 & 0x0f];
            buf[j++] = HEX_DIGITS[value & 0x0f];
        }
        return new String(buf);
    }
}
