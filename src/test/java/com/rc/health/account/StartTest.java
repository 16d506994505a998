/*
 * Checks the launch flow: the launcher resolves to SplashActivity, and after 2000 ms of advanced
 * time the splash starts either GuideActivity or AdvertisingActivity, depending on earlier runs
 * and the stored version code. Both of those screens lead to MainActivity, the advertising screen
 * only from a tap near its bottom. The tests build the screens directly and read the started
 * intents from Robolectric's shadows.
 */
package com.rc.health.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.AdvertisingActivity;
import com.rc.health.account.activity.GuideActivity;
import com.rc.health.account.activity.SplashActivity;
import com.rc.health.data.DataManager;
import com.rc.health.data.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resolves the launcher activity through the package manager, asserts that it is the splash,
     * then runs the splash with that intent; it returns null when nothing is started, and maps any
     * started class other than the guide to AdvertisingActivity.
     */
    private Class<?> screenAfterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String first = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), first);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher.setClassName(app, first)).setup().get();
        TestSupport.advance(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName().equals(GuideActivity.class.getName())
                ? GuideActivity.class : AdvertisingActivity.class;
    }

    @Test
    public void firstRunShowsTheGuideWhichLeadsToTheMainScreen() {
        assertEquals(GuideActivity.class, screenAfterSplash());
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.bt_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheAdvertisingOnlyWhenTheStoredVersionDiffers() {
        // A guide screen is set up first; after that, a stored version code one below the app's
        // leads to the advertising screen, while an equal code leads back to the guide.
        Robolectric.buildActivity(GuideActivity.class).setup();
        int version = SystemInfo.getAppVersionCode(RuntimeEnvironment.getApplication());
        DataManager.getInstance().getSettingInfo().setVerCode(version - 1);
        assertEquals(AdvertisingActivity.class, screenAfterSplash());
        DataManager.getInstance().getSettingInfo().setVerCode(version);
        assertEquals(GuideActivity.class, screenAfterSplash());
    }

    @Test
    public void advertisingSkipAreaLeadsToTheMainScreen() {
        Activity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        View image = ad.findViewById(R.id.iv_advertising);
        // A tap at 10% of the width and half the height starts nothing, while one at the middle
        // near the bottom (92% of the height) opens the main screen.
        tap(image, 0.1f, 0.5f);
        assertNull(shadowOf(ad).getNextStartedActivity());
        tap(image, 0.5f, 0.92f);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advertisingLeftBeforeItsTimeOpensNothingLater() throws Exception {
        ActivityController<AdvertisingActivity> ad = Robolectric.buildActivity(AdvertisingActivity.class).setup();
        // The screen is destroyed at once, and the real five-and-a-half-second sleep covers its
        // display time, after which nothing may have been started.
        ad.pause().stop().destroy();
        Thread.sleep(5500);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
    }

    /**
     * Sends only an ACTION_UP at a fraction of the view's size; on a 1000×2000 view, fx 0.5 and fy
     * 0.92 give the point (500, 1840).
     */
    private static void tap(View view, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * fx, view.getHeight() * fy, 0);
        view.dispatchTouchEvent(up);
    }
}
