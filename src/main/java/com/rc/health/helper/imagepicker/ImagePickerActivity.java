/*
 * Works as a chain of activity results. The menu opens a gallery picker; the URI it returns is
 * turned into a file path and sent to ClipImageActivity; the clipped file's path is then handed
 * back to this activity's caller, and this activity closes. The two request codes keep the two
 * steps apart in onActivityResult. Without pickmode the menu is hidden, so the screen only shows
 * the image.
 */
package com.rc.health.helper.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.lib.utils.ImageUtils;
import com.rc.health.lib.utils.PathUtils;

/**
 * Shows an avatar large: the file named by the "path" extra, or else the image at the "icon"
 * URI. With "pickmode" true it also offers to change it: a picture chosen from the gallery is
 * clipped in ClipImageActivity and its file is returned under "path" with RESULT_OK.
 */
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell the result of the clip step from the result of the gallery.
     */
    private static final int REQUEST_CLIP_IMAGE = 1000;
    private static final int REQUEST_GALLERY = 1001;

    private LinearLayout backLayout;
    private LinearLayout menuLayout;
    private ImageView avatarView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_image_picker;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        ((ImageView) findViewById(R.id.backimage)).setImageResource(R.mipmap.come_back_white);
        ((TextView) findViewById(R.id.text)).setText("头像");
        ((TextView) findViewById(R.id.menutext)).setText("更换");
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Hiding the menu unless pickmode is set leaves no way to start the change flow.
        if (!getIntent().getBooleanExtra("pickmode", false)) {
            menuLayout.setVisibility(View.GONE);
        }
        String path = getIntent().getStringExtra("path");
        // A local file path takes precedence over the icon URI.
        if (!TextUtils.isEmpty(path)) {
            avatarView.setImageBitmap(ImageUtils.decodeBitmap(path, 1));
        } else {
            // Loaded through ImageLoadProxy's cache-backed loader, without placeholder images.
            ImageLoadProxy.displayImage(getIntent().getStringExtra("icon"), avatarView);
        }
    }

    @Override
    protected void initComplete() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_menu:
                openGallery();
                break;
            default:
                break;
        }
    }

    private void openGallery() {
        try {
            // ACTION_GET_CONTENT with an image type lets any app that offers images answer.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            // If nothing handles that, ACTION_PICK on the media store's images is tried; if that
            // fails as well, nothing happens.
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step or an empty result ends the chain quietly at that step.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            // ClipImageActivity is given a file path, so the returned URI is resolved to one
            // first; an empty path stops the flow here.
            String path = PathUtils.getPathFromUri(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, REQUEST_CLIP_IMAGE);
            }
        } else if (requestCode == REQUEST_CLIP_IMAGE) {
            Intent result = new Intent();
            // Passes the clipped file's path back unchanged, under the same key.
            result.putExtra("path", data.getStringExtra("path"));
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
