/*
 * Stand-in for the Umeng social SDK's UMImage (com.umeng.socialize.media): the image attached to
 * a share. Shares go to no platform here, so the image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
