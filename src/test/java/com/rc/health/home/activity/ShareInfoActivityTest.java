/*
 * Drives ShareInfoActivity under Robolectric against the backend that TestSupport resets, checking
 * what the share detail screen shows and what each tap changes on the server. setUp creates an
 * author, a reader and a share with two images, and logs the reader in. Each test then opens the
 * screen through open, either by share id or by a ShareListItem. Results are checked on the server
 * through TestSupport.call queries (info, collects, relation, ranking). On the screen they are
 * read from the header row, the three state labels and the latest dialog. Replies are awaited by
 * polling with TestSupport.waitFor.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.data.DataManager;
import com.rc.health.home.bean.ShareListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share detail screen (ShareInfoActivity and its handlers) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoActivityTest {
    /**
     * Base of the share's two image URLs; the image pager test compares the URLs it receives with
     * these same strings.
     */
    private static final String SERVER = "http://api.example:8081/";
    /**
     * Ids of the two users and the share, set afresh by setUp before every test.
     */
    private String author, me, id;
    /**
     * The screen most recently opened by open; the helpers read their views from it.
     */
    private ShareInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        author = TestSupport.user("作者");
        me = TestSupport.user("读者");
        // Gson's JsonParser reads leniently, so single-quoted JSON is accepted; two entries make
        // the header show two children in ll_images.
        JsonElement images = new JsonParser().parse("[{'url':'" + SERVER + "a.jpg'},{'url':'" + SERVER + "b.jpg'}]");
        id = TestSupport.call("make_share", "userid", author, "sharetitle", "晨跑", "sharesubject", "五公里", "imageurls", images)
                .getAsJsonObject().get("shareid").getAsString();
        // The reader is logged in, so by default each test views someone else's share.
        TestSupport.logIn(me);
    }

    @Test
    public void openedByIdOrByItemCountsTheReadAndShowsTheViewersState() throws Exception {
        // Collects, follows and likes as the reader before opening, so every state label starts in
        // its on state.
        TestSupport.collect(me, id);
        TestSupport.follow(me, author);
        TestSupport.call("do_agree", "userid", me, "shareid", id);
        open(id);
        assertEquals("晨跑", text(head(), R.id.tv_title));
        assertEquals("五公里", text(head(), R.id.tv_content));
        assertEquals("作者", text(head(), R.id.profile_name));
        assertEquals(2, ((ViewGroup) head().findViewById(R.id.ll_images)).getChildCount());
        assertEquals("已收藏 已关注 已点赞", state());
        // Opening counts one read on the server, polled because it is sent asynchronously.
        TestSupport.waitFor(() -> "1".equals(info("read")));

        // A new user who has done nothing opens the share the other way, from the server's info
        // parsed into a ShareListItem and passed in the "share" extra.
        TestSupport.logIn(TestSupport.user("路人"));
        open(new Gson().fromJson(TestSupport.call("query_share_info", "shareid", id), ShareListItem.class));
        // For a viewer who has not liked, the like label is 喜欢~ followed by the like count, here 1
        // from the reader's like.
        assertEquals("收藏 关注 喜欢~1", state());
        // The second open counts a second read, whichever extra opened the screen.
        TestSupport.waitFor(() -> "2".equals(info("read")));
    }

    @Test
    public void commentsComeTenAPageAndTheRestOnScrollingToTheEnd() throws Exception {
        // Thirteen comments: a full first page of ten and a short second page of three.
        for (int i = 1; i <= 13; i++) {
            TestSupport.comment(author, id, "评论" + i);
        }
        open(id);
        TestSupport.waitFor(() -> screen.shareCommentItems.size() == 10);
        // Newest first: the top row is the last comment written.
        assertEquals("评论13", screen.shareCommentItems.get(0).commentbody);
        // A full first page leaves hasMore set; a short page clears it.
        assertTrue(screen.hasMore);
        atTheEnd();
        TestSupport.waitFor(() -> screen.shareCommentItems.size() == 13);
        assertEquals("评论1", screen.shareCommentItems.get(12).commentbody);
        assertFalse(screen.hasMore);
        // the end: no further page is asked for
        atTheEnd();
        // Real and looper time pass so that a third page request, had one been sent, would have
        // arrived; pager stays 2 and the list 13.
        Thread.sleep(300);
        TestSupport.advance(100);
        assertEquals(2, screen.pager);
        assertEquals(13, screen.shareCommentItems.size());
    }

    @Test
    public void collectAndFollowToggleOnTheServerButNotForTheAuthor() throws Exception {
        // The author already follows the reader, so the reader's follow makes the relation mutual.
        TestSupport.follow(author, me);
        open(id);
        // notice with a null press taps the view, lets the one-second notice end and returns its
        // title.
        assertEquals("收藏成功", notice(R.id.ll_collect, null));
        assertEquals("关注成功", notice(R.id.ll_focus, null));
        assertEquals("已收藏 已关注 喜欢~0", state());
        // collects counts the user's collects on the server's first page of ten.
        assertEquals(1, collects(me));
        assertEquals("3", TestSupport.relation(me, author)); // following a follower back: each other

        assertEquals("取消收藏", notice(R.id.ll_collect, null));
        assertEquals("取消关注", notice(R.id.ll_focus, null));
        assertEquals("收藏 关注 喜欢~0", state());
        assertEquals(0, collects(me));
        assertEquals("1", TestSupport.relation(me, author));

        // As the author, both taps are refused on the screen with a message, and the collect count
        // shows nothing reached the server.
        TestSupport.logIn(author);
        open(id);
        screen.findViewById(R.id.ll_collect).performClick();
        assertEquals("不要收藏自己文章", shownMessage());
        screen.findViewById(R.id.ll_focus).performClick();
        assertEquals("不要关注自己", shownMessage());
        assertEquals(0, collects(author));
    }

    @Test
    public void aWrittenCommentShowsOnTopOpensTheCommenterAndNeedsTextAndALogin() throws Exception {
        TestSupport.comment(author, id, "早");
        // Sets the local account's user name, which the new comment row shows as its username.
        DataManager.getInstance().getAccountInfo().setUserName("读者");
        open(id);
        TestSupport.waitFor(() -> screen.shareCommentItems.size() == 1);
        EditText box = (EditText) screen.findViewById(R.id.et_comment);
        // Only spaces count as no text: the send is refused with a message and no request.
        box.setText("  ");
        screen.findViewById(R.id.ll_send).performClick();
        assertEquals("写评论有助于你发现", shownMessage());

        box.setText("加油");
        // A sent comment is put at the top of the list with the local user name.
        assertEquals("评论成功", notice(R.id.ll_send, null));
        assertEquals("加油", screen.shareCommentItems.get(0).commentbody);
        assertEquals("读者", screen.shareCommentItems.get(0).username);
        MainHomeData.row(screen.recyclerView, R.id.weibo_Content, "加油").performClick();
        assertEquals(me, opened(UserInformationActivity.class).getStringExtra("userid"));
        // The box is emptied after a successful send, and the server now counts two comments.
        assertEquals("", box.getText().toString());
        assertEquals("2", info("comment"));

        // Logged out, send asks first with a two-button dialog titled 提示: 取消 starts nothing, 确定
        // opens LoginActivity, and the comment count stays at 2 either way.
        TestSupport.logOut();
        box.setText("再来");
        assertEquals("提示", notice(R.id.ll_send, "取消"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        notice(R.id.ll_send, "确定");
        opened(LoginActivity.class);
        assertEquals("2", info("comment"));
    }

    @Test
    public void aCommentTheServerRefusesIsNotShown() throws Exception {
        TestSupport.logIn("9" + me); // an account the server no longer has
        open(id);
        EditText box = (EditText) screen.findViewById(R.id.et_comment);
        box.setText("加油");
        // The latest dialog before the send; the same dialog afterwards shows the refusal brought
        // no notice.
        Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.answerDialog(screen, screen.findViewById(R.id.ll_send)::performClick,
                dialog -> ShadowSystemClock.advanceBy(Duration.ofMillis(1000)), () -> true);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, screen.shareCommentItems.size());
        assertEquals("加油", box.getText().toString());
    }

    @Test
    public void aFailedLookupOrCommentPageStopsTheSpinner() throws Exception {
        // Built without open, whose wait for mAdapter this test does not use; it waits instead for
        // the primed failure to be used and the spinner to stop.
        TestSupport.backend().failNext = "query_share_info";
        screen = Robolectric.buildActivity(ShareInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class).putExtra("shareId", id)).setup().get();
        TestSupport.waitFor(() -> TestSupport.backend().failNext == null && !screen.swipeRefreshLayout.isRefreshing());

        // With only the comment page failing, the header still loads and the spinner is already
        // off when open returns.
        TestSupport.backend().failNext = "query_share_comment_list";
        open(id);
        assertFalse(screen.swipeRefreshLayout.isRefreshing());
        assertEquals("晨跑", text(head(), R.id.tv_title));
    }

    @Test
    public void aLikeIsSentOnce() throws Exception {
        open(id);
        // The first like shows 喜欢成功, turns the label to 已点赞 and counts one agree on the server.
        assertEquals("喜欢成功", notice(R.id.tv_like, null));
        assertEquals("收藏 关注 已点赞", state());
        assertEquals("1", info("agree"));
        // A second tap brings no new dialog within 100 ms, so the like is not sent again.
        Dialog last = ShadowDialog.getLatestDialog();
        screen.tv_like.performClick();
        TestSupport.advance(100);
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSharePanelSharesAndTheShareIsCounted() throws Exception {
        open(id);
        screen.findViewById(R.id.ll_menu).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.iv_WeiXin).performClick();
        // The platform button closes the panel and shows a toast; the share is then counted once
        // for the reader.
        TestSupport.advance(10);
        assertFalse(panel.isShowing());
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> {
            for (JsonElement row : TestSupport.call("query_user_ranking", "type", "share", "page", 1, "size", 100).getAsJsonArray()) {
                if (me.equals(row.getAsJsonObject().get("userid").getAsString())) {
                    return "1".equals(row.getAsJsonObject().get("count").getAsString());
                }
            }
            return false;
        });
    }

    @Test
    public void theAuthorImagesCommentsAndTheWriteButtonOpenTheirScreens() throws Exception {
        String commenter = TestSupport.user("评论者");
        TestSupport.comment(commenter, id, "好");
        open(id);
        TestSupport.waitFor(() -> screen.shareCommentItems.size() == 1);
        // The header's avatar opens the author's profile; a comment row opens its commenter's.
        head().findViewById(R.id.profile_img).performClick();
        assertEquals(author, opened(UserInformationActivity.class).getStringExtra("userid"));
        MainHomeData.row(screen.recyclerView, R.id.weibo_Content, "好").performClick();
        assertEquals(commenter, opened(UserInformationActivity.class).getStringExtra("userid"));

        ((ViewGroup) head().findViewById(R.id.ll_images)).getChildAt(1).performClick();
        // The second image opens ImagePagerActivity with both URLs in image_urls; built from that
        // intent, the pager starts at index 1 with two pages.
        Intent images = opened(ImagePagerActivity.class);
        assertEquals(Arrays.asList(SERVER + "a.jpg", SERVER + "b.jpg"), images.getSerializableExtra("image_urls"));
        ViewPager pager = (ViewPager) Robolectric.buildActivity(ImagePagerActivity.class, images).setup().get().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());

        // iv_float opens ReleaseShareActivity, and ll_back finishes the screen.
        screen.findViewById(R.id.iv_float).performClick();
        opened(ReleaseShareActivity.class);
        screen.findViewById(R.id.ll_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineShowsTheEmptyPageAndATapRetriesASecondLater() throws Exception {
        open(id);
        // Clearing the active network info makes the device look offline; the original is kept to
        // restore it.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View empty = screen.findViewById(R.id.emptydeault_layout);
        // Offline, a tap on the empty page keeps it shown with the network message and the list
        // hidden once the one-second retry has run.
        empty.performClick();
        TestSupport.advance(1000);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("网络飞走了！！！", text(screen, R.id.errorMessage));
        assertEquals(View.GONE, screen.findViewById(R.id.refreshLayout).getVisibility());

        // A collect made on the server while offline only shows after the retry reloads the share.
        TestSupport.collect(me, id);
        shadowOf(cm).setActiveNetworkInfo(online);
        empty.performClick();
        // Back online, the tap hides the empty page and shows the list at once; the reload runs a
        // second later.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshLayout).getVisibility());
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> "已收藏".equals(text(screen, R.id.tv_collect)));
    }

    /**
     * A String goes in "shareId" and anything else is cast to ShareListItem for "share"; returns
     * once mAdapter is set.
     */
    private void open(Object extra) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class);
        if (extra instanceof String) {
            intent.putExtra("shareId", (String) extra);
        } else {
            intent.putExtra("share", (ShareListItem) extra);
        }
        screen = Robolectric.buildActivity(ShareInfoActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> screen.mAdapter != null);
    }

    /** The collect, follow and like labels. */
    private String state() {
        return text(screen, R.id.tv_collect) + " " + text(screen, R.id.tv_focus) + " " + screen.tv_like.getText();
    }

    /**
     * The header row is the parent of tv_like, so header views are looked up from it.
     */
    private View head() {
        return (View) screen.tv_like.getParent();
    }

    /** The message of DialogManager.showToast's dialog. */
    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Each call takes the next started activity, so it consumes one intent; the assert fails if
     * that activity is of another class.
     */
    private Intent opened(Class<?> type) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Scrolled to the last row; the next page comes (or the end shows) a second later. */
    private void atTheEnd() {
        RecyclerView list = screen.recyclerView;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.advance(100);
        // scrollToPosition does not put the list through a scroll state change, so the listener is
        // told of the idle state by hand.
        screen.mOnScrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.advance(1000);
    }

    /**
     * Taps the view through TestSupport.answerDialog and returns the title of the dialog that follows: with
     * press null the reply's 1 s notice (showShareDialog), which the clock ends, else the two-button dialog,
     * whose button labelled press is pressed.
     */
    private String notice(int viewId, String press) throws Exception {
        // Looks in the activity's views first and falls back to the header row.
        View view = screen.findViewById(viewId) != null ? screen.findViewById(viewId) : head().findViewById(viewId);
        Dialog[] shown = new Dialog[1];
        TestSupport.answerDialog(screen, view::performClick, dialog -> {
            shown[0] = dialog;
            if (press == null) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            } else {
                // Picks btn_1 if its label equals press, else btn_2, then asserts the chosen
                // button shows press, so a label on neither button fails here.
                View button = dialog.findViewById(press.equals(text(dialog.getWindow().getDecorView(), R.id.btn_1)) ? R.id.btn_1 : R.id.btn_2);
                assertEquals(press, ((TextView) button).getText().toString());
                button.performClick();
            }
        }, () -> shown[0] != null && !shown[0].isShowing());
        return text(shown[0].getWindow().getDecorView(), R.id.tv_title);
    }

    /**
     * Reads one counter of the share, such as read, comment or agree, from the server as a string.
     */
    private String info(String count) throws Exception {
        return TestSupport.call("query_share_info", "shareid", id).getAsJsonObject().get(count).getAsString();
    }

    /**
     * Only the first page of ten is counted, enough for the zero or one collect these tests make.
     */
    private static int collects(String who) throws Exception {
        return TestSupport.call("query_collect_list", "userid", who, "page", 1, "size", 10).getAsJsonArray().size();
    }
}
