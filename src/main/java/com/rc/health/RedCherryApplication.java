/*
 * Starts app-wide services once and tracks which activity is in front. onCreate saves the
 * instance, initialises ImageLoader with default settings and registers for activity lifecycle
 * callbacks. Those callbacks keep currentActivity pointed at the latest created or resumed screen.
 */
package com.rc.health;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class RedCherryApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static RedCherryApplication instance;
    /**
     * Static reference to a screen. It is null from the moment the recorded screen is destroyed
     * until the next create or resume.
     */
    private static Activity currentActivity;

    public static RedCherryApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on creation as well as on resume, so a new screen is current before it resumes.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed screen is the one recorded, so finishing a screen in the
        // background leaves the front screen in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
