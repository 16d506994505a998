/*
 * Image loading listener that keeps the activity's shareBitMap in step with the outcome of one
 * load.
 */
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
class ShareInfoShareBitmapCallback implements ImageLoadingListener {
    final ShareInfoActivity activity;

    ShareInfoShareBitmapCallback(ShareInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens when loading starts, so shareBitMap keeps its previous value until the load
     * ends.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The fallback icon is decoded again on every failure.
        activity.shareBitMap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The bitmap is stored as handed over by the loader, replacing any earlier value,
        // including the fallback icon.
        activity.shareBitMap = loadedImage;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
