/*
 * Overlay graphic for one tracked face in FaceView: draw reads a FaceState and turns its frame
 * coordinates into view pixels through the FaceGraphic helpers, which mirror x when the view's
 * orientation is 1. The state field is volatile, so a write to it from another thread is seen by
 * draw.
 */
package com.branelor.modules.scfaceapp.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

public class FaceDrawable extends FaceView.FaceGraphic {
    private volatile FaceState state;
    private boolean mirrored;

    FaceDrawable(FaceView overlay, Context context, boolean mirrored) {
        super(overlay);
        this.mirrored = mirrored;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until a state is present.
        if (state == null) {
            return;
        }

        PointF faceCenter = state.getCenter();
        PointF leftEye = state.getLeftEye();
        PointF rightEye = state.getRightEye();
        PointF nose = state.getNose();
        PointF mouthLeft = state.getMouthLeft();
        PointF mouthRight = state.getMouthRight();
        PointF mouthBottom = state.getMouthBottom();

        // Any missing point skips the whole frame, including a landmark that FaceTracker could not
        // recover from its cache.
        if (faceCenter == null || leftEye == null || rightEye == null
                || nose == null || mouthLeft == null || mouthRight == null || mouthBottom == null) {
            return;
        }

        PointF faceCenterF = new PointF(toViewX(faceCenter.x), toViewY(faceCenter.y));
        // Face width and height are only scaled, not mirrored, since they are sizes rather than
        // positions.
        float w = scaleX(state.getScaleX());
        float h = scaleY(state.getScaleY());
        PointF leftEyeF = new PointF(toViewX(leftEye.x), toViewY(leftEye.y));
        PointF rightEyeF = new PointF(toViewX(rightEye.x), toViewY(rightEye.y));
        boolean smiling = state.isSmiling();
        boolean leftEyeOpen = state.isLeftEyeOpen();
        PointF noseF = new PointF(toViewX(nose.x), toViewY(nose.y));
        PointF mouthLeftF = new PointF(toViewX(mouthLeft.x), toViewY(mouthLeft.y));
        PointF mouthBottomF = new PointF(toViewX(mouthBottom.x), toViewY(mouthBottom.y));
        PointF mouthRightF = new PointF(toViewX(mouthRight.x), toViewY(mouthRight.y));
        boolean rightEyeOpen = state.isRightEyeOpen();
        float roll = state.getRoll();
        float yaw = state.getYaw();

        // Euclidean eye distance in view pixels; eyes at (100,200) and (160,280) give 100.
        double eyeDistance = Math.sqrt(
                (rightEyeF.x - leftEyeF.x) * (rightEyeF.x - leftEyeF.x) +
                        (rightEyeF.y - leftEyeF.y) * (rightEyeF.y - leftEyeF.y));
    }
}
