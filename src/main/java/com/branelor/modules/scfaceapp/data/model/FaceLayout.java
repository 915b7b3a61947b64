/*
 * Derives a face's layout from Mobile Vision eye and mouth landmarks after toPoint maps them to
 * the caller's scale. The eye pair gives center, eyeSpacing, angle, size and foreheadPoint. The
 * mouth pair gives mouthCenter and chinPoint, which reuse eyeSpacing and angle from the eye step.
 * When a pair is missing, its points stay null and its floats 0, so callers check hasCenter or
 * test getPoint results for null.
 */
package com.branelor.modules.scfaceapp.data.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

public class FaceLayout {
    private FacePoint chinPoint;
    private FacePoint center;
    private float eyeSpacing;
    private float size;
    private float angle;
    private FacePoint foreheadPoint;
    private FacePoint mouthCenter;

    public FaceLayout(Face newFace, Bitmap frameBitmap, Vector2 scale, boolean cropped) {
        FacePoint leftEye = null;
        FacePoint rightEye = null;
        FacePoint leftMouth = null;
        FacePoint rightMouth = null;

        // Only the two eye and two mouth landmark types are read; if a type appears twice, the
        // last one wins.
        for (Landmark landmark : newFace.getLandmarks()) {
            PointF point = landmark.getPosition();
            switch (landmark.getType()) {
                case Landmark.LEFT_EYE: {
                    leftEye = toPoint(point, frameBitmap, scale, cropped);
                    break;
                }
                case Landmark.LEFT_MOUTH: {
                    leftMouth = toPoint(point, frameBitmap, scale, cropped);
                    break;
                }
                case Landmark.RIGHT_EYE: {
                    rightEye = toPoint(point, frameBitmap, scale, cropped);
                    break;
                }
                case Landmark.RIGHT_MOUTH: {
                    rightMouth = toPoint(point, frameBitmap, scale, cropped);
                    break;
                }
            }
        }

        if (leftEye != null && rightEye != null) {
            // Swapping puts the larger x in leftEye. Example: eyes at (40,50) and (60,50) become
            // leftEye (60,50) and rightEye (40,50), giving center (50,50) and eyeSpacing 20.
            if (leftEye.x < rightEye.x) {
                FacePoint temp = leftEye;
                leftEye = rightEye;
                rightEye = temp;
            }

            center = new FacePoint(leftEye.x * 0.5f + rightEye.x * 0.5f, leftEye.y * 0.5f + rightEye.y * 0.5f);
            eyeSpacing = (float) Math.hypot(rightEye.x - leftEye.x, rightEye.y - leftEye.y);
            // atan2 of rightEye minus leftEye, plus π, keeps angle in (0,360] degrees; in the
            // example atan2(0,-20)+π is 2π, so angle is 360.
            angle = (float) Math.toDegrees(Math.atan2(rightEye.y - leftEye.y, rightEye.x - leftEye.x) + Math.PI);

            // In the example size is 20 × 2.35 = 47.
            size = eyeSpacing * 2.35f;

            // foreheadPoint lies 0.8 eye spacings from center, perpendicular to the eye line. In the
            // example it is (50,34).
            float distance = eyeSpacing * 0.8f;
            float radians = (float) Math.toRadians(angle - 90);

            foreheadPoint = new FacePoint(center.x + (float) Math.cos(radians) * distance,
                    center.y + (float) Math.sin(radians) * distance);
        }

        // Uses eyeSpacing and angle from the eye block. Without eyes both are 0, so chinPoint
        // equals mouthCenter.
        if (leftMouth != null && rightMouth != null) {
            if (leftMouth.x < rightMouth.x) {
                FacePoint temp = leftMouth;
                leftMouth = rightMouth;
                rightMouth = temp;
            }

            // mouthCenter is the midpoint of the two mouth landmarks. chinPoint is 0.7 eye
            // spacings away, opposite to foreheadPoint's direction.
            mouthCenter = new FacePoint(leftMouth.x * 0.5f + rightMouth.x * 0.5f, leftMouth.y * 0.5f + rightMouth.y * 0.5f);
            float distance = eyeSpacing * 0.7f;
            // In the example, mouth corners (42,70) and (58,70) give mouthCenter (50,70), and
            // angle+90 = 450 degrees points along +y, so chinPoint is (50,84).
            float radians = (float) Math.toRadians(angle + 90);

            chinPoint = new FacePoint(mouthCenter.x + (float) Math.cos(radians) * distance,
                    mouthCenter.y + (float) Math.sin(radians) * distance);
        }
    }

    // Maps a detector position onto the target scale; width and height swap when the frame is rotated.
    private FacePoint toPoint(PointF pointF, Bitmap frameBitmap, Vector2 scale, boolean cropped) {
        // Example: a 640x480 bitmap with scale (1,1) maps (320,240) to (0.5,0.5) when not cropped
        // and to about (0.667,0.375) when cropped.
        float divisorX = (float) (cropped ? frameBitmap.getHeight() : frameBitmap.getWidth());
        float divisorY = (float) (cropped ? frameBitmap.getWidth() : frameBitmap.getHeight());
        return new FacePoint(scale.x * pointF.x / divisorX, scale.y * pointF.y / divisorY);
    }

    /**
     * Index 0 is foreheadPoint, 1 center, 2 mouthCenter and 3 chinPoint. Any other index returns
     * null.
     */
    public FacePoint getPoint(int index) {
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index == 3)
                        return chinPoint;

                    return null;
                }
                return mouthCenter;
            }
            return center;
        }
        return foreheadPoint;
    }

    public boolean hasCenter() {
        return center != null;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Index 1 gives eyeSpacing; every other index gives size.
     */
    public float getDimension(int index) {
        return index == 1 ? eyeSpacing : size;
    }

}
