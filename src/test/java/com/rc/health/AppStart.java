/*
 * Walks the app under Robolectric from its launcher screen to the main screen. Each step builds
 * the activity named by the last started intent and saves a screenshot of it. The guide screen
 * gets a tap, then the main looper is pumped until the next activity start is recorded. The walk
 * succeeds on reaching MainActivity, and fails after six screens or when a screen starts nothing
 * within eight seconds.
 */
package com.rc.health;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (the host's part only): with the backend stand-in running, launches the app through the
 * manifest's launcher intent, lets each screen run on to the next (a tap on the guide's button),
 * prints the name of each screen reached and saves it as target/screens/NAME.png.
 * Run by the README's start command (-Dtest=AppStart); surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Resolving through the package manager finds whichever activity the manifest marks as
        // launcher, so no screen name is fixed here.
        Intent next = launcher.setClassName(app, info.activityInfo.name);
        for (int step = 0; next != null && step < 6; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            String name = activity.getClass().getSimpleName();
            System.out.println("screen: " + name + " -> " + TestSupport.savePng(activity, name));
            // Reaching MainActivity is the only way the test passes; every other exit from the
            // loop throws.
            if (activity instanceof MainActivity) {
                return;
            }
            if (name.equals("GuideActivity")) {
                // Only the guide screen gets a tap; any other screen must start the next one by
                // itself within the wait.
                activity.findViewById(R.id.bt_enter).performClick();
            }
            next = null;
            long end = System.currentTimeMillis() + 8000;
            while (next == null && System.currentTimeMillis() < end) {
                // Advancing the looper clock fires delayed posts such as timers, while the real
                // sleep gives background threads, like HTTP replies, time to post their results.
                TestSupport.advance(500);
                Thread.sleep(100);
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("the main screen was not reached");
    }
}
