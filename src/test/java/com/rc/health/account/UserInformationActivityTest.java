/*
 * Runs UserInformationActivity against server data built through TestSupport and checks the
 * header, the follow and blacklist controls, the share list and the screens each control opens.
 * page() builds the intent with userid, username and an empty usericon, and open() waits in two
 * stages: first until the list has an adapter or the empty layout shows, then until the follow
 * button is visible or the blacklist control is hidden. The last two tests avoid the network: one
 * sets the private userInfo field by reflection and calls updateUserInfoViews, the other builds
 * ListUserAdapter by hand to check view recycling.
 */
package com.rc.health.account;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.FansActivity;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.account.bean.ListShareBean;
import com.rc.health.account.bean.QueryUserInfoBean;
import com.rc.health.helper.imagepicker.ImagePickerActivity;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.home.bean.ShareListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static com.rc.health.MainHomeData.text;
import static com.rc.health.account.PeopleListsTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user page (UserInformationActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * The usericon extra is always empty, so the avatar tap passes an empty icon on.
     */
    private static Intent page(String userid, String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("username", username);
        intent.putExtra("usericon", "");
        return intent;
    }

    private static UserInformationActivity open(Intent intent) throws Exception {
        final UserInformationActivity activity = Robolectric.buildActivity(UserInformationActivity.class, intent).setup().get();
        // The clock is advanced before each wait so that posted work can run; the first wait
        // covers the share list, the second the relation-dependent controls.
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.lv_listview)).getAdapter() != null
                || activity.findViewById(R.id.emptydeault_layout).getVisibility() == View.VISIBLE);
        TestSupport.advance(500);
        TestSupport.waitFor(() -> activity.findViewById(R.id.bt_focus).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.shut_down).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsTheUserAndTheirShares() throws Exception {
        String me = TestSupport.user("小红");
        String author = TestSupport.user("王医生");
        // The first share's id is kept because row 1 of the list holds this earlier share, with
        // the later share in row 0.
        String first = TestSupport.share(author, "早睡早起");
        TestSupport.share(author, "多喝水");
        // Following the author gives a fan count of 1 and the followed icon on the button.
        TestSupport.follow(me, author);
        TestSupport.logIn(me);

        UserInformationActivity activity = open(page(author, "王医生"));

        assertEquals("王医生", text(activity, R.id.tv_name));
        assertEquals("1", text(activity, R.id.fans));
        assertEquals(R.mipmap.has_been_focused_on1, icon((ImageView) activity.findViewById(R.id.bt_focus)));
        ListView list = (ListView) activity.findViewById(R.id.lv_listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("早睡早起的正文", ((TextView) row.findViewById(R.id.weibo_Content)).getText().toString());

        // Tapping a row opens ShareInfoActivity with that share's id in the shareId extra.
        row.findViewById(R.id.ll_all).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getStringExtra("shareId"));
    }

    @Test
    public void ownPageHidesFollowAndBlacklist() throws Exception {
        String me = TestSupport.user("小红");
        TestSupport.logIn(me);

        UserInformationActivity activity = open(page(me, "小红"));

        // On your own page the title changes, the follow and blacklist controls are hidden, and
        // with no shares the empty layout shows its message.
        assertEquals("我的分享", text(activity, R.id.tv_share));
        assertEquals(View.GONE, activity.findViewById(R.id.shut_down).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_focus).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptydeault_layout).getVisibility());
        assertEquals("该用户暂无分享", text(activity, R.id.errorMessage));
    }

    @Test
    public void fansCountOpensTheirFans() throws Exception {
        String me = TestSupport.user("小红");
        String other = TestSupport.user("小明");
        TestSupport.logIn(me);
        Intent intent = page(other, "小明");
        // The flag extra is passed unchanged to FansActivity along with the user's id and name.
        intent.putExtra("flag", "closs");
        UserInformationActivity activity = open(intent);

        activity.findViewById(R.id.rl_fans).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FansActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("userid"));
        assertEquals("小明", next.getStringExtra("name"));
        assertEquals("closs", next.getStringExtra("flag"));
    }

    /** 拉黑 asks first (DialogManager's blocking dialog); 确定 puts the user on the blacklist and closes the opened pages. */
    @Test
    public void blacklistConfirmBlacklistsAndClosesThePages() throws Exception {
        String me = TestSupport.user("小红");
        String other = TestSupport.user("小明");
        TestSupport.logIn(me);
        UserInformationActivity activity = open(page(other, "小明"));
        // The first lambda opens the confirm dialog through onClick, the second checks the dialog
        // and taps its confirm button, and the last is the condition to wait for: one entry on the
        // blacklist.
        TestSupport.answerDialog(activity, () -> activity.onClick(activity.findViewById(R.id.shut_down)), dialog -> {
            assertEquals("是否将该用户拉入黑名单？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
            assertFalse(activity.isFinishing());
            dialog.findViewById(R.id.btn_1).performClick();
        }, () -> TestSupport.call("query_black_list", "userid", me, "page", "1", "size", "10").getAsJsonArray().size() == 1);

        // Confirming finishes the page, and the server's blacklist then holds the other user.
        assertTrue(activity.isFinishing());
        assertEquals(other, TestSupport.call("query_black_list", "userid", me, "page", "1", "size", "10")
                .getAsJsonArray().get(0).getAsJsonObject().get("userid").getAsString());
    }

    // ---- rules

    /** The follow button sends add on relation 1, remove on 2 or 3, and shows the new relation. */
    @Test
    public void followButtonTogglesByRelation() throws Exception {
        final String me = TestSupport.user("小红");
        final String other = TestSupport.user("小明");
        TestSupport.logIn(me);
        UserInformationActivity activity = open(page(other, "小明"));
        final ImageView button = (ImageView) activity.findViewById(R.id.bt_focus);
        // With no follow yet, the relation is 1 and the plain follow icon is shown.
        assertEquals(R.mipmap.focus_on1, icon(button));

        button.performClick();
        // One tap adds the follow: the relation becomes 2 and the followed icon appears; a second
        // tap removes it, bringing back relation 1 and the plain icon.
        TestSupport.waitFor(() -> icon(button) == R.mipmap.has_been_focused_on1);
        assertEquals("2", TestSupport.relation(me, other));

        button.performClick();
        TestSupport.waitFor(() -> icon(button) == R.mipmap.focus_on1);
        assertEquals("1", TestSupport.relation(me, other));
    }

    /** Without a profile reply the header keeps the extras and the avatar still opens; a profile without sex fills the rest. */
    @Test
    public void headerWithoutAProfileOrWithoutSex() throws Exception {
        TestSupport.logIn(TestSupport.user("小红"));
        // User id 99999 is never created, so no profile comes back; the list stays empty and the
        // header keeps the name from the extras.
        final UserInformationActivity activity = Robolectric.buildActivity(UserInformationActivity.class, page("99999", "小明")).setup().get();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> activity.findViewById(R.id.emptydeault_layout).getVisibility() == View.VISIBLE);
        TestSupport.advance(500);
        assertEquals("小明", text(activity, R.id.tv_name));
        activity.findViewById(R.id.profile_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), next.getComponent().getClassName());
        // Even without a profile, the avatar opens the picker, with the empty icon taken from the
        // extras.
        assertEquals("", next.getStringExtra("icon"));

        QueryUserInfoBean info = new QueryUserInfoBean();
        info.usericon = "";
        info.userlevel = "expert";
        // Reflection puts a profile with the expert level and no sex into the page;
        // updateUserInfoViews must still fill the header and show the level badge.
        Field field = UserInformationActivity.class.getDeclaredField("userInfo");
        field.setAccessible(true);
        field.set(activity, info);
        activity.updateUserInfoViews();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_levels).getVisibility());
    }

    @Test
    public void levelBadgeComesBackOnARecycledRow() throws Exception {
        TestSupport.logIn(TestSupport.user("小红"));
        UserInformationActivity activity = Robolectric.buildActivity(UserInformationActivity.class, page("1", "")).setup().get();
        ArrayList<ListShareBean> shares = new ArrayList<>();
        // Two shares are built, a person-level one first and an expert one second, each without
        // images, so the same row view can be reused for the second.
        for (String level : new String[]{"person", "expert"}) {
            ListShareBean bean = new ListShareBean();
            bean.shareid = "1";
            bean.username = level;
            bean.usericon = "";
            bean.sex = "";
            bean.userlevel = level;
            bean.imageurls = new ArrayList<ShareListItem.Imageurls>();
            shares.add(bean);
        }
        UserInformationActivity.ListUserAdapter adapter = activity.new ListUserAdapter(shares, activity);
        ListView list = (ListView) activity.findViewById(R.id.lv_listview);

        // Passing null makes the adapter create a row; the person level shows no badge.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.iv_level).getVisibility());
        // the row shows a picture, as for a share with images; the next share has none
        ((ImageView) row.findViewById(R.id.share_image)).setImageResource(R.mipmap.ic_launcher);
        // Reusing the row for the expert share must show the badge again and clear the picture
        // left from the first share.
        row = adapter.getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_level).getVisibility());
        assertEquals(R.mipmap.ic_zhuanjia, icon((ImageView) row.findViewById(R.id.iv_level)));
        assertNull(((ImageView) row.findViewById(R.id.share_image)).getDrawable());
    }
}
