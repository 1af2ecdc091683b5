/*
 * Corrects photo orientation. readPictureDegree turns a file's EXIF orientation tag into 0, 90,
 * 180 or 270. rotaingImageView rotates a bitmap by such an angle, so a caller can read the angle
 * from the path and then rotate the decoded bitmap.
 */
package com.elrarix.wakepaikehu.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片旋转角度处理
 */
public class ImageDispose {

    /**
     * 读取照片 exif 中的旋转角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as normal. Flipped or transposed orientations also fall to the
            // default case and give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A file that cannot be read is logged and treated as not rotated.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 按角度旋转图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // An angle of 0 or a null bitmap returns the same object without making a copy.
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is on to smooth the rotated pixels. For 90 and 270 degrees, the result swaps
        // width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
