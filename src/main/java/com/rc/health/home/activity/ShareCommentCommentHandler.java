/*
 * Handles the reply to posting a comment. On success it closes the keyboard and builds a
 * ShareCommentItem from the signed-in account and the text still in the comment box. It then
 * clears the box, inserts the item at the top of the adapter, and shows a confirmation dialog. The
 * list therefore updates without another request to the server.
 */
package com.rc.health.home.activity;

import android.text.TextUtils;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.home.bean.ShareCommentItem;
import com.rc.health.home.utils.KeyBoardUtil;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import java.util.Date;

import org.json.JSONObject;

class ShareCommentCommentHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentCommentHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Only status 200 with code 1000 adds the comment locally; the new item goes to position 0, at
   * the top of the list.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    // optInt gives 0 when "code" is absent, so nothing throws here; any other reply leaves the
    // typed text in place and shows nothing.
    if (status == 200 && response.optInt("code") == ErrorCode.SUCCESS)
    {
      KeyBoardUtil.closeKeybord(this.activity.et_comment, this.activity);
      ShareCommentItem item = new ShareCommentItem();
      // Avatar and level come from the cached account info, not from the server's reply.
      item.usericon = DataManager.getInstance().getAccountInfo().getHeadImageUrl();
      item.userlevel = DataManager.getInstance().getAccountInfo().getUserLevel();
      item.userid = DataManager.getUserId();
      // The text must be read before it is cleared below.
      item.commentbody = this.activity.et_comment.getText().toString();
      // An empty name falls back to DataManager.getUserId().
      if (!TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getUserName())) {
        item.username = DataManager.getInstance().getAccountInfo().getUserName();
      } else {
        item.username = DataManager.getUserId();
      }
      try
      {
        // If formatting throws, commenttime stays unset.
        item.commenttime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Cleared only after the item has copied the text above.
      this.activity.et_comment.getText().clear();
      this.activity.mAdapter.addItem(item, 0);
      DialogManager.showShareDialog(this.activity, "评论成功", R.mipmap.ic_collect_success);
    }
  }
}
