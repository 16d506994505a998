package com.rc.health.home.activity;

import com.rc.health.dialog.DialogManager;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share result callbacks. Every outcome dismisses shareDialog first.
 */
class ShareInfoActivity$23 implements UMShareListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$23(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        this.this$0.shareDialog.dismiss();
        // Matched by enum name. WEIXIN and WEIXIN_CIRCLE both count as "weixin" and SINA counts as
        // "weibo"; other platforms show and count nothing.
        if (platform.name().equals("WEIXIN")) {
            DialogManager.showToast(this.this$0, platform + "微信分享成功", 0);
            this.this$0.addShareCount("weixin");
            ToastUtils.show2(this.this$0, "微信分享成功");
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            DialogManager.showToast(this.this$0, platform + "朋友圈分享成功", 0);
            ToastUtils.show2(this.this$0, "朋友圈分享成功");
            this.this$0.addShareCount("weixin");
        } else if (platform.name().equals("SINA")) {
            DialogManager.showToast(this.this$0, platform + "新浪微博分享成功", 0);
            ToastUtils.show2(this.this$0, "新浪微博分享成功");
            this.this$0.addShareCount("weibo");
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        this.this$0.shareDialog.dismiss();
        LogUtils.log("RedCherry", platform.name());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        this.this$0.shareDialog.dismiss();
        // QQ is counted when the share is cancelled, not in onResult. Cancels on other platforms
        // are ignored.
        if (platform.name().equals("QQ")) {
            this.this$0.addShareCount("qq");
            LogUtils.log("RedCherry", platform.name());
        }
    }
}
