/*
 * Receives the Umeng share SDK's outcome for a share started from ShareCommentActivity. Every
 * outcome first dismisses the activity's shareDialog, so that dialog must exist before sharing
 * starts. Successful shares show toasts and report a share count by platform type; errors only
 * log.
 */
package com.rc.health.home.activity;

import com.rc.health.dialog.DialogManager;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

class ShareCommentShareOutListener
  implements UMShareListener
{
  final ShareCommentActivity activity;
  
  ShareCommentShareOutListener(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Only these three platform names add a share count; Moments shares are counted under "weixin"
   * as well.
   */
  public void onResult(SHARE_MEDIA media)
  {
    this.activity.shareDialog.dismiss();
    // A successful QQ share matches none of these branches, so it gets no toast and no count here.
    if (media.name().equals("WEIXIN"))
    {
      // Each success shows two toasts: DialogManager's, with the platform name in front, and
      // ToastUtils.show2's plain one.
      DialogManager.showToast(this.activity, media + "微信分享成功", 0);
      this.activity.addShareCount("weixin");
      ToastUtils.show2(this.activity, "微信分享成功");
    }
    else if (media.name().equals("WEIXIN_CIRCLE"))
    {
      DialogManager.showToast(this.activity, media + "朋友圈分享成功", 0);
      ToastUtils.show2(this.activity, "朋友圈分享成功");
      this.activity.addShareCount("weixin");
    }
    else if (media.name().equals("SINA"))
    {
      DialogManager.showToast(this.activity, media + "新浪微博分享成功", 0);
      ToastUtils.show2(this.activity, "新浪微博分享成功");
      this.activity.addShareCount("weibo");
    }
  }
  
  /**
   * Errors only close the dialog and log the platform name, adding no count.
   */
  public void onError(SHARE_MEDIA media, Throwable throwable)
  {
    this.activity.shareDialog.dismiss();
    LogUtils.log("RedCherry", media.name());
  }
  
  public void onCancel(SHARE_MEDIA media)
  {
    this.activity.shareDialog.dismiss();
    // A cancelled QQ share is counted under "qq" and logged; cancels on other platforms only close
    // the dialog.
    if (media.name().equals("QQ"))
    {
      this.activity.addShareCount("qq");
      LogUtils.log("RedCherry", media.name());
    }
  }
}
