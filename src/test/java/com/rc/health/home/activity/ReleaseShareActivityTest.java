/*
 * Drives ReleaseShareActivity, the earlier-uploads picker PhotoPickServerActivity and the
 * rich-text PublishShareActivity under Robolectric, then checks what the backend holds by querying
 * the user's shares through TestSupport.call. Each test starts from TestSupport.reset and a newly
 * logged-in user, types into fields and adds pictures through pickFromDevice or pickFromServer. It
 * then releases through publish or failedRelease, both of which wait on the screen's loading
 * dialog. Setting backend().failNext to a call name before a release makes that call fail.
 * Pictures are real JPEGs in a per-test TemporaryFolder, so uploads can be read back over HTTP and
 * measured.
 */
package com.rc.health.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.photopicker.PhotoPickerActivity;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.data.DataManager;
import com.viewutils.richview.RichTextEditor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static com.rc.health.MainHomeData.text;
import static com.rc.health.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a share (ReleaseShareActivity, its earlier-uploads picker, and the rich-text version) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseShareActivityTest {
    /**
     * Base of every server URL here: uploaded files are expected under SERVER + "files/", and
     * earlier uploads are seeded as SERVER plus a file name.
     */
    private static final String SERVER = "http://api.example:8081/";

    /**
     * A fresh folder for each test, deleted afterwards. newFile throws if a name is reused within
     * one test, so each test gives its pictures distinct names.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Id of the author logged in by setUp; TestSupport.share and myShares use it to seed and read
     * back this user's shares.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        me = TestSupport.user("作者");
        TestSupport.logIn(me);
        // The account level set here is the one the first test passes to myShares when reading
        // back its share.
        DataManager.getInstance().getAccountInfo().setUserLevel("person");
    }

    @Test
    public void publishTitleBodyAndTwoDevicePictures() throws Exception {
        ReleaseShareActivity activity = open();
        type(activity, R.id.et_title, "早餐");
        type(activity, R.id.et_content, "一碗燕麦粥");
        // The counter shows typed body length over the limit: the body typed above is five
        // characters, giving "5/300".
        assertEquals("5/300", text(activity, R.id.tv_limit));
        pickFromDevice(activity, picture("a.jpg"), picture("b.jpg"));
        // Two pictures picked, out of a limit of eight.
        assertEquals("2/8", text(activity, R.id.tv_pic_limit));

        publish(activity);

        // After a successful release the dialog shows this notice, and the share is already stored
        // before its button is pressed.
        assertEquals("文章将在10分钟内审核完成，审核通过即可发布，并将获取积分", activity.mLoadingDialog.getContentText());
        JsonObject share = myShares("person").get(0).getAsJsonObject();
        assertEquals("早餐", share.get("sharetitle").getAsString());
        assertEquals("一碗燕麦粥", share.get("sharesubject").getAsString());
        JsonArray images = share.getAsJsonArray("imageurls");
        assertEquals(2, images.size());
        for (int i = 0; i < images.size(); i++) {
            // Every image went through the upload: its URL is under the files path, and the bytes
            // read back are 320 wide, the width picture() wrote.
            assertTrue(url(images, i).startsWith(SERVER + "files/"));
            assertEquals(320, ImageIO.read(new URL(url(images, i))).getWidth());
        }
        // The dialog's confirm button finishes the screen.
        activity.mLoadingDialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPictureIsRefusedAndNothingIsSent() throws Exception {
        ReleaseShareActivity activity = open();
        type(activity, R.id.et_title, "没有图片");

        activity.findViewById(R.id.btn_release).performClick();

        // The refusal is a toast shown before any dialog exists, so mLoadingDialog stays null and
        // no share is stored.
        assertEquals("请插入最少一张图片", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mLoadingDialog);
        assertEquals(0, myShares("").size());
    }

    @Test
    public void offlineIsRefused() throws Exception {
        ReleaseShareActivity activity = open();
        pickFromDevice(activity, picture("a.jpg"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the release is refused up front, and the dialog is never created.
        shadowOf(cm).setActiveNetworkInfo(null);

        activity.findViewById(R.id.btn_release).performClick();

        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mLoadingDialog);
    }

    @Test
    public void localPicturesAreUploadedFirstAndTheShareIsMadeWithTheirUrlsInOrder() throws Exception {
        String earlier = SERVER + "earlier.jpg";
        // Seeds an earlier share by this user, so its image appears in the earlier-uploads picker.
        TestSupport.share(me, "旧分享", earlier);
        ReleaseShareActivity activity = open();
        type(activity, R.id.et_title, "午餐");
        // The two shapes tell the uploads apart afterwards: only the first is 320 wide and only
        // the second is 300 high.
        pickFromDevice(activity, picture("wide.jpg", 320, 240), picture("tall.jpg", 200, 300));
        pickFromServer(activity, earlier);
        // The counter adds device pictures and earlier uploads: 2 + 1 = 3.
        assertEquals("3/8", text(activity, R.id.tv_pic_limit));

        publish(activity);

        JsonArray images = myShares("").get(0).getAsJsonObject().getAsJsonArray("imageurls");
        assertEquals(3, images.size());
        BufferedImage first = ImageIO.read(new URL(url(images, 0)));
        BufferedImage second = ImageIO.read(new URL(url(images, 1)));
        assertEquals(320, first.getWidth());
        assertEquals(300, second.getHeight());
        // Device pictures come first in the order picked. The earlier upload follows with its URL
        // unchanged, not uploaded again under the files path.
        assertEquals(earlier, url(images, 2));
    }

    @Test
    public void aFailedUploadOrPublishClosesTheDialogAndTheNextReleaseSendsThePicturesChosenNow() throws Exception {
        ReleaseShareActivity activity = open();
        type(activity, R.id.et_title, "重试");
        pickFromDevice(activity, picture("wide.jpg", 320, 240));
        // The next upload_file call fails, so this release stops during the upload.
        TestSupport.backend().failNext = "upload_file";
        failedRelease(activity);
        // The picker's second answer lists only tall.jpg. The final share holds a single image 300
        // high, so the release sends just this answer's pictures and nothing left over from the
        // two failed attempts.
        pickFromDevice(activity, picture("tall.jpg", 200, 300));
        // This time the upload succeeds and make_share fails.
        TestSupport.backend().failNext = "make_share";
        failedRelease(activity);
        // Neither failed attempt stored a share.
        assertEquals(0, myShares("").size());

        publish(activity);

        JsonArray images = myShares("").get(0).getAsJsonObject().getAsJsonArray("imageurls");
        assertEquals(1, images.size());
        assertEquals(300, ImageIO.read(new URL(url(images, 0))).getHeight());
    }

    @Test
    public void thePhotoOfACameraThatOutlivedTheScreenIsStillAdded() throws Exception {
        // The controller is kept so the screen can be recreated while the camera is out.
        ActivityController<ReleaseShareActivity> release = Robolectric.buildActivity(ReleaseShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseShareActivity.class)).setup();
        GridView grid = (GridView) release.get().findViewById(R.id.gridView);
        // The last grid cell is the add tile; it opens the sheet whose camera item asks for a
        // photo.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
        String shot = cameraOutput(release.get());
        // recreate destroys this instance and builds a new one, as Android does when it reclaims a
        // screen left behind a camera app.
        release.recreate();
        // The result Intent is empty, so the new instance can know the file only from state kept
        // across recreation. The shot path must come first in imagePaths, followed by the trailing
        // entry asserted with it.
        release.get().onActivityResult(ReleaseShareActivity.REQUESTCODE_CAMERA, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(shot, "000000"), release.get().imagePaths);

        ActivityController<PublishShareActivity> publish = Robolectric.buildActivity(PublishShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishShareActivity.class)).setup();
        publish.get().findViewById(R.id.iv_take_photo).performClick();
        shot = cameraOutput(publish.get());
        // The rich-text screen gets a real JPEG at the camera's path, so there is an image for its
        // editor to insert after recreation.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(shot));
        publish.recreate();
        publish.get().onActivityResult(PublishShareActivity.REQUESTCODE_CAMERA, Activity.RESULT_OK, new Intent());
        TestSupport.advance(100);
        // Exactly one block of the editor's data carries an image path.
        assertEquals(1, publish.get().richTextEditor.buildEditData().stream().filter(d -> d.imagePath != null).count());
    }

    @Test
    public void earlierUploadsAloneArePassedThroughAnEmptyUpload() throws Exception {
        String earlier = SERVER + "earlier-only.jpg";
        TestSupport.share(me, "旧分享", earlier);
        ReleaseShareActivity activity = open();
        type(activity, R.id.et_title, "旧图");
        // Only an earlier upload is picked, with no device picture.
        pickFromServer(activity, earlier);

        publish(activity);

        JsonArray images = myShares("").get(0).getAsJsonObject().getAsJsonArray("imageurls");
        assertEquals(1, images.size());
        // The release still succeeds, and the share's single image is the earlier URL unchanged.
        assertEquals(earlier, url(images, 0));
    }

    @Test
    public void earlierUploadsAreListedAndTheNewlyTickedOnesReturned() throws Exception {
        String other = TestSupport.user("别人");
        TestSupport.share(me, "旧分享", SERVER + "old1.jpg");
        TestSupport.share(me, "旧分享", SERVER + "old2.jpg");
        TestSupport.share(other, "旧分享", SERVER + "not-mine.jpg");
        // The picker starts with old1 and one more entry already selected through
        // "default_result".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickServerActivity.class)
                .putStringArrayListExtra("default_result", new ArrayList<>(Arrays.asList(SERVER + "old1.jpg", "000000")));
        PhotoPickServerActivity activity = Robolectric.buildActivity(PhotoPickServerActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The list loads asynchronously; a count of two means the other user's picture is left
        // out.
        TestSupport.waitFor(() -> grid.getCount() == 2);

        // The picture of the newer share comes first.
        assertEquals(SERVER + "old2.jpg", grid.getItemAtPosition(0));
        // cell() builds position 1 afresh from the adapter, showing old1 ticked because it came in
        // default_result.
        assertTrue(((CheckBox) cell(grid, 1).findViewById(R.id.cb_select)).isChecked());
        // Clicking position 1 unticks old1 and clicking 0 ticks old2. The counter then counts the
        // default entry that is left plus old2: 1 + 1 = 2 of 8.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("完成(2/8)", text(activity, R.id.menutext));
        activity.findViewById(R.id.ll_menu).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the newly ticked old2 comes back, not the entry that arrived in default_result.
        assertEquals(Arrays.asList(SERVER + "old2.jpg"), shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void theEarlierUploadsPickerStopsAtEightPhotos() throws Exception {
        TestSupport.share(me, "旧分享", SERVER + "old1.jpg");
        ArrayList<String> eight = new ArrayList<>();
        // Eight preselected entries fill the limit before the list loads.
        for (int i = 0; i < 8; i++) {
            eight.add("/sdcard/" + i + ".jpg");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickServerActivity.class).putStringArrayListExtra("default_result", eight);
        PhotoPickServerActivity activity = Robolectric.buildActivity(PhotoPickServerActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        TestSupport.waitFor(() -> grid.getCount() == 1);

        // Ticking one more picture is refused.
        grid.performItemClick(null, 0, 0);

        assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
        // The counter stays at 8/8.
        assertEquals("完成(8/8)", text(activity, R.id.menutext));
    }

    @Test
    public void theRichTextVersionClosesItsDialogOnFailuresThenPublishesTextAndAnAlbumPictureInOrder() throws Exception {
        PublishShareActivity activity = Robolectric.buildActivity(PublishShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishShareActivity.class)).setup().get();
        assertEquals("根据您的积分,您的分享将显示在众分享页面", text(activity, R.id.tv_top));
        type(activity, R.id.et_share_title, "晚餐");
        activity.findViewById(R.id.tv_hint).performClick();
        RichTextEditor editor = (RichTextEditor) activity.findViewById(R.id.richTextEditor);
        firstEditText(editor).setText("清蒸鱼");
        // Putting the cursor after the three typed characters places the picture picked next after
        // the text.
        firstEditText(editor).setSelection(3);
        activity.findViewById(R.id.iv_pick_photo).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        // The album answers with a file Uri as the Intent's data, not with a "select_result" list.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("c.jpg")))));
        TestSupport.advance(100);
        assertEquals(1, editor.buildEditData().stream().filter(d -> d.imagePath != null).count());

        // a failed upload, then a failed publish, each closes the dialog
        for (String failing : Arrays.asList("upload_file", "make_share")) {
            TestSupport.backend().failNext = failing;
            activity.findViewById(R.id.ll_menu).performClick();
            // The dialog opens on the click itself, and the wait holds until the failure closes
            // it; the loop repeats this for each failing call.
            assertTrue(activity.mLoadingDialog.isShowing());
            TestSupport.waitFor(() -> !activity.mLoadingDialog.isShowing());
        }
        // Both failed attempts stored nothing.
        assertEquals(0, myShares("").size());
        activity.findViewById(R.id.ll_menu).performClick();
        // The title change that publish() also waits for marks success.
        TestSupport.waitFor(() -> "提示".equals(activity.mLoadingDialog.getTitleText()));

        JsonObject share = myShares("").get(0).getAsJsonObject();
        assertEquals("晚餐", share.get("sharetitle").getAsString());
        assertEquals("清蒸鱼", share.get("sharesubject").getAsString());
        // The editor's text became the subject, and its picture was uploaded under the files path.
        assertTrue(url(share.getAsJsonArray("imageurls"), 0).startsWith(SERVER + "files/"));
    }

    // --- helpers

    private static ReleaseShareActivity open() {
        // setup() takes the screen through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(ReleaseShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseShareActivity.class)).setup().get();
    }

    private static View cell(GridView grid, int position) {
        // Builds the cell through the adapter with no view to reuse, so it reflects the current
        // state of that position.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String url(JsonArray images, int i) {
        // Each image entry is an object whose "url" field holds the address.
        return images.get(i).getAsJsonObject().get("url").getAsString();
    }

    /**
     * Depth-first in child order: returns the view itself if it is an EditText, else the first one
     * found beneath it, or null when there is none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String picture(String name) throws Exception {
        return picture(name, 320, 240);
    }

    /** A real JPEG on the device's disk. */
    private String picture(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The filled square keeps the JPEG from being one flat colour.
        image.getGraphics().fillRect(10, 10, 100, 100);
        File file = folder.newFile(name);
        ImageIO.write(image, "jpg", file);
        // The absolute path is what the device picker answers with.
        return file.getAbsolutePath();
    }

    /** The add tile, then 从相册中选择, answered by the picker with these paths. */
    private static void pickFromDevice(ReleaseShareActivity activity, String... paths) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The add tile is the last cell: with two pictures and the tile the count is 3, and the
        // click goes to position 2.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker itself never runs. The test checks the Intent's target and answers with the
        // paths under "select_result".
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
        TestSupport.advance(100);
    }

    /** The add tile, then the earlier uploads, where this one is ticked. */
    private static void pickFromServer(ReleaseShareActivity activity, String url) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_pick_system).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Unlike the device picker, the earlier-uploads picker runs for real from the started
        // Intent, so its own selection code and result are used.
        PhotoPickServerActivity picker = Robolectric.buildActivity(PhotoPickServerActivity.class, intent).setup().get();
        GridView pictures = (GridView) picker.findViewById(R.id.gridView);
        // Its list loads asynchronously, so the wait holds until at least one picture is shown.
        TestSupport.waitFor(() -> pictures.getCount() > 0);
        for (int i = 0; i < pictures.getCount(); i++) {
            // Only the matching URL is ticked; if it is absent, nothing is ticked.
            if (url.equals(pictures.getItemAtPosition(i))) {
                pictures.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.ll_menu).performClick();
        // The picker's own result code and Intent are passed back to the release screen as its
        // answer.
        shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.advance(100);
    }

    /** The file the camera was asked to write. */
    private static String cameraOutput(Activity activity) {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The camera Intent carries the target file as a Uri under EXTRA_OUTPUT; its path is what
        // the screen should add.
        return ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    private static void failedRelease(ReleaseShareActivity activity) throws Exception {
        activity.findViewById(R.id.btn_release).performClick();
        // The dialog must open on the click itself; the wait then ends when the failure closes it.
        assertTrue(activity.mLoadingDialog.isShowing());
        TestSupport.waitFor(() -> !activity.mLoadingDialog.isShowing());
    }

    private static void publish(ReleaseShareActivity activity) throws Exception {
        activity.findViewById(R.id.btn_release).performClick();
        assertTrue(activity.mLoadingDialog.isShowing());
        // Success is read from the dialog title changing to this text, not from the dialog
        // closing.
        TestSupport.waitFor(() -> "提示".equals(activity.mLoadingDialog.getTitleText()));
    }

    private JsonArray myShares(String level) throws Exception {
        // Reads page 1, up to 10 entries, of the test user's shares at the given level.
        return TestSupport.call("query_share_list", "userid", me, "userlevel", level, "page", "1", "size", "10").getAsJsonArray();
    }
}
