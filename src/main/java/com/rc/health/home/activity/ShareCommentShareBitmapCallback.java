/*
 * Image-loader callback that writes the result of loading a share image into
 * ShareCommentActivity.shareBitMap. Start and cancel do nothing. Failure and completion both write
 * the field, so whichever of them fires last decides its value.
 */
package com.rc.health.home.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rc.health.R;

class ShareCommentShareBitmapCallback
  implements ImageLoadingListener
{
  final ShareCommentActivity activity;
  
  ShareCommentShareBitmapCallback(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  public void onLoadingStarted(String imageUri, View view) {}
  
  /**
   * A failed load falls back to the launcher icon, so shareBitMap is set either way; a cancelled
   * load leaves it unchanged.
   */
  public void onLoadingFailed(String imageUri, View view, FailReason failReason)
  {
    this.activity.shareBitMap = BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.ic_launcher);
  }
  
  public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
  {
    // The loader's bitmap is stored as given and replaces any fallback icon left by an earlier
    // failure.
    this.activity.shareBitMap = bitmap;
  }
  
  public void onLoadingCancelled(String imageUri, View view) {}
}
