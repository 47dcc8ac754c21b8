/*
 * Lazily created singleton that builds the app's notifications through NotificationCompat.
 * getMainNotification only builds a persistent notification the user cannot clear and returns it
 * for the caller to post. sendSecondaryNotification builds a vibrating, auto-cancelling
 * notification and posts it itself under ID_OF_SECONDARY. Both send taps to the same
 * NOTIFICATION_CLICK broadcast, and cancel and cancelAll remove posted notifications through the
 * shared NotificationManager.
 */
package com.telvitor.lande.lvjia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;

/**
 * 封装Notification的util,包括封装前台通知(前台通知别用app退出后被一起销毁了),短时通知(普通通知栏消息,不包含前台)
 */
public class NotificationUtil {
    public static final int ID_OF_MAIN = 0x01;//前台通知
    public static final int ID_OF_SECONDARY = 0x02;//普通通知栏
    private Context context = null;
    private NotificationManager manager = null;
    private static NotificationUtil instance = null;//单例对象,构造函数私有化

    private NotificationUtil(Context context){
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 获取单例
     * */
    public static NotificationUtil getInstance(Context context) {
        // The first caller's context is kept for the life of the process; contexts passed in later
        // calls are ignored.
        if (instance == null) {
            instance = new NotificationUtil(context);
        }
        return instance;
    }

    /**
     * 获取一个前台通知栏的Notification
     * */
    public Notification getMainNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setAutoCancel(false);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().getString(R.string.notification_content));
        builder.setSmallIcon(R.drawable.logo);
        builder.setWhen(System.currentTimeMillis());//通知时间

        Intent intent = new Intent(Actions.NOTIFICATION_CLICK);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent in both builder
        // methods. It is used for both tap and dismiss, so either action sends the
        // NOTIFICATION_CLICK broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(pendingIntent);
        Notification notification = builder.build();
        // Plain assignment replaces every flag the builder set, leaving FLAG_NO_CLEAR as the only
        // one.
        notification.flags = Notification.FLAG_NO_CLEAR;//FLAG_NO_CLEAR用户不可清除的通知栏消息
        return notification;
    }



    /**
     * 获取一个在通知栏弹出普通通知栏消息
     * @param contentId (需要弹出的日志id)
     * */
    public void sendSecondaryNotification(int contentId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // contentId must be a string resource id; otherwise getString throws
        // Resources.NotFoundException.
        String content = context.getResources().getString(contentId);

        builder.setAutoCancel(true);
        builder.setTicker(content);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.logo);
        builder.setWhen(System.currentTimeMillis());//通知时间

        Intent intent = new Intent(Actions.NOTIFICATION_CLICK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;//自动取消
        notification.defaults = Notification.DEFAULT_VIBRATE;//设置震动
        // Posting always uses ID_OF_SECONDARY, so each new call replaces the previous secondary
        // notification instead of adding another.
        manager.notify(ID_OF_SECONDARY, notification);
    }

    /**
     * 取消通知栏消息
     */
    public void cancel(int id){
        manager.cancel(id);
    }

    /**
     * 取消所有通知栏消息,前台通知将会被销毁
     * */
    public void cancelAll(){
        manager.cancelAll();
    }



}
