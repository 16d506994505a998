/*
 * Click listener for one image of the share. It copies every url of share.imageurls into a list
 * and opens ImagePagerActivity with that list and this listener's index.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the image pager at index over every image URL of the share. The list is rebuilt from
 * share.imageurls in order on each tap, so the index stays aligned.
 */
class ShareInfoImageClickListener implements View.OnClickListener {
    final ShareInfoActivity activity;
    /**
     * Position of the tapped image. For example, the third image gets 2, and the pager opens on
     * it.
     */
    final int index;

    ShareInfoImageClickListener(ShareInfoActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < activity.share.imageurls.size(); i++) {
            imageUrls.add(activity.share.imageurls.get(i).url);
        }
        // The cast selects the Serializable overload of putExtra, and the ArrayList built above is
        // serializable.
        intent.putExtra("image_urls", (Serializable) imageUrls);
        intent.putExtra("image_index", index);
        activity.startActivity(intent);
    }
}
