/*
 * Wraps common Android intent actions: opening a URL, building a home-screen intent, launching an
 * app by package name, and bringing an app's task back to the foreground. The two foreground
 * helpers follow one pattern. They read the top activity of the first entry from getRunningTasks
 * and stop if it already belongs to the target package. Otherwise they scan getRecentTasks and
 * resolve each task's base intent to an activity. A matching task that is still running is moved
 * to front by its id; showHistoryIntentActivity restarts a stopped one from its base intent, while
 * launchSpecifiedApp falls back to the package's launch intent.
 */
package com.telvitor.lande.lvjia.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * 控制Intent的工具类
 */

public class IntentTools {

    private static final String TAG = "IntentTools";

    public static void showUrlWithDefaultBrowser(Context context, String url) {
        // Uri.parse does not validate the string; if no installed activity handles the resulting
        // VIEW intent, startActivity throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 获得跳转到手机桌面intent
     */
    public static Intent startHOMEActivity(Context context) {
        // Only builds the intent; the caller must pass it to startActivity.
        Intent int_home = new Intent(Intent.ACTION_MAIN);//定义一个Action为Intent.ACTION_MAIN的Intent
        int_home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置Flag
        int_home.addCategory(Intent.CATEGORY_HOME);//添加一个Category,为Intent.CATEGORY_HOME
        return int_home;
    }

    /**
     * 启动一个App
     * packageName:要启动的app的包名
     */
    public static void startApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case nothing happens.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * 显示当前应用程序的历史界面
     */
    public static void showHistoryIntentActivity(Context ctx) {
        Log.i("IntentTools","showHistoryIntentActivity()");
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Index 0 is taken as the task in front; the package of its topActivity decides whether
        // any work is needed.
        ActivityManager.RunningTaskInfo currentTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE).get(0);
        ComponentName component_currentTask = currentTaskInfo.topActivity;
        if (component_currentTask.getPackageName().equals(ctx.getPackageName())) {
            Log.i("IntentTools","当前项目就在当前的Task,什么也不做");
        } else {
            Log.i("IntentTools","准备从RecentTask中获取当前项目的Activity");
            List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            PackageManager pm = ctx.getPackageManager();
            // The loop does not stop at the first match, so every recent task that resolves to
            // this app is moved to front or restarted, in list order.
            for (int i = 0; i < recentTaskInfos.size(); i++) {
                ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfos.get(i);
                Intent intentTemp = new Intent(recentTaskInfo.baseIntent);
                // Keeps the base intent's flags except RESET_TASK_IF_NEEDED and adds NEW_TASK,
                // which startActivity requires when ctx is not an Activity.
                intentTemp.setFlags((intentTemp.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Resolving with flags 0 finds which activity, and so which package, started the
                // task; tasks whose intent no longer resolves are skipped.
                ResolveInfo resolveInfo = pm.resolveActivity(intentTemp, 0);

                if (resolveInfo != null) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo.packageName.equals(ctx.getPackageName())) {
                        // A RecentTaskInfo id of -1 means the task is no longer running, so it
                        // cannot be moved and is relaunched instead.
                        if (recentTaskInfo.id >= 0) { //任务仍在运行,直接把它移到前台
                            activityManager.moveTaskToFront(recentTaskInfo.id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                            Log.i("IntentTools","把历史栈移动到前台");
                        } else {
                            if (intentTemp != null) {
                                // LAUNCHED_FROM_HISTORY marks the start as coming from recents,
                                // and TASK_ON_HOME makes Back from the new task return to the home
                                // screen.
                                intentTemp.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                                try {
                                    ctx.startActivity(intentTemp);
                                    Log.i("IntentTools","通过原始的intent启动");
                                } catch (ActivityNotFoundException e) {
                                    Log.w("IntentTools","无法从历史任务栈中获取活动");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动一个已存在的应用程序,如果该任务不在前台则启动它
     */
    public static void launchSpecifiedApp( Context context,String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo currentTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE).get(0);
        ComponentName component_currentTask = currentTaskInfo.topActivity;
        // Set only when a matching recent task was moved to front; if it stays false, the app is
        // started through its launch intent after the scan.
        boolean isStart = false;
        if (component_currentTask.getPackageName().equals(packageName)) {
            Log.i("IntentTools","当前项目就在当前的Task,什么也不做");
        } else {
            Log.i("IntentTools","准备从RecentTask中获取当前项目的Activity");
            List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            PackageManager pm = context.getPackageManager();
            for (int i = 0; i < recentTaskInfos.size(); i++) {
                ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfos.get(i);
                Intent intentTemp = new Intent(recentTaskInfo.baseIntent);
                // The base intent's flags are used unchanged here because this intent is only
                // resolved, never started.
                ResolveInfo resolveInfo = pm.resolveActivity(intentTemp, 0);
                if (resolveInfo != null) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo.packageName.equals(packageName)) {
                        if (recentTaskInfo.id >= 0) {
                            //任务仍在运行,直接把它移到前台
                            activityManager.moveTaskToFront(recentTaskInfo.id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                            isStart = true;
                            Log.i("IntentTools","把历史栈移动到前台");
                        } else {
                            if (intentTemp != null) {
                                intentTemp.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            }
                        }
                    }
                }
            }

            if (!isStart) {
                Log.i("IntentTools","启动应用：" + packageName);
                // A null launch intent means the package is missing or has no launcher entry; this
                // is logged and nothing is started.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    Log.e("IntentTools","未找到包名为" + packageName + "的应用");
                    return;
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * 当前应用活动是否在前台,如果在前台,返回true,否则返回false
     *
     * @param context 一个实现Context的类
     */
    public static boolean isCurrentActivity(Context context) {
        boolean isCurrent = false;
        if (null != context) {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo currentTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE).get(0);
            ComponentName component_currentTask = currentTaskInfo.topActivity;

            // A null context yields false without a lookup; otherwise the result is true only when
            // the first running task's top activity has this app's package name.
            if (component_currentTask.getPackageName().equals(context.getPackageName())) {
                isCurrent = true;
            }
        }
        return isCurrent;
    }

}
