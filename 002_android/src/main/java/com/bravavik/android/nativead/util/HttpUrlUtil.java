/*
 * URL helpers built on OkHttp's HttpUrl. One tests whether a URL has query parameters, and
 * jointCommParams4Url uses it to append fixed client parameters after '?' or '&'. Two more read
 * the nested "url" query parameter, to detect an APK link and to extract it. An unparseable URL
 * counts as having no query and as not a download, and gives an empty APK link.
 */
package com.bravavik.android.nativead.util;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Set;

import okhttp3.HttpUrl;

public class HttpUrlUtil {
  public static ChangeQuickRedirect changeQuickRedirect;

  public static boolean urlHasNoQueryParams(String url) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 564, new Class[]{String.class}, boolean.class);
    if (result.isSupported) {
      return (Boolean) result.result;
    }
    if (url.contains("/#/")) {
      url = url.replaceAll("/#", "");
    }
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      return true;
    }
    Set<String> querys = httpUrl.queryParameterNames();
    if (querys.size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public static String jointCommParams4Url(String url) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 565, new Class[]{String.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    String newUrl = url;
    if (urlHasNoQueryParams(url)) {
      newUrl = newUrl + "?";
      if (!newUrl.contains("clientType")) {
        newUrl = newUrl + "clientType=android&fromAndroid=true";
      }
    } else {
      if (!newUrl.contains("clientType")) {
        newUrl = newUrl + "&clientType=android&fromAndroid=true";
      }
    }
    return newUrl;
  }

  public static boolean checkURLIsDownload(String url) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 566, new Class[]{String.class}, boolean.class);
    if (result.isSupported) {
      return (Boolean) result.result;
    }
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      return false;
    }
    String jumpUrl = httpUrl.queryParameter("url");
    if(TextUtils.isEmpty(jumpUrl)){
      return false;
    }
    if(jumpUrl.endsWith(".apk")){
      return true;
    }else{
      return false;
    }
  }

  public static String getApkUrl(String url) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 567, new Class[]{String.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      return "";
    }
    // A URL that parses but has no url parameter gives null here, not the empty string.
    return httpUrl.queryParameter("url");
  }
}
