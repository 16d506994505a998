/*
 * Formats a past timestamp relative to the current clock, through one lazily created shared
 * instance. The thresholds are checked in rising order, so the first match wins.
 */
package com.rc.health.lib.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 把时间显示为离现在多久（刚刚、几分钟前、几小时前、昨天、几天前），更早的显示日期
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static TimeUtils instance;

    private TimeUtils() {
    }

    /**
     * The formatting needs no Context; the parameter is the one the callers pass.
     */
    public static synchronized TimeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    public String formatTime(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A timestamp in the future gives a negative diff, so it also shows 刚刚.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division rounds down: 90 seconds ago shows 1分钟前, and 119 minutes ago falls
            // to the next check and shows 1小时前.
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        if (diff < 2 * DAY) {
            return "昨天";
        }
        // Covers 2 up to 29 whole days; for example, 50 hours ago gives 2天前.
        if (diff < 30 * DAY) {
            return (diff / DAY) + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Older times show only month and day when they fall in the current calendar year,
        // otherwise year, month and day, in the default time zone.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
