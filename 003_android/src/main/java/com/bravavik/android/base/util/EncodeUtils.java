package com.bravavik.android.base.util;

import android.util.Base64;

import com.bravavik.android.base.util.crash.CrashHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 编码工具类
 */
public final class EncodeUtils {

    /**
     * 使用{@code UTF-8}编码{@code str}
     *
     * @param str 要编码的{@link String}字符
     * @return 使用{@code UTF-8}编码的 {@link String}字符
     */
    public static String urlEncode(final String str) {
        // URLEncoder produces form encoding, so a space becomes '+', not "%20".
        return urlEncode(str, "UTF-8");
    }

    /**
     * 使用{@code charsetName}编码{@code str}
     *
     * @param str         要编码的{@link String}字符
     * @param charsetName 字符集名称
     * @return 使用指定字符集编码后的{@link String}字符
     * @throws NullPointerException 如果{@code charsetName}是{@code null}
     * @throws AssertionError       如果{@code charsetName}异常
     */
    public static String urlEncode(final String str, final String charsetName) {
        // Null and empty input both give "", never null.
        if (str == null || str.length() == 0) {
            return "";
        }
        try {
            return URLEncoder.encode(str, charsetName);
        } catch (final UnsupportedEncodingException e) {
            CrashHandler.reportCachedError(e);
            // An unknown charset is reported, then rethrown as an AssertionError. That is an
            // Error, so callers catching Exception will not catch it.
            throw new AssertionError(e);
        }
    }

    /**
     * 将字节数组按照Base64算法转换为经过Base64算法处理过的字节数组
     *
     * @param input 要转换的字节数组
     * @return 转换后经过BASE64处理的字节数组
     */
    public static byte[] base64Encode(final byte[] input) {
        if (input == null || input.length == 0) {
            return new byte[0];
        }
        // NO_WRAP keeps the output on a single line, with no line breaks.
        return Base64.encode(input, Base64.NO_WRAP);
    }

    /**
     * 将经过BASE64算法处理的字节数组转换为字节数组
     *
     * @param input 要转换的经过Base64算法处理的字节数组
     * @return 转换后的字节数组
     */
    public static byte[] base64Decode(final byte[] input) {
        if (input == null || input.length == 0) {
            return new byte[0];
        }
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, and
        // it is not caught here.
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
