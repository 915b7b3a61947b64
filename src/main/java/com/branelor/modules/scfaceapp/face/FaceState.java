/*
 * Mutable per-face snapshot that FaceTracker.onUpdate refills on every detection and
 * FaceDrawable.draw reads back. It does no locking or copying of its own, and its points are in
 * camera frame coordinates.
 */
package com.branelor.modules.scfaceapp.face;

import android.graphics.PointF;

public class FaceState {
    /**
     * Holds the face bounds origin as FaceTracker sets it from face.getPosition, which
     * findLandmark also treats as the corner that width and height offsets start from.
     */
    private PointF center;
    /**
     * Face width in frame pixels; scaleY holds the height, and FaceDrawable converts both to view
     * pixels.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Roll and yaw come from the detector's Euler Z and Y angles, in degrees.
     */
    private float roll;
    private float yaw;
    /**
     * The three flags have already been thresholded by FaceTracker and are not raw probabilities.
     */
    private boolean smiling;
    private boolean leftEyeOpen;
    private boolean rightEyeOpen;
    /**
     * Landmark points are null when neither the current face nor FaceTracker's offset cache has
     * that landmark.
     */
    private PointF leftEye;
    private PointF rightEye;
    private PointF nose;
    private PointF mouthLeft;
    private PointF mouthRight;
    private PointF mouthBottom;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF value) {
        this.center = value;
    }

    public void setSmiling(boolean value) {
        this.smiling = value;
    }

    public void setScaleX(float value) {
        this.scaleX = value;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public void setLeftEye(PointF value) {
        this.leftEye = value;
    }

    public void setLeftEyeOpen(boolean value) {
        this.leftEyeOpen = value;
    }

    public void setScaleY(float value) {
        this.scaleY = value;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public void setRightEye(PointF value) {
        this.rightEye = value;
    }

    public void setRightEyeOpen(boolean value) {
        this.rightEyeOpen = value;
    }

    public void setRoll(float value) {
        this.roll = value;
    }

    public float getRoll() {
        return this.roll;
    }

    public void setNose(PointF value) {
        this.nose = value;
    }

    public void setYaw(float value) {
        this.yaw = value;
    }

    public float getYaw() {
        return this.yaw;
    }

    public void setMouthLeft(PointF value) {
        this.mouthLeft = value;
    }

    public boolean isSmiling() {
        return this.smiling;
    }

    public void setMouthRight(PointF value) {
        this.mouthRight = value;
    }

    public boolean isLeftEyeOpen() {
        return this.leftEyeOpen;
    }

    public void setMouthBottom(PointF value) {
        this.mouthBottom = value;
    }

    public boolean isRightEyeOpen() {
        return this.rightEyeOpen;
    }

    public PointF getLeftEye() {
        return this.leftEye;
    }

    public PointF getRightEye() {
        return this.rightEye;
    }

    public PointF getNose() {
        return this.nose;
    }

    public PointF getMouthLeft() {
        return this.mouthLeft;
    }

    public PointF getMouthRight() {
        return this.mouthRight;
    }

    public PointF getMouthBottom() {
        return this.mouthBottom;
    }
}
