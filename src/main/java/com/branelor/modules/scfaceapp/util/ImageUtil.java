package com.branelor.modules.scfaceapp.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Image util class. Contains additional image processing methods.
 */
public class ImageUtil {

    /**
     * Rotates a bitmap and returns the rotated image.
     * @param source Source image.
     * @param angle Angle to rotate.
     * @return Rotated image.
     */
    private static Bitmap rotateBitmap(Bitmap source, int angle) {
        // The matrix rotates about the origin, and createBitmap sizes the result to the rotated
        // bounds, so 90 and 270 degrees swap width and height.
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Rotates an image according to its exif orientation tag.
     * @param fileName Filename of the image.
     * @param bitmap Bitmap object representing the image.
     * @return Correctly rotated image.
     */
    public static Bitmap fixOrientation(String fileName, Bitmap bitmap) {
        // EXIF is read from the file, not the bitmap. If the read fails, the bitmap comes back
        // unrotated.
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(fileName);
        } catch (IOException e) {
            Log.w("ImageUtil", "Could not read EXIF information from: " + fileName);
            return bitmap;
        }

        int angle = 0;
        // EXIF orientations 6, 8 and 3 need clockwise turns of 90, 270 and 180 degrees.
        if ("6".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            angle = 90;
        } else if("8".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            angle = 270;
        } else if("3".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            angle = 180;
        } else {
            // Any other value, including mirrored ones or a missing tag, leaves the bitmap as it
            // is.
            Log.w("ImageUtil", "Orientation was correct, no need to rotate");
            return bitmap;
        }

        bitmap = rotateBitmap(bitmap, angle);
        return bitmap;
    }
}
