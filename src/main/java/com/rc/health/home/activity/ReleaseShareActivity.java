/*
 * Lets the user compose a shared health post with a title, a body with a running count shown
 * against 300, and up to eight photos shown in a grid. The grid is backed by imagePaths, which
 * normally ends with a "000000" entry that draws the plus tile. Picker, preview, server-photo and
 * camera results all come back through onActivityResult into loadAdpater, which rebuilds that list
 * and sets a new adapter. Pressing release runs UploadloadTask, which copies and compresses local
 * photos, uploads them, and merges the returned entries with photos that are already http URLs
 * before issue_commit posts the share. The task and issue_commit share one loading dialog, which
 * ends either as a success notice whose confirm button finishes the activity, or dismissed.
 */
package com.rc.health.home.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.photopicker.SelectModel;
import com.photopicker.intent.PhotoPickerIntent;
import com.photopicker.intent.PhotoPreviewIntent;
import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReleaseShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the four result sources apart: multi-photo
     * picker, preview, previously uploaded photos, and camera.
     */
    private static final int REQUEST_PICKER_CODE = 10;
    private static final int REQUEST_PREVIEW_CODE = 20;
    private static final int REQUEST_SYSYTEM_CODE = 30;
    public static final int REQUESTCODE_CAMERA = 1002;

    private GridView gridView;
    private GridAdapter gridAdapter;
    private ImageView ic_back;
    private TextView title;
    private LinearLayout ll_back;
    private TextView tv_limit, tv_pic_limit;
    private EditText et_title, et_content;
    private Button btn_release;

    /**
     * 拍照产生的原始图片
     */
    private File mCameraImageFile;
    /**
     * Temporary compressed copies of the local photos. UploadloadTask clears it before each
     * release, fills it in the background and passes it to uploadFiles, so its order follows the
     * order of local paths in imagePaths.
     */
    private ArrayList imageUploadPaths = new ArrayList();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_release_share;
    }

    @Override
    protected void initView() {


        gridView = (GridView) findViewById(R.id.gridView);
        ic_back = (ImageView) findViewById(R.id.backimage);
        title = (TextView) findViewById(R.id.text);

        ic_back.setImageResource(R.mipmap.ic_back);
        title.setText("分享健康");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        tv_pic_limit = (TextView) findViewById(R.id.tv_pic_limit);

        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        btn_release = (Button) findViewById(R.id.btn_release);

    }

    @Override
    protected void initEvent() {
        // The back area is routed to onClick below, which only finishes the activity.
        ll_back.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The plus tile is the "000000" entry, so tapping it opens the source chooser. Any
                // other tile opens the preview at that position with the whole list, and its
                // result replaces the selection under REQUEST_PREVIEW_CODE.
                if ("000000".equals(parent.getItemAtPosition(position))) {
                    showDialog();
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(ReleaseShareActivity.this);
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        et_content.addTextChangedListener(watcher);
        btn_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first, so without a network nothing is copied and no dialog appears.
                if (!NetUtils.isNetworkAvailable(ReleaseShareActivity.this)) {
                    ToastUtils.show2(ReleaseShareActivity.this, "没有网络连接");
                    return;
                }

                // imagePaths holds the plus-tile entry whenever fewer than eight photos are
                // chosen, so a size of 1 means only that tile. For example, one photo gives [path,
                // "000000"], size 2, which passes.
                if (imagePaths.size() == 0 || imagePaths.size() == 1) {
                    ToastUtils.show2(ReleaseShareActivity.this, "请插入最少一张图片");

                    return;
                }
                RedCheryEngine.getInstance().onEvent(ReleaseShareActivity.this,"makeshare", null);
                final UploadloadTask task = new UploadloadTask();
                // The dialog is shown before the task starts, so it is already on screen when the
                // upload and commit callbacks change or dismiss it.
                showLoadingDialog();
                task.execute();

            }
        });
    }

    /**
     * Only onTextChanged acts: each edit of the body refreshes the character counter.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int position, int before, int count) {
            LogUtils.debug("RedCherry", "onTextChanged" + charSequence.toString());
            setTextContentLimit(charSequence);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds a bottom sheet from dialog_pick_photo with four choices: previously uploaded photos,
     * camera, multi-photo picker and cancel. The dialog is shown first and its window content is
     * then replaced. Each button dismisses it after starting its action.
     */
    public void showDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面,dialog_pick_photo.xml文件中定义view内容
        window.setContentView(R.layout.dialog_pick_photo);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The full display width makes the sheet span the screen, and the transparent background
        // leaves only the layout's own drawing visible.
        lp.width = display.getWidth(); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View phone_pick_system = window.findViewById(R.id.item_pick_system);
        phone_pick_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhotoFromServer();
                dialog.dismiss();
            }
        });
        Button carmer = (Button) window.findViewById(R.id.item_popupwindows_camera);
        carmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });

        Button btn_photo = (Button) window.findViewById(R.id.item_popupwindows_Photo);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerIntent intent = new PhotoPickerIntent(ReleaseShareActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCamera(true);
                // The picker is capped at 8 to match the grid limit. It is handed the current
                // list, including the plus-tile entry, as the selected paths.
                intent.setMaxTotal(8);
                intent.setSelectedPaths(imagePaths);
                startActivityForResult(intent, REQUEST_PICKER_CODE);
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) window.findViewById(R.id.item_popupwindows_nobgd);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 拉出原来上传的图片
     */
    final void getPhotoFromServer() {
        // Opens PhotoPickServerActivity with the current list under "default_result". Its
        // "select_result" list is appended to the selection under REQUEST_SYSYTEM_CODE instead of
        // replacing it.
        Intent intent = new Intent();
        intent.setClass(this, PhotoPickServerActivity.class);
        intent.putStringArrayListExtra("default_result", imagePaths);
        startActivityForResult(intent, REQUEST_SYSYTEM_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the picker, preview and camera, not just
        // on first entry.
        RedCheryEngine.getInstance().onEvent(this,"enter_makeshare", null);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(ReleaseShareActivity.this);
    }

    @Override
    protected void initData() {


        // The grid starts with only the plus tile, so the first tap opens the chooser.
        imagePaths.add("000000");
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void initComplete() {

    }

    SweetAlertDialog mLoadingDialog;

    /**
     * Backing list of the grid. The adapter holds this same object, so the close buttons and the
     * upload task act on it. It holds local file paths and http URLs, with "000000" normally last
     * as the plus tile.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Last selection returned by the picker or preview, with server picks and camera photos
     * appended. loadAdpater also appends the plus-tile entry to it.
     */
    ArrayList<String> list = new ArrayList<>();

    /**
     * Rebuilds imagePaths from paths. It clears the list, removes the first "000000" from paths,
     * appends the entry again at the end and copies everything over. For example, [a, "000000", b]
     * becomes [a, b, "000000"]. paths itself is changed, so the caller's list also ends with the
     * entry. A new adapter is set instead of notifying the old one.
     */
    private void loadAdpater(ArrayList<String> paths) {
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        paths.add("000000");
        imagePaths.addAll(paths);
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so every add and remove in this
     * adapter acts on imagePaths directly.
     */
    class GridAdapter extends BaseAdapter {

        private ArrayList<String> listUrls;
        private LayoutInflater inflater;

        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
            // Nine entries means eight photos plus the plus tile. Dropping the last entry, which
            // loadAdpater puts there as the tile, hides the add button at the limit, and it
            // changes the caller's list.
            if (listUrls.size() == 9) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(ReleaseShareActivity.this);
        }

        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public String getItem(int position) {
            return listUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflated views are reused through the ViewHolder stored as the tag, so lookups
            // happen only once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_image, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.iv_close = (ImageView) convertView.findViewById(R.id.image_close);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String uri = listUrls.get(position);

            // The plus tile uses a local drawable. Other entries are loaded by Glide from a file
            // path or URL, center-cropped, with default_error as both placeholder and error image.
            if (uri.equals("000000")) {
                holder.image.setImageResource(R.mipmap.redcherry_pp_ic_plus);
            } else {
                Glide.with(ReleaseShareActivity.this).load(uri).error(R.mipmap.default_error).placeholder(R.mipmap.default_error).dontAnimate().centerCrop().into(holder.image);
            }
            //是否显示关闭
            if (imagePaths.get(position).equals("000000")) {
                holder.iv_close.setVisibility(View.GONE);
            } else {
                holder.iv_close.setVisibility(View.VISIBLE);
            }
            // The plus tile is not counted. For example, [a, b, "000000"] shows "2/8", and eight
            // photos without the tile show "8/8".
            if (imagePaths.contains("000000")) {
                tv_pic_limit.setText(imagePaths.size() - 1 + "/8");
            } else {
                tv_pic_limit.setText(imagePaths.size() + "/8");
            }
            // A new listener is set on each bind and captures this bind's position, which the
            // removal below uses.
            holder.iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Eight entries without the plus tile means the grid is full. The tile is
                    // added back first so that, after the removal, seven photos and the tile
                    // remain: 8 entries become 9, then 8.
                    if (imagePaths.size() == 8) {
                        LogUtils.debug("RedCherry", "*****************");
                        if (!imagePaths.contains("000000")) {
                            imagePaths.add("000000");
                        }
                    }
                    // Removes the same index from imagePaths and from list, then redraws the grid,
                    // which also refreshes the counter.
                    imagePaths.remove(position);
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView image, iv_close;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back area is registered here; the grid and release button have their own
        // listeners.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    final void setTextContentLimit(CharSequence charSequence) {
        // Counts the characters of the current body text on every change, e.g. "42/300".
        tv_limit.setText(charSequence.length() + "/300");
    }


    /**
     * 打开相机应用
     */
    final void openCamera() {
        try {
            // The timestamp-named file in the temp directory receives the camera's photo. The
            // field is set before launching so that onActivityResult and the saved state can find
            // it. If no camera app exists, the exception is swallowed and nothing else happens.
            mCameraImageFile = new File(PathUtils.getTempDir(), PathUtils.generateTimestampFileName("jpg"));
            startActivityForResult(getTakePickIntent(mCameraImageFile), REQUESTCODE_CAMERA);
        } catch (ActivityNotFoundException ignored) {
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
        // Restores the file path saved above, so a recreated activity can still read the camera
        // photo.
        mCameraImageFile = (File) savedInstanceState.getSerializable("cameraImageFile");
    }

    /**
     * 获取打开相机intent
     */
    private Intent getTakePickIntent(File f) {
        // EXTRA_OUTPUT makes the camera write the picture to the given file, which is why the
        // camera result reads mCameraImageFile and not the returned data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and the selection stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This code (10) is the one used by the multi-photo picker in showDialog. Its
                // result replaces the whole selection.
                case REQUEST_PICKER_CODE:
                    list = data.getStringArrayListExtra("select_result");
                    Log.d("RedCherry", "list: list = [" + list.size());
                    loadAdpater(list);
                    break;
                case REQUEST_PREVIEW_CODE:
                    list = data.getStringArrayListExtra("preview_result");
                    Log.d("RedCherry", "ListExtra: ListExtra = [" + list.size());
                    loadAdpater(list);
                    break;
                case REQUEST_SYSYTEM_CODE:
                    // Server picks are added to the existing list rather than replacing it.
                    ArrayList<String> list1 = data.getStringArrayListExtra("select_result");
                    list.addAll(list1);
                    Log.d("RedCherry", "list: list = [" + list.size());
                    loadAdpater(list);
                    break;
                case REQUESTCODE_CAMERA:
                    // The path comes from the file chosen in openCamera, or restored from saved
                    // state.
                    final String path = mCameraImageFile.getAbsolutePath();
                    LogUtils.debug("RedCherry", path);
                    list.add(path);
                    loadAdpater(list);
                    break;
            }
        }
    }


    final void issue_commit(JSONArray urlsArray) {
        try {
            String title = this.et_title.getEditableText().toString();


            // The body is sent as a one-element array, [{"content": text}].
            JSONArray contentArray = new JSONArray();//详情正文
            String contentStr = et_content.getText().toString();
            JSONObject object = new JSONObject();
            object.put("content", contentStr);
            contentArray.put(object);
            // Posts the user id, user level, title, body array and image entries. The callback
            // decides how the loading dialog ends.
            ServiceEngine.getInstance().getApiShare().makeShare(DataManager.getUserId(), DataManager.getInstance().getAccountInfo().getUserLevel(), title, contentArray, urlsArray,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(int httpCode, String rawJson, JSONObject response) {
                            // HTTP 200 with a success code turns the dialog into the success
                            // notice. Any other code blanks the title, switches to the warning
                            // type, then dismisses the dialog.
                            if (httpCode == 200) {
                                try {
                                    int errCode = response.getInt("code");
                                    if (errCode == ErrorCode.SUCCESS) {
                                        dismissLoadingDialog();
                                        return;
                                    } else {
                                        mLoadingDialog.setTitleText("").changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                        mLoadingDialog.dismiss();
                                        return;
                                    }
                                } catch (Exception e) {
                                    LogUtils.error("RedCherry", e);
                                }
                            }
                            // Any other status, or a reply that cannot be read, also closes it.
                            mLoadingDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            LogUtils.error("RedCherry", e);
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示不可取消的加载对话框
     */
    public void showLoadingDialog() {
        // Created once and reused on later releases. It cannot be cancelled, so it stays until
        // the upload fails or issue_commit changes or dismisses it.
        if (mLoadingDialog == null) {
            this.mLoadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            mLoadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red_main));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setTitleText("分享中...");
        }
        mLoadingDialog.show();
    }


    /**
     * Does not close the dialog. It turns the progress dialog into a success notice about the
     * review, and its confirm button finishes the activity. It does nothing if no dialog was
     * created.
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


    /**
     * 复制并压缩本地图片，上传后再发布分享
     */
    class UploadloadTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Passed to compressImage as its limits: 600 * 1024 = 614,400 and 1920 * 980 = 1,881,600.
         */
        int maxLength = 600 * 1024;
        int maxSize = 1920 * 980;

        @Override
        //运行在UI线程中，在调用doInBackground()之前执行。
        protected void onPreExecute() {
            super.onPreExecute();
            // A release after a failed one uploads only the photos chosen now.
            imageUploadPaths.clear();
        }

        /**
         * 异步执行后台线程将要完成的任务
         */
        @Override
        protected String doInBackground(Integer... params) {
            // Only local files are processed. The plus tile has no image, and http entries are
            // already on the server and are reused as URLs after the upload.
            for (int x = 0; x < imagePaths.size(); x++) {
                if (imagePaths.get(x).equals("000000")) {
                    continue;
                } else if (imagePaths.get(x).startsWith("http")) {
                    continue;
                } else {
                    // 拷贝一份备份
                    String dst = PathUtils.getTempDir() + PathUtils.generateTimestampFileName("jpg");
                    PathUtils.copyFile(imagePaths.get(x), dst);
                    // 压缩到合适尺寸
                    ImageUtils.compressImage(dst, dst, maxLength, maxSize);
                    imageUploadPaths.add(dst);
                }
            }
            return "执行完毕";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        // 后台后返回的字符串result 作为 onPostExecute() 的参数，由UI线程调用
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. The release check leaves imagePaths non-empty, so uploadFiles
            // is called, with an empty list when every photo is an http URL.
            if (imagePaths.size() > 0) {
                ServiceEngine.getInstance().getApiBase().uploadFiles(imageUploadPaths, new ResponseHandler() {
                    @Override
                    public void onResponse(int httpCode, String rawJson, JSONObject response) {
                        try {
                            if (httpCode == 200) {
                                int errCode = response.getInt("code");
                                if (errCode == ErrorCode.SUCCESS) {
                                    JSONArray array = response.getJSONArray("data");
                                    JSONArray urlsArray = new JSONArray();

                                    int n = 0;
                                    for (String path : imagePaths) {
                                        if (path.startsWith("http")) {
                                            Map<String, String> imgMap = new HashMap<>();
                                            imgMap.put("url", path);
                                            JSONObject pic = new JSONObject(imgMap);
                                            urlsArray.put(pic);
                                        } else if (path.equals("000000")) {
                                            continue;
                                        } else {
                                            // When fewer entries come back than local photos were
                                            // sent, the extra local photos get none, and no index
                                            // error is thrown.
                                            if (n < array.length()) {
                                                urlsArray.put(array.get(n));
                                                n = n + 1;
                                            }
                                        }
                                    }
                                    issue_commit(urlsArray);
                                    return;
                                }
                            }

                        } catch (Exception e) {
                            LogUtils.error("RedCherry", e);
                        }
                        // A failed or unreadable upload ends the release here.
                        mLoadingDialog.dismiss();
                    }
                });
            } else {
                // With no entries at all, the share is posted with an empty image array.
                issue_commit(new JSONArray());
            }

            super.onPostExecute(result);
        }

    }
}
