/*
 * Drives ShareCommentActivity under Robolectric against the backend that TestSupport resets and
 * fills, checking that taps on the screen reach the server and that what the server refuses never
 * shows on the screen. Each test resets the backend, creates users and a share through
 * TestSupport, logs a reader in, and opens the screen with the share id in the "shareId" extra.
 * Replies arrive asynchronously, so TestSupport.waitFor polls a condition until it holds. Dialogs
 * are handled through TestSupport.answerDialog, which taps a view, hands the dialog that follows
 * to a callback and waits for a condition. One-second notices are closed by advancing the shadow
 * system clock.
 */
package com.rc.health.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.home.dao.ConcernDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The share screen the ranking boards open (ShareCommentActivity, extra "shareId") against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommentActivityTest {

    @Test
    public void itsRatingAndItsShareOutReachTheServer() throws Exception {
        // Reset first, so the share ranking checked at the end counts only what this test did.
        TestSupport.reset();
        String author = TestSupport.user("作者");
        final String me = TestSupport.user("读者");
        // Creates the share with a title and a subject; the shareid in the reply object is the id
        // the screen is opened with.
        String id = TestSupport.call("make_share", "userid", author, "sharetitle", "晨跑", "sharesubject", "五公里")
                .getAsJsonObject().get("shareid").getAsString();
        // The reader, not the author, is logged in, so the rating and the share below are recorded
        // for the reader.
        TestSupport.logIn(me);
        final ShareCommentActivity screen = Robolectric.buildActivity(ShareCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("shareId", id)).setup().get();
        // Waits for tv_grade to be bound and for scroe to hold "no" before tapping, so the tap
        // acts on a loaded screen.
        TestSupport.waitFor(() -> screen.tv_grade != null && "no".equals(screen.scroe));

        // Sets four stars on the dialog's RatingBar and confirms with btn_2; the label changing to
        // 已评分 marks the reply as handled.
        TestSupport.answerDialog(screen, screen.tv_grade::performClick, dialog -> {
            ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
            dialog.findViewById(R.id.btn_2).performClick(); // 确定
        }, () -> "已评分".equals(screen.tv_grade.getText().toString()));
        // The score is read back from the server, not the screen; four stars come back as the
        // string "4.0".
        assertEquals("4.0", TestSupport.call("query_share_info", "shareid", id).getAsJsonObject().get("score").getAsString());

        screen.findViewById(R.id.ll_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_WeiXin).performClick();
        TestSupport.waitFor(() -> {
            // A page size of 100 holds every user this test created, so the reader's row cannot
            // fall on a later page; a missing row keeps the poll going.
            for (JsonElement row : TestSupport.call("query_user_ranking", "type", "share", "page", 1, "size", 100).getAsJsonArray()) {
                if (me.equals(row.getAsJsonObject().get("userid").getAsString())) {
                    return "1".equals(row.getAsJsonObject().get("count").getAsString());
                }
            }
            return false;
        });
    }

    @Test
    public void afterARefreshTheLikeShowsOnTheShownHeader() throws Exception {
        TestSupport.reset();
        String author = TestSupport.user("作者");
        String me = TestSupport.user("读者");
        // One share and one comment by the author, so a list of one row means the first comment
        // page has arrived.
        String id = TestSupport.share(author, "晨跑");
        TestSupport.comment(author, id, "早");
        TestSupport.logIn(me);
        ShareCommentActivity screen = open(id);
        TestSupport.waitFor(() -> screen.shareCommentItems.size() == 1);
        // the article's page loads (a WebView loads nothing here): the header joins the list
        WebView page = (WebView) screen.tv_like.getRootView().findViewById(R.id.wb_content);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());

        // Refreshing after the header has joined the list checks that the like tap acts on the
        // header shown after a reload; one row again marks the reload as done.
        screen.onRefresh();
        TestSupport.waitFor(() -> screen.shareCommentItems.size() == 1);
        // Finds the row whose tv_like shows 点赞, the header before liking.
        View like = MainHomeData.row(screen.recyclerView, R.id.tv_like, "点赞").findViewById(R.id.tv_like);
        assertEquals("点赞成功", notice(screen, like));
        // A row now labelled 已点赞 shows the like landed on the header currently in the list.
        assertNotNull(MainHomeData.row(screen.recyclerView, R.id.tv_like, "已点赞"));
    }

    @Test
    public void aFailedCommentPageEndsTheRefreshAndARefusedCommentIsNotShown() throws Exception {
        TestSupport.reset();
        String me = TestSupport.user("读者");
        String id = TestSupport.share(TestSupport.user("作者"), "晨跑");
        TestSupport.logIn(me);
        ShareCommentActivity screen = open(id);
        // The spinner is turned on by hand so the test can see onRefresh turn it off even though
        // the comment page fails.
        screen.swipeRefreshLayout.setRefreshing(true);
        // The backend fails the next call of this name; the wait below treats failNext returning
        // to null as the sign that the call was made.
        TestSupport.backend().failNext = "query_share_comment_list";
        screen.onRefresh();
        TestSupport.waitFor(() -> TestSupport.backend().failNext == null && !screen.swipeRefreshLayout.isRefreshing());

        TestSupport.logIn("9" + me); // an account the server no longer has
        screen.et_comment.setText("加油");
        // The latest dialog before the send; finding the same one afterwards shows the refusal
        // brought no notice.
        Dialog before = ShadowDialog.getLatestDialog();
        // The condition is always true and the callback only steps the clock one second, so any
        // notice would have timed out before the checks.
        TestSupport.answerDialog(screen, screen.send::performClick,
                dialog -> ShadowSystemClock.advanceBy(Duration.ofMillis(1000)), () -> true);
        // The refused comment adds no row and leaves the typed text in the box.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, screen.shareCommentItems.size());
        assertEquals("加油", screen.et_comment.getText().toString());
    }

    @Test
    public void withoutLoginAFollowIsKeptOnTheDeviceOnlyAndOnlyForAFoundAuthor() throws Exception {
        TestSupport.reset();
        String author = TestSupport.user("作者");
        String me = TestSupport.user("读者");
        String id = TestSupport.share(author, "晨跑");
        // The reader follows the author on the server before opening, so the focus label starts at
        // 已关注.
        TestSupport.follow(me, author);
        TestSupport.logIn(me);
        ShareCommentActivity screen = open(id);
        TestSupport.waitFor(() -> "已关注".equals(text(screen, R.id.tv_focus)));
        // ConcernDao reads the follow records kept on the device, checked apart from the server's.
        ConcernDao concerns = new ConcernDao(RuntimeEnvironment.getApplication());
        // listByUserId takes an int, so the author's string id is parsed here.
        int authorId = Integer.parseInt(author);

        // logged out on the screen: the unfollow stores no follow
        TestSupport.logOut();
        // The tap turns the loaded follow off: the notice is 取消关注 and the label returns to 关注.
        assertEquals("取消关注", notice(screen, screen.focus));
        assertEquals("关注", text(screen, R.id.tv_focus));
        assertEquals(0, concerns.listByUserId(authorId).size());

        // the author's lookup fails: nothing is stored or shown
        TestSupport.backend().failNext = "query_user_info";
        // No notice is expected, so the condition only waits for the primed query_user_info
        // failure to be used up.
        TestSupport.answerDialog(screen, screen.focus::performClick,
                dialog -> ShadowSystemClock.advanceBy(Duration.ofMillis(1000)), () -> TestSupport.backend().failNext == null);
        assertEquals("关注", text(screen, R.id.tv_focus));
        assertEquals(0, concerns.listByUserId(authorId).size());

        // a follow is stored on the device, and the server is not asked to follow for nobody
        TestSupport.backend().failNext = "do_concern";
        assertEquals("关注成功", notice(screen, screen.focus));
        assertEquals("已关注", text(screen, R.id.tv_focus));
        // getFans returns a String; the record stored for the author holds "1".
        assertEquals("1", concerns.listByUserId(authorId).get(0).getFans());
        // The sleep leaves time for a server call; failNext still naming do_concern shows none was
        // made, and it is cleared by hand because nothing used it.
        Thread.sleep(200);
        assertEquals("do_concern", TestSupport.backend().failNext);
        TestSupport.backend().failNext = null;
    }

    /**
     * Opens the screen on a share id and returns once tv_grade is bound; unlike the first test it
     * does not wait for scroe.
     */
    private static ShareCommentActivity open(String id) throws Exception {
        ShareCommentActivity screen = Robolectric.buildActivity(ShareCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("shareId", id)).setup().get();
        TestSupport.waitFor(() -> screen.tv_grade != null);
        return screen;
    }

    /** Taps view through TestSupport.answerDialog; returns the title of the 1 s notice that follows, which the clock ends. */
    private static String notice(Activity screen, View view) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals; it keeps
        // the dialog so the condition can wait for it to close.
        Dialog[] shown = new Dialog[1];
        TestSupport.answerDialog(screen, view::performClick, dialog -> {
            shown[0] = dialog;
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        }, () -> shown[0] != null && !shown[0].isShowing());
        // The title is read from the closed dialog's decor view.
        return text(shown[0].getWindow().getDecorView(), R.id.tv_title);
    }
}
