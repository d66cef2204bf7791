/*
 * Computes MD5 digests and renders them as uppercase hex. md5String encodes its text with the
 * platform default charset and passes the bytes to md5Hex, which digests them through md5Digest
 * and formats them with toHexString. Null or empty input makes md5Digest return null and the
 * string methods return "".
 */
package com.bravavik.android.base.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String md5String(String str) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{str},null,changeQuickRedirect,true,245,new Class[]{String.class}, java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        if ((str == null) || (str.length() == 0)) {
            return "";
        }else{
            return md5Hex(str.getBytes());
        }
    }

    public static String md5Hex(byte data[]) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{data},null,changeQuickRedirect,true,246,new Class[]{byte[].class}, java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        return toHexString(md5Digest(data));
    }

    public static byte[] md5Digest(byte data[]) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{data},null,changeQuickRedirect,true,247,new Class[]{byte[].class}, byte[].class);
        if(result.isSupported){
            return (byte[]) result.result;
        }
        return digest(data, "MD5");
    }

    private static byte[] digest(byte[] data, String alg) {

        PatchProxyResult result = PatchProxy.proxy(new Object[]{data,alg},null,changeQuickRedirect,true,248,new Class[]{byte[].class,String.class}, byte[].class);
        if(result.isSupported){
            return (byte[]) result.result;
        }
        // With no bytes to hash, null is returned rather than a digest of zero bytes.
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(alg);
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Uppercase digits, so every hex result uses A to F rather than a to f.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static String toHexString(byte[] bytes) {

        PatchProxyResult result = PatchProxy.proxy(new Object[]{bytes},null,changeQuickRedirect,true,249,new Class[]{byte[].class}, java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        if (bytes == null) {
            return "";
        }
        int length = bytes.length;
        if (length <= 0) {
            return "";
        }
        // Two characters per byte, so a 16-byte MD5 digest gives 32 characters.
        char out[] = new char[length << 1];
        for (int i = 0, index = 0; i < length; i++) {
            // High nibble first. The 0x0F mask removes sign extension: byte -81 (0xAF) shifts to
            // -6, masks to 10, and pairs with low nibble 15 to give "AF".
            out[index++] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[index++] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

}
