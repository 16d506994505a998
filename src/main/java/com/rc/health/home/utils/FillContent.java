/*
 * Fills a post's image area: fillWeiBoImgList sets up a RecyclerView grid whose column count
 * depends on how many image URLs there are, and hands the list to ImageAdapter. fillImageList
 * loads one URL of such a list into an ImageView through the Universal Image Loader singleton,
 * using the shared mImageItemOptions. When the list holds a single image, the view is resized
 * before loading starts. After loading, returnImageType classifies the bitmap by aspect ratio, and
 * tall bitmaps get centre-cropped and, when alone, a vertical rectangle size.
 */
package com.rc.health.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rc.health.R;
import com.rc.health.home.adapter.ImageAdapter;

import java.util.List;

/**
 * 填充微博图片列表及单张图片的内容
 *
 */
public class FillContent {
    /**
     * Returned by returnImageType for bitmaps whose height is at least three times their width.
     */
    public static final  int IMAGE_TYPE_LONG_TEXT = 1;
    /**
     * Returned by returnImageType for every other bitmap.
     */
    public static final int IMAGE_TYPE_WIDTH_PIC = 3;

    /**
     * Options shared by every fillImageList call. The same default mipmap shows while loading, for
     * an empty URI and on failure. RGB_565 uses two bytes per pixel instead of four. EXACTLY
     * scales to the target view's size, EXIF orientation is honoured, and results are kept in the
     * memory cache.
     */
    private static DisplayImageOptions mImageItemOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.message_image_default) // resource or drawable
            .showImageForEmptyUri(R.mipmap.message_image_default) // resource or drawable
            .showImageOnFail(R.mipmap.message_image_default) // resource or drawable
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .cacheInMemory(true)
            .build();

    /**
     * A null list still reaches initGridLayoutManager and the ImageAdapter constructor before the
     * empty check at the end.
     */
    public static void fillWeiBoImgList(final List<String> list, final Context context, final RecyclerView recyclerView) {
        recyclerView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Column count comes from the list size; see initGridLayoutManager.
        final GridLayoutManager layoutManage = initGridLayoutManager(list, context);
        final ImageAdapter adapter = new ImageAdapter(list, context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManage);

        adapter.setData(list);

        // Null or empty lists leave the view hidden; otherwise it stays visible.
        if (list == null || list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the image count to columns: 1→1, 2→2, 3→3, and 4→2 for a 2x2 grid. Zero, five or more,
     * or a null list give 3. For example, 5 images give rows of 3 and 2.
     */
    private static GridLayoutManager initGridLayoutManager(List<String> list,Context context) {
        GridLayoutManager layoutManage;
        if(list != null){
            switch (list.size()) {
                case 1:
                    layoutManage = new GridLayoutManager(context, 1);
                    break;
                case 2:
                    layoutManage = new GridLayoutManager(context, 2);
                    break;
                case 3:
                    layoutManage = new GridLayoutManager(context, 3);
                    break;
                case 4:
                    layoutManage = new GridLayoutManager(context, 2);
                    break;
                default:
                    layoutManage = new GridLayoutManager(context, 3);
                    break;
            }
        }else{
            layoutManage = new GridLayoutManager(context, 3);
        }
        return layoutManage;
    }

    /**
     * Requires a non-null list and position within its bounds. The view's layout params must be
     * FrameLayout.LayoutParams for the single-image casts below.
     */
    public static void fillImageList(final Context context,final List<String> list,int position,final ImageView view){
        ImageLoader.getInstance().displayImage(list.get(position), view, mImageItemOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {

                // A lone image is first given a fixed size from resources: height from the square
                // width dimension, width from the horizontal rectangle width.
                if(list.size() == 1){
                    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    linearParams.height = (int) context.getResources().getDimension(R.dimen.home_weiboitem_imagesize_square_width);
                    linearParams.width = (int) context.getResources().getDimension(R.dimen.home_weiboitem_imagesize_horizontal_rectangle_width);
                }
            }

            // Failure does nothing here; the options' fail image is shown.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                // Tall bitmaps are centre-cropped whatever the list size.
                if(returnImageType(context,bitmap) == IMAGE_TYPE_LONG_TEXT) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // A single tall bitmap replaces the size set at load start with the vertical
                // rectangle dimensions.
                if(returnImageType(context, bitmap) == IMAGE_TYPE_LONG_TEXT && list.size() == 1){
                    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    linearParams.height = (int) context.getResources().getDimension(R.dimen.home_weiboitem_imagesize_vertical_rectangle_height);
                    linearParams.width = (int) context.getResources().getDimension(R.dimen.home_weiboitem_imagesize_vertical_rectangle_width);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Compares height with three times the width. A 200×600 bitmap gives 600 ≥ 600, so
     * IMAGE_TYPE_LONG_TEXT. A 200×599 bitmap gives IMAGE_TYPE_WIDTH_PIC.
     */
    public static int returnImageType(Context context, Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(height >= (3 * width)){
            return IMAGE_TYPE_LONG_TEXT;
        }else{
            return IMAGE_TYPE_WIDTH_PIC;
        }

    }

}
