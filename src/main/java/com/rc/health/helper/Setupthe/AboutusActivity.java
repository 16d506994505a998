/*
 * Shows the about screen with the installed version name and lets the user go back, open feedback,
 * or check for a newer build. checkUpdate asks the common API for the latest release of the
 * "android" platform. Its callback either shows a short no-update notice or passes the returned
 * data object to the handler field, which builds the update dialog. The noRemind field is shared
 * by that dialog's checkbox and both of its buttons, so ticking the box turns both buttons into
 * plain dismiss actions and records the version as ignored.
 */
package com.rc.health.helper.Setupthe;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.data.SystemInfo;
import com.rc.health.helper.Message.MessageActivity;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import java.util.Date;

import org.json.JSONObject;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private LinearLayout newVersionLayout;
    private LinearLayout feedbackLayout;

    /**
     * Sent as the platform argument of queryVersion, so the server answers with the android
     * release.
     */
    private String platform = "android";
    /**
     * Set only by the update dialog's checkbox; being a field, it keeps its value for any later
     * update dialog shown by this activity.
     */
    boolean noRemind = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        newVersionLayout = (LinearLayout) findViewById(R.id.ll_new_version);
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        newVersionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The back icon and the title are looked up inside the included header layouts, so their
        // ids resolve relative to ll_back and ll_title.
        ImageView imageView = (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        imageView.setImageResource(R.mipmap.ic_back);
        TextView title = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.About_us);
        title.setTextColor(getResources().getColor(R.color.color_theme));

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // For example, version name "1.2.0" is shown as "V1.2.0".
        String version = "V" + SystemInfo.getAppVersionName(this);
        tv_version.setText(version);
    }

    @Override
    protected void initComplete() {

    }

    /**
     * Brief notice that no newer version exists; it is non-cancelable, so back does not close it,
     * and the handler removes it one second later.
     */
    public void showNoUpdateDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        // 设置属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Attributes are applied after show() on the dialog's own window; height 280 and width 440
        // are pixels, and alpha 0.5 makes the whole window half transparent.
        layoutParams.height = 280;
        layoutParams.width = 440;
        layoutParams.alpha = 0.5f;
        window.setAttributes(layoutParams);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置窗口内容
        window.setContentView(R.layout.show_dialog_text);
        // Posting through the activity's handler runs the dismissal on that handler's looper after
        // 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Runs on a click of ll_new_version; nothing happens unless the HTTP status is 200 and the
     * body's code equals ErrorCode.SUCCESS.
     */
    public void checkUpdate() {
        ServiceEngine.getInstance().getApiCommon().queryVersion(platform, new ResponseHandler() {
            @Override
            public void onResponse(int status, String message, JSONObject jo) {
                try {
                    if (status == 200 && jo.getInt("code") == ErrorCode.SUCCESS) {
                        JSONObject data = jo.getJSONObject("data");
                        // Compares the server's integer vercode with the installed version code:
                        // with server 12 and installed 11 the update dialog is queued, and with 11
                        // or lower the no-update notice is shown.
                        if (data.getInt("vercode") > SystemInfo.getAppVersionCode(AboutusActivity.this)) {
                            // The data object travels in msg.obj so handleMessage can read url,
                            // description and vercode from it.
                            Message msg = Message.obtain();
                            msg.what = MESSAGE_TYPE_UPDATE;
                            msg.obj = data;
                            handler.sendMessage(msg);

                        } else {
                            showNoUpdateDialog();
                        }

                        // Runs after either branch, so the check date is saved whenever the server
                        // answered with success.
                        DataManager.getInstance().getRunningInfo().saveNewVersionDate();
                    }
                } catch (Exception x) {

                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_new_version:
                checkUpdate();
                break;
            case R.id.ll_feedback://意见反馈
                Intent feedbackIntent = new Intent(AboutusActivity.this, SuggestionsandfeedbackActivity.class);
                startActivity(feedbackIntent);
                break;

        }
    }

    /**
     * Marks messages that carry update data; handleMessage passes any other what value only to
     * super.
     */
    private static final int MESSAGE_TYPE_UPDATE = 1100001;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * activity, and its dialogs are shown there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 新的版本
            if (msg.what == MESSAGE_TYPE_UPDATE) {
                JSONObject data = (JSONObject) msg.obj;
                try {
                    // All three keys are read before the dialog is created, so a missing key skips
                    // the dialog entirely through the catch below.
                    final String url = data.getString("url");
                    final String description = data.getString("description");
                    final int versionCode = data.getInt("vercode");

                    final AlertDialog dialog = new AlertDialog.Builder(AboutusActivity.this).create();
                    dialog.show();
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();

                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    //设置窗口内容
                    dialog.getWindow().setContentView(R.layout.aboutus_dialog);

                    TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
                    tv_title.setText("版本更新");

                    TextView tvMsg = (TextView) window.findViewById(R.id.tv_msg);
                    tvMsg.setText(description);

                    Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unless the box is ticked, cancelling saves the offer as a "version"
                            // message with msgid 0, the current time, the description as body and
                            // the url as source, so the update can still be found through
                            // MessageActivity.
                            if (!noRemind) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    String time = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                                    jo.put("msgid", 0);
                                    jo.put("msgtime", time);
                                    jo.put("msgbody", description);
                                    jo.put("msgtype", "version");
                                    jo.put("msgsource", url);
                                    MessageActivity.insertMessage(jo);
                                } catch (Exception x) {

                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    Button btn_determine = (Button) window.findViewById(R.id.btn_determine);
                    btn_determine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!noRemind) {
                                // The version code is passed as a string, so 12 becomes "12",
                                // together with the download url.
                                ServiceEngine.getInstance().getApiUser().downloadApk(versionCode + "", url);
                            }
                            dialog.dismiss();
                        }
                    });

                    CheckBox cb = (CheckBox) window.findViewById(R.id.cb);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking adds the version to the ignore list; unchecking only clears
                            // the flag and leaves the already added version in place.
                            noRemind = isChecked;
                            if (noRemind) {
                                DataManager.getInstance().getRunningInfo().addIgnoreVersion(versionCode);
                            }
                        }
                    });

                } catch (Exception x) {

                }
            }
        }
    };

}
