/*
 * Keeps the app's files under one root directory, preferring external app storage and falling back
 * to internal storage. Every getter creates its temp, image or download subfolder on demand. Also
 * names files by timestamp, copies, moves and deletes files or whole trees, and resolves gallery
 * Uris to paths. Failures are reported by returning false or null, or by doing nothing, rather
 * than by throwing.
 */
package com.rc.health.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rc.health.RedCherryApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用的目录和文件操作。Every directory getter returns an existing directory whose path ends with
 * a separator, so callers append a file name to it.
 */
public class PathUtils {

    /**
     * Counter appended to timestamp names. It is shared by all callers and only changed inside the
     * synchronized generator, so it keeps rising for the life of the process.
     */
    private static int sequence = 0;

    /**
     * Creates missing parents as well. The trailing separator lets callers write getTempDir() +
     * name.
     */
    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 应用根目录：应用的外部文件目录，没有外部存储时为内部文件目录
     */
    public static String getRootDir() {
        // The Context comes from the application class's static getInstance, so callers pass none.
        Context context = RedCherryApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable; the internal files
        // dir is used then.
        if (root == null) {
            root = context.getFilesDir();
        }
        return ensureDir(root);
    }

    public static String getTempDir() {
        return ensureDir(new File(getRootDir(), "temp"));
    }

    public static String getImageDir() {
        return ensureDir(new File(getRootDir(), "image"));
    }

    public static String getDownloadDir() {
        return ensureDir(new File(getRootDir(), "download"));
    }

    /**
     * 以当前时间生成文件名，如 20160102_030405_678_1.jpg；同一毫秒内的多次调用也不重名
     */
    public static synchronized String generateTimestampFileName(String ext) {
        // The counter rises before formatting, so two calls in the same millisecond end in _1 and
        // _2. Synchronization keeps the names distinct across threads.
        sequence++;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return time + "_" + sequence + "." + ext;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if (!srcFile.isFile()) {
            return false;
        }
        // Opening an output stream on the source itself would truncate it. So an identical
        // absolute path returns true at once, without copying.
        if (srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())) {
            return true;
        }
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error("PathUtils", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 移动文件：先改名，不能改名时（如跨存储）复制后删除原文件
     */
    public static boolean moveFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File srcFile = new File(src);
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file at a different destination is deleted first, since File.renameTo onto
        // an existing file is platform dependent.
        if (dstFile.exists() && !srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())) {
            dstFile.delete();
        }
        if (srcFile.renameTo(dstFile)) {
            return true;
        }
        // renameTo fails across storage volumes, so the fallback copies the file and then deletes
        // the source. If the copy fails, the source is kept.
        if (copyFile(src, dst)) {
            srcFile.delete();
            return true;
        }
        return false;
    }

    /**
     * 删除文件，或者删除目录和它的全部内容
     */
    public static void deleteRecursively(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    /**
     * Depth first: children are deleted before their directory, because File.delete only removes
     * an empty directory. listFiles gives null on an I/O error, and then only the delete is tried.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 清空目录中的内容，目录本身保留
     */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        // A missing path or a plain file makes listFiles return null, so nothing happens.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * 由图库返回的 Uri 得到文件路径；得不到时为 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated like a file Uri, and its path is returned as it is.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme)) {
            Cursor cursor = null;
            try {
                // Content Uris are resolved by asking the provider for the MediaStore DATA column.
                // A provider without that column, an empty result or any query error gives null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                LogUtils.error("PathUtils", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
