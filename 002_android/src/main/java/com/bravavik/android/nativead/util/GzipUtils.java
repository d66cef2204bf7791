/*
 * Turns a string into a form ready for transport: its UTF-8 bytes are gzip-compressed,
 * Base64-encoded without line breaks, then URL-encoded twice. Empty input, or any failure on the
 * way, yields null.
 */
package com.bravavik.android.nativead.util;

import android.text.TextUtils;
import android.util.Base64;

import com.bravavik.android.base.util.FoxBaseLogUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
  public static ChangeQuickRedirect changeQuickRedirect;
  public static final String GZIP_ENCODE_UTF_8 = "UTF-8";
  public static final String GZIP_ENCODE_ISO_8859_1 = "ISO-8859-1";


  /**
   * 字符串的压缩
   *
   * @param unGzipStr 待压缩的字符串
   * @return 返回压缩后的字符串
   */
  public static String compressForGzip(String unGzipStr) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{unGzipStr}, null, changeQuickRedirect, true, 563, new Class[]{String.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    if (TextUtils.isEmpty(unGzipStr)) {
      return null;
    }
    try{

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(baos);
      gzip.write(unGzipStr.getBytes(GZIP_ENCODE_UTF_8));
      // The gzip stream must be closed before reading baos, so that the remaining compressed data
      // and the trailer get written; reading earlier would give truncated output.
      gzip.close();
      byte[] encode = baos.toByteArray();
      baos.flush();
      baos.close();
      // The Base64 text is URL-encoded into s and then encoded again into result1. A '+' therefore
      // becomes %2B after the first pass and %252B after the second.
      String s = URLEncoder.encode(Base64.encodeToString(encode, Base64.NO_WRAP), GZIP_ENCODE_UTF_8);
      String result1 = URLEncoder.encode(s, GZIP_ENCODE_UTF_8);
      FoxBaseLogUtils.dTag(null,"s  is  "+s,"  result is  "+result1);
      return result1;
    } catch (Exception e) {
      e.printStackTrace();
      FoxBaseLogUtils.eTag("gzip","gzip error : " + e.getMessage());
    }
    return null;
  }
}
