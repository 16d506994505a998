/*
 * Shows the "about us" screen: the installed version, a button to rate the app in a market app, an
 * update check, a link to feedback, and a button that logs out or opens login. The view fields are
 * found in initView and given click listeners in initEvent, so initView must run first.
 * checkUpdate asks the server for the latest version, then either shows a short "no update"
 * toast-like dialog or hands the version data to updateHandler, which builds the update dialog. In
 * that dialog, the checkbox sets suppressUpdateNotice, and the cancel and OK buttons read it.
 */
package com.rc.health.auxiliary.Setupthe;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.auxiliary.Message.MessageActivity;
import com.rc.health.data.DataManager;
import com.rc.health.data.SystemInfo;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout,thumbLayout,feedbackLayout,newVersionLayout;
    private TextView exitText;

    /**
     * Sent to queryVersion as the platform whose latest release the server should report.
     */
    private String platform = "android";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_aboutus;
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
        backLayout = findViewById(R.id.ll_back);
        thumbLayout = findViewById(R.id.ll_Thumb);
        newVersionLayout = findViewById(R.id.ll_new_version);
        feedbackLayout = findViewById(R.id.ll_feedback);
        exitText = findViewById(R.id.tv_exit);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        thumbLayout.setOnClickListener(this);
        newVersionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //通用标题栏
        ImageView iv = findViewById(R.id.ll_back).findViewById(R.id.backtext);
        iv.setImageResource(R.mipmap.ic_back);
        TextView title = findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.About_us);
        title.setTextColor(getResources().getColor(R.color.color_carbon_black));

        TextView tv_aboutus = findViewById(R.id.tv_version);
        tv_aboutus.setText("V" + SystemInfo.getAppVersionName(this));

        // The exit label reflects login state at start-up only; onClick reads isLogin again, so
        // the action still follows the current state.
        if (DataManager.getInstance().getRunningInfo().isLogin()){
            exitText.setText("退出软件");
        } else {
            exitText.setText("登 录");
        }

    }

    @Override
    protected void initComplete() {

    }

    /**
     * Shows a small borderless box sized 440 by 280 pixels at 50% opacity, and closes it on its
     * own after one second; checkUpdate uses it when no newer version exists.
     */
    public void showTransientDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before the window is configured, so setContentView replaces the content the
        // dialog builds when first shown.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = 280;
        lp.width = 440;
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.show_dialog_text);

        // The close is posted on updateHandler, so it runs on that handler's thread; the runnable
        // captures this dialog.
        updateHandler.postDelayed(new Runnable() {
                @Override
            public void run() {

                dialog.dismiss();
                }
            }, 1000);
    }

    /**
     * Set by the update dialog's checkbox. When true, cancel skips saving the update message and
     * OK skips the download. The field lives as long as this activity, so a later update dialog
     * starts with the last value.
     */
    boolean suppressUpdateNotice = false;

    /**
     * Handles only what 1100001, which checkUpdate posts with the server's data object. That
     * object must hold url, description, vercode and version; if any key is missing, getString or
     * getInt throws, the catch below takes it, and no dialog appears.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1100001) {

                JSONObject data = (JSONObject) msg.obj;
                try {
                    final String url = data.getString("url");
                    final String description = data.getString("description");
                    final int versionCode = data.getInt("vercode");

                    final AlertDialog dialog = new AlertDialog.Builder(AboutusActivity.this).create();
                    dialog.show();
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setContentView(R.layout.aboutus_dialog);
                    TextView tv_message = window.findViewById(R.id.tv_msg);
                    TextView tv_title = window.findViewById(R.id.tv_title);
                    tv_title.setText("版本更新");
                    tv_message.setText(description);
                    TextView tv_version = window.findViewById(R.id.tv_serialnumberversion);
                    // For a version of "2.3.1" the label reads the prefix, two tabs, "V", a tab,
                    // then "2.3.1".
                    String strTxt = "有新版本:" + "\t" + "\t" + "V" + "\t" + data.getString("version");
                    tv_version.setText(strTxt);


                    TextView btn_cancel = window.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling without the checkbox files the update in the message list
                            // as a "version" message with id 0, the current time, the description
                            // as body and the download url as source.
                            if (!suppressUpdateNotice) {

                                try {
                                    JSONObject obj = new JSONObject();

                                    String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                    obj.put("msgid", 0);
                                    obj.put("msgtime", time);
                                    obj.put("msgbody", description);
                                    obj.put("msgtype", "version");
                                    obj.put("msgsource", url);

                                    //放入消息列表
                                    MessageActivity.saveMessageToDb(obj);
                                } catch (Exception e) {

                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    TextView btn_ok = window.findViewById(R.id.btn_determine);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The server's version code goes to downloadApk as a string, for
                            // example 27 becomes "27".
                            if (!suppressUpdateNotice) {
                                ServiceEngine.getInstance().getApiUser().downloadApk("" + versionCode, url);
                            }
                            dialog.dismiss();
                        }
                    });

                    CheckBox cb = window.findViewById(R.id.cb);
                    cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking the box adds the version to the ignore list; unchecking
                            // only clears the flag and calls nothing on the running info.
                            suppressUpdateNotice = isChecked;

                            if (isChecked) {
                                DataManager.getInstance().getRunningInfo().addIgnoreVersion(versionCode);
                            }
                        }
                    });

                } catch (Exception e) {

                }
            }
        }
    };

    public void checkUpdate() {
        // Both outcomes of a successful reply show a dialog: a newer vercode leads to the update
        // dialog through updateHandler, otherwise showTransientDialog runs.
        ServiceEngine.getInstance().getApiCommon().queryVersion(platform, new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseString, JSONObject response) {

                try {
                    // The reply counts only if the HTTP status is 200 and the body's code equals
                    // ErrorCode.SUCCESS; any other reply, or a parse error, shows nothing and
                    // saves no check date.
                    if (statusCode == 200 && response.getInt("code") == ErrorCode.SUCCESS) {

                        JSONObject data = response.getJSONObject("data");
                        int vercode = data.getInt("vercode");
                        // For example, a server vercode of 15 against an installed code of 14
                        // posts the update message; 14 or less shows the transient dialog.
                        if (vercode > SystemInfo.getAppVersionCode(AboutusActivity.this)) {
                            //有新版本
                            Message msg = Message.obtain();
                            msg.what = 1100001;
                            msg.obj = data;
                            updateHandler.sendMessage(msg);

                        } else {

                            //无最新版本

                            showTransientDialog();
                        }

                        // The check date is saved after either branch, but only for a successful
                        // reply.
                        DataManager.getInstance().getRunningInfo().saveNewVersionDate();
                    }
                } catch (Exception e) {


                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ll_back://返回
                finish();
                break;
            case  R.id.ll_Thumb://用力点赞一下

                // Opens this package's market page. If no installed app handles market links,
                // resolveActivity returns null and a toast is shown instead.
                Intent market = new Intent(Intent.ACTION_VIEW);
                market.setData(Uri.parse("market://details?id=" + this.getPackageName()));
                if (market.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(this, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(market);
                }

                break;
            case  R.id.ll_new_version://检查新版本
                checkUpdate();
                break;
            case  R.id.ll_feedback://意见反馈
                startActivity(new Intent(this, SuggestionsandfeedbackActivity.class));
                break;
            case R.id.tv_exit://退出软件
                boolean isLogin = DataManager.getInstance().getRunningInfo().isLogin();
                if (isLogin){
                    // The return value is compared with RESULT_POSITIVE; any other result leaves
                    // the user logged in and on this screen.
                    int id = DialogManager.showTwoButtonDialog(this,"退出软件","是否退出青禾软件?","狠心退出","再看看");

                    if (id == DialogManager.RESULT_POSITIVE){

                        // Logging out clears the account, sets the login flag to false, posts
                        // LMEvent 1000000, resets the stored "time" value to 0, then replaces this
                        // screen with login.
                        DataManager.getInstance().getAccountInfo().clear();//清空账号信息
                        DataManager.getInstance().getRunningInfo().setLogin(false);//清空登录状态
                        EventBus.getDefault().post(new LMEvent(1000000,""));

                        SharedPreferencesUtil.put(this, "time", 0L);

                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();

                        Toast.makeText(AboutusActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                    }


                }else {
                    if (!isLogin){

                        // When not logged in, the same button just opens login and closes this
                        // screen.
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
                break;

        }
    }
}
