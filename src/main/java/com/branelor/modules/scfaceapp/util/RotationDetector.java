package com.branelor.modules.scfaceapp.util;

import android.view.MotionEvent;

/**
 * Detects a two-finger turn. The angle is the direction from the first finger to the second in
 * degrees, counter-clockwise on screen, so a clockwise turn of the fingers lowers it.
 */
public class RotationDetector {
    private RotationListener listener;
    private boolean inProgress;
    private float initialAngle;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() != 2) {
                    break;
                }
                angle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
                // The turn begins at the first event that has two fingers, which may be a move
                // when the fingers went down on a sticker.
                if (!inProgress) {
                    inProgress = true;
                    initialAngle = angle;
                    listener.onRotateBegin(this);
                } else {
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
        }
    }

    public float getInitialAngle() {
        return initialAngle;
    }

    public float getAngle() {
        return angle;
    }

    public interface RotationListener {
        void onRotateBegin(RotationDetector detector);

        void onRotate(RotationDetector detector);

        void onRotateEnd(RotationDetector detector);
    }
}
