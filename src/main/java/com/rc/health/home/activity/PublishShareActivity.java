/*
 * Lets the user write a share post made of a title and rich text mixed with up to nine images,
 * taken with the camera or picked from the gallery, and then publishes it. Images come back
 * through onActivityResult and are posted to a Handler, which copies and compresses them into the
 * temp directory and inserts them into the RichTextEditor. Publishing takes two chained network
 * calls: issue_upload sends the image files, and the resulting array of URLs goes to issue_commit,
 * which rebuilds the editor content as typed JSON blocks and sends the share. Both steps share
 * mLoadingDialog: showLoadingDialog opens it before the upload, each failure path dismisses it,
 * and on success it becomes a confirmation that finishes the activity.
 */
package com.rc.health.home.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.view.ColoredSnackbar;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.viewutils.richview.FileUtils;
import com.viewutils.richview.RichTextEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishShareActivity extends BaseActivity implements View.OnClickListener, RichTextEditor.OnTextChangedListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery result from a camera result.
     */
    public static final int REQUESTCODE_ALBUM = 1001;// album
    public static final int REQUESTCODE_CAMERA = 1002;// camera

    private ImageView ic_back;
    private TextView title;
    TextView publish;
    TextView tv_hint;

    RichTextEditor richTextEditor;
    private EditText et_share_title;
    private FrameLayout content_frame;

    private ImageView iv_take_photo;
    private ImageView iv_pick_photo;
    private LinearLayout ll_menu;
    private LinearLayout ll_tool;
    private LinearLayout ll_back;
    private TextView tv_limit;
    private TextView tv_top;

    SweetAlertDialog mLoadingDialog;

    /**
     * The file the camera app is told to write into. It is replaced before each capture and read
     * back in onActivityResult, so it is also saved and restored with the instance state.
     */
    private File mCameraImageFile;
    /**
     * Turns gallery content URIs into file paths. It is created in initData, so onActivityResult
     * relies on initData having run first.
     */
    private FileUtils mFileUtils;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_publish_share;
    }

    @Override
    protected void initView() {
        ic_back = (ImageView) findViewById(R.id.backimage);
        title = (TextView) findViewById(R.id.text);
        publish = (TextView) findViewById(R.id.menutext);

        ic_back.setImageResource(R.mipmap.ic_back);
        title.setText("分享健康");
        title.setTextColor(ViewUtil.getColor(R.color.red_main));
        publish.setText("发布");
        publish.setTextColor(ViewUtil.getColor(R.color.publish_default));

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        richTextEditor = (RichTextEditor) findViewById(R.id.richTextEditor);
        et_share_title = (EditText) findViewById(R.id.et_share_title);
        content_frame = (FrameLayout) findViewById(R.id.content_frame);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        iv_pick_photo = (ImageView) findViewById(R.id.iv_pick_photo);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        ll_tool = (LinearLayout) findViewById(R.id.ll_tool);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        tv_top = (TextView) findViewById(R.id.tv_top);
    }

    @Override
    protected void initEvent() {
        tv_hint.setOnClickListener(this);
        richTextEditor.setOnTextChangedListener(this);
        content_frame.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        iv_pick_photo.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_menu.setOnClickListener(this);
        // The 300 here is the same limit that onTextChanged checks and shows as "length/300".
        richTextEditor.setLength(300);

        // When the title gains focus, the editor folds back to the hint if it holds no text and no
        // images. Unlike the back check, the text is not trimmed here, so whitespace alone keeps
        // the editor visible.
        et_share_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // getRichEditData returns a map whose "text" entry is a StringBuilder and
                    // whose "imgUrls" entry is a List of paths. The casts below depend on those
                    // types.
                    HashMap<String, Object> datas = richTextEditor.getRichEditData();
                    StringBuilder content = (StringBuilder) datas.get("text");
                    List<String> list = (List<String>) datas.get("imgUrls");
                    if (content.length() == 0 && list.size() == 0) {
                        richTextEditor.setVisibility(View.GONE);
                        tv_hint.setVisibility(View.VISIBLE);
                    } else {
                        richTextEditor.setVisibility(View.VISIBLE);
                        tv_hint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        mFileUtils = new FileUtils(this);
        // The hint text depends on the account's user level. A level other than these three leaves
        // tv_top with whatever text the layout gives it.
        if (DataManager.getInstance().getAccountInfo().getUserLevel().equals("person")) {
            tv_top.setText("根据您的积分,您的分享将显示在众分享页面");
        } else if (DataManager.getInstance().getAccountInfo().getUserLevel().equals("lover")) {
            tv_top.setText("根据您的积分,您的分享将显示在达人区页面");
        } else if (DataManager.getInstance().getAccountInfo().getUserLevel().equals("expert")) {
            tv_top.setText("根据您的积分,您的分享将显示在名人堂页面");
        }

    }

    @Override
    protected void initComplete() {

    }


    @Override
    public void onClick(View v) {
        et_share_title.isFocused();
        switch (v.getId()) {
            case R.id.ll_back:
                HashMap<String, Object> datas = richTextEditor.getRichEditData();
                StringBuilder content = (StringBuilder) datas.get("text");
                List<String> list = (List<String>) datas.get("imgUrls");
                // Whitespace-only text with no images exits without asking. Otherwise the activity
                // finishes only when the dialog call returns RESULT_POSITIVE.
                if (content.toString().trim().length() == 0 && list.size() == 0) {
                    finish();
                    return;
                }
                if (DialogManager.showTwoButtonDialog(PublishShareActivity.this, "提示",
                        "输入内容没有发布,是否退出!", "确定", "取消") == DialogManager.RESULT_POSITIVE) {
                    finish();
                }

                break;
            case R.id.ll_menu:
                // Publishing needs a network connection. Trimmed-empty text with no images does
                // nothing and shows no message. Otherwise the dialog is shown before the upload
                // starts, because the upload and commit callbacks are what close it.
                if (NetUtils.isNetworkAvailable(this)) {
                    HashMap<String, Object> data = richTextEditor.getRichEditData();
                    StringBuilder contents = (StringBuilder) data.get("text");
                    List<String> imageList = (List<String>) data.get("imgUrls");
                    if (contents.toString().trim().length() == 0 && imageList.size() == 0) {
                        break;
                    }
                    showLoadingDialog();
                    issue_upload();
                } else {
                    Toast.makeText(this, ViewUtil.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                break;
            // Tapping the empty content area or the hint replaces the hint with the editor and
            // puts the cursor in it.
            case R.id.content_frame:
            case R.id.tv_hint:
                richTextEditor.setVisibility(View.VISIBLE);
                tv_hint.setVisibility(View.GONE);
                richTextEditor.focusEditor();
                break;
            case R.id.iv_take_photo:
                // The hint is swapped for the editor before the camera opens, so the returned
                // image is inserted into a visible editor.
                if (tv_hint.getVisibility() == View.VISIBLE) {
                    richTextEditor.setVisibility(View.VISIBLE);
                    tv_hint.setVisibility(View.GONE);
                    richTextEditor.focusEditor();
                }
                HashMap<String, Object> datas1 = richTextEditor.getRichEditData();
                List<String> list1 = (List<String>) datas1.get("imgUrls");
                // The nine-image limit is checked before the camera launches. With 8 images one
                // more capture is allowed, which makes 9. At 9, only a toast appears.
                if (list1.size() < 9) {
                    openCamera();
                } else {
                    ToastUtils.show2(ViewUtil.getContext(), "最多只能发布9张图片");
                }

                break;
            case R.id.iv_pick_photo:
                if (tv_hint.getVisibility() == View.VISIBLE) {
                    richTextEditor.setVisibility(View.VISIBLE);
                    tv_hint.setVisibility(View.GONE);
                    richTextEditor.focusEditor();
                }
                HashMap<String, Object> datas2 = richTextEditor.getRichEditData();
                List<String> list2 = (List<String>) datas2.get("imgUrls");
                // The same nine-image limit applies to gallery picks.
                if (list2.size() < 9) {
                    startAlbum();
                } else {
                    ToastUtils.show2(ViewUtil.getContext(), "最多只能发布9张图片");
                }

                break;
        }
    }


    @Override
    public void onTextChanged(RichTextEditor view) {
        HashMap<String, Object> datas = view.getRichEditData();
        StringBuilder content = (StringBuilder) datas.get("text");
        List<String> list = (List<String>) datas.get("imgUrls");
        LogUtils.log("RedCherry", "onTextChanged");
        int length = content.toString().trim().length();
        if (length >= 300) {
            Toast.makeText(this, "最多输入不超过300", Toast.LENGTH_SHORT).show();
        } else if (list.size() >= 9) {
            Toast.makeText(this, "最多只能插入9张图片", Toast.LENGTH_SHORT).show();
        } else {
            // The clickable flag set here is separate from the ll_menu click handler, which is
            // what actually starts publishing.
            if (length == 0) {
                publish.setTextColor(ViewUtil.getColor(R.color.black));
                publish.setText("分享");
                publish.setTextColor(ViewUtil.getColor(R.color.publish_default));
                publish.setClickable(true);
            } else {
                publish.setTextColor(ViewUtil.getColor(R.color.red_main));
                publish.setText("分享");
                publish.setClickable(false);
            }
            tv_limit.setText(length + "/300");
        }
    }

    @Override
    public void beforTextChanged(RichTextEditor editor) {
        LogUtils.log("RedCherry", "beforTextChanged");

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Tries ACTION_GET_CONTENT for any image type first. If no activity handles it, the code falls
     * back to ACTION_PICK on the external media store. If that also fails, nothing happens and no
     * message is shown.
     */
    private void startAlbum() {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, REQUESTCODE_ALBUM);
        } catch (ActivityNotFoundException e) {
            try {
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUESTCODE_ALBUM);
            } catch (Exception e1) {
            }
        }
    }


    private void openCamera(){
        try {
            // Each capture gets a new timestamped jpg in the temp directory. If no camera app
            // exists, the exception is swallowed, but mCameraImageFile has already been replaced.
            mCameraImageFile = new File(PathUtils.getTempDir(), PathUtils.generateTimestampFileName("jpg"));
            Intent intent = getTakePickIntent(mCameraImageFile);
            startActivityForResult(intent, REQUESTCODE_CAMERA);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; the next one reads the file it writes from here.
        outState.putSerializable("cameraImageFile", mCameraImageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value is null if no capture was started before the state was saved.
        mCameraImageFile = (File) savedInstanceState.getSerializable("cameraImageFile");
    }

    private Intent getTakePickIntent(File f) {
        // With EXTRA_OUTPUT the camera writes the full image to the given file and does not return
        // it in the result intent. That is why onActivityResult reads mCameraImageFile instead of
        // data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    @Override
    protected void onPresetContentView() {
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the screen opens. ADJUST_RESIZE
        // shrinks the layout so views at the bottom stay above the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        |  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The gallery path comes from the URI and the camera path
        // from the saved file. Both use message code 1100002, so they share the same
        // copy-and-compress handling on the main thread after a 50 ms delay.
        if (resultCode == RESULT_OK) {
            Message message = Message.obtain();
            if(requestCode == REQUESTCODE_ALBUM) {
                Uri uri = data.getData();
                String path = mFileUtils.getPathFromUri(uri);
                message.what = 1100002;
                message.obj = path;
            } else if(requestCode == REQUESTCODE_CAMERA) {
                if (resultCode == RESULT_OK) {
                    message.what = 1100002;
                    message.obj = mCameraImageFile.getAbsolutePath();
                }
            }
            handler.sendMessageDelayed(message, 50);
        }
    }

    /**
     * Main-thread handler that turns an image path into a compressed copy inside the editor.
     * 1100002 works on a copy of the file, while 1100003 compresses the given file itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100002:
                    // copy the picked image to a new file before compressing it
                    String path = PathUtils.getTempDir() + PathUtils.generateTimestampFileName("jpg");
                    PathUtils.copyFile( msg.obj.toString(), path);
                    // The source and destination are the same path, so the copy is compressed in
                    // place and the picked or captured original is left untouched.
                    ImageUtils.compressImage(path, path,
                            400 * 1024,
                            1881600);
                    richTextEditor.insertImage(path);
                    break;
                case 1100003:
                    // Here compression overwrites the file at the path carried in the message.
                    ImageUtils.compressImage( msg.obj.toString(),   msg.obj.toString(),
                            400 * 1024,
                            1881600);

                    richTextEditor.insertImage(msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * First step of publishing, called after showLoadingDialog. If there is at least one image it
     * uploads the files and hands the response's "data" array to issue_commit.
     */
    public void issue_upload() {
        // Paths are collected in editor order, and only items with a non-empty image path take part in the
        // upload.
        List<RichTextEditor.EditData> editList = richTextEditor.buildEditData();

        ArrayList<String>  paths = new ArrayList<String>();
        for (int i = 0; i < editList.size(); i++) {
            RichTextEditor.EditData itemData = editList.get(i);
            if(itemData.imagePath != null && itemData.imagePath.length() > 0) {
                paths.add(itemData.imagePath);
            }
        }
        if(paths.size() > 0) {
            // issue_commit runs only on status 200 with code 1000. Any other outcome, an exception
            // included, ends here and closes the loading dialog.
            ServiceEngine.getInstance().getApiBase().uploadFiles(paths, new ResponseHandler() {
                @Override
                public void onResponse(int states, String msg, JSONObject response) {
                    try {
                        if (states == 200) {
                            int code = response.getInt("code");
                            if (code == ErrorCode.SUCCESS) {
                                JSONArray array = response.getJSONArray("data");
                                issue_commit(array);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException("RedCherry", e);
                    }
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            // With no images the commit goes ahead with an empty array, so the share contains text
            // blocks only.
            issue_commit(new JSONArray());
        }

    }



    /**
     * Walks the editor items again and pairs the k-th image item with the k-th upload result's
     * "url". This relies on buildEditData returning the same order that issue_upload used.
     * Example: items [text "a", image1, text "", image2] with results [u1, u2] give [{text, a},
     * {img, u1}, {img, u2}], and the empty text item is dropped.
     */
    final void issue_commit(JSONArray array) {
        try {
            String title = et_share_title.getEditableText().toString();
            JSONArray jsonArray = new JSONArray();

            List<RichTextEditor.EditData> editList = richTextEditor.buildEditData();
            int index = 0;
            for (int i = 0; i < editList.size(); i++) {
                JSONObject dataJson = new JSONObject();
                RichTextEditor.EditData itemData = editList.get(i);
                // An image item with no matching result left falls through to the text check. It
                // is kept only if its inputStr is non-empty.
                if(itemData.imagePath != null && itemData.imagePath.length() > 0 && array != null && index < array.length()) {
                    dataJson.put("type", "img");
                    JSONObject info = array.getJSONObject(index++);
                    dataJson.put("content", info.getString("url"));
                    jsonArray.put(dataJson);
                } else if(itemData.inputStr.length() > 0) {
                    dataJson.put("type", "text");
                    dataJson.put("content", itemData.inputStr);
                    jsonArray.put(dataJson);
                }
            }



            // Sends the user id, level, title, the ordered content blocks and the raw upload
            // result array.
            ServiceEngine.getInstance().getApiShare().makeShare( DataManager.getUserId(), DataManager.getInstance().getAccountInfo().getUserLevel(), title, jsonArray, array,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(int states, String msg, JSONObject response) {
                            try {
                                if (states == 200) {
                                    int code = response.getInt("code");
                                    if (code == ErrorCode.SUCCESS) {
                                        // On success the dialog is not closed. It becomes the
                                        // confirmation that finishes the activity.
                                        dismissLoadingDialog();
                                    } else {
                                        // The warning uses the server's "msg" field, or the
                                        // callback's msg when that field is absent.
                                        mLoadingDialog.setTitleText("").changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        mLoadingDialog.dismiss();
                                        ColoredSnackbar.warning(Snackbar.make(publish, response.optString("msg", msg), Snackbar.LENGTH_SHORT)).show();
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                LogUtils.logException("RedCherry", e);
                            }
                            // Any other status, or a reply that cannot be read, also closes it.
                            mLoadingDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
            mLoadingDialog.dismiss();
        }
    }




    /**
     * The dialog is built once and reused on later publishes. It is not cancelable, so the user
     * cannot close it while a request is running.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new SweetAlertDialog(PublishShareActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            mLoadingDialog.getProgressHelper().setBarColor(PublishShareActivity.this.getResources().getColor(R.color.red_main));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setTitleText("分享中...");
        }
        mLoadingDialog.show();
    }

    /**
     * Does not close the dialog. It turns the dialog into a success alert whose confirm button
     * finishes the activity, and does nothing if the dialog was never created.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.setTitleText("提示").setContentText("文章将在10分钟内审核完成，审核通过即可发布，并将获取积分").setConfirmText("确定").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            mLoadingDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                }
            });
        }
    }
}
