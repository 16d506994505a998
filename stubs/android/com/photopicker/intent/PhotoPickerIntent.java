/*
 * Stand-in for the PhotoPicker library's PhotoPickerIntent (here under com.photopicker.intent),
 * which no registry serves: starts PhotoPickerActivity for a result. The chosen paths come back
 * as the string list extra "select_result".
 */
package com.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.photopicker.PhotoPickerActivity;
import com.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model);
    }

    public void setShowCamera(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, total);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, paths);
    }
}
