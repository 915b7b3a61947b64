/*
 * Builds FaceLayout objects from hand-made play services faces over a fixed 200 by 100 frame. It
 * checks the centre, spacings, angle and numbered points they derive from eye and mouth landmarks
 * in three cases: an upright frame, a turned (cropped) frame, and a face with only mouth
 * landmarks.
 */
package com.branelor.modules.scfaceapp.data.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FaceLayoutTest {
    /**
     * Every layout shares this frame, and an uncropped layout is given a target size of 200 by
     * 100. Frame points therefore map one to one, so eye and mouth midpoints come out unscaled.
     */
    private static final Bitmap FRAME = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    private static FaceLayout layout(boolean cropped, Landmark... landmarks) {
        // Each face carries only the landmarks passed in; every other field is the same for all
        // tests.
        Face face = new Face(1, new PointF(0, 0), 100, 100, 0, 0, 0, landmarks, new Contour[0], -1, -1, -1, 1);
        return new FaceLayout(face, FRAME, new Vector2(200, 100), cropped);
    }

    private static void assertPoint(float x, float y, FacePoint point) {
        assertEquals(x, point.x, 0.01);
        assertEquals(y, point.y, 0.01);
    }

    @Test
    public void eyesGiveCentreSpacingAngleAndTheFourPoints() {
        FaceLayout face = layout(false, new Landmark(new PointF(40, 50), Landmark.LEFT_EYE),
                new Landmark(new PointF(60, 50), Landmark.RIGHT_EYE), new Landmark(new PointF(45, 70), Landmark.LEFT_MOUTH),
                new Landmark(new PointF(55, 70), Landmark.RIGHT_MOUTH), new Landmark(new PointF(0, 0), Landmark.NOSE_BASE));

        assertTrue(face.hasCenter());
        assertPoint(50, 50, face.getPoint(1));
        assertEquals(20, face.getDimension(1), 0.01);
        assertEquals(47, face.getDimension(0), 0.01);
        // Level eyes give an angle of 360 rather than 0.
        assertEquals(360, face.getAngle(), 0.01);
        assertPoint(50, 34, face.getPoint(0));
        assertPoint(50, 70, face.getPoint(2));
        assertPoint(50, 84, face.getPoint(3));
        // Index 4 is past the points the layout holds and reads as null.
        assertNull(face.getPoint(4));
    }

    @Test
    public void aTurnedFrameSwapsTheDivisorsAndAFaceWithoutEyesHasNoCentre() {
        FaceLayout turned = layout(true, new Landmark(new PointF(50, 100), Landmark.LEFT_EYE),
                new Landmark(new PointF(50, 50), Landmark.RIGHT_EYE));
        // The eyes' midpoint (50,75) lands at (100,37.5), which is x times 200/100 and y times
        // 100/200. The frame's height and width serve as the divisors once the frame is turned,
        // and the vertical eye line gives 90.
        assertPoint(100, 37.5f, turned.getPoint(1));
        assertEquals(90, turned.getAngle(), 0.01);

        FaceLayout mouthOnly = layout(false, new Landmark(new PointF(40, 70), Landmark.LEFT_MOUTH),
                new Landmark(new PointF(60, 70), Landmark.RIGHT_MOUTH));
        // Without eyes there is no centre, and points 2 and 3 both fall on the mouth midpoint
        // (50,70) with no offset below it.
        assertFalse(mouthOnly.hasCenter());
        assertPoint(50, 70, mouthOnly.getPoint(2));
        assertPoint(50, 70, mouthOnly.getPoint(3));
    }
}
