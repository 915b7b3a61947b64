/*
 * Checks that ImageUtil.fixOrientation turns a decoded JPEG as its EXIF orientation tag asks, and
 * hands back the bitmap unchanged for other tags. The helper writes, tags, decodes and fixes a
 * picture, then sums up the result as text.
 */
package com.branelor.modules.scfaceapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.branelor.modules.scfaceapp.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /**
     * Turns a 40 by 20 picture, black on its left half, as its EXIF tag says, and tells where the
     * black half went.
     */
    private static String turn(String tag) throws Exception {
        File file = picture(storage("exif"), "p" + tag + ".jpg", 40, 20, Color.WHITE);
        // A null tag leaves the file with no orientation attribute written.
        if (tag != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, tag);
            exif.saveAttributes();
        }
        Bitmap source = BitmapFactory.decodeFile(file.getPath());
        Bitmap turned = ImageUtil.fixOrientation(file.getPath(), source);
        int w = turned.getWidth();
        int h = turned.getHeight();
        // Red below 50 marks black, probed 2–3 pixels in from the corners. If top-left and
        // top-right are both black, the black half is at the top. If only top-left is black, it is
        // on the left. Otherwise the bottom-left probe decides between bottom and right. For
        // example, tag 6 yields "20x40 top".
        String black = Color.red(turned.getPixel(2, 2)) < 50 ? (Color.red(turned.getPixel(w - 3, 2)) < 50 ? "top" : "left")
                : Color.red(turned.getPixel(2, h - 3)) < 50 ? "bottom" : "right";
        // " same" is appended only when the returned bitmap is the very object passed in.
        return w + "x" + h + " " + black + (turned == source ? " same" : "");
    }

    @Test
    public void exifOrientationsSixEightAndThreeTurnTheBitmapAndOthersLeaveIt() throws Exception {
        assertEquals("20x40 top", turn("6"));
        assertEquals("20x40 bottom", turn("8"));
        assertEquals("40x20 right", turn("3"));
        assertEquals("40x20 left same", turn(null));
        assertEquals("40x20 left same", turn("2"));
    }
}
