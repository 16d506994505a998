/*
 * Keeps a static list of activities, each held once, so finishAll can close them together and then
 * empty the list.
 */
package com.rc.health.lib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下一组界面，以便一起关闭
 */
public class ActivityUtils {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭所有记下的界面，并清空记录
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Activities stay referenced in the list until finishAll runs; this class removes them
        // nowhere else.
        activities.clear();
    }
}
