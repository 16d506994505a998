/*
 * Sends a sign-in points request as soon as data is initialised and, on a matching server answer,
 * shows a daily sign-in dialog. That dialog leads to the home screen, a shop page or a share
 * sheet. requestSignStatus reads the local signed flag before the call, and the response decides
 * between clearing that flag and calling showSigninDialog. The share sheet built by
 * showShareDialog routes its icon taps back to onClick, which starts a share for the chosen
 * platform. Every shareListener callback closes the sheet, and onActivityResult also passes
 * results on to the share SDK.
 */
package com.rc.health.auxiliary.Integral;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rc.health.LMEvent;
import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created share sheet; each showShareDialog call replaces it, and both
     * the close icon and shareListener dismiss through it.
     */
    Dialog shareDialog;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_signin;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        // The only caller of the sign-in request in this class.
        requestSignStatus();
    }

    @Override
    protected void initComplete() {

    }

    /**
     * Builds a new sheet from the share_item layout on every call and makes the activity the click
     * listener for its four platform icons and its close icon, so all of their taps arrive in
     * onClick.
     */
    final void showShareDialog(){

        //创建自定义样式dialog

        shareDialog = DialogManager.createDialog(this, R.layout.share_item,
                R.style.share_dialog, 0.0F);

        shareDialog.show();
        shareDialog.findViewById(R.id.iv_WeiXin).setOnClickListener(this);
        shareDialog.findViewById(R.id.iv_WeiXin_Circle_of_friends).setOnClickListener(this);
        shareDialog.findViewById(R.id.iv_Tqq).setOnClickListener(this);
        shareDialog.findViewById(R.id.iv_Sina).setOnClickListener(this);
        shareDialog.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each platform case builds the same share: app name as title, app description as text,
        // launcher icon as image and a fixed share page as target. Only the platform differs, and
        // outcomes return through shareListener.
        switch (v.getId()) {
            case R.id.iv_close:
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
               break;
            case R.id.iv_WeiXin:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
                        .withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.wellness-portal.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(this, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher)))
                        .share();
                break;
            case R.id.iv_WeiXin_Circle_of_friends:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
                        .withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.wellness-portal.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(this, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher)))
                        .share();
                break;
            case R.id.iv_Tqq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
                        .withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.wellness-portal.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(this, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher)))
                        .share();
                break;
            case R.id.iv_Sina:
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
                        .withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.wellness-portal.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(this, BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher)))
                        .share();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is also handed to the share SDK, after the default handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every callback dismisses shareDialog first; it is already set when a share starts, because
     * shares start only from the sheet's icons. In onResult, toasts are chosen by comparing the
     * enum name, and QQ gets no toast there.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareDialog.dismiss();
            if (platform.name().equals("WEIXIN")) {
                ToastUtils.show2(SigninActivity.this, "微信分享成功");
            } else if (platform.name().equals("WEIXIN_CIRCLE")) {
                ToastUtils.show2(SigninActivity.this, "朋友圈分享成功");
            } else if (platform.name().equals("SINA")) {
                ToastUtils.show2(SigninActivity.this, "新浪微博分享成功");
            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            shareDialog.dismiss();
            // A failure is only logged with the platform name; the user sees no message.
            LogUtils.log("ShareTag", platform.name());
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareDialog.dismiss();
            if (platform.name().equals("QQ")) {
                ToastUtils.show2(SigninActivity.this, "QQ分享成功");
                LogUtils.log("ShareTag", platform.name());
            }
        }
    };

    /**
     * 请求签到状态
     */
    private void requestSignStatus() {
        // Read before the request is sent, so the response is compared with the flag as it stood
        // then, even if it changes while the call is pending.
        final Boolean isSigned=DataManager.getInstance().getAccountInfo().getLastDate();
        ServiceEngine
                .getInstance()
                .getApiCommon()
                .addIntegral(DataManager.getUserId(), "sign", new ResponseHandler() {
                    @Override
                    public void onResponse(int statusCode, String errString,
                                           JSONObject bodyObject) {
                        // Other status codes are ignored: the flag is untouched and no event is
                        // posted.
                        if(statusCode==200){
                            try {
                                // A missing data object or integral field throws JSONException,
                                // which is printed and skips the event post below.
                                JSONObject data=bodyObject.getJSONObject("data");
                                String signstatus= data.getString("integral");
                                // With "200", a true local flag is cleared with no dialog, and a
                                // false flag shows the dialog unless the screen has been left.
                                // Any other value changes nothing here.
                                if (signstatus.equals("200")&&isSigned) {
                                    //修改签到标记
                                    DataManager.getInstance().getAccountInfo().setLastDate(false);
                                }
                                // isFinishing keeps the dialog from being attached to a screen
                                // that is already closing when the response arrives.
                                if(signstatus.equals("200")&&!isSigned&&!isFinishing()){
                                    showSigninDialog();
                                }
                             // Posted after every 200 response whose fields parse, whatever the
                             // integral value, so listeners hear of it even when nothing changed
                             // here.
                             EventBus.getDefault().post(new LMEvent(1000000,""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Builds the daily sign-in dialog, sizes it, shows it and only then wires its three buttons.
     */
    final void showSigninDialog() {
        final Dialog dialog = DialogManager.createDialog(this,
                R.layout.dialog_sign_everyday,
                R.style.dialog,
                -2.0F);

        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // The int cast truncates: a 1080-pixel display gives 864, and a 1081-pixel one also gives
        // 864 (from 864.8).
        params.width = (int) (display.getWidth() * 0.8f);//动态设置宽度为屏幕的0.8

        params.alpha = 0.7f;//半透明显示

        dialog.getWindow().setAttributes(params);

        ImageView close = (ImageView) dialog.findViewById(R.id.iv_close);
        ImageView commodityexcange = (ImageView) dialog.findViewById(R.id.iv_commodityexcange);
        ImageView sharewithfriends = (ImageView) dialog.findViewById(R.id.iv_sharewihtfriends);
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity and then dismisses the dialog; this activity itself is not
                // finished.
                Intent intent = new Intent(SigninActivity.this, MainActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        sharewithfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in dialog is dismissed before the share sheet is built, so the two
                // never show together.
                dialog.dismiss();
                showShareDialog();
            }
        });
        commodityexcange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two buttons, this one leaves the dialog open behind the new
                // page; the shop address travels in the "url" extra.
                Intent intent = new Intent(SigninActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://shop.example:8081/red-api/product/shop/index.html");
                startActivity(intent);
            }
        });
    }
}
