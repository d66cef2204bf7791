/*
 * Gathers device and screen details for ad pages and handles APK install or download for an ad
 * slot. The screen-side helpers feed replaceRewardHtml, which fills placeholders in an HTML
 * template. getPhoneSign and getUUID build a device identifier, and getMD packs it with the IMEI
 * into JSON that is compressed through GzipUtils. getSHA signs a payload with a secret, a nonce
 * and a timestamp through SHAUtil. downloadAndInstall installs a cached APK when one exists and
 * otherwise opens a download dialog.
 */
package com.bravavik.android.nativead.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.util.PackageHelper;
import com.bravavik.android.base.util.ClickUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseDownloadDialog;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.Md5Utils;
import com.bravavik.android.base.util.NumberUtils;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.xpopup.XPopup;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class TuiaUtil {
  public static ChangeQuickRedirect changeQuickRedirect;
  private static final String TAG = "TuiaUtil";
  /**
   * Holds the last value read or created by getUUID and is overwritten on every call to it.
   */
  public static String uuid;


  /**
   * 获取屏幕短边
   */
  public static int getScreenShortSide() {
    // When a loaded patch supports this method, its result is returned and the code below is
    // skipped; every method in these files starts this way.
    PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 569, new Class[0], int.class);
    if (result.isSupported) {
      return (Integer) result.result;
    }
    int screenWidth = ScreenUtils.getScreenWidth();
    int screenHeight = ScreenUtils.getScreenHeight();
    // Returns the smaller dimension, so a 1080x2340 screen gives 1080 in portrait and in landscape
    // alike.
    if (screenWidth > screenHeight) {
      return screenHeight;
    } else {
      return screenWidth;
    }
  }

  public static int getScreenLongSide() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 570, new Class[0], int.class);
    if (result.isSupported) {
      return (Integer) result.result;
    }
    int screenWidth = ScreenUtils.getScreenWidth();
    int screenHeight = ScreenUtils.getScreenHeight();
    // Mirrors getScreenShortSide, so the result does not depend on orientation.
    if (screenWidth > screenHeight) {
      return screenWidth;
    } else {
      return screenHeight;
    }
  }




  public static String getPhoneSign(Context context) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 571, new Class[]{Context.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    StringBuilder deviceId = new StringBuilder();
    // device id starts with "a"
    deviceId.append("a");
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      @SuppressLint("MissingPermission") String imei = tm.getDeviceId();
      // The first non-empty source wins, in the order IMEI, SIM serial, stored UUID. An IMEI of
      // 123 gives "aimei123", and a UUID gives "aid" followed by that UUID.
      if (!TextUtils.isEmpty(imei)) {
        deviceId.append("imei");
        deviceId.append(imei);
        return deviceId.toString();
      }
      @SuppressLint("MissingPermission") String sn = tm.getSimSerialNumber();
      if (!TextUtils.isEmpty(sn)) {
        deviceId.append("sn");
        deviceId.append(sn);
        return deviceId.toString();
      }
      String uuid = getUUID();
      if (!TextUtils.isEmpty(uuid)) {
        deviceId.append("id");
        deviceId.append(uuid);
        return deviceId.toString();
      }
    } catch (Exception e) {
      // If the telephony calls throw, for example when phone-state permission is missing, the
      // stored UUID is used with the "id" marker.
      e.printStackTrace();
      deviceId.append("id").append(getUUID());
    }
    // Reached after the catch, or when all three sources come back empty, in which case the result
    // is just "a".
    return deviceId.toString();
  }

  public static String getUUID() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 572, new Class[0], String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    // A UUID is generated only when none is stored under the key "uuid"; later calls read the
    // stored value back.
    uuid = FoxBaseSPUtils.getInstance().getString("uuid", "");
    if (TextUtils.isEmpty(uuid)) {
      uuid = UUID.randomUUID().toString();
      FoxBaseSPUtils.getInstance().setString("uuid", uuid);
    }
    return uuid;
  }


  public static String replaceRewardHtml(String strHtml, JSONObject jsonObject) throws Exception {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{strHtml, jsonObject}, null, changeQuickRedirect, true, 573, new Class[]{String.class, JSONObject.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    // Width and height are the short and long screen sides passed through px2dp, so the width
    // stays the smaller value in any orientation. A missing jsUrl key makes getString throw to the
    // caller.
    strHtml = strHtml.replace("$jsPath", jsonObject.getString("jsUrl"))
            .replace("$screenWidth", "" + NumberUtils.px2dp(TuiaUtil.getScreenShortSide()))
            .replace("$screenHeight", "" + NumberUtils.px2dp(TuiaUtil.getScreenLongSide()))
            .replace("$tuiaModalData", jsonObject.toString());
    return strHtml;
  }

  private static boolean toInstallApp(Context mContext, String url) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{mContext, url}, null, changeQuickRedirect, true, 574, new Class[]{Context.class, String.class}, boolean.class);
    if (result.isSupported) {
      return (Boolean) result.result;
    }
    if (mContext != null && !DeviceInfoUtils.isStringEmpty(url)) {
      // The cache file name is the URL's MD5 followed by tm.apk, so each URL maps to one file
      // name; if that file exists it is installed and no download starts.
      File apkFile = DeviceInfoUtils.findCachedFile("tm", Md5Utils.md5(url) + "tm.apk");
      if (apkFile != null && apkFile.exists()) {
        PackageHelper.installApk(mContext, apkFile);
        return true;
      }
    }
    return false;
  }

  public static void downloadAndInstall(Activity activity, String slotId, String url) {
    if (PatchProxy.proxy(new Object[]{activity, slotId, url}, null, changeQuickRedirect, true, 575, new Class[]{Activity.class, String.class, String.class}, Void.TYPE).isSupported) return;
    if (activity != null && !DeviceInfoUtils.isStringEmpty(url)) {
      // A cached APK ends the flow here, so the download dialog is skipped.
      if (toInstallApp(activity, url)) return;
      dealNewDowdload(activity, slotId, url);
    }
  }


  /**
   * @param url                下载链接
   */
  public static void dealNewDowdload(Activity activity, String slotId, String url) {
    if (PatchProxy.proxy(new Object[]{activity, slotId, url}, null, changeQuickRedirect, true, 576, new Class[]{Activity.class, String.class, String.class}, Void.TYPE).isSupported) return;
    try {
      if (activity == null || activity.isFinishing()) {
        return;
      }
      if (ClickUtils.isFastClick()) return;
      FoxBaseDownloadDialog adDownloadDialog = new FoxBaseDownloadDialog(activity, url, 4,
              new FoxBaseNewDownloadBean(url, slotId, "", null, null));
      // Back press, outside touch, auto dismiss and drag are all turned off for this popup, so
      // none of them closes it.
      BasePopupView basePopupView = new XPopup.Builder(activity)
              .dismissOnBackPressed(false)
              .dismissOnTouchOutside(false)
              .autoDismiss(false)
              .enableDrag(false)
              .hasShadowBg(true)
              .asCustom(adDownloadDialog);

      // If the dialog reports that it is already showing, no second popup is shown.
      if (adDownloadDialog.isShow()) return;

      basePopupView.show();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * sdk的公共基础信息
   */
  @SuppressLint("MissingPermission")
  public static String getMD(Context mContext) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{mContext}, null, changeQuickRedirect, true, 577, new Class[]{Context.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    try{
      JSONObject jsonObject = new JSONObject();
      String imei = "";
      // The IMEI is read only when READ_PHONE_STATE is granted and is otherwise sent as an empty
      // string; idfa is always empty.
      if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        imei = DeviceInfoUtils.getImei();
      }
      jsonObject.put("imei",imei);
      jsonObject.put("idfa","");
      // device_id comes from getPhoneSign using the SDK's own context rather than mContext.
      jsonObject.put("device_id",TuiaUtil.getPhoneSign(FoxBaseSdk.getContext()));
      jsonObject.put("api_version","1.0.0");
      FoxBaseLogUtils.dTag(null,"jsonObject  is  "+jsonObject.toString());
      // The result is the gzipped, Base64 and doubly URL-encoded JSON, or null if compression
      // fails.
      return GzipUtils.compressForGzip(jsonObject.toString());
    }catch (Exception e){
      e.printStackTrace();
      FoxBaseLogUtils.eTag(TAG,"get MD error : " + e.getMessage());
    }
    return null;
  }

  /**
   * 获取sha1参数
   */

  public static String getSHA(String appSecret, String md, int nonce, long timeStamp) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{appSecret, md, new Integer(nonce), new Long(timeStamp)}, null, changeQuickRedirect, true, 578, new Class[]{String.class, String.class, int.class, long.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    // With appSecret s, md m, nonce 7 and timestamp 1000, the hashed text is
    // appSecret=s&md=m&nonce=7&timestamp=1000; changing the field order or names changes the hash.
    String input = String.format("appSecret=%s&md=%s&nonce=%d&timestamp=%d", appSecret, md, nonce, timeStamp);
    return SHAUtil.sha1(input);
  }


}
