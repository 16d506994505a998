/*
 * Listener for the outcome of a third-party share started from the activity's shareDialog.
 * onResult shows a dialog toast and a ToastUtils toast and calls addShareCount with the platform's
 * tag. onError only logs the platform name, and onCancel counts QQ.
 */
package com.rc.health.home.activity;

import com.rc.health.dialog.DialogManager;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share result callbacks. Every outcome dismisses shareDialog first.
 */
class ShareInfoShareOutListener implements UMShareListener {
    final ShareInfoActivity activity;

    ShareInfoShareOutListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Dismissed before any branch, so the dialog also closes for platforms that have no
        // branch.
        activity.shareDialog.dismiss();
        // Matched by enum name. WEIXIN and WEIXIN_CIRCLE both count as "weixin" and SINA counts as
        // "weibo"; other platforms show and count nothing.
        if (platform.name().equals("WEIXIN")) {
            // The toast text joins the platform enum's toString with the fixed message.
            DialogManager.showToast(activity, platform + "微信分享成功", 0);
            activity.addShareCount("weixin");
            ToastUtils.show2(activity, "微信分享成功");
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            DialogManager.showToast(activity, platform + "朋友圈分享成功", 0);
            ToastUtils.show2(activity, "朋友圈分享成功");
            activity.addShareCount("weixin");
        } else if (platform.name().equals("SINA")) {
            DialogManager.showToast(activity, platform + "新浪微博分享成功", 0);
            ToastUtils.show2(activity, "新浪微博分享成功");
            activity.addShareCount("weibo");
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        activity.shareDialog.dismiss();
        // Only the platform name is logged, not the throwable.
        LogUtils.log("RedCherry", platform.name());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        activity.shareDialog.dismiss();
        // QQ is counted when the share is cancelled, not in onResult. Cancels on other platforms
        // are ignored.
        if (platform.name().equals("QQ")) {
            activity.addShareCount("qq");
            LogUtils.log("RedCherry", platform.name());
        }
    }
}
