/*
 * Static helpers for an ad SDK. They read device and network facts (IMEI, user agent, Android id,
 * network type), send stats events through StatsLogger, and post, update and cancel download
 * notifications whose tap opens FoxRouteActivity. Several values build on one another:
 * buildCrashData and buildMdRequest call getImei, getNetworkType and getTcid; getNetworkType
 * checks isEthernetConnected before getActiveNetworkInfo; and findCachedFile goes through
 * getTmpDirPath, getSortedFiles and collectFiles. Shared state lives in preferences (a cached IMEI
 * in TuiPreferences, a per-install id and crash fields in FoxBaseSPUtils) and in one static
 * package-install receiver that is registered on first request. Many methods first offer the call
 * to the Robust PatchProxy hook and run their own body only when no patch takes it.
 */
package com.bravavik.android.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.Toast;
import android.app.ActivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.bravavik.android.base.FoxRouteActivity;
import com.bravavik.android.base.R;
import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.data.FoxBaseCrashBean;
import com.bravavik.android.base.util.cache.SdkCacheHelper;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.download.broadcast.DownloadBroadCast;
import com.bravavik.android.nativead.util.SHAUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class DeviceInfoUtils {
    /**
     * Robust hot-fix hook passed to every PatchProxy call in this class. A guarded method runs its
     * own body unless PatchProxy reports a patch as supported, in which case the patch's result is
     * returned instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = DeviceInfoUtils.class.getSimpleName();

    /**
     * Sends a type-157 stats event carrying the business type and slot id, both as strings (type 2
     * is sent as "2"). A null or empty slot id sends nothing.
     */
    public static void reportAdEvent(int type, String slotid) {
        if(PatchProxy.proxy(new Object[]{new Integer(type),slotid},null,changeQuickRedirect,true,226,new Class[]{Integer.TYPE,String.class}, Void.TYPE).isSupported){
            return;
        }
        if (!isStringEmpty(slotid)) {
            StatsLogger.ofType(157)
                    .put("businessType", type + "")
                    .put("slotId", slotid + "")
                    .sendTestLog();
        }
    }

    /**
     * Posts the download notification under the numeric id. Calling again with the same id
     * replaces the earlier entry, which is how rising progress is shown as one updating
     * notification.
     */
    public static void showDownloadNotification(
            Context context,
            final String id,
            final String title,
            final String content,
            final String packageName,
            final int progress,
            final File apkFile,
            final String tuiaId,
            int iconRes){
        if(PatchProxy.proxy(new Object[]{context,id,title,content,packageName,new Integer(progress),apkFile,tuiaId,new Integer(iconRes)},null,changeQuickRedirect,true,227,new Class[]{Context.class,String.class,String.class,String.class,String.class,Integer.TYPE,File.class,String.class,Integer.TYPE}, Void.TYPE).isSupported){
            return;
        }
        // Any failure is swallowed and no notification appears. Examples are a non-numeric id
        // making Integer.parseInt throw, or a null context.
        try{
            // The flag defaults to true, so notifications are shown unless false was stored under
            // this key.
            if(TuiPreferences.getInstance().getBoolean("tuia_sdk_isSupportDownload", true)){
                Notification notification;
                // One fixed channel id serves every download notification. On Android 8.0+ the
                // channel is created on each call, and creating an existing channel again does not
                // reset its importance or sound settings.
                final String CHANNEL_ID = "channelId";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "channelName";
                    String description = "channelDescription";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // IMPORTANCE_DEFAULT shows the notification without heads-up. Lights,
                    // vibration and sound are switched off so progress updates stay silent.
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,importance);
                    channel.setDescription(description);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    channel.setSound(null,null);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(),CHANNEL_ID);
                // Progress 100 is the finished state. Progress 40 shows a bar at 40 of 100 with no
                // default alerts, while 100 drops the bar and applies DEFAULT_ALL.
                if (progress != 100) {
                    notification = notificationBuilder
                            .setContentTitle(TextUtils.isEmpty(title) ? "福利" : title)
                            .setContentText(TextUtils.isEmpty(content) ? "点击领取新人福利" : content)
                            .setSmallIcon(iconRes)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes))
                            .setDefaults(0)
                            .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                            //设置通知种类 是一个预定义的通知种类（比如来电、时间或错误等），用来判断系统应该如何处理您的通知
                            .setCategory(Notification.CATEGORY_REMINDER)
                            //针对8.0以下版本 设置通知的优先级
                            .setPriority(Notification.PRIORITY_MAX)
                            .setVibrate(new long[]{0})
                            .setSound(null)
                            .setProgress(100, progress, false)
                            .build();
                } else {
                    notification = notificationBuilder
                            .setContentTitle(TextUtils.isEmpty(title) ? "福利" : title)
                            .setContentText(TextUtils.isEmpty(content) ? "点击领取新人福利" : content)
                            .setSmallIcon(iconRes)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                            .setCategory(Notification.CATEGORY_REMINDER)
                            //针对8.0以下版本 设置通知的优先级
                            .setPriority(Notification.PRIORITY_MAX)
                            .setVibrate(new long[]{0})
                            .setSound(null)
                            .build();
                }

                // The tap opens FoxRouteActivity with the package name and tuiaId. The APK's
                // absolute path is added under "file" only when the file already exists on disk.
                Intent intent = new Intent(context, FoxRouteActivity.class);
                if(apkFile != null && apkFile.exists()){
                    intent.putExtra("file", apkFile.getAbsolutePath());
                }
                intent.putExtra("packageName", packageName);
                intent.putExtra("tuiaId", tuiaId);
                PendingIntent pendingIntent;
                // The request code is the notification id, so each notification has a
                // PendingIntent of its own. While downloading, FLAG_NO_CREATE only reuses a
                // matching PendingIntent and otherwise yields null, so tapping may do nothing.
                // When finished, the intent carries this call's extras (every finished download
                // is posted under the same id) and fires once.
                if (progress != 100) {
                    pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                notification.contentIntent = pendingIntent;
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
                // cancelNotification removes this entry by parsing the same id string, so both
                // calls must receive the same numeric id.
                notificationManagerCompat.notify(Integer.parseInt(id), notification);
            }
        }catch (Exception e){
        }
    }


    public static String getUserAgent() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,228,new Class[0], java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        String userAgent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        // An empty user agent leaves the buffer empty, so the result becomes just "Android".
        if (TextUtils.isEmpty(userAgent)) {
            sb.append("Android");
        }
        return sb.toString();
    }

    /**
     * True only when ACCESS_NETWORK_STATE is granted and the ethernet network is connected or
     * still connecting. A missing manager, network info or state gives false.
     */
    private static boolean isEthernetConnected() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,229,new Class[0], java.lang.Boolean.TYPE);
        if(result.isSupported){
            return (java.lang.Boolean) result.result;
        }
        boolean isEthernetConnected = false;
        if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return false;
            }
            NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (info == null) {
                return false;
            }
            NetworkInfo.State state = info.getState();
            if (null == state) {
                return false;
            }
            isEthernetConnected = state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
        }
        return isEthernetConnected;
    }

    /**
     * The currently active network, or null when ACCESS_NETWORK_STATE is not granted, no
     * connectivity service exists or no network is active. getNetworkType and isNetworkConnected
     * both read it.
     */
    private static NetworkInfo getActiveNetworkInfo() {

        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,230,new Class[0], android.net.NetworkInfo.class);
        if(result.isSupported){
            return (android.net.NetworkInfo) result.result;
        }
        if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return null;
            }
            return connManager.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * Tries TelephonyManager.getImei (directly on Android 8.0+, through reflection on 5.0 to 7.1),
     * then getDeviceId. Each value found is stored under tuia_sdk_imei so that later calls without
     * a source can still return it.
     */
    @SuppressLint({"HardwareIds"})
    public static String getImei(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,231,new Class[0], java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        String imei = "";
        try {
            if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm =(TelephonyManager)AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if(tm != null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(tm.getImei() != null){
                            imei = tm.getImei();
                            TuiPreferences.getInstance().putString("tuia_sdk_imei", "" + imei);
                            return imei;
                        }
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // Below Android 8.0 getImei is not public API, so it is looked up by name
                        // and made accessible. A missing method throws and is caught below.
                        Class<?> clazz = tm.getClass();
                        Method method = clazz.getDeclaredMethod("getImei");
                        method.setAccessible(true);
                        String m_szImei =(String)method.invoke(tm);
                        if(m_szImei != null){
                            imei = m_szImei;
                            TuiPreferences.getInstance().putString("tuia_sdk_imei", "" + imei);
                            return imei;
                        }
                    }

                    String deviceId = tm.getDeviceId();
                    // Only a 15-character value, the length of an IMEI, is accepted; a
                    // 14-character value, for example, is skipped.
                    if(deviceId != null && TextUtils.isEmpty(deviceId) == false && deviceId.length() == 15){
                        imei = deviceId;
                        TuiPreferences.getInstance().putString("tuia_sdk_imei", "" + imei);
                        return imei;
                    }

                }
            }

            // Reached when READ_PHONE_STATE is missing or no source gave an IMEI. The value stored
            // by an earlier successful call is returned, or "" if none was stored.
            if(isStringEmpty(imei)){
                return TuiPreferences.getInstance().getString("tuia_sdk_imei", "");
            }
        }catch(Exception e){
        }
        return imei;
    }

    /**
     * The radio type from TelephonyManager.getPhoneType, or PHONE_TYPE_NONE when the service is
     * missing or the call throws.
     */
    public static int getPhoneType() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,232,new Class[0], java.lang.Integer.TYPE);
        if(result.isSupported){
            return (java.lang.Integer) result.result;
        }
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager == null){
                return TelephonyManager.PHONE_TYPE_NONE;
            }
            phoneType = telephonyManager.getPhoneType();
        } catch (Exception e) {
        }
        return phoneType;
    }

    /**
     * Connection kinds reported by getNetworkType. A missing or unavailable active network is
     * reported as NETWORK_UNKNOWN.
     */
    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO;

        public static ChangeQuickRedirect changeQuickRedirect;
    }

    /**
     * Ethernet is checked first, so a wired device that also has Wi-Fi or mobile up reports
     * NETWORK_ETHERNET. After that, a missing permission or an absent or unavailable active
     * network gives NETWORK_UNKNOWN, Wi-Fi gives NETWORK_WIFI, and a mobile network is graded by
     * its subtype.
     */
    public static NetworkType getNetworkType() {

        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,233,new Class[0], com.bravavik.android.base.util.DeviceInfoUtils.NetworkType.class);
        if(result.isSupported){
            return (com.bravavik.android.base.util.DeviceInfoUtils.NetworkType) result.result;
        }
        if (isEthernetConnected()) {
            return NetworkType.NETWORK_ETHERNET;
        }
        if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For example EDGE maps to NETWORK_2G, HSPAP to NETWORK_3G, and LTE and IWLAN to
            // NETWORK_4G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NetworkType.NETWORK_2G;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NetworkType.NETWORK_3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NetworkType.NETWORK_4G;
                // Unlisted subtypes fall back to the subtype name, so a network reporting "WCDMA"
                // under another code still counts as 3G. Anything else, including newer radio
                // types, is NETWORK_UNKNOWN.
                default:
                    String subtypeName = info.getSubtypeName();
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000")) {
                        return NetworkType.NETWORK_3G;
                    }
                    return NetworkType.NETWORK_UNKNOWN;
            }
        }
        // Other active connection types, such as Bluetooth or VPN, are NETWORK_UNKNOWN.
        return NetworkType.NETWORK_UNKNOWN;
    }


    /**
     * True for null or "". As with TextUtils.isEmpty, a string of spaces counts as non-empty.
     */
    public static boolean isStringEmpty(String value) {

        PatchProxyResult result = PatchProxy.proxy(new Object[]{value},null,changeQuickRedirect,true,234,new Class[]{String.class}, java.lang.Boolean.TYPE);
        if(result.isSupported){
            return (java.lang.Boolean) result.result;
        }
        return TextUtils.isEmpty(value);
    }
    public static String getCacheDirPath(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0],null,changeQuickRedirect,true,235,new Class[0], java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        // Uses the app's external cache dir, and falls back to the app's internal cache dir when
        // external storage is unavailable.
        return (AppContext.getContext().getExternalCacheDir() == null ?
                AppContext.getContext().getCacheDir().getAbsolutePath() : AppContext.getContext().getExternalCacheDir().getAbsolutePath());
    }

    /**
     * Builds <cache dir>/magic/tmpdir/<dirName>/ with a trailing separator, or <cache
     * dir>/magic/tmpdir/ when dirName is null or empty. For example, cache dir /data/cache with
     * dirName img gives /data/cache/magic/tmpdir/img/. Only the string is built; nothing is
     * created on disk.
     */
    public static String getTmpDirPath(String dirName){

        PatchProxyResult result = PatchProxy.proxy(new Object[]{dirName},null,changeQuickRedirect,true,236,new Class[]{String.class}, java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        if(TextUtils.isEmpty(dirName) == false){
            return getCacheDirPath() +  File.separator + "magic"
                    + File.separator + "tmpdir"
                    + File.separator + dirName  + File.separator;
        }else{
            return getCacheDirPath() +  File.separator + "magic"
                    + File.separator + "tmpdir"
                    + File.separator ;
        }
    }

    /**
     * Searches the tmpdir subfolder named by cacheDirPath, which is passed to getTmpDirPath as a
     * folder name, and every folder below it for a file named fileName. Files are visited oldest
     * first and the loop does not stop at a match, so among duplicates in different subfolders the
     * most recently modified one wins. No match, an empty folder name or any exception gives null.
     */
    public static File findCachedFile(String cacheDirPath, String fileName){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cacheDirPath,fileName},null,changeQuickRedirect,true,237,new Class[]{String.class,String.class}, java.io.File.class);
        if(result.isSupported){
            return (java.io.File) result.result;
        }
        File ret = null;
        try{
            if(TextUtils.isEmpty(cacheDirPath) == false){
                List<File> files = getSortedFiles(getTmpDirPath(cacheDirPath));
                if(files == null || files.size() == 0){
                }else{
                    for(File f: files){
                        if(fileName.equals(f.getName())){
                            ret = f;
                        }
                    }
                }
            }
        }catch(Exception e){
        }
        return ret;
    }

    /**
     * Every regular file under path, found recursively and sorted oldest first by lastModified. A
     * path that is not a directory gives an empty list.
     */
    public static List<File> getSortedFiles(String path){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path},null,changeQuickRedirect,true,238,new Class[]{String.class}, java.util.List.class);
        if(result.isSupported){
            return (java.util.List) result.result;
        }
        List<File> files = new ArrayList<File>();
        files = collectFiles(path, files);
        if(files != null && files.size() > 0){
            // Collections.sort is stable, so files with equal timestamps keep the order in which
            // collectFiles found them.
            Collections.sort(files, new Comparator<File>() {
                public int compare(File file, File newFile) {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{file,newFile},this,changeQuickRedirect,false,240,new Class[]{File.class,File.class}, java.lang.Integer.TYPE);
                    if(result.isSupported){
                        return (java.lang.Integer) result.result;
                    }
                    if (file.lastModified() < newFile.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            });
        }
        return files;
    }

    /**
     * Appends every non-directory file under path to files, descending into subdirectories depth
     * first, and returns that same list. Directories themselves are not added, and a path that is
     * not a directory adds nothing.
     */
    public static List<File> collectFiles(String path, List<File> files){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path,files},null,changeQuickRedirect,true,239,new Class[]{String.class,java.util.List.class}, java.util.List.class);
        if(result.isSupported){
            return (java.util.List) result.result;
        }
        File realFile = new File(path);
        if(realFile.isDirectory()){
            File[] subfiles = realFile.listFiles();
            for(File file : subfiles){
                if(file.isDirectory()){
                    collectFiles(file.getAbsolutePath(), files);
                }else{
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static String getAppKey() {
        return AutoConfig.getMetaData("TUIA_APPKEY");
    }

    public static String getAppSecret() {
        return AutoConfig.getMetaData("TUIA_APPSECRET");
    }

    /**
     * A random id made once per install and kept in the preferences.
     */
    public static String getTcid() {
        String tcid = FoxBaseSPUtils.getInstance().getString("tuia_sdk_tcid", "");
        // An empty stored value, as on first use or after the preferences are cleared, produces a
        // fresh UUID that later calls return.
        if (isStringEmpty(tcid)) {
            tcid = UUID.randomUUID().toString();
            FoxBaseSPUtils.getInstance().setString("tuia_sdk_tcid", tcid);
        }
        return tcid;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Settings.Secure.ANDROID_ID, or "" when anything in the lookup throws.
        try {
            return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's label as the package manager shows it, or "" if reading it throws.
     */
    public static String getAppName() {
        try {
            Context context = AppContext.getContext();
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String sha1Hex(String input) {
        return SHAUtil.sha1(input);
    }

    /**
     * Joins with commas and no spaces: ["a", "b"] gives "a,b", and null or an empty list gives "".
     */
    public static String joinWithComma(List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    /**
     * The device part of an ad request: gzip'd JSON, Base64 without line breaks.
     */
    public static String buildMdRequest(String slotId) {
        try {
            JSONObject json = new JSONObject();
            // getImei fills both imei and device_id, so the two fields carry the same value, and
            // idfa is always empty. Any failure while building, compressing or encoding returns
            // "".
            json.put("imei", getImei());
            json.put("idfa", "");
            json.put("device_id", getImei());
            json.put("api_version", "1.0.0");
            json.put("slotId", slotId);
            return new String(EncodeUtils.base64Encode(GzipUtils.gzipCompress(json.toString(), "UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The query value for key, or null when the key is absent, the url is null, or the uri is
     * opaque (for example mailto:a@b?x=1), because Uri.getQueryParameter throws for
     * non-hierarchical uris.
     */
    public static String getUrlParam(String url, String key) {
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the uri in the app that handles it; false when no app does.
     */
    public static boolean openUriIfResolvable(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the WeChat id to the clipboard, under the page's description as the clip's label, and
     * opens WeChat; when WeChat is not installed a toast says so.
     */
    public static void skipToWechat(String wechatId, String toastDesc) {
        Context context = FoxBaseSdk.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id is copied before the install check, so it is on the clipboard even when the toast
        // reports that WeChat is missing.
        clipboard.setPrimaryClip(ClipData.newPlainText(toastDesc, wechatId));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            Toast.makeText(context, R.string.jf_wechat_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // NEW_TASK is needed for the same reason as in openUriIfResolvable, since the SDK context
        // need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * False without ACCESS_NETWORK_STATE, because getActiveNetworkInfo then gives null. Also false
     * while the active network is still only connecting.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Finds the process whose name equals this package and reports background unless its
     * importance is exactly IMPORTANCE_FOREGROUND, so a visible but unfocused app counts as
     * background. A null process list, a missing entry or any exception also gives true.
     */
    public static boolean isAppInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName.equals(context.getPackageName())) {
                        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * RSA (PKCS#1) with the Base64 X.509 public key, block by block, as Base64 without line breaks.
     */
    public static String rsaEncrypt(String data, String base64PubKey) {
        // A malformed key, an unsupported cipher or any other failure yields "". An empty data
        // string encrypts no blocks and Base64-encodes to "".
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PubKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] input = data.getBytes("UTF-8");
            // PKCS#1 v1.5 padding uses 11 bytes per block, so each chunk is the key size minus 11.
            // With a 2048-bit key that is 256 - 11 = 245 bytes. A 500-byte input is cut into 245,
            // 245 and 10 bytes; each becomes a 256-byte block, and the 768 joined bytes encode to
            // 1024 Base64 characters.
            int block = cipher.getOutputSize(1) - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < input.length; i += block) {
                out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The crash report payload (the crash bean as JSON); crashType is the kind the last crash was
     * classified as (1 the SDK's, 2 the OAID library's, -1 another). cached: a caught error's report.
     */
    public static String buildCrashData(Context context, int dataFrom, String channel, String appKey,
                                        String crashLogs, String dataType, boolean cached) {
        FoxBaseCrashBean bean = new FoxBaseCrashBean();
        bean.setData_from(dataFrom + "");
        bean.setData1(channel);
        bean.setTime(System.currentTimeMillis() + "");
        bean.setApp_key(appKey);
        // A null context leaves package_name empty instead of failing.
        bean.setPackage_name(context == null ? "" : context.getPackageName());
        // As in buildMdRequest, the same getImei value fills both imei and device_id.
        bean.setImei(getImei());
        bean.setDevice_id(getImei());
        // The same literal that getSDKVersionName returns, written here as a separate copy.
        bean.setSdk_version("3.1.3.0");
        bean.setPhone_brand(Build.MANUFACTURER);
        bean.setPhone_model(getPhoneModel());
        bean.setOs_version(getOsVersion());
        bean.setOs_type("Android");
        bean.setCrash_logs(crashLogs);
        bean.setData_type(dataType);
        // The enum constant's name is sent as text, for example "NETWORK_WIFI".
        bean.setNet_type(getNetworkType() + "");
        bean.setCrashType(SdkCacheHelper.getCache("tuia_sdk_crash_info_type"));
        bean.setOaid(FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", ""));
        bean.setLast_on_time(FoxBaseSPUtils.getInstance().getString("tuia_sdk_last_on_time", ""));
        bean.setLast_off_time(FoxBaseSPUtils.getInstance().getString("tuia_sdk_last_off_time", ""));
        // "1" when any non-empty value is stored under sp_user_empower, otherwise "0".
        bean.setIs_empower(isStringEmpty(FoxBaseSPUtils.getInstance().getString("sp_user_empower", "")) ? "0" : "1");
        bean.setTcid(getTcid());
        bean.setPatchVersion(FoxBaseSPUtils.getInstance().getString("local_patch_version", ""));
        // A patch code that was never stored is sent as "0".
        bean.setPatchCode(FoxBaseSPUtils.getInstance().getLong("local_patch_code", 0) + "");
        return JsonUtils.toJson(bean);
    }

    /**
     * The SDK's version name, as sent in its requests and logs.
     */
    public static String getSDKVersionName() {
        return "3.1.3.0";
    }

    /**
     * A download step of a dialog (businessType: 1 page visit, 2 start, 3 downloaded, 4 install,
     * 6 open) with the APK it concerns; like reportAdEvent, nothing is sent without a slot id.
     */
    public static void reportDownloadEvent(int type, String slotId, FoxBaseNewDownloadBean bean) {
        if (isStringEmpty(slotId)) {
            return;
        }
        StatsLogger logger = StatsLogger.ofType(157)
                .put("businessType", type + "")
                .put("slotId", slotId);
        // Bean fields are added only when a bean is given, so a null bean still sends the type and
        // slot id.
        if (bean != null) {
            logger.put("package_name", bean.getPackageName())
                    .put("url_package", bean.getUrl())
                    .put("tuia_id", bean.getTuiaId());
        }
        logger.sendTestLog();
    }

    /**
     * The download notification of a dialog: the app name is the title.
     */
    public static void showDownloadNotification(Context context, String id, FoxBaseNewDownloadBean bean,
                                                int progress, File apkFile, int iconRes, String content) {
        // A null bean posts nothing. Otherwise this forwards to the full overload, taking the
        // package name and tuiaId from the bean for the tap intent.
        if (bean == null) {
            return;
        }
        showDownloadNotification(context, id, bean.getApplicationName(), content, bean.getPackageName(),
                progress, apkFile, bean.getTuiaId(), iconRes);
    }

    /**
     * Removes the notification that showDownloadNotification posted under the same numeric id. A
     * non-numeric id or a null context is ignored.
     */
    public static void cancelNotification(Context context, String id) {
        try {
            NotificationManagerCompat.from(context.getApplicationContext()).cancel(Integer.parseInt(id));
        } catch (Exception e) {
        }
    }

    /**
     * Created and registered once by getPackageReceiver, then handed to every later caller.
     */
    private static DownloadBroadCast packageReceiver;

    /**
     * The receiver of package installs, registered with the application on first use; null before
     * the SDK has an application.
     */
    public static synchronized DownloadBroadCast getPackageReceiver() {
        // The method holds the class lock, so concurrent first calls create and register exactly
        // one receiver. Later calls return it without registering again.
        if (packageReceiver == null) {
            Context context = FoxBaseUtils.getApp();
            if (context == null) {
                return null;
            }
            packageReceiver = new DownloadBroadCast();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: data uri, so the filter must declare that
            // scheme to match them.
            filter.addDataScheme("package");
            // From Android 13 the receiver is registered as not exported, so only the system and
            // this app can deliver broadcasts to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(packageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(packageReceiver, filter);
            }
        }
        return packageReceiver;
    }
}
