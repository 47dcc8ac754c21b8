/*
 * Reports whether an app's manifest marks it debuggable by testing FLAG_DEBUGGABLE in its
 * ApplicationInfo flags, either for the calling app or for another installed package.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 工具类
 * */

public class ToolUtil {

    public static boolean isApkDebugable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo info= context.getApplicationInfo();
            // The bitwise AND isolates that one flag bit; any nonzero result means debuggable.
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    public static boolean isApkDebugable(Context context, String packageName ){
        try {
            PackageManager pm  = context.getPackageManager();
            // A package that is not installed raises NameNotFoundException, which the catch turns
            // into false, as it does for any other exception.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo info = packageInfo.applicationInfo;
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


}
