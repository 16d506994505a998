package com.rc.health.home.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rc.health.R;

/**
 * Sets shareBitMap when image loading ends, using the launcher icon on failure. A cancelled load
 * leaves shareBitMap as it was.
 */
class ShareInfoActivity$14 implements ImageLoadingListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$14(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The fallback icon is decoded again on every failure.
        this.this$0.shareBitMap = BitmapFactory.decodeResource(this.this$0.getResources(), R.mipmap.ic_launcher);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.this$0.shareBitMap = loadedImage;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
