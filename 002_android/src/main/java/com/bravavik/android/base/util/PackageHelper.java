/*
 * Starts, checks and installs other apps through the package manager. launchApp opens a package's
 * launcher activity, isAppInstalled looks up its application info, and installApk hands an APK
 * file to the system installer. launchApp reports failures as false and installApk ignores them.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;

public class  PackageHelper {
	public static ChangeQuickRedirect changeQuickRedirect;

	/**
	 * False when the package has no launch intent (not installed, or without a launcher activity)
	 * or when starting it throws; true once startActivity returns.
	 */
	public static boolean launchApp(Context context, String appPackageName) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{context,appPackageName},null,changeQuickRedirect,true,223,new Class[]{Context.class,String.class}, java.lang.Boolean.TYPE);
		if(result.isSupported){
			return (java.lang.Boolean) result.result;
		}
		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(appPackageName);
			if (intent == null) {
				return false;
			}
			context.startActivity(intent);
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	public static boolean isAppInstalled(Context context, String appPackageName) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{context,appPackageName},null,changeQuickRedirect,true,224,new Class[]{Context.class,String.class}, java.lang.Boolean.TYPE);
		if(result.isSupported){
			return (java.lang.Boolean) result.result;
		}
		if (appPackageName == null || "".equals(appPackageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds apps that were uninstalled with their data kept,
			// so those count as installed too.
			context.getPackageManager().getApplicationInfo(appPackageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void installApk(Context context, File apkPath) {
		if(PatchProxy.proxy(new Object[]{context,apkPath},null,changeQuickRedirect,true,225,new Class[]{Context.class,File.class}, Void.TYPE).isSupported){
			return;
		}
		try {
			if (context != null) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
					intent.setDataAndType(Uri.fromFile(apkPath),
							type);
				} else {
					// getUriForFile throws when the authority or the file's folder is not
					// configured for that provider; the catch below swallows it and nothing opens.
					intent.setDataAndType(
							FileProvider.getUriForFile(context,
									context.getPackageName() + ".foxbasefileprovider", apkPath),
							type);
					intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// NEW_TASK lets the installer start from a non-activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception ignored) {

		}

	}
}
