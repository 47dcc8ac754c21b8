/*
 * Formats the current time or a given epoch time as text in the default time zone, using
 * Locale.ROOT whatever the device locale.
 */
package com.telvitor.lande.lvjia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    // 系统默认格式(yyyy-MM-dd HH:mm:ss)
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        return sdf.format(new Date());
    }

    // 根据时间戳(秒)生成对应格式的时间(yyyy-MM-dd HH:mm:ss)
    public static String getDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        // The timestamp is in seconds and is multiplied by 1000 because Date takes milliseconds.
        return sdf.format(new Date(timestamp * 1000));
    }

    public static String getMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.ROOT);


        return sdf.format(new Date());
    }

}
