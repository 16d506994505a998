/*
 * Formats and parses dates with a new SimpleDateFormat for each call, in the China locale, and
 * maps a birth date to a sign name by its month and day.
 */
package com.rc.health.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。formatDate is another name of format, stringToDate another name of parseDate.
 */
public class DateUtils {

    private static final int[] CONSTELLATION_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static String format(Date date, String pattern) {
        // A new formatter for each call means no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * 按格式解析日期；不能解析时为 null
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // Parsing starts at the beginning of the text; text that does not match there throws
            // ParseException and gives null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date stringToDate(String text, String pattern) {
        return parseDate(text, pattern);
    }

    /**
     * 生日对应的星座；日期为 null 时为空串
     */
    public static String getConstellation(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Each month's entry in CONSTELLATION_DAYS is the first day of the next sign. Month index
        // 2 holds 21, so day 20 gives name entry 2 and day 21 gives entry 3. Late December days
        // take entry 12, which is why the name table has thirteen entries. The date is read in the
        // default time zone.
        return day < CONSTELLATION_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }
}
