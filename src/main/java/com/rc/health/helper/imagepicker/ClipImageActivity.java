/*
 * Crop screen for a picked image: it loads the file named by the "path" extra, rotates it to match
 * its stored orientation, and shows it in a ClipImageLayout under a transparent title bar. Back
 * closes without a result. The confirm button shows a progress dialog, saves the clipped bitmap to
 * CROP_IMAGE_PATH and returns that path with RESULT_OK. Exit transitions are set to fade in
 * initComplete.
 */
package com.rc.health.helper.imagepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.PathUtils;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    ClipImageLayout clipImageLayout = null;
    Dialog loadingDialog = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.imagecrop_activity;
    }

    private String tempPath = null;

    /**
     * One fixed file shared by every crop; each confirm deletes and rewrites it, so a caller must
     * use the file before starting another crop.
     */
    public static final String CROP_IMAGE_PATH = PathUtils.getImageDir()
            + "crop_image.png";
    private LinearLayout titleBar;

    @Override
    protected void initView() {
        titleBar = (LinearLayout) findViewById(R.id.titlebar);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
        // The same dialog is shown on confirm and dismissed after saving.
        loadingDialog = DialogManager.showProgressDialog(this, "正在裁剪...");
    }

    @Override
    protected void initEvent() {
        titleBar.findViewById(R.id.ll_back).setOnClickListener(this);
        titleBar.findViewById(R.id.ll_menu).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        ((ImageView) titleBar.findViewById(R.id.ll_back)
                .findViewById(R.id.backimage))
                .setImageResource(R.mipmap.come_back_white);

        ((TextView) titleBar.findViewById(R.id.ll_title)
                .findViewById(R.id.text))
                .setTextColor(getResources().getColor(R.color.white));
        ((TextView) titleBar.findViewById(R.id.ll_title)
                .findViewById(R.id.text))
                .setText("裁剪");

        ((TextView) titleBar.findViewById(R.id.ll_menu)
                .findViewById(R.id.menutext))
                .setTextColor(getResources().getColor(R.color.white));
        ((TextView) titleBar.findViewById(R.id.ll_menu)
                .findViewById(R.id.menutext))
                .setText("确定");
        titleBar.findViewById(R.id.line).setVisibility(View.GONE);

        // When the path cannot be decoded the activity finishes without setting a result, so the
        // caller receives RESULT_CANCELED.
        String path = getIntent().getStringExtra("path");
        int degree = ImageUtils.readPictureDegree(path);
        Bitmap bitmap = ImageUtils.loadBitmap(path, 1024 * 900);
        if (bitmap != null) {
            // A non-zero degree rotates the bitmap so the crop frame matches the upright picture.
            if (degree == 0)
                clipImageLayout.setImageBitmap(bitmap);
            else
                clipImageLayout.setImageBitmap(ImageUtils.rotateBitmap(bitmap,
                        degree));
        } else
            finish();
    }

    @Override
    protected void initComplete() {
        // This runs after BaseActivity has already played its entry transition, so only the exit
        // pair set here changes what finish() shows.
        setEnterAnimID(R.anim.alpha_in, R.anim.still);
        setExitAnimID(R.anim.still, R.anim.alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.ll_menu:
                loadingDialog.show();
                // Posts the clip to the main thread's queue so it runs after this click returns;
                // clipping and saving still run on the main thread.
                new Handler().post(new Runnable() {
                    public void run() {
                        Bitmap bitmap = clipImageLayout.getClippedBitmap();
                        PathUtils.deleteRecursively(CROP_IMAGE_PATH);
                        ImageUtils.saveBitmap(CROP_IMAGE_PATH,
                                bitmap);
                        loadingDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("path", CROP_IMAGE_PATH);
                        // The caller reads the crop from the "path" extra.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }
    }
}
