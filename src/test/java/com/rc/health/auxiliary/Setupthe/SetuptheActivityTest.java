/*
 * Tests the settings activity with the user logged out and the caches emptied before each test. It
 * places a file of known size in the image cache, then checks the size label and clearing through
 * the confirm dialog. It also checks the rows that open About and the blacklist, the back row, and
 * that the switch is stored in running info and read back by a new instance.
 */
package com.rc.health.auxiliary.Setupthe;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.TestSupport;
import com.rc.health.data.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (the menu's settings row): cache size and clearing, the switch, the rows to about and blacklist. */
@RunWith(RobolectricTestRunner.class)
public class SetuptheActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.logOut();
        // Starting from an empty cache makes the shown sizes depend only on what each test writes.
        RedCheryEngine.clearCache();
    }

    private static File putInImageCache(String name, int bytes) throws Exception {
        // The parent directory is created because clearCache may have removed it.
        File file = new File(RedCheryEngine.getImageCacheDir(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The content is all zero bytes; only the size counts.
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesTheImageCache() throws Exception {
        // 2 * 1024 * 1024 = 2097152 bytes, which the label shows in whole megabytes as "2M".
        File cached = putInImageCache("a.jpg", 2 * 1024 * 1024);
        SetuptheActivity settings = Robolectric.buildActivity(SetuptheActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.iv_clean);
        assertEquals("2M", size.getText().toString());

        // btn_2 cancels, so the file stays and the label does not change.
        TestSupport.tapThroughDialog(settings, settings.findViewById(R.id.ll_clean), R.id.btn_2); // 取消
        assertTrue(cached.exists());
        assertEquals("2M", size.getText().toString());

        // btn_1 confirms: the file is deleted, the engine reports size 0, the label shows "0M",
        // and the toast gives the amount that was cleared.
        TestSupport.tapThroughDialog(settings, settings.findViewById(R.id.ll_clean), R.id.btn_1); // 确认
        assertFalse(cached.exists());
        assertEquals(0, RedCheryEngine.getCacheSize());
        assertEquals("0M", size.getText().toString());
        assertEquals("清除缓存:2M", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCacheSaysThereIsNothingToClear() throws Exception {
        SetuptheActivity settings = Robolectric.buildActivity(SetuptheActivity.class).setup().get();
        // Confirming with nothing cached shows a different toast instead of a size.
        TestSupport.tapThroughDialog(settings, settings.findViewById(R.id.ll_clean), R.id.btn_1);
        assertEquals("没有更多缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenAboutAndBlacklistAndTheSwitchIsKept() {
        ActivityController<SetuptheActivity> controller = Robolectric.buildActivity(SetuptheActivity.class).setup();
        SetuptheActivity settings = controller.get();
        settings.findViewById(R.id.ll_redcherry).performClick();
        assertEquals(AboutusActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ll_theblacklist).performClick();
        assertEquals(TheblackListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.tb_btu);
        boolean was = toggle.isChecked();
        // A click flips the switch and the stored state; the new instance built next must show the
        // stored value.
        toggle.performClick();
        assertEquals(!was, DataManager.getInstance().getRunningInfo().isState());
        SetuptheActivity again = Robolectric.buildActivity(SetuptheActivity.class).setup().get();
        assertEquals(!was, ((ToggleButton) again.findViewById(R.id.tb_btu)).isChecked());

        // The back row only finishes the activity and starts nothing.
        settings.findViewById(R.id.ll_back).performClick();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
