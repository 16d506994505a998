/*
 * File-name and number helpers that accept null and return an empty string or a fallback value
 * instead of throwing.
 */
package com.rc.health.lib.utils;

/**
 * 文件名和数字的解析。toInt is another name of parseInt.
 */
public class DataUtils {

    /**
     * 路径中最后一个分隔符之后的文件名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        // Only '/' counts as a separator: "a/b.jpg" gives "b.jpg", and a path ending in '/' gives
        // "".
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * 文件名的扩展名（不带点）；没有扩展名时为空串
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        // The last dot decides: "a.tar.gz" gives "gz", and "name." gives "".
        return index >= 0 ? fileName.substring(index + 1) : "";
    }

    /**
     * 解析整数；为 null 或不是整数时返回默认值
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Surrounding blanks are trimmed, so " 42 " gives 42, while "4.2" or a value beyond
            // int range gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    /**
     * 解析小数；为 null 或不是数字时返回默认值
     */
    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
