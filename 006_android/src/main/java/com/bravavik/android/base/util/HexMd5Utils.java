/*
 * Computes MD5 digests and renders them as uppercase hexadecimal text. The string overload turns
 * text into bytes, digest produces the raw 16-byte hash, and toHexString writes two characters per
 * byte, giving 32 characters. Null or empty input yields null from digest and "" from the hex
 * methods.
 */
package com.bravavik.android.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public final class HexMd5Utils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 对输入信息进行MD5加密
     */
    public static String md5Hex(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        // getBytes() uses the platform default charset, so non-ASCII text hashes by whatever
        // encoding the device defaults to.
        return md5Hex(value.getBytes());
    }

    /**
     * 对输入信息数组进行MD5加密
     */
    public static String md5Hex(byte[] bytes) {
        return toHexString(md5Digest(bytes));
    }

    /**
     * 对输入信息数组进行MD5加密得到字节数组
     */
    public static byte[] md5Digest(final byte[] bytes) {
        return digest(bytes, "MD5");
    }


    private static byte[] digest(byte[] data, String algorithm) {
        if (data != null && data.length > 0) {
            byte[] result = null;

            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(data);
                result = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return null;
        }
    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            int length = bytes.length;
            if (length <= 0) {
                return "";
            } else {
                char[] out = new char[length << 1];
                int i = 0;

                for (int pos = 0; i < length; ++i) {
                    // The shift by 4 and mask with 15 take the high nibble and drop the sign bits
                    // of negative bytes, so byte 0xAB gives 'A' here and 'B' on the next line.
                    out[pos++] = HEX_DIGITS[bytes[i] >> 4 & 15];
                    out[pos++] = HEX_DIGITS[bytes[i] & 15];
                }

                return new String(out);
            }
        }
    }
}
