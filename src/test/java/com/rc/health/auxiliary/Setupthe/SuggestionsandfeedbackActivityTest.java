/*
 * Drives the feedback screen under Robolectric against the test backend that Fixture and
 * TestSupport control. setUp empties that backend, creates user 93101 and logs in before any
 * screen exists. Each test opens the activity through open, which keeps the ActivityController so
 * tearDown can pause, stop and destroy it. submit counts the feedback the server already holds,
 * taps send and waits for that count to grow, so a test reads the record its own tap produced. The
 * photo tests answer the picker, preview and camera intents by hand, then read the grid through
 * photos.
 */
package com.rc.health.auxiliary.Setupthe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.photopicker.PhotoPickerActivity;
import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: text and issue boxes, up to 3 photos, upload then feedback to the server, and the order form. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsandfeedbackActivityTest {
    /**
     * Assigned by open; tearDown calls it without a null check, so every test in this class must
     * open a screen.
     */
    private ActivityController<SuggestionsandfeedbackActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so users, feedback and login state from an earlier test cannot
        // leak in, and the user must exist on the server before logIn names it.
        TestSupport.reset();
        Fixture.users("{'userid':'93101','username':'小青'}");
        TestSupport.logIn("93101", true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private SuggestionsandfeedbackActivity open(Intent intent) {
        // setup() runs create, start and resume, so the returned screen is shown and its views are
        // bound.
        controller = Robolectric.buildActivity(SuggestionsandfeedbackActivity.class, intent).setup();
        return controller.get();
    }

    /** Sends the form; waits for the server to hold one more feedback and answers it. */
    private static JsonObject submit(Activity screen) throws Exception {
        // Counting before the tap, rather than expecting an empty store, keeps the helper correct
        // even if the store already holds feedback.
        final int before = Fixture.feedback().size();
        screen.findViewById(R.id.tv_submit).performClick();
        // The send completes asynchronously, so this polls; with 3 records before the tap it
        // returns once a 4th appears, and that last element is the one returned.
        TestSupport.waitFor(() -> Fixture.feedback().size() > before);
        List<JsonObject> all = Fixture.feedback();
        return all.get(all.size() - 1);
    }

    @Test
    public void feedbackWithAPhotoIsStoredOnTheServer() throws Exception {
        // The photo is created as a real file in the app's cache directory, so the path the picker
        // returns can be read and uploaded.
        String photo = Fixture.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics"), "screen.jpg");
        SuggestionsandfeedbackActivity screen = open(new Intent());
        // With no orderId extra the issue check boxes are shown; the order test expects them gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_checkbox).getVisibility());
        ((EditText) screen.findViewById(R.id.et_Input_box)).setText("图片打不开");
        screen.findViewById(R.id.cb_checkbox1).performClick(); // 报错

        // the add tile → 从相册中选择 → the picker answers with the photo
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // With no photo yet the grid holds only the add tile, so position 0 opens the add dialog.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The recorded intent is passed back to receiveResult below so the result reaches the
        // screen with the request code it used.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, chosen));
        // One picked photo plus the add tile makes two grid items.
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the add tile
        // Advancing the clock 100 ms lets posted UI work update the counter, which shows 1 of the
        // 3 allowed photos.
        TestSupport.advance(100);
        assertEquals("1/3", text(screen, R.id.tv_pic_limit));

        JsonObject sent = submit(screen);
        assertEquals("93101", sent.get("userid").getAsString());
        // The ticked issue is sent with a trailing comma, so one box gives "报错,".
        assertEquals("报错,", sent.get("type").getAsString());
        assertEquals("图片打不开", sent.get("body").getAsString());
        // style "1" is sent without an order, and orderId is left out; the order test expects "2"
        // and the id.
        assertEquals("1", sent.get("style").getAsString());
        assertFalse(sent.has("orderId"));
        // The photo is uploaded before the feedback is sent, and the stored record holds the
        // uploaded URL, not the local path; only its prefix, the test server's base address, is
        // checked.
        String url = sent.getAsJsonArray("imageurls").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(url, url.startsWith("http://api.example:8081/"));

        // Once the server has answered, a dialog is shown and the input box is emptied.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(screen, R.id.et_Input_box));
        // Two seconds after that the screen starts MainActivity.
        TestSupport.advance(2000);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void orderFeedbackHidesTheIssueBoxesAndSendsTheOrder() throws Exception {
        // The orderId extra switches the screen into the order form: issue boxes hidden and the
        // photo label changed.
        SuggestionsandfeedbackActivity screen = open(new Intent().putExtra("orderId", "A1001"));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_checkbox).getVisibility());
        assertEquals("商品图片", text(screen, R.id.tv_feedback));
        ((EditText) screen.findViewById(R.id.et_Input_box)).setText("商品破损");

        JsonObject sent = submit(screen);
        // With no issue box to tick, type is sent as "未知", style as "2" with the order id passed
        // through, and with no photo imageurls is absent.
        assertEquals("未知", sent.get("type").getAsString());
        assertEquals("2", sent.get("style").getAsString());
        assertEquals("A1001", sent.get("orderId").getAsString());
        assertFalse(sent.has("imageurls"));
    }

    /** The grid's photos, without the add tile. */
    private static List<String> photos(SuggestionsandfeedbackActivity screen) {
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items equal to the string "000000" are skipped, so only photo paths are collected,
            // in grid order.
            if (!"000000".equals(grid.getAdapter().getItem(i))) {
                l.add((String) grid.getAdapter().getItem(i));
            }
        }
        return l;
    }

    /** Taps the grid's add tile, then 拍照; answers the camera and gives the photo's path. */
    private String camera(SuggestionsandfeedbackActivity screen, boolean recreated) {
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // The add tile is always the last item, so its position is count minus one.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (recreated) {
            // The rebuilt instance gets the result, and controller now holds it, which callers
            // read through controller.get().
            screen = controller.recreate().get();
        }
        // The camera result carries no data, so the screen has to find the photo at the output Uri
        // it chose before starting the camera.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        // The returned path is the one the screen put into EXTRA_OUTPUT, which is what the grid is
        // expected to list.
        return ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    @Test
    public void photosRemovedInThePreviewStayOutAndTheCameraOutlivesARecreation() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics");
        String a = Fixture.photo(dir, "a.jpg"), b = Fixture.photo(dir, "b.jpg");
        SuggestionsandfeedbackActivity screen = open(new Intent());
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(a, b))));
        // Tapping photo a at position 0 opens the preview; its answer lists b and the add tile's
        // marker, as if a had been deleted there.
        grid.performItemClick(null, 0, 0); // the preview: a deleted there
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("preview_result", new ArrayList<>(Arrays.asList(b, "000000"))));
        // Only b remains, so the grid takes its photos from the preview's list rather than keeping
        // a.
        assertEquals(Arrays.asList(b), photos(screen));

        String shot = camera(screen, false);
        // The camera photo is added after b.
        assertEquals(Arrays.asList(b, shot), photos(screen));

        String later = camera(screen, true);
        // After the rebuild the grid lists only the new shot; b and the first shot are not kept
        // across recreation.
        assertEquals(Arrays.asList(later), photos(controller.get()));
    }

    /** Rule: the counter follows the text; a character typed past 200 is cut, with a notice. */
    @Test
    public void textBeyondTwoHundredIsCut() {
        SuggestionsandfeedbackActivity screen = open(new Intent());
        EditText input = (EditText) screen.findViewById(R.id.et_Input_box);
        // Two characters give "2/200".
        input.setText("你好");
        assertEquals("2/200", text(screen, R.id.tv_count));

        StringBuilder full = new StringBuilder();
        // Builds exactly 200 characters, the digits 0 to 9 repeated twenty times.
        for (int i = 0; i < 200; i++) {
            full.append(i % 10);
        }
        input.setText(full);
        // The cursor goes to the end so the insert below appends a 201st character.
        input.setSelection(200);
        assertEquals("200/200", text(screen, R.id.tv_count));
        // The screen removes the extra character, so the text stays equal to the 200 digits, the
        // counter stays at 200/200 and a toast warns.
        input.getText().insert(200, "多");
        assertEquals(full.toString(), input.getText().toString());
        assertEquals("200/200", text(screen, R.id.tv_count));
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
    }
}
