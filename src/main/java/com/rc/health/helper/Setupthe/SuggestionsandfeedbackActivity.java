/*
 * Collects user feedback as free text, a set of category checkboxes and an optional photo from the
 * camera or gallery, then sends it to the server. A picked photo comes back through
 * onActivityResult, is posted to the handler, copied into the temp directory, compressed, shown as
 * a preview and added to imagePaths. On submit any images are uploaded first, and their returned
 * URLs plus local width and height go to the feedback call. The checkbox flags are kept in
 * booleans by onCheckedChanged and turned into a comma-separated tag when the feedback is sent.
 * After a successful send resetForm clears every input and shows a confirmation dialog for three
 * seconds.
 */
package com.rc.health.helper.Setupthe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.viewutils.richview.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 建议与反馈
 *
 */

public class SuggestionsandfeedbackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout backLayout;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera capture.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;
    public static final int REQUEST_CAPTURE_IMAGE = 1002;
    /**
     * Destination the camera app writes to; kept in a field because onActivityResult needs its
     * path after the camera returns.
     */
    private File photoFile;
    private EditText feedbackInput;
    private TextView submitView;
    private ImageView photoDefault;
    ImageView photoShow, photoDelete;
    /**
     * Path of the temp copy of the most recently picked image, the one shown in the preview.
     */
    String currentImagePath;
    private CheckBox autoExitCheckBox, errorCheckBox, noCommentCheckBox, noShareCheckBox, otherCheckBox;
    private FileUtils fileUtils;
    /**
     * Mirror the checkbox states; written only by onCheckedChanged and read by submitFeedback to
     * build the tag.
     */
    private boolean autoExit, reportError, noComment, noShare, otherIssue;
    /**
     * Local paths of compressed images waiting to be uploaded; submit pairs upload response entry
     * i with path i, so order matters. Created in initData.
     */
    ArrayList<String> imagePaths;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the activity; it also runs the delayed dismiss in resetForm.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新图片
                case 1100002:
                    // The file is copied into the temp directory under a new timestamp name, so
                    // compression rewrites the copy and not the gallery source file.
                    currentImagePath = PathUtils.getTempDir() + PathUtils.generateTimestampFileName("jpg");
                    PathUtils.copyFile(msg.obj.toString(), currentImagePath);
                    // compressImage gets the limits 200 * 1024 (204,800) and 960 * 960 (921,600)
                    // and writes its result back over the same path.
                    ImageUtils.compressImage(currentImagePath, currentImagePath, 200 * 1024, 960 * 960);
                    // Each successful pick appends one entry, while the preview shows only the
                    // latest image.
                    imagePaths.add(currentImagePath);
                    if (currentImagePath != null) {
                        photoShow.setImageBitmap(BitmapFactory.decodeFile(currentImagePath));
                        photoShow.setVisibility(View.VISIBLE);
                        photoDelete.setVisibility(View.VISIBLE);
                    }
                    break;
                // 压缩图片
                case 1100003:
                    // Compresses the given file in place and adds it without making a copy.
                    ImageUtils.compressImage(msg.obj.toString(), msg.obj.toString(), 200 * 1024, 960 * 960);
                    imagePaths.add(msg.obj.toString());
                    break;
            }
        }

        ;
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_suggestionsandfeedback;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);

        feedbackInput = (EditText) findViewById(R.id.et_Input_box);
        submitView = (TextView) findViewById(R.id.tv_submit);
        photoDefault = (ImageView) findViewById(R.id.iv_photo_default);
        // The add-photo image is visible from the start; the preview and delete icons appear only
        // after an image arrives.
        photoDefault.setVisibility(View.VISIBLE);
        photoShow = (ImageView) findViewById(R.id.iv_photo_show);
        photoDelete = (ImageView) findViewById(R.id.iv_photo_del);
        autoExitCheckBox = (CheckBox) findViewById(R.id.cb_checkbox);
        errorCheckBox = (CheckBox) findViewById(R.id.cb_checkbox1);
        noCommentCheckBox = (CheckBox) findViewById(R.id.cb_checkbox2);
        noShareCheckBox = (CheckBox) findViewById(R.id.cb_checkbox3);
        otherCheckBox = (CheckBox) findViewById(R.id.cb_checkbox4);
    }

    @Override
    protected void initEvent() {

        backLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        photoDefault.setOnClickListener(this);
        photoDelete.setOnClickListener(this);
        photoShow.setOnClickListener(this);
        autoExitCheckBox.setOnCheckedChangeListener(this);
        errorCheckBox.setOnCheckedChangeListener(this);
        noCommentCheckBox.setOnCheckedChangeListener(this);
        noShareCheckBox.setOnCheckedChangeListener(this);
        otherCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // Must exist before any picked image, submit or reset touches the list.
        imagePaths = new ArrayList<String>();
        fileUtils = new FileUtils(this);
        ((ImageView) (findViewById(R.id.ll_back).findViewById(R.id.backtext))).setImageResource(R.mipmap.ic_back);
        // The back icon and the title are looked up inside the included header layouts through
        // nested findViewById calls.
        TextView title = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.Suggestions_and_feedback);
        title.setTextColor(getResources().getColor(R.color.color_theme));
    }

    @Override
    protected void initComplete() {

    }

    /**
     * 添加图片选项框
     */
    public void showPhotoDialog() {

        // show() runs first so that the custom layout set on the window afterwards is not replaced
        // by the dialog's own content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_popupwindows);
        // Bottom gravity and a transparent background make the layout look like a sheet that
        // slides up from the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cameraButton = (Button) window.findViewById(R.id.item_popupwindows_camera);
        Button galleryButton = (Button) window.findViewById(R.id.item_popupwindows_Photo);
        Button cancelButton = (Button) window.findViewById(R.id.item_popupwindows_nobgd);
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each choice starts its activity and then closes the dialog; Cancel only closes
                // it.
                openCamera();
                dialog.dismiss();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openGallery();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * 重置页面
     */
    public void resetForm() {
        // Not cancelable, so the confirmation stays on screen until the delayed dismiss below
        // runs.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.show_popupwindou_text);

        feedbackInput.setText("");
        photoShow.setImageBitmap(null);
        photoShow.setVisibility(View.GONE);
        photoDelete.setVisibility(View.GONE);
        // setChecked(false) fires onCheckedChanged for any box that was ticked, which also resets
        // the matching boolean; boxes that were already clear keep their false flag.
        autoExitCheckBox.setChecked(false);
        errorCheckBox.setChecked(false);
        noCommentCheckBox.setChecked(false);
        noShareCheckBox.setChecked(false);
        otherCheckBox.setChecked(false);
        // Cleared so the next submit does not upload the same images again.
        imagePaths.clear();

        // 3 * 1000 = 3000 ms, after which the confirmation dialog closes on its own.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3 * 1000);
    }

    /**
     * 照相
     */
    final void openCamera() {
        try {
            // A fresh timestamp file is made on every capture and stored before launching, so the
            // result handler reads the path of this capture. If no camera activity exists, the
            // exception is caught and nothing happens.
            photoFile = new File(PathUtils.getTempDir(), PathUtils.generateTimestampFileName("jpg"));
            startActivityForResult(buildCameraIntent(photoFile), REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException e) {

        }
    }

    private Intent buildCameraIntent(File file) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 创建Intent，用户通过照相机获取图像图像
        // A file Uri in EXTRA_OUTPUT tells the camera where to write the full picture, which is
        // why the result intent's data is not read for captures.
        Uri uriPortrait = Uri.fromFile(file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriPortrait);// 设置标准的Uri，传进Intent
        return cameraIntent;
    }

    /**
     * 返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or capture leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Message message = Message.obtain();
            if (requestCode == REQUEST_PICK_IMAGE) {
                // 来自相册，解析图片路径
                Uri uri = data.getData();
                message.what = 1100002;
                // The gallery returns a content Uri, which FileUtils resolves to a file path for
                // copying.
                message.obj = fileUtils.getPathFromUri(uri);

            } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
                message.what = 1100002;
                message.obj = photoFile.getAbsolutePath();
            }
            // Copying and compression happen later in handleMessage, 50 ms after the result
            // arrives.
            handler.sendMessageDelayed(message, 50);
        }
    }

    /**
     * 打开相册
     */
    final void openGallery() {
        try {
            // ACTION_GET_CONTENT is tried first; if no activity can handle it, ACTION_PICK on the
            // media store is tried. Both use REQUEST_PICK_IMAGE, so the result is processed the
            // same way.
            Intent target = new Intent(Intent.ACTION_GET_CONTENT, null);
            target.setType("image/*");
            startActivityForResult(target, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            try {
                Intent target = new Intent(Intent.ACTION_PICK, null);
                target.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(target, REQUEST_PICK_IMAGE);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * 触摸隐藏键盘
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches no view consumed reach the activity; they hide the soft keyboard of whichever
        // view has focus.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ll_back:
                finish();
                break;
            // 添加图片
            case R.id.iv_photo_default:
                showPhotoDialog();
                break;
            // 删除图片
            case R.id.iv_photo_del:
                // Deleting clears every stored path, not only the one in the preview.
                photoShow.setImageBitmap(null);
                photoShow.setVisibility(View.GONE);
                photoDelete.setVisibility(View.GONE);
                imagePaths.clear();
                break;
            // 提交表单
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * 提交到服务器
     */
    public void submit() {
        // With images, the upload must succeed before feedback is sent; a non-200 status or a
        // failure code sends nothing and keeps the form. With no images, the feedback is sent
        // right away with null.
        if (imagePaths.size() > 0) {
            ServiceEngine.getInstance().getApiBase().uploadFiles(imagePaths, new ResponseHandler() {
                @Override
                public void onResponse(int statusCode, String reason, JSONObject data) {
                    if (statusCode != 200) {
                        return;
                    }
                    try {
                        if (data.getInt("code") == ErrorCode.SUCCESS) {
                            JSONArray imageJsonArray = data.getJSONArray("data");
                            JSONArray uploadedImages = new JSONArray();
                            // Bounded by both lengths; for example, 2 returned URLs and 1 local
                            // path give 1 entry. Width and height come from the compressed local
                            // file, not from the server.
                            for (int i = 0; i < imageJsonArray.length() && i < imagePaths.size(); i++) {
                                String imagePath = imageJsonArray.getJSONObject(i).getString("url");
                                ImageUtils.Size size = ImageUtils.getImageSize(imagePaths.get(i));
                                JSONObject object = new JSONObject();
                                object.put("url", imagePath);
                                object.put("width", size.width);
                                object.put("height", size.height);
                                uploadedImages.put(object);
                            }
                            submitFeedback(uploadedImages);
                        }
                    } catch (Exception e) {
                        LogUtils.logException("RedCherry", e);
                    }
                }
            });
        } else {
            submitFeedback(null);
        }
    }

    /**
     * This parameter hides the field of the same name; it holds the uploaded image objects, or
     * null when there are none.
     */
    private void submitFeedback(JSONArray imagePaths) {
        // The placeholder stays if no box is ticked. The first ticked box replaces it with an
        // empty string, and each ticked box then adds its label and a comma, so autoExit plus
        // otherIssue gives "自动退出,其他,".
        String tag = "未知";
        String feedback = feedbackInput.getText().toString().trim();

        if (autoExit) {
            if (tag.equals("未知")) {
                tag = "";
            }
            tag += "自动退出,";
        }
        if (reportError) {
            if (tag.equals("未知")) {
                tag = "";
            }
            tag += "报错,";
        }
        if (noComment) {
            if (tag.equals("未知")) {
                tag = "";
            }
            tag += "不能评论,";
        }
        if (noShare) {
            if (tag.equals("未知")) {
                tag = "";
            }
            tag += "不能发分享,";
        }
        if (otherIssue) {
            if (tag.equals("未知")) {
                tag = "";
            }
            tag += "其他,";
        }

        try {
            // Sends the user id, the tag, the trimmed text and the image array; only a 200 status
            // with a success code resets the form.
            ServiceEngine.getInstance().getApiCommon().doFeedback(DataManager.getUserId(), tag, feedback, imagePaths, null, null, new ResponseHandler() {
                @Override
                public void onResponse(int statusCode, String reason, JSONObject data) {
                    try {
                        if (statusCode != 200) {
                            return;
                        }
                        if (data.getInt("code") == ErrorCode.SUCCESS) {
                            resetForm();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Buttons are compared by reference, and each matching box copies its new state into its
        // own flag.
        if (autoExitCheckBox == buttonView) {
            autoExit = isChecked;
        }
        if (errorCheckBox == buttonView) {
            reportError = isChecked;
        }
        if (noCommentCheckBox == buttonView) {
            noComment = isChecked;
        }
        if (noShareCheckBox == buttonView) {
            noShare = isChecked;
        }
        if (otherCheckBox == buttonView) {
            otherIssue = isChecked;
        }
    }
}
