/*
 * Every helper reads from the application instance that RedCherryApplication.getInstance()
 * returns. They work without an activity, but they need that instance to exist, and they resolve
 * resources against the application's configuration.
 */
package com.rc.health.helper.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.rc.health.RedCherryApplication;

/**
 * 应用级的 Context 和资源读取。
 */
public class ViewUtil {

    public static Context getContext() {
        return RedCherryApplication.getInstance();
    }

    /**
     * dp 转为像素（四舍五入）
     */
    public static int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static String getString(int stringRes) {
        return getContext().getString(stringRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(getContext(), drawableRes);
    }
}
