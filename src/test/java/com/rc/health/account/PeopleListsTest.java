/*
 * Checks the fans and focus lists and the follow icon on each row. It also provides the helpers
 * the other account tests import: of builds a screen Intent, open starts a list screen and waits
 * for its first load, row and count read the ListView's adapter, settle waits a fixed time, and
 * icon gives the resource a drawable came from. Relations are seeded with TestSupport.follow
 * before login. When logged out, the focus list reads ConcernDao's local rows instead. The rules
 * section traces how the relation code picks the icon, how a tap flips the follow on the server,
 * and how pages of ten append until the end.
 */
package com.rc.health.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.FansActivity;
import com.rc.health.account.activity.FocusActivity;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.home.bean.Concern;
import com.rc.health.home.dao.ConcernDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fans and focus lists (FansActivity, FocusActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleListsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    static Intent of(Class<?> screen, String userid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // With no userid the screen lists the logged-in user's own people. A userid views another
        // user's list, as relationIconFollowsTheRelationCode does.
        if (userid != null) {
            intent.putExtra("userid", userid);
        }
        return intent;
    }

    /** Starts a list screen, lets its delayed first load run and waits for the reply to be shown. */
    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent, final int listId) throws Exception {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The first load runs after a delay, so the clock is advanced first. The wait then holds
        // until an adapter exists or the empty overlay shows, which covers both a filled and an
        // empty reply.
        TestSupport.advance(2000);
        TestSupport.waitFor(() -> ((ListView) activity.findViewById(listId)).getAdapter() != null
                || activity.findViewById(R.id.emptydeault_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    static View row(android.app.Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // A null convertView forces a newly inflated row bound to that position.
        return list.getAdapter().getView(position, null, list);
    }

    static int count(android.app.Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // Before the first reply no adapter is set, and that counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Runs the main looper for a while, for a reply that changes nothing visible. */
    static void settle(long millis) throws Exception {
        // Uses wall-clock time rather than the scheduler, so waitFor keeps running the main looper
        // until the time has passed and handles any replies posted meanwhile.
        final long end = System.currentTimeMillis() + millis;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    static int icon(ImageView view) {
        // The drawable reports the resource id it was loaded from, so icons can be compared with
        // R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fansListsWhoFollowsTheUser() throws Exception {
        String me = TestSupport.user("小红");
        String fan = TestSupport.user("小明");
        // follow(a, b) makes a follow b, so here the fan follows me.
        TestSupport.follow(fan, me);
        TestSupport.logIn(me);

        FansActivity activity = open(FansActivity.class, of(FansActivity.class, null), R.id.listview);

        assertEquals(1, count(activity, R.id.listview));
        View row = row(activity, R.id.listview, 0);
        assertEquals("小明", text(row, R.id.name));
        assertEquals(R.mipmap.focus_on, icon((ImageView) row.findViewById(R.id.attention_to_state)));
    }

    @Test
    public void focusListsWhomTheUserFollows() throws Exception {
        String me = TestSupport.user("小红");
        String star = TestSupport.user("大夫");
        TestSupport.follow(me, star);
        TestSupport.logIn(me);

        FocusActivity activity = open(FocusActivity.class, of(FocusActivity.class, null), R.id.listview);

        assertEquals(1, count(activity, R.id.listview));
        View row = row(activity, R.id.listview, 0);
        assertEquals("大夫", text(row, R.id.name));
        assertEquals(R.mipmap.has_been_focused_on, icon((ImageView) row.findViewById(R.id.attention_to_state)));
    }

    @Test
    public void loggedOutFocusListsTheLocalFollows() throws Exception {
        TestSupport.logOut();
        Concern concern = new Concern();
        concern.setUserid("77");
        concern.setUsername("本地关注");
        concern.setUsericon("");
        concern.setUserlevel("person");
        // Only this local row exists. When logged out, the focus list reads it instead of asking
        // the server.
        new ConcernDao(RuntimeEnvironment.getApplication()).addConcern(concern);

        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, of(FocusActivity.class, null)).setup().get();
        // No condition is waited on, because the local read needs no reply.
        TestSupport.advance(2000);

        assertEquals(1, count(activity, R.id.listview));
        View row = row(activity, R.id.listview, 0);
        assertEquals("本地关注", text(row, R.id.name));
        assertEquals(R.mipmap.has_been_focused_on, icon((ImageView) row.findViewById(R.id.attention_to_state)));
    }

    @Test
    public void rowOpensTheUserPage() throws Exception {
        String me = TestSupport.user("小红");
        String fan = TestSupport.user("小明");
        TestSupport.follow(fan, me);
        TestSupport.logIn(me);
        FansActivity activity = open(FansActivity.class, of(FansActivity.class, null), R.id.listview);

        // The click target is rl_fans inside the row. The extras then carry the fan's id, name and
        // the flag closs.
        row(activity, R.id.listview, 0).findViewById(R.id.rl_fans).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(fan, next.getStringExtra("userid"));
        assertEquals("小明", next.getStringExtra("username"));
        assertEquals("closs", next.getStringExtra("flag"));
    }

    @Test
    public void emptyAndOfflineShowTheOverlay() throws Exception {
        TestSupport.logIn(TestSupport.user("新人"));
        FansActivity empty = open(FansActivity.class, of(FansActivity.class, null), R.id.listview);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptydeault_layout).getVisibility());
        assertEquals("暂无粉丝", ((TextView) empty.findViewById(R.id.errorMessage)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FocusActivity offline = Robolectric.buildActivity(FocusActivity.class, of(FocusActivity.class, null)).setup().get();
        // Checked straight after setup with no time advance, so the screen decides from
        // connectivity before any request is made.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.emptydeault_layout).getVisibility());
        assertEquals("没有网络连接", ((TextView) offline.findViewById(R.id.errorMessage)).getText().toString());
    }

    // ---- rules

    /** The relation code of each row picks its icon: 1 follow, 2 followed, 3 mutual, self none. */
    @Test
    public void relationIconFollowsTheRelationCode() throws Exception {
        String me = TestSupport.user("我");
        String star = TestSupport.user("被看的人");
        String none = TestSupport.user("路人");
        String followed = TestSupport.user("我关注的");
        String mutual = TestSupport.user("互相关注的");
        for (String fan : new String[]{me, none, followed, mutual}) {
            TestSupport.follow(fan, star);
        }
        TestSupport.follow(me, followed);
        TestSupport.follow(me, mutual);
        TestSupport.follow(mutual, me);
        TestSupport.logIn(me);

        FansActivity activity = open(FansActivity.class, of(FansActivity.class, star), R.id.listview);

        // Star has four fans, and me is one of them.
        assertEquals(4, count(activity, R.id.listview));
        // Rows are keyed by name, so the test does not depend on the order the server returns.
        java.util.Map<String, View> rows = new java.util.HashMap<>();
        for (int i = 0; i < 4; i++) {
            View row = row(activity, R.id.listview, i);
            rows.put(text(row, R.id.name), row.findViewById(R.id.attention_to_state));
        }
        assertEquals(R.mipmap.focus_on, icon((ImageView) rows.get("路人")));
        assertEquals(R.mipmap.has_been_focused_on, icon((ImageView) rows.get("我关注的")));
        assertEquals(R.mipmap.focus_on_each_other, icon((ImageView) rows.get("互相关注的")));
        assertEquals(View.GONE, rows.get("我").getVisibility());
    }

    /** Relation 1 follows; 2 or 3 unfollows; the icon and the server agree after each tap. */
    @Test
    public void relationIconTogglesTheFollow() throws Exception {
        final String me = TestSupport.user("小红");
        final String fan = TestSupport.user("小明");
        TestSupport.follow(fan, me);
        TestSupport.logIn(me);
        FansActivity activity = open(FansActivity.class, of(FansActivity.class, null), R.id.listview);
        View row = row(activity, R.id.listview, 0);
        final ImageView state = (ImageView) row.findViewById(R.id.attention_to_state);

        // The fan follows me, which is code 1. Tapping follows back, so the code becomes 3 and the
        // icon turns to focus_on_each_other.
        state.performClick();
        TestSupport.waitFor(() -> icon(state) == R.mipmap.focus_on_each_other);
        assertEquals("3", TestSupport.relation(me, fan));

        // Tapping again unfollows, returning to code 1 and focus_on.
        state.performClick();
        TestSupport.waitFor(() -> icon(state) == R.mipmap.focus_on);
        assertEquals("1", TestSupport.relation(me, fan));
    }

    /** Pages of 10: a later page appends, and a page past the end adds nothing. */
    @Test
    public void pagingStopsAtTheEnd() throws Exception {
        final String me = TestSupport.user("名人");
        // Twelve fans make one full page of 10 plus 2 more.
        for (int i = 0; i < 12; i++) {
            TestSupport.follow(TestSupport.user("粉丝" + i), me);
        }
        TestSupport.logIn(me);
        final FansActivity activity = open(FansActivity.class, of(FansActivity.class, null), R.id.listview);
        assertEquals(10, count(activity, R.id.listview));

        // onLoad asks for the next page, and its reply is appended, bringing the count from 10 to
        // 12.
        activity.onLoad();
        TestSupport.advance(2000);
        TestSupport.waitFor(() -> count(activity, R.id.listview) == 12);

        // A third page lies past the end and changes nothing visible, so settle waits a fixed time
        // instead of a condition. The count must then still be 12.
        activity.onLoad();
        TestSupport.advance(2000);
        settle(500);
        assertEquals(12, count(activity, R.id.listview));
        // Row 11 exists and is one of the seeded fans.
        assertTrue(text(row(activity, R.id.listview, 11), R.id.name).startsWith("粉丝"));
    }
}
