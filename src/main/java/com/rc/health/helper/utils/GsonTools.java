/*
 * Shares one Gson instance for all parsing; fromJson maps a JSON string onto an instance of the
 * given class.
 */
package com.rc.health.helper.utils;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class GsonTools {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
