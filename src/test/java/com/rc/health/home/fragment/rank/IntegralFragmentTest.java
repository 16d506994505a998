/*
 * Drives the points ranking on tab 4 of MainActivity under Robolectric. Each test seeds users
 * through TestSupport.seed, logs one in, resets FragmentFactory and builds the activity. It then
 * selects tab 4 and takes the same fragment instance back from FragmentFactory.createFragment(4),
 * advances the clock and waits until rankUsers fills. The assertions read the fragment's own
 * fields (rankUsers, myRankId, myListId, rankRecyclerView, mOnScrollListener) and use
 * ServiceEngine calls to change or read server state, such as a follow or a fans count. tearDown
 * winds the activity down after each test.
 */
package com.rc.health.home.fragment.rank;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.rc.health.MainActivity;
import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.home.bean.RankUser;
import com.rc.health.home.fragment.FragmentFactory;
import com.rc.health.service.ServiceEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points ranking, tab 4 of the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IntegralFragmentTest {
    /**
     * Null until a test builds the activity, which is why tearDown checks it before winding down.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so the next test builds a new
            // MainActivity rather than sharing this one.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Linear search of the pages loaded so far by userid; returns null when the user is not among
     * them, which the callers' assertions turn into a failure.
     */
    private static RankUser find(IntegralFragment fragment, String userId) {
        for (RankUser user : fragment.rankUsers) {
            // The argument is the receiver, so a row whose userid is null does not throw.
            if (userId.equals(user.userid)) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void rankingPlacesTheUsersOwnRowAndRowsOpenAndFollow() throws Exception {
        // Three users with integrals 900000, 899999 and 899998, so 91041 places above 91042, which
        // places above 91043; only 91042 carries a sex.
        TestSupport.seed("{'users':[{'userid':'91041','username':'积分王','integral':'900000'},"
                + "{'userid':'91042','username':'积分二','integral':'899999','sex':'male'},"
                + "{'userid':'91043','username':'积分三','integral':'899998'}]}");
        TestSupport.logIn("91041", true);
        MainHomeData.Reply followed = new MainHomeData.Reply();
        // Makes 91041 follow 91043 before the screen opens, so the ranking arrives with that
        // relation already set; the reply is taken through done() before going on.
        ServiceEngine.getInstance().getApiShare().doConcern("91041", new org.json.JSONArray().put(91043), "add", followed);
        followed.done();
        // Resets FragmentFactory before the activity is built, so the fragment fetched for tab 4
        // is the one this activity shows.
        FragmentFactory.clealFragment();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(4).select();
        final IntegralFragment ranking = (IntegralFragment) FragmentFactory.createFragment(4);
        // The clock is advanced first so the tab's request can run; waitFor then polls until the
        // first page is in the list.
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> ranking.rankUsers.size() > 0);

        // page 0: the server's page holding the user, led by the user's place
        RankUser me = find(ranking, "91041");
        assertNotNull(me);
        // myRankId holds the user's own rank string, and myListId holds the user's index in
        // rankUsers as a string.
        assertEquals(me.rank, ranking.myRankId);
        assertEquals(String.valueOf(ranking.rankUsers.indexOf(me)), ranking.myListId);
        // A lower integral gives a larger rank number: 899999 is below 900000.
        assertTrue(Integer.parseInt(find(ranking, "91042").rank) > Integer.parseInt(me.rank));
        // The user's own row is matched on name2 and shows the second layout (rl_fans_normal2),
        // with the usual layout hidden.
        View myRow = MainHomeData.row(ranking.rankRecyclerView, R.id.name2, "积分王");
        assertNotNull(myRow);
        assertEquals(View.VISIBLE, myRow.findViewById(R.id.rl_fans_normal2).getVisibility());
        assertEquals(View.GONE, myRow.findViewById(R.id.rl_fans_normal).getVisibility());
        assertEquals("900000", ((android.widget.TextView) myRow.findViewById(R.id.tv_number_integral2)).getText().toString());

        View other = MainHomeData.row(ranking.rankRecyclerView, R.id.name, "积分二");
        // Tapping another user's row starts UserInformationActivity with that row's userid,
        // username and integral as extras.
        other.performClick();
        Intent profile = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UserInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("91042", profile.getStringExtra("userid"));
        assertEquals("积分二", profile.getStringExtra("username"));
        assertEquals("899999", profile.getStringExtra("integral"));

        // a followed user with no sex shows the followed icon
        ImageView noSex = (ImageView) MainHomeData.row(ranking.rankRecyclerView, R.id.name, "积分三").findViewById(R.id.iv_focus);
        // 91043 was followed before the screen opened; even with no sex set, the row shows the
        // followed icon.
        assertEquals(R.mipmap.has_been_focused_on, shadowOf(noSex.getDrawable()).getCreatedFromResId());

        // the follow icon follows, then unfollows
        final RankUser second = find(ranking, "91042");
        // The relation is "1" while not followed. One tap turns it to "2" and raises 91042's fans
        // count to 1, and a second tap brings it back to "1" and 0.
        assertEquals("1", second.relation);
        ImageView follow = (ImageView) other.findViewById(R.id.iv_focus);
        follow.performClick();
        TestSupport.waitFor(() -> !"1".equals(second.relation));
        assertEquals("2", second.relation);
        assertEquals(1, fans("91042"));
        follow.performClick();
        TestSupport.waitFor(() -> "1".equals(second.relation));
        assertEquals(0, fans("91042"));
    }

    @Test
    public void scrollingUpLoadsThePageAboveAndDownThePageBelow() throws Exception {
        // 70 users above the user (ranks 1..70 at least), the user, 25 below: the user's page is the third (30 a page)
        StringBuilder users = new StringBuilder("{'userid':'91200','username':'排名中','integral':'98000'}");
        for (int i = 1; i <= 70; i++) {
            users.append(",{'userid':'").append(91200 + i).append("','integral':'").append(99000 + i).append("'}");
        }
        for (int i = 1; i <= 25; i++) {
            users.append(",{'userid':'").append(91300 + i).append("','integral':'").append(i).append("'}");
        }
        TestSupport.seed("{'users':[" + users + "]}");
        TestSupport.logIn("91200", true);
        FragmentFactory.clealFragment();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(4).select();
        final IntegralFragment ranking = (IntegralFragment) FragmentFactory.createFragment(4);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> ranking.rankUsers.size() > 0);
        // Other tests may leave users above 99000 on the server, so only myRank > 60 is asserted.
        // For myRank 71 the page start is (71 - 1) / 30 * 30 + 1 = 61.
        int myRank = Integer.parseInt(ranking.myRankId);
        int firstRank = Integer.parseInt(ranking.rankUsers.get(0).rank);
        assertTrue(myRank > 60);
        assertEquals((myRank - 1) / 30 * 30 + 1, firstRank);

        // scrolled up near the top of the list: the page just above comes first
        android.support.v7.widget.RecyclerView list = ranking.rankRecyclerView;
        // The list is put near its top and a negative dy reports upward movement; the IDLE state
        // that follows is what asks for the page above.
        list.scrollToPosition(2);
        TestSupport.advance(100);
        ranking.mOnScrollListener.onScrolled(list, 0, -20);
        ranking.mOnScrollListener.onScrollStateChanged(list, android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> Integer.parseInt(ranking.rankUsers.get(0).rank) < firstRank);
        // With a first rank of 61, the page above starts at 31, and the list now holds 31..90,
        // which is 60 rows.
        assertEquals(firstRank - 30, Integer.parseInt(ranking.rankUsers.get(0).rank));
        assertEquals(60, ranking.rankUsers.size());

        // at the end: the page just below follows
        ranking.mOnScrollListener.onLoadNextPage(list);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> ranking.rankUsers.size() > 60);
        // The page below is appended at index 60 and starts one page after the first loaded page:
        // 61 + 30 = 91.
        assertEquals(firstRank + 30, Integer.parseInt(ranking.rankUsers.get(60).rank));
        // Every rank must be one more than the previous one, so the prepended page, the user's
        // page and the appended page join with no gap and no repeat.
        for (int i = 1; i < ranking.rankUsers.size(); i++) {
            assertEquals(Integer.parseInt(ranking.rankUsers.get(i - 1).rank) + 1, Integer.parseInt(ranking.rankUsers.get(i).rank));
        }
    }

    /**
     * Reads a user's fans count by querying that user's info, with the same id passed as both
     * arguments, and parsing the string data.fans from the reply.
     */
    private static int fans(String userId) throws Exception {
        MainHomeData.Reply info = new MainHomeData.Reply();
        ServiceEngine.getInstance().getApiUser().queryUserInfo(userId, userId, info);
        return Integer.parseInt(info.done().getJSONObject("data").getString("fans"));
    }
}
