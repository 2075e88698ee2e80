/*
 * Camera helpers that pick a 16:9 picture size from a camera's supported sizes, rotate a bitmap,
 * encode it as JPEG, ask the media scanner to index a file and compute the area of a WxH
 * resolution string. Both size pickers sort the caller's list in place by width, widest first,
 * then scan it for the first exact 16:9 entry. A single lazily created instance holds the width
 * comparator.
 */
package com.briritor.gh2.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPhotoHelper {

    private static CameraPhotoHelper instance;
    private PictureSizeComparator sizeComparator = new PictureSizeComparator();

    private CameraPhotoHelper() {
    }

    /**
     * 单例模式
     */
    public static CameraPhotoHelper getInstance() {
        if (instance == null) {
            instance = new CameraPhotoHelper();
        }

        return instance;
    }

    /**
     * Encodes at quality 100, the highest JPEG quality; the source bitmap is not recycled.
     */
    public byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns true only on exact float equality, since the absolute distance cannot be below zero.
     * Float division is correctly rounded, so 1920x1080 gives the same float as 16f/9 and matches,
     * while 1920x1088 does not.
     */
    public boolean isAspectRatioMatch(Camera.Size size, float ratio) {
        float s = (float) size.width / size.height;
        float dis = Math.abs(s - ratio);

        if (dis <= 0)
            return true;
        return false;
    }

    /**
     * pos counts entries passed over; with no match it ends at sizes.size() and index 0 is used.
     * Example: 4000x3000, 1920x1080 and 1280x720 stay in that order after sorting, the scan stops
     * at pos 1 and 1920x1080 is returned.
     */
    public Camera.Size pickPictureSize(List<Camera.Size> sizes) {
        int pos = 0;
        float ratio = 16f / 9;
        Collections.sort(sizes, sizeComparator);

        for (Camera.Size size : sizes) {
            if (isAspectRatioMatch(size, ratio)) {
                Log.i("CameraPicturesizeUtil", "最终设置图片尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
            pos++;
        }

        // If no size matches, the widest size is returned; an empty list gives null.
        if (sizes.isEmpty())
            return null;
        return sizes.get(pos < sizes.size() ? pos : 0);
    }

    /**
     * Example with maxWidth 1600 and sizes 4000x3000, 1920x1080, 1280x720, 640x480: 1920x1080 is
     * too wide, so the scan stops at pos 2 and 1280x720 is returned.
     */
    public Camera.Size pickPictureSizeNotWider(List<Camera.Size> sizes, int maxWidth) {
        int pos = 0;
        float ratio = 16f / 9;
        Collections.sort(sizes, sizeComparator);

        for (Camera.Size size : sizes) {
            if ((size.width <= maxWidth) && isAspectRatioMatch(size, ratio)) {
                Log.i("CameraPicturesizeUtil", "最终设置图片尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
            pos++;
        }

        // With no match, the widest size within maxWidth is returned, else the narrowest; an
        // empty list gives null.
        if (sizes.isEmpty())
            return null;
        // Example with maxWidth 1000 and sizes 4000x3000, 1280x960, 640x480: nothing is 16:9, so
        // the walk passes both wider sizes and returns 640x480.
        if (pos == sizes.size()) {
            pos = 0;
            while (pos < sizes.size() - 1 && sizes.get(pos).width > maxWidth)
                pos++;
        }
        return sizes.get(pos);
    }


    /**
     * Positive angles turn clockwise and filtering is on; for 90 or 270 the result's width and
     * height are swapped. The source bitmap is not recycled here.
     */
    public Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        System.out.println("angle2=" + orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * A null path does nothing; otherwise the file URI is broadcast with the media scanner action.
     */
    public void scanMediaFile(String photoPath, Context context) {
        if (photoPath != null) {
            Uri mediaUri = null;
            mediaUri = Uri.fromFile(new File(photoPath));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
        }
    }

    /**
     * 解析分辨率
     *
     * @param resolutionSize 形如 1920x1080
     */
    public int parseResolutionArea(String resolutionSize) {
        // 1920x1080 gives 2073600. The separator must be a lowercase x; a string without it throws
        // on temp[1], and non-numeric parts throw from parseInt.
        String[] temp = resolutionSize.split("x");
        int width = Integer.parseInt(temp[0]);
        int height = Integer.parseInt(temp[1]);
        return width * height;
    }

    /**
     * Orders by width only, widest first; sizes of equal width compare as equal, and since
     * Collections.sort is stable they keep their input order.
     */
    public class PictureSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return -1;
            } else {
                return 1;
            }
        }
    }



}
