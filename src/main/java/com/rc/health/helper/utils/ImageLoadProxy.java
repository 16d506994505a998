/*
 * Sends all image display through the Universal Image Loader singleton, which is set up on first
 * use with a default configuration on the application context. Every call builds options that
 * cache in memory and on disk and decode images as RGB_565.
 */
package com.rc.health.helper.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 通过 Universal Image Loader 加载网络图片（内存和磁盘缓存）
 */
public class ImageLoadProxy {

    /**
     * 图片加载器；应用还没有初始化它时用默认配置初始化
     */
    public static ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Only a call that finds the loader not yet set up initialises it, so a configuration
            // the app set up first is kept.
            loader.init(ImageLoaderConfiguration.createDefault(ViewUtil.getContext()));
        }
        return loader;
    }

    public static void displayImage(String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView, options(0));
    }

    /**
     * 加载中、地址为空和加载失败时显示 defaultResId
     */
    public static void displayImage(String url, ImageView imageView, int defaultResId) {
        getImageLoader().displayImage(url, imageView, options(defaultResId));
    }

    private static DisplayImageOptions options(int defaultResId) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // A resource id of 0 means no placeholder images are set.
        if (defaultResId != 0) {
            builder.showImageOnLoading(defaultResId)
                    .showImageForEmptyUri(defaultResId)
                    .showImageOnFail(defaultResId);
        }
        return builder.build();
    }
}
