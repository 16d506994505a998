/*
 * Lets a user write feedback of up to 200 characters, tick problem categories and attach up to
 * three photos from the camera or a picker, then sends it to the server. Chosen photos live in
 * imagePaths, which ends with the "000000" marker that stands for the add tile while fewer than
 * three photos are chosen; GridAdapter renders that same list object. Submitting runs
 * UploadloadTask, which compresses copies of the photos off the main thread, uploads them and
 * hands the returned array to submitFeedback, which sends the text, categories and order fields. A
 * successful reply clears the form and opens MainActivity two seconds later.
 */
package com.rc.health.auxiliary.Setupthe;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.photopicker.SelectModel;
import com.photopicker.intent.PhotoPickerIntent;
import com.photopicker.intent.PhotoPreviewIntent;
import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.home.fragment.FragmentFactory;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见与反馈页面
 */
public class SuggestionsandfeedbackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    //提交按钮
    private TextView submitView;

    //输入框
    EditText inputBox;

    //计数
    TextView countView;

    //返回按钮
    private LinearLayout backLayout;

    //九宫格布局
    private GridView gridView;

    //选中的图片
    ArrayList<String> imagePaths = new ArrayList<>();

    //请求参数
    private static final int REQUEST_SELECT=10; //从相册获取照片
    private static final int REQUEST_PREVIEW=20; //预览
    private static final int REQUEST_SELECT_EXTRA=30;   //再添加更多的
    public static final int REQUEST_CAMERA=1002;
    private GridAdapter gridAdapter;
    /**
     * Target file for the camera photo, created in openCamera and read back when the
     * REQUEST_CAMERA result arrives.
     */
    private File cameraFile;
    private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5;
    /**
     * Set in submitFeedback just before sending: "1" when there is no orderId, "2" when there is
     * one.
     */
    private String orderType;
    /**
     * Read from the launching intent in initData; when it is empty the category boxes are shown,
     * otherwise they are hidden and the photo section is titled as product pictures.
     */
    private  String orderId;
    private TextView picLimitView;
    private TextView feedbackView;
    private RelativeLayout checkBoxLayout;
    //选中的多选框
    private boolean autoExitChecked,errorChecked,noCommentChecked,noShareChecked,otherChecked;
    /**
     * Temp-dir paths of the compressed copies, filled by UploadloadTask and emptied in
     * showSuccessDialog so a later submission starts from none.
     */
    private ArrayList uploadPaths=new ArrayList<String>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_suggestionsandfeedback;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to Umeng analytics, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's file must outlive this activity if the system recreates it meanwhile.
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gives onActivityResult the camera target again after the activity was recreated during
        // capture.
        cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
    }

    @Override
    protected void initView() {
        backLayout= (LinearLayout) findViewById(R.id.ll_back);
        inputBox= (EditText) findViewById(R.id.et_Input_box);
        submitView= (TextView) findViewById(R.id.tv_submit);
        checkBoxLayout= (RelativeLayout) findViewById(R.id.rl_checkbox);
        gridView= (GridView) findViewById(R.id.gridView);
        feedbackView= (TextView) findViewById(R.id.tv_feedback);
        picLimitView= (TextView) findViewById(R.id.tv_pic_limit);
        countView= (TextView) findViewById(R.id.tv_count);
        // Starts the counter in the same "length/200" form that afterTextChanged keeps updating.
        countView.setText("0/200");
        //多选框
        checkBox1= (CheckBox) findViewById(R.id.cb_checkbox);
        checkBox2= (CheckBox) findViewById(R.id.cb_checkbox1);
        checkBox3= (CheckBox) findViewById(R.id.cb_checkbox2);
        checkBox4= (CheckBox) findViewById(R.id.cb_checkbox3);
        checkBox5= (CheckBox) findViewById(R.id.cb_checkbox4);


        // The back icon is looked up inside the ll_back layout, since a back image and a title
        // text sit inside included layouts.
        ImageView backImage= (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        backImage.setImageResource(R.mipmap.ic_back);

        TextView textView= (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        textView.setText(R.string.Suggestions_and_feedback);
        textView.setTextColor( getResources().getColor(R.color.color_carbon_black));
    }

    @Override
    protected void initEvent() {
        //返回按钮点击事件
        backLayout.setOnClickListener(this);

        //提交按钮
        submitView.setOnClickListener(this);

        //监听输入内容
        inputBox.addTextChangedListener(textWatcher);

        //监听多选框点击事件
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);

        // The add tile opens the source dialog; any photo tile opens the preview at that position
        // with the whole imagePaths list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds imagePaths itself, so the item at a position is the path at
                // that index in imagePaths.
                String item= (String) parent.getItemAtPosition(position);
                if("000000".equals(item)){
                    //弹出Dialog
                    showPickDialog();
                }else{
                    PhotoPreviewIntent intent=new PhotoPreviewIntent(SuggestionsandfeedbackActivity.this);
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        });
    }

    @Override
    protected void initData() {
        orderId =getIntent().getStringExtra("orderId");
        if(TextUtils.isEmpty(orderId)){
            checkBoxLayout.setVisibility(View.VISIBLE);
        }else{
            checkBoxLayout.setVisibility(View.GONE);
            feedbackView.setText("商品图片");
        }

        //初始化界面 添加加号图片
        imagePaths.add("000000");
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);

    }

    @Override
    protected void initComplete() {

    }


    /*
    * 接收Intentresult,将获得的路径集合刷新到九宫格
    * */
    private void refreshImages(ArrayList<String> list){
        // Rebuilds imagePaths from the given list with exactly one marker at the end. Example: the
        // picker returns [a, b] and the list becomes [a, b, "000000"], shown as two photos plus
        // the add tile; with [a, b, c] the list reaches four entries and GridAdapter drops the
        // marker, so no add tile appears. The passed list itself also ends with the marker
        // afterwards.
        if (imagePaths != null && imagePaths.size()>0) {
            imagePaths.clear();
        }

        //去除集合中看加号图片的路径
        if (list.contains("000000")) {
            list.remove("000000");
        }

        list.add("000000");
        imagePaths.addAll(list);

        // A new adapter is set rather than notifying, so the constructor's four-entry check runs
        // again on the rebuilt list.
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);
    }

    public void showPickDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before setContentView because an AlertDialog installs its own
        // content when first shown, which would otherwise replace the custom layout.
        dialog.show();

        final Window window = dialog.getWindow();

        window.setContentView(R.layout.item_popupwindows);

        window.setGravity(Gravity.BOTTOM);

        //透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button camera = (Button)window.findViewById(R.id.item_popupwindows_camera);

        //点击拍照
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });
        Button Photo = (Button)window.findViewById(R.id.item_popupwindows_Photo);

        //点击从相册选择，跳转到选择图片的界面
        Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerIntent intent=new PhotoPickerIntent(SuggestionsandfeedbackActivity.this);
                // Multi-select capped at three in total, pre-selecting the current imagePaths; the
                // chosen list comes back under "select_result" with REQUEST_SELECT.
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCamera(true);
                intent.setMaxTotal(3);
                intent.setSelectedPaths(imagePaths);
                startActivityForResult(intent,REQUEST_SELECT);
                dialog.dismiss();
            }
        });
        Button cancel= (Button) window.findViewById(R.id.item_popupwindows_nobgd);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void showSuccessDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Not cancelable, so the user cannot dismiss it before the delayed return to MainActivity.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        window.setAttributes(lp);
        //透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        window.setContentView(R.layout.show_popupwindou_text);
        //清空输入框
        inputBox.setText("");

        //清除多选框状态
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox5.setChecked(false);

        //清空图片
        uploadPaths.clear();
        //延时返回主页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SuggestionsandfeedbackActivity.this, MainActivity.class);
                FragmentFactory.clealFragment();
                startActivity(intent);
                dialog.dismiss();
            }
        },2000);
    }

    private Handler handler=new Handler();
    private TextWatcher textWatcher=new TextWatcher() {
        private CharSequence charSequence;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            charSequence=s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is captured before any trimming so the cursor can be put back
            // afterwards.
            selectionStart=inputBox.getSelectionStart();
            selectionEnd=inputBox.getSelectionEnd();

            countView.setText(s.length()+"/200");
            // Past 200 characters, it deletes from one position before the cursor start up to the
            // selection end, which removes the character just typed when nothing is selected.
            // setText then runs this watcher again with the shorter text, which passes the check,
            // so the correction does not repeat.
            if(s.length()>200){
                Toast.makeText(SuggestionsandfeedbackActivity.this,"你输入的字数已经超过了限制！",Toast.LENGTH_SHORT).show();
                s.delete(selectionStart-1,selectionEnd);
                int Start=selectionStart;
                inputBox.setText(s);
                inputBox.setSelection(Start);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard when a touch reaches the activity without any view consuming it.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_submit:

                //上传图片
                new UploadloadTask().execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box sets only its own flag, and unchecking clears it, so the flags always mirror
        // the five boxes.
        if(checkBox1 == buttonView){
            autoExitChecked=isChecked;
        }
        if(checkBox2 == buttonView){
            errorChecked=isChecked;
        }
        if(checkBox3 == buttonView){
            noCommentChecked=isChecked;
        }
        if(checkBox4 == buttonView){
            noShareChecked=isChecked;
        }
        if(checkBox5 == buttonView){
            otherChecked=isChecked;
        }
    }

    private void submitFeedback(JSONArray images){

        // Starts as "未知" and the first checked category replaces it with an empty string; every
        // checked label is then appended with a trailing comma. Example: with the error and other
        // boxes checked the result is "报错,其他,"; with none checked it stays "未知".
        String sponseType="未知";
        String sponseContent=inputBox.getText().toString().trim();
        if(autoExitChecked){
            if(sponseType.equals("未知")){
                sponseType="";
            }
                sponseType+="自动退出,";
        }
        if(errorChecked){
            if(sponseType.equals("未知")){
                sponseType="";
            }
               sponseType+="报错,";
        }
        if(noCommentChecked){
            if(sponseType.equals("未知")){
                sponseType="";
            }
                sponseType+="不能评论,";
        }
        if(noShareChecked){
            if(sponseType.equals("未知")){
                sponseType="";
            }
            sponseType+="不能发分享,";
        }
        if(otherChecked){
            if(sponseType.equals("未知")){
                sponseType="";
            }
            sponseType+="其他,";
        }

        if(TextUtils.isEmpty(orderId)){
            orderType="1";
        }else{
            orderType="2";
        }

        try {
            // Sends user id, category string, trimmed text, uploaded image array, order type and
            // order id. Only an HTTP 200 reply whose code equals ErrorCode.SUCCESS shows the
            // success dialog; other replies and JSON errors leave the form as it was.
            ServiceEngine.getInstance().getApiCommon().doFeedback(DataManager.getUserId(),sponseType,sponseContent , images, orderType, orderId, new ResponseHandler() {
                @Override
                public void onResponse(int httpCode, String errMsg, JSONObject content) {
                    try {
                        if (httpCode == 200) {
                            if (content.getInt("code") == ErrorCode.SUCCESS) {
                                showSuccessDialog();
                            }
                        }
                    } catch (Exception ex) {
                    }

                }
            });
        } catch (Exception ex) {
            LogUtils.error("RedCherry", ex);
        }
    }

    final void openCamera() {
        try {
            // Each capture gets a fresh timestamp-named file in the temp dir, so earlier photos
            // are not overwritten.
            cameraFile=new File(PathUtils.getTempDir(), PathUtils.generateTimestampFileName("jpg"));
            // When no camera app can handle the intent, the exception is caught and nothing else
            // happens.
            startActivityForResult(buildCameraIntent(cameraFile), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
        }
    }

    private Intent buildCameraIntent(File outPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to this file, so the result
        // intent carries no image and cameraFile supplies the path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPath));

        return intent;
    }

    /**
     * Running list of chosen photo paths across results; the picker and preview replace it, while
     * camera results append to it.
     */
    ArrayList<String> pickedImages=new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; a cancelled picker, preview or camera leaves the
        // grid as it was.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_SELECT:
                    // The picker returns its full selection, so it replaces pickedImages rather
                    // than adding to it.
                    pickedImages=data.getStringArrayListExtra("select_result");

                    Log.d("RedCherry", "list: list = [" + pickedImages.size());

                    //刷新图片路径
                    refreshImages(pickedImages);
                    break;
                case REQUEST_PREVIEW:
                    //预览界面传来的
                    ArrayList<String> sel  = data.getStringArrayListExtra("preview_result");
                    // The preview's list replaces pickedImages, as the picker's does.
                    pickedImages = sel;

                    Log.d("RedCherry", "ListExtra: ListExtra = [" + sel.size());


                    refreshImages(sel);
                    break;

                case REQUEST_SELECT_EXTRA:
                    ArrayList<String> addedPhotos=data.getStringArrayListExtra("select_result");
                    pickedImages.addAll(addedPhotos);

                    Log.d("RedCherry", "list: list = [" + pickedImages.size());

                    //刷新图片路径
                    refreshImages(pickedImages);

                    break;

                case REQUEST_CAMERA:
                    //拍照完成
                    String filename=cameraFile.getAbsolutePath();
                    LogUtils.debug("RedCherry",filename);
                    pickedImages.add(filename);
                    refreshImages(pickedImages);

                    break;

            }
        }


    }


    //GridView适配器
    class GridAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private LayoutInflater inflater;
        /**
         * Stores the caller's list itself, so later changes to imagePaths show after
         * notifyDataSetChanged. Four entries means three photos plus the trailing marker, so the
         * marker is removed and the grid stops at three photos with no add tile.
         */
        public GridAdapter(ArrayList<String> items) {
            //items:图片paths,
            this.items = items;

            if(items.size()==4){
                items.remove(items.size()-1);
            }
            inflater = LayoutInflater.from(SuggestionsandfeedbackActivity.this);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the path string, which the grid click listener casts back to String.
            return getPath(position);
        }
        public String getPath(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflated views are reused with their holder in the tag, so the lookups run once per
            // row view.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.item_image,parent,false);
                holder.imageView= (ImageView) convertView.findViewById(R.id.imageView);
                holder.closeView= (ImageView) convertView.findViewById(R.id.image_close);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }

            final String path = items.get(position);
            if(path.equals("000000")){
                holder.imageView.setImageResource(R.mipmap.redcherry_pp_ic_plus);
            }else{
                Glide.with(SuggestionsandfeedbackActivity.this).load(path)
                        .error(R.mipmap.default_error)
                        .placeholder(R.mipmap.default_error)
                        .dontAnimate()
                        .centerCrop().into(holder.imageView);
            }
            // The add tile gets no close icon; every photo tile does.
            if (imagePaths.get(position).equals("000000")){
                holder.closeView.setVisibility(View.GONE);
            }else {
                holder.closeView.setVisibility(View.VISIBLE);
            }

            // The counter excludes the marker. Example: [a, "000000"] shows "1/3", while [a, b,
            // c], whose marker the constructor removed, shows "3/3".
            if(imagePaths.contains("000000")){
                picLimitView.setText((imagePaths.size()-1)+"/3");
            }else{
                picLimitView.setText(imagePaths.size()+"/3");
            }

            //删除图片
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At three entries without a marker the grid is full, so the marker is
                    // appended before removal to bring the add tile back. Example: [a, b, c] with
                    // b closed becomes [a, b, c, "000000"], then [a, c, "000000"].
                    if (imagePaths.size()==3){
                        LogUtils.debug("RedCherry", "*****************");
                        if(!imagePaths.contains("000000")){
                            imagePaths.add("000000");
                        }
                    }
                    imagePaths.remove(position);
                    // The same position is removed from pickedImages so that later camera results
                    // build on the reduced list.
                    pickedImages.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder{
            ImageView imageView;
            ImageView closeView;
        }
    }


    class UploadloadTask extends AsyncTask<Integer, Integer, String>{

        /**
         * These values, 409,600 and 1,881,600, are passed to ImageUtils.compressImage as its size
         * and pixel limits.
         */
        int sizeLimit = 400 * 1024;
        int pixelLimit = 1600 * 1176;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread once compression is finished, and starts the upload from
            // there.
            this.uploadImages(s);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return compressImages(params);
        }

        protected String compressImages(Integer... params) {
            // Skips the marker, copies each photo into the temp dir and compresses the copy in
            // place, so the user's original files are left untouched.
            for (int i = 0; i < imagePaths.size(); i++) {
                if (!imagePaths.get(i).equals("000000")) {
                    String dstPath = PathUtils.getTempDir() +PathUtils.generateTimestampFileName("jpg");

                    PathUtils.copyFile(imagePaths.get(i), dstPath);

                    ImageUtils.compressImage(dstPath, dstPath, sizeLimit, pixelLimit);

                    uploadPaths.add(dstPath);
                }
            }

            // uploadImages receives this string but does not use it; uploadPaths carries the real
            // result.
            return "执行完毕";
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected void uploadImages(String result) {
            // Uploads the compressed copies when there are any, otherwise submits straight away
            // with an empty array.
            if (uploadPaths.size() > 0) {
                ServiceEngine.getInstance().getApiBase().uploadFiles(uploadPaths, new ResponseHandler() {
                    @Override
                    public void onResponse(int httpCode, String errMsg, JSONObject content) {

                        try {
                            if (httpCode == 200) {
                                if (content.getInt("code") == ErrorCode.SUCCESS) {
                                    // The server's "data" array is passed unchanged to
                                    // submitFeedback as the feedback's images.
                                    JSONArray result = content.getJSONArray("data");
                                    submitFeedback(result);
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.error("RedCherry", ex);
                        }
                    }
                });
            } else {
                submitFeedback(new JSONArray());
            }

            // Calls the base onPostExecute with the result string after the upload has been
            // started.
            super.onPostExecute(result);
        }
    }

}
