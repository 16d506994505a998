/*
 * Stand-in for the PhotoPicker library's PhotoPreviewIntent (here under com.photopicker.intent),
 * which no registry serves: starts PhotoPreviewActivity for a result. The paths left after the
 * user's deletions come back as the string list extra "preview_result".
 */
package com.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int position) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, position);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }
}
