package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the image pager at val$index over every image URL of the share. The list is rebuilt from
 * share.imageurls in order on each tap, so the index stays aligned.
 */
class ShareInfoActivity$5 implements View.OnClickListener {
    final ShareInfoActivity this$0;
    final int val$index;

    ShareInfoActivity$5(ShareInfoActivity this$0, int index) {
        this.this$0 = this$0;
        this.val$index = index;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.this$0, ImagePagerActivity.class);
        List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < this.this$0.share.imageurls.size(); i++) {
            imageUrls.add(this.this$0.share.imageurls.get(i).url);
        }
        intent.putExtra("image_urls", (Serializable) imageUrls);
        intent.putExtra("image_index", this.val$index);
        this.this$0.startActivity(intent);
    }
}
