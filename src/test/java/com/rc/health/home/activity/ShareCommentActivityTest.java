package com.rc.health.home.activity;

import android.content.Intent;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.rc.health.R;
import com.rc.health.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The share screen the ranking boards open (ShareCommentActivity, extra "shareId") against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommentActivityTest {

    @Test
    public void itsRatingAndItsShareOutReachTheServer() throws Exception {
        TestSupport.reset();
        String author = TestSupport.user("作者");
        final String me = TestSupport.user("读者");
        String id = TestSupport.call("make_share", "userid", author, "sharetitle", "晨跑", "sharesubject", "五公里")
                .getAsJsonObject().get("shareid").getAsString();
        TestSupport.logIn(me);
        final ShareCommentActivity screen = Robolectric.buildActivity(ShareCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("shareId", id)).setup().get();
        TestSupport.waitFor(() -> screen.tv_grade != null && "no".equals(screen.scroe));

        TestSupport.answerDialog(screen, screen.tv_grade::performClick, dialog -> {
            ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
            dialog.findViewById(R.id.btn_2).performClick(); // 确定
        }, () -> "已评分".equals(screen.tv_grade.getText().toString()));
        assertEquals("4.0", TestSupport.call("query_share_info", "shareid", id).getAsJsonObject().get("score").getAsString());

        screen.findViewById(R.id.ll_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_WeiXin).performClick();
        TestSupport.waitFor(() -> {
            for (JsonElement row : TestSupport.call("query_user_ranking", "type", "share", "page", 1, "size", 100).getAsJsonArray()) {
                if (me.equals(row.getAsJsonObject().get("userid").getAsString())) {
                    return "1".equals(row.getAsJsonObject().get("count").getAsString());
                }
            }
            return false;
        });
    }
}
