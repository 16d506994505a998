/*
 * Loads images scaled down by power-of-two sampling, reads the EXIF rotation, and writes bitmaps
 * as PNG or JPEG files. loadBitmap first reads only the image header to get the size, then picks
 * the sample size from it. compressImage chains loading, exact scaling, rotation and a JPEG loop
 * of falling quality, and builds the whole output in memory before the destination file is opened.
 */
package com.rc.health.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、旋转、压缩和保存
 */
public class ImageUtils {

    /**
     * 图片的宽和高（像素）
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 只读图片文件头得到宽高；不是图片时为 0
     */
    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The decoder leaves a negative size when the file cannot be read, so the size is clamped
        // to 0.
        return new Size(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static Bitmap decodeBitmap(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 1 become 1, meaning full size.
        options.inSampleSize = Math.max(sampleSize, 1);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取图片，按 2 的幂缩小，使像素数不超过 maxPixels
     */
    public static Bitmap loadBitmap(String path, int maxPixels) {
        Size size = getImageSize(path);
        // Anything that is not a readable image gives null at once.
        if (size.width <= 0 || size.height <= 0) {
            return null;
        }
        return decodeBitmap(path, computeSampleSize(size, maxPixels));
    }

    private static int computeSampleSize(Size size, int maxPixels) {
        int sampleSize = 1;
        // The sample size doubles until the sampled pixel count fits; the long product avoids int
        // overflow. Example: 4000 x 3000 with maxPixels 1,000,000 gives 12,000,000 at 1, 3,000,000
        // at 2 and 750,000 at 4, so 4 is used.
        while ((long) (size.width / sampleSize) * (size.height / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 图片 EXIF 中记录的旋转角度（0、90、180、270）
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A multiple of 360, 0 included, returns the same bitmap without making a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 保存图片：路径以 .png 结尾时存 PNG，否则存 JPEG
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // The extension test ignores case, so ".PNG" also saves as PNG; the quality of 90 matters
        // only for JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return writeFile(path, bitmap, format, 90);
    }

    /**
     * 压缩图片到 dst（可与 src 相同）：按拍摄方向摆正，缩到不超过 maxPixels 像素，
     * 再降低 JPEG 质量直到不超过 maxBytes 字节（质量最低到 10）
     */
    public static boolean compressImage(String src, String dst, int maxBytes, int maxPixels) {
        Bitmap bitmap = loadBitmap(src, maxPixels);
        if (bitmap == null) {
            return false;
        }
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        // This covers a decoded bitmap that is still above maxPixels. Scaling each side by the
        // square root of the ratio brings the area down to about maxPixels, with at least 1 pixel
        // per side.
        if (pixels > maxPixels) {
            double scale = Math.sqrt((double) maxPixels / pixels);
            int width = Math.max(1, (int) (bitmap.getWidth() * scale));
            int height = Math.max(1, (int) (bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // Rotation comes after scaling and reads the angle from src, which is still unchanged at
        // this point.
        bitmap = rotateBitmap(bitmap, readPictureDegree(src));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 90. For example, if 90 and 80 are still too large and 70 fits,
        // three encodings are made. At quality 10 the result is written even when it is above
        // maxBytes.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = null;
        try {
            File file = new File(dst);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // dst is opened only after every read of src, so dst may be the same file as src.
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return true;
        } catch (IOException e) {
            LogUtils.error("ImageUtils", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static boolean writeFile(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(file);
            // This returns compress's own result, so a failed encoding gives false with the file
            // already created.
            return bitmap.compress(format, quality, fos);
        } catch (IOException e) {
            LogUtils.error("ImageUtils", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
