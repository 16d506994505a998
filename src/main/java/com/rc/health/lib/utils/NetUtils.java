/*
 * Answers connectivity questions from the ConnectivityManager's active network. getActiveNetwork
 * yields null when the context, the manager or the active network is missing. Both the
 * availability checks and getNetworkName treat that null as being offline.
 */
package com.rc.health.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。isConnected and isNetworkConnected are other names of isNetworkAvailable.
 */
public class NetUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // The service is looked up on the application context, whatever kind of Context the caller
        // passes.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 当前网络的名称（WIFI、MOBILE…），没有网络时为空串
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is active but not connected also gives the empty string, matching
        // isNetworkAvailable returning false.
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }
}
