/*
 * Drives the profile page and each of its editor screens under Robolectric, and checks that an
 * edited value reaches both the local AccountInfo and the server record read back with
 * query_user_info. setUp gives every test a fresh logged-in user and keeps that user's AccountInfo
 * from DataManager, so a test can seed values before a screen opens and read them after a save.
 * Every screen a test opens goes through open(), which records its controller so tearDown can
 * destroy whatever is still alive. saveAndWait, turn and button act on the UI the way a user
 * would, and bindPhone sets up a phone number through direct server calls before the phone-change
 * tests run.
 */
package com.rc.health.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.ModifyBirthDateActivity;
import com.rc.health.account.activity.ModifyHeightActivity;
import com.rc.health.account.activity.ModifyMobilePhoneActivity;
import com.rc.health.account.activity.ModifyMobilePhoneTwoActivity;
import com.rc.health.account.activity.ModifyMobliePhoneNewActivity;
import com.rc.health.account.activity.ModifyNameActivity;
import com.rc.health.account.activity.ModifySexDialogActivity;
import com.rc.health.account.activity.ModifyWeight_Activity;
import com.rc.health.account.activity.PersonalDataActivity;
import com.rc.health.account.wheelview.WheelView;
import com.rc.health.data.AccountInfo;
import com.rc.health.data.DataManager;
import com.rc.health.helper.imagepicker.ClipImageActivity;
import com.rc.health.helper.imagepicker.ImagePickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.rc.health.MainHomeData.text;
import static com.rc.health.TestSupport.started;
import static com.rc.health.TestSupport.type;
import static com.rc.health.account.LoginTest.askCode;
import static com.rc.health.account.LoginTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal data and its editors (name, sex, birth date, height, weight, phone, avatar) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {
    /**
     * Controllers of the screens opened with open(), in the order they were opened; editors that a
     * click starts are only checked as intents and never land here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String user;
    /**
     * The AccountInfo instance that DataManager holds after login; screens read their values from
     * it, so tests set fields here before opening a screen.
     */
    private AccountInfo account;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the user is created and logged in, so each test starts from its own
        // user rather than one left by an earlier test.
        TestSupport.reset();
        user = TestSupport.user("小林");
        TestSupport.logIn(user);
        account = DataManager.getInstance().getAccountInfo();
        // The name is also set locally so that the screens and the name assertions all start from
        // the same value.
        account.setUserName("小林");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Screens that are already destroyed are skipped; the others go through pause, stop
            // and destroy in the order the lifecycle expects.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned; the
     * controller is kept so tearDown can end it.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Uses an explicit intent for the screen with no extras, which is how the editors are
        // opened when no caller data is needed.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The user as the server now holds it. */
    private JsonObject server() throws Exception {
        // The user id is sent as both userid and customerid; callers read fields such as username,
        // sex, birthday, height, weight, phone and usericon from the reply.
        return TestSupport.call("query_user_info", "userid", user, "customerid", user).getAsJsonObject();
    }

    /** Taps save and waits for the screen to close after the server's reply. */
    private static void saveAndWait(final Activity a, int saveId) throws Exception {
        // A screen that is finishing shows that the server replied and the save was accepted; the
        // toast is checked only after that, so it is the save's toast and not an earlier one.
        a.findViewById(saveId).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
    }

    /** Drags a wheel by whole items (negative: up, to later values), slowly enough not to fling. */
    private static void turn(WheelView wheel, int items) {
        // One wheel item is taken as 40 dp in pixels; at density 1.0 that is 40 px, so items = -1
        // moves the finger 40 px up.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, wheel.getResources().getDisplayMetrics());
        float x = 10, y = 10, dy = items * item;
        // The second MOVE repeats the same point a second later, so the finger has no speed when
        // it lifts and the wheel settles by drag distance instead of flinging on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void profileShowsTheStoredValuesAndEachRowOpensItsEditor() {
        // Values are seeded before the page opens because the page reads them when it is created;
        // weight is left unset on purpose.
        account.setSex("female");
        account.setBirthDate("1990-05-06");
        account.setHeight("170");
        PersonalDataActivity page = open(PersonalDataActivity.class);
        assertEquals("小林", text(page, R.id.tv_name1));
        assertEquals("女", text(page, R.id.tv_sex1));
        assertEquals("1990-05-06", text(page, R.id.tv_birth_date1));
        assertEquals("170", text(page, R.id.tv_height1));
        // A stored height shows its centimetre unit, while the kilogram unit stays hidden because
        // no weight is stored yet.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_centimeter).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_kilogram).getVisibility());

        // Rows and editor classes are paired by index; with no phone stored, the phone row opens
        // the binding screen.
        int[] rows = {R.id.rl_name, R.id.rl_sex, R.id.rl_birth_date, R.id.rl_height, R.id.rl_weight, R.id.rl_mobile_phone};
        Class<?>[] editors = {ModifyNameActivity.class, ModifySexDialogActivity.class, ModifyBirthDateActivity.class,
                ModifyHeightActivity.class, ModifyWeight_Activity.class, ModifyMobliePhoneNewActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            assertEquals(editors[i].getName(), started(page));
        }
        // Once a phone is stored, the same row opens the change screen instead of the binding one.
        account.setPhone("13800000000");
        page.findViewById(R.id.rl_mobile_phone).performClick();
        assertEquals(ModifyMobilePhoneActivity.class.getName(), started(page));

        // back from an editor, and on an editor's event
        account.setUserName("大林");
        // Only the profile page was opened through open(), so the last controller is that page;
        // pausing and resuming it makes it reread the name set just above.
        opened.get(opened.size() - 1).pause().resume();
        assertEquals("大林", text(page, R.id.tv_name1));
        account.setWeight("60");
        // Posting this LMEvent on the default EventBus makes the page refresh from AccountInfo,
        // which shows the weight and its now-visible unit.
        EventBus.getDefault().post(new LMEvent(1000002, ""));
        assertEquals("60", text(page, R.id.tv_weight1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_kilogram).getVisibility());
    }

    @Test
    public void nameIsSavedAndShown() throws Exception {
        ModifyNameActivity editor = open(ModifyNameActivity.class);
        // The editor is prefilled from AccountInfo before anything is typed.
        assertEquals("小林", text(editor, R.id.et_name));
        type(editor, R.id.et_name, "大林");
        saveAndWait(editor, R.id.ll_menu);
        assertEquals("大林", account.getUserName());
        assertEquals("大林", server().get("username").getAsString());
        // A freshly opened profile page is the third place the new name must appear, after the
        // local account and the server.
        assertEquals("大林", text(open(PersonalDataActivity.class), R.id.tv_name1));
    }

    @Test
    public void sexIsSavedOnTap() throws Exception {
        account.setSex("male");
        ModifySexDialogActivity editor = open(ModifySexDialogActivity.class);
        // With sex "male" stored, the first checkbox is ticked when the screen opens.
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_button)).isChecked());
        editor.findViewById(R.id.rl_female_cb_button).performClick();
        // This editor has no save button; tapping the female row saves straight away, so the wait
        // is on the local sex changing.
        TestSupport.waitFor(() -> "female".equals(account.getSex()));
        assertFalse(((CheckBox) editor.findViewById(R.id.cb_button)).isChecked());
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_button1)).isChecked());
        assertEquals("female", server().get("sex").getAsString());
    }

    @Test
    public void birthDateIsSavedFromTheWheels() throws Exception {
        account.setBirthDate("1990-05-06");
        ModifyBirthDateActivity editor = open(ModifyBirthDateActivity.class);
        // One item up moves the year from 1990 to 1991 and keeps the month and day, so May 6 still
        // gives 金牛座 and an age ending in 岁.
        turn((WheelView) editor.findViewById(R.id.year), -1);
        assertTrue(text(editor, R.id.tv_age).endsWith("岁"));
        assertEquals("金牛座", text(editor, R.id.tv_constellation));
        saveAndWait(editor, R.id.ll_menu);
        assertEquals("1991-05-06", account.getBirthDate());
        assertEquals("1991-05-06", server().get("birthday").getAsString());
    }

    @Test
    public void birthDayStaysWithinTheMonth() throws Exception {
        account.setBirthDate("1990-01-31");
        ModifyBirthDateActivity editor = open(ModifyBirthDateActivity.class);
        // January 31 has no match in February 1990, which is not a leap year.
        turn((WheelView) editor.findViewById(R.id.month), -1); // January -> February
        // The day wheel counts from zero, so item 27 is day 28, and 1990-02-28 is what gets saved.
        assertEquals(27, ((WheelView) editor.findViewById(R.id.day)).getCurrentItem());
        saveAndWait(editor, R.id.ll_menu);
        assertEquals("1990-02-28", server().get("birthday").getAsString());
    }

    @Test
    public void heightIsSaved() throws Exception {
        ModifyHeightActivity editor = open(ModifyHeightActivity.class);
        type(editor, R.id.et_height, "172");
        saveAndWait(editor, R.id.ll_menu);
        assertEquals("172", account.getHeight());
        assertEquals("172", server().get("height").getAsString());
    }

    @Test
    public void weightIsSaved() throws Exception {
        ModifyWeight_Activity editor = open(ModifyWeight_Activity.class);
        type(editor, R.id.et_weight, "61");
        saveAndWait(editor, R.id.ll_menu);
        assertEquals("61", account.getWeight());
        assertEquals("61", server().get("weight").getAsString());
    }

    @Test
    public void emptyValuesAreRefused() {
        // Each row holds a screen class, the field it edits and the toast that refuses an empty
        // value.
        Object[][] editors = {{ModifyNameActivity.class, R.id.et_name, "昵称不能为空"},
                {ModifyHeightActivity.class, R.id.et_height, "身高不能为空"},
                {ModifyWeight_Activity.class, R.id.et_weight, "体重不能为空"}};
        for (Object[] e : editors) {
            // The Object array loses the class type, so the cast to Class<Activity> needs the
            // unchecked suppression.
            @SuppressWarnings("unchecked")
            Activity editor = open((Class<Activity>) e[0]);
            type(editor, (Integer) e[1], "");
            editor.findViewById(R.id.ll_menu).performClick();
            assertEquals(e[2], ShadowToast.getTextOfLatestToast());
            // A refused value leaves the screen open, unlike a save, which finishes it.
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void unchangedValuesSendNothing() throws Exception {
        // the server holds other values than the phone, so a request would show there
        TestSupport.call("update_user_info", "userid", user, "username", "别名", "height", "180", "weight", "70");
        // The local values are set equal to what each editor will get typed, so every editor sees
        // no change and should send nothing.
        account.setHeight("170");
        account.setWeight("60");
        Object[][] editors = {{ModifyNameActivity.class, R.id.et_name, "小林"},
                {ModifyHeightActivity.class, R.id.et_height, "170"},
                {ModifyWeight_Activity.class, R.id.et_weight, "60"}};
        List<Activity> screens = new ArrayList<>();
        for (Object[] e : editors) {
            @SuppressWarnings("unchecked")
            Activity editor = open((Class<Activity>) e[0]);
            type(editor, (Integer) e[1], (String) e[2]);
            editor.findViewById(R.id.ll_menu).performClick();
            screens.add(editor);
        }
        // settle gives any request that was sent time to run; the screens must still be open and
        // the server must keep the values set above.
        PeopleListsTest.settle(500);
        for (Activity editor : screens) {
            assertFalse(editor.isFinishing());
        }
        JsonObject held = server();
        assertEquals("别名", held.get("username").getAsString());
        assertEquals("180", held.get("height").getAsString());
        assertEquals("70", held.get("weight").getAsString());
    }

    /** A user with a phone bound, as a phone login makes it. */
    private String bindPhone() throws Exception {
        // A captcha for a fresh number is passed as the second code, with an empty old phone and
        // first code, as when a user binds a phone for the first time.
        String phone = newPhone();
        String code = TestSupport.call("get_captcha", "phone", phone).getAsJsonObject().get("captcha").getAsString();
        TestSupport.call("update_user_phone", "userid", user, "oldphone", "", "captcha1", "", "newphone", phone, "captcha2", code);
        // Storing the phone locally makes the phone row open the change screen.
        account.setPhone(phone);
        return phone;
    }

    @Test
    public void phoneIsChangedWithBothCodes() throws Exception {
        String oldPhone = bindPhone();
        PersonalDataActivity page = open(PersonalDataActivity.class);
        // Step 1 checks the old phone with its code; the intent it starts carries its data on to
        // step 2, which is opened with that same intent.
        ModifyMobilePhoneActivity step1 = open(ModifyMobilePhoneActivity.class);
        askCode(step1, R.id.et_old_phone, R.id.tv_old_verification_code, R.id.et_old_verification_code, oldPhone);
        step1.findViewById(R.id.tv_save).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(ModifyMobilePhoneTwoActivity.class.getName(), next.getComponent().getClassName());

        ModifyMobilePhoneTwoActivity step2 = open(ModifyMobilePhoneTwoActivity.class, next);
        String newPhone = newPhone();
        askCode(step2, R.id.et_new_phone, R.id.tv_new_verification_code, R.id.et_new_verification_code, newPhone);
        // Step 2 closes only after the server accepts both codes; the phone must then change
        // locally and on the server.
        saveAndWait(step2, R.id.tv_save);
        assertEquals(newPhone, account.getPhone());
        assertEquals(newPhone, server().get("phone").getAsString());
        // back on the profile page, which shows the new phone
        Intent back = shadowOf(step2).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(newPhone, text(page, R.id.tv_mobile_phone1));
    }

    @Test
    public void phoneChangeNeedsBothCodes() throws Exception {
        String oldPhone = bindPhone();
        // step 1 goes on only with the phone and its code
        ModifyMobilePhoneActivity step1 = open(ModifyMobilePhoneActivity.class);
        // Only the phone is typed, with no code, so step 1 must not start step 2.
        type(step1, R.id.et_old_phone, oldPhone);
        step1.findViewById(R.id.tv_save).performClick();
        assertNull(shadowOf(step1).getNextStartedActivity());

        // a wrong code for the old phone is refused by the server
        Intent wrongOld = new Intent(RuntimeEnvironment.getApplication(), ModifyMobilePhoneTwoActivity.class)
                .putExtra("phone", oldPhone).putExtra("password", "0000");
        ModifyMobilePhoneTwoActivity step2 = open(ModifyMobilePhoneTwoActivity.class, wrongOld);
        askCode(step2, R.id.et_new_phone, R.id.tv_new_verification_code, R.id.et_new_verification_code, newPhone());
        step2.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> " 验证码错误 ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(step2.isFinishing());
        // After the refusal, the old phone stays both locally and on the server.
        assertEquals(oldPhone, account.getPhone());
        assertEquals(oldPhone, server().get("phone").getAsString());
    }

    @Test
    public void phoneIsBoundAfterTheAgreementIsTicked() throws Exception {
        ModifyMobliePhoneNewActivity bind = open(ModifyMobliePhoneNewActivity.class);
        String phone = newPhone();
        askCode(bind, R.id.et_phone, R.id.tv_verification_code, R.id.et_verification_code, phone);
        // Save stays unclickable until the agreement box is ticked, even with a phone and code
        // filled in.
        assertFalse(bind.findViewById(R.id.tv_save).isClickable());
        bind.findViewById(R.id.user_agreement).performClick();
        assertEquals("com.rc.health.account.activity.UserAgreementActivity", started(bind));

        // Ticking the box enables save; the agreement link only opens the agreement screen and
        // ticks nothing.
        bind.findViewById(R.id.cb_button).performClick();
        assertTrue(bind.findViewById(R.id.tv_save).isClickable());
        saveAndWait(bind, R.id.tv_save);
        assertEquals(phone, account.getPhone());
        assertEquals(phone, server().get("phone").getAsString());
    }

    /**
     * Searches breadth-first from the dialog's decor view, because removing index 0 makes the list
     * a queue, and returns the first Button whose text equals the label; it throws AssertionError
     * when no button matches.
     */
    private static Button button(Dialog dialog, String label) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void newAvatarFromTheGalleryIsClippedAndUploaded() throws Exception {
        PersonalDataActivity page = open(PersonalDataActivity.class);
        // With no avatar stored, tapping the head image row shows a choice dialog, and the clock
        // is advanced so the dialog appears.
        page.findViewById(R.id.rl_head_image).performClick();
        TestSupport.advance(10);
        button(ShadowDialog.getLatestDialog(), "从手机相册提取").performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // A 200×150 red PNG is written to the cache directory and returned as the gallery result,
        // so the page has a real file to crop.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The page hands the file path to ClipImageActivity in the path extra.
        Intent clip = shadowOf(page).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(photo.getPath(), clip.getStringExtra("path"));
        ClipImageActivity clipper = open(ClipImageActivity.class, clip);
        clipper.findViewById(R.id.ll_menu).performClick();
        // Tapping the clip menu sets RESULT_OK; its result intent is fed back to the page, which
        // uploads the clipped image.
        TestSupport.advance(10);
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        shadowOf(page).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());

        // The upload is done once a head image URL is stored; the server's usericon must match it,
        // and the avatar file must exist at getAvatarPath.
        TestSupport.waitFor(() -> !account.getHeadImageUrl().isEmpty());
        assertEquals(account.getHeadImageUrl(), server().get("usericon").getAsString());
        assertTrue(new File(RedCheryEngine.getAvatarPath()).exists());
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

        // with an avatar stored, the picker shows it first
        page.findViewById(R.id.rl_head_image).performClick();
        // Once an avatar is stored, the row skips the dialog and opens ImagePickerActivity in
        // pickmode with the stored avatar's path.
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("pickmode", false));
        assertEquals(RedCheryEngine.getAvatarPath(), picker.getStringExtra("path"));
    }
}
