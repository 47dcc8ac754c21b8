/*
 * Reads this app's version code and name from the package manager, fetching the PackageInfo again
 * on each call.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class AppUtil {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is rethrown unchecked, so callers need no try block and a
			// failed lookup ends in a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public static int getAppVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
}
