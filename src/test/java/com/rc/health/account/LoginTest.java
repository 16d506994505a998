/*
 * Drives the login screens, the about screen's logout and the user agreement page under
 * Robolectric, and checks what the app stores and shows afterwards. Each test starts logged out
 * from a reset state, with a device id set and an event collector registered on the default
 * EventBus. Phone login needs a captcha that the test never computes. askCode types a phone number
 * and taps the code button, and captchaFor then scans the log buffer for the server reply naming
 * that phone and returns its code. The third-party login and logout flows go through
 * TestSupport.answerDialog, which runs an action, taps a dialog button and waits on a condition.
 */
package com.rc.health.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rc.health.MainActivity;
import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.MobilePhoneLoginActivity;
import com.rc.health.account.activity.UserAgreementActivity;
import com.rc.health.auxiliary.Setupthe.AboutusActivity;
import com.rc.health.data.DataManager;
import com.rc.health.home.fragment.FragmentFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login (phone and third party), the user agreement and logging out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Collects the codes of events posted on the default EventBus while a test runs. The phone
     * login test reads its codes to see which broadcasts the login caused.
     */
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        // The order matters: reset clears the shared state first, and logOut then makes sure no
        // account is stored before any screen is built.
        TestSupport.reset();
        TestSupport.logOut();
        // a device has one; Robolectric's has none (SystemInfo.getUniqueId, sent with each login)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Registered only after the reset, so only this test's events are recorded.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Without this, the collector would stay on the process-wide default bus and keep
        // recording events from later tests.
        EventBus.getDefault().unregister(events);
    }

    static String newPhone() {
        // nextInt gives 0 to 999999999, which is padded to nine digits, so 42 becomes 13000000042,
        // an 11-digit number. The random part keeps each test's phone distinct, so captchaFor
        // matches only the reply for this phone.
        return "13" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** The code the server's get_captcha reply carried for the phone (the app logs every reply). */
    static String captchaFor(final String phone) throws Exception {
        // A one-slot array, because the lambda can capture only effectively final locals but still
        // has to hand the code back.
        final String[] code = new String[1];
        // The check is handed to waitFor and returns true once a code has been found, so a reply
        // that arrives after the tap is still caught.
        TestSupport.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RedCherry")) {
                // Only lines that look like JSON and mention captcha are parsed; any other tagged
                // log line would make the JSONObject constructor throw.
                if (item.msg.startsWith("{") && item.msg.contains("\"captcha\"")) {
                    JSONObject data = new JSONObject(item.msg).optJSONObject("data");
                    // Replies for other phones are skipped. If several replies match, the last one
                    // in the log wins, because the loop keeps overwriting the slot.
                    if (data != null && phone.equals(data.optString("phone"))) {
                        code[0] = data.getString("captcha");
                    }
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** Types the phone, taps for a code and types the code the server sent. */
    static String askCode(android.app.Activity screen, int phoneId, int buttonId, int codeId, String phone) throws Exception {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        // The tap sends the get_captcha request, and captchaFor finds its reply in the log.
        screen.findViewById(buttonId).performClick();
        String code = captchaFor(phone);
        ((EditText) screen.findViewById(codeId)).setText(code);
        // Returned so that a test can derive a wrong code from it.
        return code;
    }

    @Test
    public void phoneLoginStoresTheUserAndClosesTheLoginScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tap only starts the phone login screen. The Intent is captured rather than run, and
        // is reused so the next screen gets the same extras.
        login.findViewById(R.id.log_to_way).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MobilePhoneLoginActivity.class.getName(), next.getComponent().getClassName());

        MobilePhoneLoginActivity screen = Robolectric.buildActivity(MobilePhoneLoginActivity.class, next).setup().get();
        String phone = newPhone();
        askCode(screen, R.id.et_phone, R.id.tv_verification_code, R.id.et_verification_code, phone);
        // After an accepted code request the button shows a countdown ending in 秒; this is how the
        // test sees that the request went through.
        assertTrue(((TextView) screen.findViewById(R.id.tv_verification_code)).getText().toString().endsWith("秒"));
        screen.findViewById(R.id.tv_save).performClick();
        // Saving logs in asynchronously. Waiting for the phone screen to finish means the reply
        // has been handled before the stored account is read.
        TestSupport.waitFor(screen::isFinishing);
        // The earlier LoginActivity is closed too, not only the screen that did the login.
        assertTrue(login.isFinishing());

        String id = DataManager.getUserId();
        assertFalse(id.isEmpty());
        assertTrue(DataManager.getInstance().getRunningInfo().isLogin());
        assertEquals(phone, DataManager.getInstance().getAccountInfo().getPhone());
        // A new account gets the default name 用户 followed by its id, so id 17 gives 用户17.
        assertEquals("用户" + id, DataManager.getInstance().getAccountInfo().getUserName());
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        // the menu's reload, the lists' login event, and the first login's sign dialog
        assertTrue(events.codes.contains(1000000) && events.codes.contains(1000009) && events.codes.contains(1000013));
    }

    @Test
    public void codeButtonWaitsForElevenDigits() {
        MobilePhoneLoginActivity screen = Robolectric.buildActivity(MobilePhoneLoginActivity.class).setup().get();
        EditText phone = (EditText) screen.findViewById(R.id.et_phone);
        // Ten digits leave the code button unclickable and eleven enable it, so the boundary lies
        // between 10 and 11 digits.
        phone.setText("1380000000");
        assertFalse(screen.findViewById(R.id.tv_verification_code).isClickable());
        phone.setText("13800000000");
        assertTrue(screen.findViewById(R.id.tv_verification_code).isClickable());
    }

    @Test
    public void wrongCaptchaIsRefused() throws Exception {
        MobilePhoneLoginActivity screen = Robolectric.buildActivity(MobilePhoneLoginActivity.class).setup().get();
        // A real code is requested first, so the server has one to compare against. The code typed
        // next is the real one plus one, wrapped to four digits: 0123 becomes 0124 and 9999
        // becomes 0000, so it differs from the code that was sent.
        String code = askCode(screen, R.id.et_phone, R.id.tv_verification_code, R.id.et_verification_code, newPhone());
        ((EditText) screen.findViewById(R.id.et_verification_code))
                .setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        screen.findViewById(R.id.tv_save).performClick();
        // The expected toast has spaces around it, and the comparison must keep them.
        TestSupport.waitFor(() -> " 验证码错误 ".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertFalse(DataManager.getInstance().getRunningInfo().isLogin());
        // A refused login leaves the user id empty, not null.
        assertEquals("", DataManager.getUserId());
    }

    @Test
    public void weixinSignInShowsTheCancelMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rl_weixin).performClick();
        // advance(10) lets the queued result of the tap run before the toast is read.
        TestSupport.advance(10);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertFalse(DataManager.getInstance().getRunningInfo().isLogin());
    }

    @Test
    public void refusingTheNewAccountKeepsTheOldAccountsData() throws Exception {
        String me = TestSupport.user("小满");
        TestSupport.logIn(me);
        // The saved account JSON gives the test something to lose if the refused login were to
        // overwrite it.
        DataManager.getInstance().getAccountInfo().saveJson(new JSONObject().put("username", "小满"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The random uid has not been seen before, so loginWithThirdParty raises a dialog. Tapping
        // btn_2 refuses it, and the wait ends when the login screen finishes.
        TestSupport.answerDialog(login, () -> login.loginWithThirdParty(UUID.randomUUID().toString(), "token", "qq"),
                d -> d.findViewById(R.id.btn_2).performClick(), login::isFinishing); // 否
        assertEquals(me, DataManager.getUserId());
        assertEquals("小满", DataManager.getInstance().getAccountInfo().loadJson().getString("username"));
    }

    @Test
    public void logoutInAboutShowsTheMenuLoginButton() throws Exception {
        TestSupport.logIn(TestSupport.user("小满"), true);
        DataManager.getInstance().getAccountInfo().setUserName("小满");
        // Called before MainActivity is built, so the menu fragment is created for this test's
        // login.
        FragmentFactory.clealFragment();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu's view is kept so its login button can still be checked after the logout, which
        // happens on another activity.
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        // The menu fills in the name asynchronously. Waiting for it shows the logged-in state has
        // loaded before the hidden button is checked.
        TestSupport.waitFor(() -> "小满".equals(MainHomeData.text(menu, R.id.tv_linmao)));
        assertEquals(View.GONE, menu.findViewById(R.id.bt_login).getVisibility());

        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        // the menu reloads on the logout's event; its reply reaches the main looper
        TestSupport.answerDialog(about, about.findViewById(R.id.tv_exit)::performClick, d -> d.findViewById(R.id.btn_1).performClick(), () -> {
            // The main looper is drained before each check, so the reply posted there is handled
            // before the button's visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            return menu.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE;
        }); // 狠心退出

        assertFalse(DataManager.getInstance().getRunningInfo().isLogin());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Logging out also sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLoadsItsPageOnline() {
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_user_agreement);
        // When the network is up, the page loads this fixed URL and the error overlay stays
        // hidden.
        assertEquals("http://www.agreement-host.example:8080/useragree.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.errorMessage).getVisibility());
    }

    @Test
    public void agreementOfflineOffersTheNetworkSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline. This must come before the activity is
        // built so its setup sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        TestSupport.advance(10);
        TextView error = (TextView) page.findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("没有网络,点击这里设置网络", error.getText().toString());

        // Cancel starts nothing, so the next started activity is null. Confirm then opens the
        // system settings.
        TestSupport.tapThroughDialog(page, error, R.id.btn_2); // 取消
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        TestSupport.tapThroughDialog(page, error, R.id.btn_1); // 确定
        // This is the value of Settings.ACTION_WIRELESS_SETTINGS.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
    }
}
