/*
 * Wraps one SharedPreferences file. put picks the typed setter from the value's runtime type and
 * writes at once. get picks the typed getter from the default's runtime type. A key must therefore
 * be read with a default of the same type it was stored with.
 */
package com.rc.health.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rc.health.helper.utils.ViewUtil;

/**
 * 保存零散的键值（收藏、关注、点赞、评分标记和签到时间）。All values live in one preferences
 * file of the application whatever Context is passed (a fragment not yet attached passes null), so a
 * value put by one screen is what the next screen gets.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPrefs(Context context) {
        return ViewUtil.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存一个值；按值的类型（String、Integer、Boolean、Float、Long）存储，其他类型存为字符串
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes synchronously before returning, so the next get on any screen sees the
        // value.
        editor.commit();
    }

    /**
     * 读取一个值；默认值的类型决定读取的类型
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences prefs = getPrefs(context);
        if (defaultObject instanceof String) {
            // SharedPreferences throws ClassCastException when the stored type differs from the
            // one asked for, for example when an int key is read with a String default.
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (Long) defaultObject);
        }
        // Defaults of any other type read a string. A Double 1.5 put earlier was stored through
        // toString, so it comes back as the String "1.5", not as a Double. A null default gives
        // null for a missing key.
        return prefs.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
