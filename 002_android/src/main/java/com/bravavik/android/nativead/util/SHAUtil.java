/*
 * Computes the SHA-1 digest of a string and returns it as 40 lowercase hex characters.
 */
package com.bravavik.android.nativead.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.security.MessageDigest;

public class SHAUtil {
  public static ChangeQuickRedirect changeQuickRedirect;

  public static String sha1(String input) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{input}, null, changeQuickRedirect, true, 568, new Class[]{String.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    MessageDigest mDigest = null;
    StringBuffer sb = null;
    try{
      mDigest = MessageDigest.getInstance("SHA1");
      // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
      // encoding.
      byte[] digest = mDigest.digest(input.getBytes());
      sb = new StringBuffer();
      for (int i = 0; i < digest.length; i++) {
        // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
        // preserves leading zeros: byte 0x0A gives "10a" and then "0a".
        sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
      }
    } catch (Exception e){
      e.printStackTrace();
    }
    return sb.toString();
  }
}
