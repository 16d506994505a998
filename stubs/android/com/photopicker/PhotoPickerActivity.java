/*
 * Stand-in for the PhotoPicker library's picker screen (here under com.photopicker), which no
 * registry serves. Shows the device's images from MediaStore, newest first, in a grid (after a
 * camera tile when asked for); the user ticks up to the maximum total and confirms, and the
 * ticked paths, in the order they were ticked, go back as the string list extra "select_result".
 * Paths handed in as already chosen start ticked when they are among the images or are files on
 * the device.
 */
package com.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rc.health.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images into one list and keeps the ticked paths in a second, ordered list
 * that the grid, the done button's count and the result all read; with the camera tile on, every
 * grid position is one past its image. The select mode extra is stored by PhotoPickerIntent but
 * never read here, so any mode allows several images to be ticked, unlike the library, where the
 * mode chooses between single and multiple choice.
 */
public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    private static final int REQUEST_CAMERA = 100;
    private static final int COLUMNS = 3;

    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean showCamera;
    private int maxTotal;
    private Uri cameraUri;
    private Button doneButton;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_photo_picker);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        maxTotal = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);

        loadImages();
        ArrayList<String> given = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (given != null) {
            for (String path : given) {
                if (selected.size() < maxTotal && !selected.contains(path)
                        && (images.contains(path) || new File(path).isFile())) {
                    selected.add(path);
                }
            }
        }

        findViewById(R.id.stub_picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneButton = (Button) findViewById(R.id.stub_picker_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        GridView grid = (GridView) findViewById(R.id.stub_picker_grid);
        grid.setNumColumns(COLUMNS);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    toggle((String) adapter.getItem(position));
                }
            }
        });
        updateDoneButton();
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxTotal) {
            Toast.makeText(this, "最多只能选择" + maxTotal + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + maxTotal + ")");
    }

    /**
     * The photo is written to a new MediaStore entry, so it joins the device's images.
     */
    private void openCamera() {
        if (selected.size() >= maxTotal) {
            Toast.makeText(this, "最多只能选择" + maxTotal + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        Uri taken = cameraUri;
        cameraUri = null;
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(taken, null, null);
            return;
        }
        String path = null;
        Cursor cursor = getContentResolver().query(taken, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        loadImages();
        if (path != null) {
            if (!images.contains(path)) {
                images.add(0, path);
            }
            toggle(path);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.stub_photo_picker_item, parent, false);
            }
            int side = parent.getWidth() / COLUMNS;
            if (side > 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.stub_picker_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.stub_picker_check);
            TextView label = (TextView) convertView.findViewById(R.id.stub_picker_label);
            String path = (String) getItem(position);
            if (path == null) {
                Glide.clear(image);
                image.setImageDrawable(null);
                check.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
            } else {
                Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(image);
                check.setVisibility(View.VISIBLE);
                check.setChecked(selected.contains(path));
                label.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
