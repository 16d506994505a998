/*
 * Shows the account's profile fields, read from DataManager, and opens a separate editing activity
 * for each one. Edits made there come back through onResume, and through event-bus events that
 * call updateViews. If the account has no avatar URL, an action sheet offers camera or gallery,
 * and the result goes through ClipImageActivity; if it has one, ImagePickerActivity is opened
 * instead. The picker or the clipper returns a file path into imagePath. uploadIcon uploads that
 * file, saves the returned URL through updateUserInfo, moves the file to the local avatar path,
 * and posts events. The activity registers with EventBus in initEvent and unregisters in
 * onDestroy.
 */
package com.rc.health.account.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.imagepicker.ClipImageActivity;
import com.rc.health.helper.imagepicker.ImagePickerActivity;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    ///////// Request Code //////////
    public static final int REQUEST_IMAGE_PICKER = 10000;
    /**
     * Request codes for onActivityResult: clipping, gallery and camera. REQUEST_IMAGE_PICKER above
     * covers the picker used when an avatar already exists.
     */
    public static final int REQUEST_CLIP_IMAGE = 1000;
    public static final int REQUEST_GALLERY = 1001;
    public static final int REQUEST_CAMERA = 1002;

    /**
     * Static, so it is computed once when the class loads, and every camera capture in the process
     * writes to this same timestamped file.
     */
    public static final String photoPath = PathUtils.getImageDir() + PathUtils.generateTimestampFileName("jpg");

    ///////// View ///////////

    private ImageView profileImage;

    private RelativeLayout nameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout birthDateLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout headImageLayout;

    private LinearLayout backLayout;

    private TextView nameText;
    private TextView sexText;
    private TextView birthDateText;
    private TextView heightText;
    private TextView weightText;
    private TextView phoneText;
    private TextView titleText;
    private TextView heightUnitView;
    private TextView weightUnitView;

    private TextView verificationView;

    private Bitmap bitmap;
    private long pendingTime;

    /**
     * When true, onActivityResult hands the clip result or the cancel back to its caller and
     * finishes. No code in this class assigns it, so it stays false and clip results are uploaded
     * instead.
     */
    private boolean returnResult;

    /////////// 活动周期 /////////////

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
        // Refreshes on every return to the screen, so edits made in the modify screens show even
        // without an event.
        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //统计时长
    }

    @Override
    protected void initView() {

        profileImage = (ImageView) findViewById(R.id.profile_image);

        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        birthDateLayout = (RelativeLayout) findViewById(R.id.rl_birth_date);
        heightLayout = (RelativeLayout) findViewById(R.id.rl_height);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_mobile_phone);
        headImageLayout = (RelativeLayout) findViewById(R.id.rl_head_image);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        heightUnitView = (TextView) findViewById(R.id.tv_centimeter);
        weightUnitView = (TextView) findViewById(R.id.tv_kilogram);
        verificationView = (TextView) findViewById(R.id.tv_verification);

        nameText = (TextView) findViewById(R.id.tv_name1);
        sexText = (TextView) findViewById(R.id.tv_sex1);
        birthDateText = (TextView) findViewById(R.id.tv_birth_date1);
        heightText = (TextView) findViewById(R.id.tv_height1);
        weightText = (TextView) findViewById(R.id.tv_weight1);
        phoneText = (TextView) findViewById(R.id.tv_mobile_phone1);
        titleText = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void initEvent() {

        // Pairs with the unregister in onDestroy; onLMEvent receives events only between these two
        // calls.
        EventBus.getDefault().register(this);

        profileImage.setOnClickListener(this);

        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthDateLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        headImageLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // updateViews runs from initData, initComplete and onResume. It only reads DataManager and
        // sets views, so running it more than once only redraws the same values.
        updateViews();
    }

    @Override
    protected void initComplete() {
        updateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_head_image:
                // No avatar URL means the capture flow (action sheet, then camera or gallery, then
                // clip). Otherwise ImagePickerActivity is opened, given the local avatar file when
                // it exists or the built-in drawable URI when it does not, with "pickmode" set to
                // true.
                if (TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getHeadImageUrl())) {
                    showActionSheet();
                } else {
                    Intent intent = new Intent(this, ImagePickerActivity.class);
                    if (!PathUtils.fileExists(RedCheryEngine.getAvatarPath())) {
                        intent.putExtra("icon", "drawable://2130903191");
                    } else {
                        intent.putExtra("path", RedCheryEngine.getAvatarPath());
                    }
                    intent.putExtra("pickmode", true);

                    startActivityForResult(intent, REQUEST_IMAGE_PICKER);
                }
                break;
            case R.id.rl_name:
                startActivity(new Intent(this, ModifyNameActivity.class));
                break;
            case R.id.rl_sex:
                startActivity(new Intent(this, ModifySexDialogActivity.class));
                break;

            case R.id.rl_birth_date:
                startActivity(new Intent(this, ModifyBirthDateActivity.class));
                break;

            case R.id.rl_height:
                startActivity(new Intent(this, ModifyHeightActivity.class));
                break;

            case R.id.rl_weight:
                startActivity(new Intent(this, ModifyWeight_Activity.class));
                break;

            case R.id.rl_mobile_phone:
                // An empty phone number opens the bind-new-number screen, otherwise the
                // change-number screen. `getPhone` must not return null here.
                if(DataManager.getInstance().getAccountInfo().getPhone().equals(""))  //手机号码未绑定
                    startActivity(new Intent(this, ModifyMobliePhoneNewActivity.class));
                else startActivity(new Intent(this, ModifyMobilePhoneActivity.class));
                break;
            default:
                break;
        }
    }

    /// ActionSheet的使用方法 ///
    public void showActionSheet() {
        // The theme is set before the sheet is built, so the sheet picks up this style.
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelButtonTitle("取消");
        // The button order sets the indexes in onOtherButtonClick: 0 is the camera and 1 is the
        // gallery.
        builder.setOtherButtonTitles("拍照", "从手机相册提取");
        builder.setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /////////////// Image Picker Methods //////////////

    /**
     * open gallery
     */
    private void openGallery() {
        // Tries ACTION_GET_CONTENT first. If no app handles it, falls back to ACTION_PICK on
        // external images. If that also fails, the exception is swallowed and nothing opens.
        try {
            /* start Gallery for picture */
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            } catch (Exception e) {
            }
        }
    }

    /**
     * open camera for picture
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full image to photoPath. onActivityResult then clips that fixed
        // path and ignores the returned intent's data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    //////////// Post Event Bus /////////////

    public synchronized void showSaveSuccess() {
        // Code 1000002 reaches onLMEvent here and in any other subscriber, and each one refreshes
        // its views; the toast confirms the save.
        EventBus.getDefault().post(new LMEvent(1000002, ""));
        Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
    }

    //////////// Upload /////////////

    private void uploadIcon() {
        // Chain: upload imagePath, take data[0].url from the reply, send it as "usericon" through
        // updateUserInfo, and on success store the URL locally, move the file, and post the
        // events. A failure at either step is only logged, and the preview the caller set stays on
        // screen.
        ServiceEngine.getInstance().getApiBase().uploadFile(
                DataManager.getInstance().getAccountInfo().getHeadImageUrl(),
                imagePath,
                new ResponseHandler() {
                    @Override
                    public void onResponse(final int statusCode, String responseStr, JSONObject response) {
                        try {
                            if (statusCode == 200 && response.getInt("code") == ErrorCode.SUCCESS) {
                                final String url = response.getJSONArray("data")
                                        .getJSONObject(0).getString("url");
                                if (!imagePath.equalsIgnoreCase(DataManager.getInstance().getAccountInfo().getHeadImageUrl())) {
                                }
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("usericon", url);

                                ServiceEngine.getInstance().getApiUser().updateUserInfo(
                                        DataManager.getInstance().getAccountInfo().getUserId(),
                                        params, new ResponseHandler() {
                                            @Override
                                            public void onResponse(int statusCode, String responseStr, JSONObject response) {
                                                try {
                                                    if (statusCode == 200 && response.getInt("code") == ErrorCode.SUCCESS) {
                                                        DataManager.getInstance().getAccountInfo().setHeadImageUrl(url);
                                                        // Moving the file to the avatar path lets the next
                                                        // tap on the head-image row pass it to the picker as
                                                        // "path" instead of the built-in drawable.
                                                        PathUtils.moveFile(imagePath, RedCheryEngine.getAvatarPath());
                                                        // Together with the 1000002 that showSaveSuccess
                                                        // posts, this makes onLMEvent call updateViews twice
                                                        // after a save.
                                                        EventBus.getDefault().post(new LMEvent(1000000, ""));
                                                        showSaveSuccess();
                                                    }
                                                } catch (Exception e) {
                                                    LogUtils.error("RedCherry", e);
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            LogUtils.error("RedCherry", e);
                        }
                    }
                });
    }

    /**
     * Previews the bitmap, then uploads imagePath, which must already be set; the bitmap itself is
     * not what gets uploaded.
     */
    public void showAvatar(final Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
        uploadIcon();
    }

    ///////////// 选择图片方案监听 ///////////////

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
        switch (i) {
            case 0:
                openCamera();
                break;
            case 1:
                openGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Path of the image to upload. onActivityResult sets it from the picker or clip result, and
     * uploadIcon and its callbacks read it.
     */
    String imagePath = null;

    ///////////// 选择图片方案返回 ///////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 有值
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_PICKER) {
            // The picker result is handled before the generic checks. Afterwards, a RESULT_OK with
            // code 10000 matches none of the branches below, so it ends there.
            imagePath = intent.getStringExtra("path");
            final Bitmap bitmap = ImageUtils.decodeBitmap(imagePath, 1);
            profileImage.setImageBitmap(bitmap);

            uploadIcon();
        }

        // Any non-OK result, including a cancelled picker, marks this activity's own result as
        // cancelled and stops processing.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            if (returnResult) {
                finish();
            }
            return;
        }

        // Clip result: unless returnResult is set, the clipped file is decoded at scale 1,
        // previewed and uploaded through showAvatar.
        if (requestCode == REQUEST_CLIP_IMAGE) {
            if (returnResult) {
                setResult(RESULT_OK, intent);
                finish();
            } else {
                imagePath = intent.getStringExtra("path");
                final Bitmap bitmap = ImageUtils.decodeBitmap(imagePath, 1);
                showAvatar(bitmap);
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // The gallery returns a content URI, which is turned into a file path because
            // ClipImageActivity takes a path.
            String path = PathUtils.getPathFromUri(this, intent.getData());
            startClip(path);
        } else if (requestCode == REQUEST_CAMERA) {
            startClip(photoPath);
        }

    }

    /**
     * Reads every field fresh from the account info. getSex must not return null: "male" and
     * "female" map to the Chinese labels, and anything else leaves the text blank. The unit labels
     * are hidden when height or weight is empty, so no bare unit appears.
     */
    public void updateViews() {

        //更新用户名
        this.nameText.setText(DataManager.getInstance().getAccountInfo().getUserName());

        //更新用户性别
        String sex = DataManager.getInstance().getAccountInfo().getSex();
        if (sex.equals("male")) {
            sexText.setText("男");
        } else if (sex.equals("female")) {
            sexText.setText("女");
        } else {
            sexText.setText("");
        }

        //保证单位的显示
        if (TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getHeight())) {
            heightUnitView.setVisibility(View.GONE);
        } else {
            heightUnitView.setVisibility(View.VISIBLE);

        }
        if (TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getWeight())) {
            weightUnitView.setVisibility(View.GONE);
        } else {
            weightUnitView.setVisibility(View.VISIBLE);
        }

        //更新用户生日
        this.birthDateText.setText(DataManager.getInstance().getAccountInfo().getBirthDate());

        // 更新用户身高体重信息
        String height = DataManager.getInstance().getAccountInfo().getHeight();
        String weight = DataManager.getInstance().getAccountInfo().getWeight();
        this.heightText.setText(height);
        this.weightText.setText(weight);

        // 更新用户手机号信息
        String mobilePhone = DataManager.getInstance().getAccountInfo().getPhone();
        this.phoneText.setText(mobilePhone);

        // 更新用户头像信息
        if (!TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getHeadImageUrl())) {
            // A non-empty head URL is loaded through the engine; otherwise the tourist placeholder
            // is shown.
            RedCheryEngine.getInstance().displayImage(profileImage, DataManager.getInstance().getAccountInfo().getHeadImageUrl());
        } else {
            profileImage.setImageResource(R.mipmap.tourists);
        }
    }

    /**
     * 事件监听
     */
    @Subscribe
    public void onLMEvent(LMEvent event) {
        // Only these three codes trigger a redraw; every other event is ignored.
        if (event.getCode() == 1000000 ||
                event.getCode() == 1000001 ||
                event.getCode() == 1000002) {
            updateViews();
        }
    }

    /**
     * Sends the path to ClipImageActivity; its result comes back under REQUEST_CLIP_IMAGE, where
     * the clipped path is uploaded.
     */
    private void startClip(final String path) {
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, REQUEST_CLIP_IMAGE);
    }
}
