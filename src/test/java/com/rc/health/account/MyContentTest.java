/*
 * Checks the screens that list the logged-in user's own shares, comments and collected shares.
 * Each test seeds users and content through TestSupport, logs one user in, starts the screen and
 * reads the rows its adapter builds. Screens are opened with PeopleListsTest.open, which waits for
 * the first load, and rows come from PeopleListsTest.row, so each view is freshly inflated. The
 * collection screen is also checked while logged out, when it lists the collects stored through
 * CollectDao, both online and offline. recycledRowDropsThePicture feeds a used row back into
 * getView to check that a recycled view does not keep a stale picture.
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
import com.rc.health.account.activity.CollectionActivity;
import com.rc.health.account.activity.MyCommentsActivity;
import com.rc.health.account.activity.MyShareActivity;
import com.rc.health.account.bean.ListShareBean;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.home.bean.Collect;
import com.rc.health.home.dao.CollectDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.rc.health.MainHomeData.text;
import static com.rc.health.account.PeopleListsTest.count;
import static com.rc.health.account.PeopleListsTest.open;
import static com.rc.health.account.PeopleListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My shares, my comments and my collection against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {

    @Before
    public void setUp() throws Exception {
        // Clears the shared state so content seeded by another test cannot appear in these lists.
        TestSupport.reset();
    }

    /**
     * No extras are added, because these screens list the logged-in user's own content.
     */
    private static Intent of(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** A row showing a picture, bound again to the list's first share, which has no images, shows none. */
    private static void recycledRowDropsThePicture(android.app.Activity activity, View row) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        ImageView picture = (ImageView) row.findViewById(R.id.share_image);
        // Setting a drawable first gives the row something stale to lose.
        picture.setImageResource(R.mipmap.ic_launcher);
        // Passing the row as convertView makes the adapter rebind it instead of inflating a new
        // one.
        list.getAdapter().getView(0, row, list);
        // Null means the adapter cleared the image for a share without pictures rather than
        // leaving the old one.
        assertNull(picture.getDrawable());
    }

    @Test
    public void mySharesListWhatIPublished() throws Exception {
        String me = TestSupport.user("小红");
        String other = TestSupport.user("小明");
        // share returns the new share's id. The body the row shows is the subject followed by 的正文,
        // so 我的早餐 becomes 我的早餐的正文.
        String mine = TestSupport.share(me, "我的早餐");
        // Another user's share is seeded, so the count of 1 below proves the list holds only the
        // logged-in user's shares.
        TestSupport.share(other, "别人的分享");
        TestSupport.logIn(me);

        MyShareActivity activity = open(MyShareActivity.class, of(MyShareActivity.class), R.id.listview);

        assertEquals(1, count(activity, R.id.listview));
        View row = row(activity, R.id.listview, 0);
        assertEquals("我的早餐的正文", text(row, R.id.weibo_Content));
        assertEquals("小红", text(row, R.id.profile_name));
        // Tapping the row opens ShareInfoActivity, with the share id under the shareId extra.
        row.findViewById(R.id.ll_all).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mine, next.getStringExtra("shareId"));
        ((ListShareBean) ((ListView) activity.findViewById(R.id.listview)).getAdapter().getItem(0)).imageurls.clear();
        // The first item's image list was emptied just above, so the rebind has no picture to
        // show.
        recycledRowDropsThePicture(activity, row);
    }

    @Test
    public void myCommentsListWhatICommentedAndOpenTheShare() throws Exception {
        String me = TestSupport.user("小红");
        String other = TestSupport.user("小明");
        // The share belongs to another user, so the row shows both the comment and the share it
        // was made on.
        String share = TestSupport.share(other, "跑步心得");
        TestSupport.comment(me, share, "写得好");
        TestSupport.logIn(me);

        final MyCommentsActivity activity = open(MyCommentsActivity.class, of(MyCommentsActivity.class), R.id.listview);

        assertEquals(1, count(activity, R.id.listview));
        View row = row(activity, R.id.listview, 0);
        assertEquals("写得好", text(row, R.id.tv_comments));
        assertEquals("跑步心得", text(row, R.id.tv_body));
        row.findViewById(R.id.bt_look_original).performClick();
        final Intent[] next = new Intent[1];
        // The activity start is polled for rather than read at once, and the assignment inside the
        // check keeps the Intent that was found.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShareInfoActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(share, next[0].getStringExtra("shareId"));
    }

    @Test
    public void collectionListsWhatICollected() throws Exception {
        String me = TestSupport.user("小红");
        String other = TestSupport.user("小明");
        String kept = TestSupport.share(other, "收藏的");
        TestSupport.share(other, "没收藏的");
        TestSupport.collect(me, kept);
        TestSupport.logIn(me);

        // Built directly rather than through open. advance lets the delayed load run, and the wait
        // holds until rows appear.
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, of(CollectionActivity.class)).setup().get();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> count(activity, R.id.listview) > 0);

        assertEquals(1, count(activity, R.id.listview));
        View row = row(activity, R.id.listview, 0);
        assertEquals("收藏的的正文", text(row, R.id.weibo_Content));
        row.findViewById(R.id.ll_all).performClick();
        assertEquals(kept, shadowOf(activity).getNextStartedActivity().getStringExtra("shareId"));
    }

    @Test
    public void loggedOutCollectionListsTheLocalCollects() throws Exception {
        TestSupport.logOut();
        CollectDao dao = new CollectDao(RuntimeEnvironment.getApplication());
        // Two identical collects are stored, yet the list below shows one row, so the duplicate is
        // not listed twice.
        for (int i = 0; i < 2; i++) {
            Collect collect = new Collect();
            collect.setShareid("5");
            collect.setUserid("9");
            // This body is the share JSON the row is built from; its empty imageurls array is why
            // the row has no picture.
            collect.setBody("{\"shareid\":\"5\",\"username\":\"本地作者\",\"usericon\":\"\",\"sharesubject\":\"本地收藏\","
                    + "\"userlevel\":\"person\",\"sex\":\"\",\"imageurls\":[]}");
            dao.addCollect(collect);
        }

        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, of(CollectionActivity.class)).setup().get();
        // The local list needs no server reply, so advancing time is enough before reading it.
        TestSupport.advance(1000);

        assertEquals(1, count(activity, R.id.listview));
        assertEquals("本地收藏", text(row(activity, R.id.listview, 0), R.id.weibo_Content));
        recycledRowDropsThePicture(activity, row(activity, R.id.listview, 0));

        // offline the local list, which needs no network, is shown and not the no-network notice
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the logged-out screen still lists its local collects.
        shadowOf(cm).setActiveNetworkInfo(null);
        CollectionActivity offline = Robolectric.buildActivity(CollectionActivity.class, of(CollectionActivity.class)).setup().get();
        TestSupport.advance(1000);
        assertEquals(1, count(offline, R.id.listview));
        // The list stays visible and the empty overlay stays hidden, so going offline does not
        // replace local data with a notice.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.swipe_refresh).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.emptydeault_layout).getVisibility());
    }

    @Test
    public void emptyListsSayWhatIsMissing() throws Exception {
        // A fresh user with no content gives both screens an empty list.
        TestSupport.logIn(TestSupport.user("新人"));

        MyShareActivity shares = open(MyShareActivity.class, of(MyShareActivity.class), R.id.listview);
        MyCommentsActivity comments = open(MyCommentsActivity.class, of(MyCommentsActivity.class), R.id.listview);

        assertEquals(View.VISIBLE, shares.findViewById(R.id.emptydeault_layout).getVisibility());
        assertEquals("您还没有分享文章哦", ((TextView) shares.findViewById(R.id.errorMessage)).getText().toString());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.emptydeault_layout).getVisibility());
        assertEquals("您还没有评论文章哦", ((TextView) comments.findViewById(R.id.errorMessage)).getText().toString());
    }
}
