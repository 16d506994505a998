/*
 * Collects app-level helpers for local storage and display: cache size and cleanup, fixed file
 * paths, analytics and image loading. Sizes come from walking the image cache and temp
 * directories. Clearing hands the image cache to ImageLoader and the temp directory to PathUtils.
 * clearAccountData removes only the avatar and the AccountInfo file.
 */
package com.rc.health;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rc.health.data.AccountInfo;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.lib.utils.PathUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

/**
 * 应用级的功能：缓存的大小和清除、头像文件、图片缓存目录、登录过的用户 id 记录、统计事件和图片显示
 */
public class RedCheryEngine {

    /**
     * 登录过的用户 id，逗号分隔追加
     */
    public static final String userIdsPath = PathUtils.getRootDir() + "userids.txt";

    private static RedCheryEngine instance;

    /**
     * Created lazily; synchronized so that two threads cannot both see null and build two engines.
     */
    public static synchronized RedCheryEngine getInstance() {
        if (instance == null) {
            instance = new RedCheryEngine();
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String url) {
        ImageLoadProxy.displayImage(url, imageView);
    }

    /**
     * 记录一个统计事件
     */
    public void onEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 本地保存的头像文件
     */
    public static String getAvatarPath() {
        return PathUtils.getImageDir() + "avatar.jpg";
    }

    /**
     * 网络图片的磁盘缓存目录
     */
    public static String getImageCacheDir() {
        // Asks the configured ImageLoader for its disk cache directory, so the path follows
        // wherever the loader was set up to cache.
        return ImageLoadProxy.getImageLoader().getDiskCache().getDirectory().getAbsolutePath();
    }

    /**
     * 缓存的字节数：图片缓存和临时文件
     */
    public static long getCacheSize() {
        // For example, a 3 MB image cache plus 200 KB of temp files gives about 3.2 MB. A missing
        // directory adds 0.
        return sizeOf(new File(getImageCacheDir())) + sizeOf(new File(PathUtils.getTempDir()));
    }

    /**
     * 清除图片缓存（内存和磁盘）和临时文件
     */
    public static void clearCache() {
        ImageLoader loader = ImageLoadProxy.getImageLoader();
        loader.clearMemoryCache();
        loader.clearDiskCache();
        PathUtils.clearDirectory(PathUtils.getTempDir());
    }

    /**
     * 换了账号时清除上一个账号留在本地的文件：头像和账号资料
     */
    public static void clearAccountData() {
        PathUtils.deleteRecursively(getAvatarPath());
        PathUtils.deleteRecursively(AccountInfo.filePath);
    }

    private static long sizeOf(File file) {
        // A file gives its length; anything else is walked. listFiles returns null for a missing
        // path or an unreadable directory, which counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
