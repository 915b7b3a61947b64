/*
 * A FrameLayout of stickers that turns two-finger gestures into scaling and rotation of the
 * sticker given by callbacks. Two-pointer events are taken from the children and fed to both
 * detectors. Each detector callback applies only the change since its last value. A one-finger
 * move or release with no gesture reports an empty-area touch.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.branelor.modules.scfaceapp.util.RotationDetector;

public class StickerLayer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationDetector.RotationListener {
    private StickerCallbacks callbacks;
    private ScaleGestureDetector scaleDetector;
    private RotationDetector rotationDetector;
    /**
     * Previous angle and scale, so each callback applies only the step since the last event.
     */
    private float lastAngle;
    private float lastScale = 1.0f;
    /**
     * Set when either gesture begins and cleared on a one-finger down; it suppresses the
     * empty-area callback after a gesture.
     */
    private boolean rotationStarted;

    public StickerLayer(Context context, StickerCallbacks callbacks) {
        super(context);

        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationDetector(this);
        this.callbacks = callbacks;
    }

    @Override
    public void onRotateBegin(RotationDetector v) {
        lastAngle = v.getInitialAngle();
        rotationStarted = true;
    }

    @Override
    public void onRotate(RotationDetector d) {
        Sticker view = callbacks.getSelectedSticker();
        float rotate = d.getAngle();
        // For example, going from 30 to 25 adds 5 to the rotation.
        float diff = lastAngle - rotate;
        view.applyRotation(view.getRotation() + diff);
        lastAngle = rotate;
    }

    @Override
    public void onRotateEnd(RotationDetector d) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Exactly two pointers are taken from the children, but only while interaction is enabled.
        return event.getPointerCount() == 2 && this.callbacks.isInteractionEnabled();
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        float scaleCurrent = d.getScaleFactor();
        // Returning false makes the factor cumulative, so 1.2 followed by 1.32 applies a step of
        // 1.1.
        float scaleDelta = scaleCurrent / lastScale;

        Sticker sticker = callbacks.getSelectedSticker();
        sticker.applyScale(scaleDelta);
        lastScale = scaleCurrent;

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // The factor restarts at 1 for each gesture.
        this.lastScale = 1;
        this.rotationStarted = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a selection no events are consumed, and the detectors never run.
        if (callbacks.getSelectedSticker() == null) {
            return false;
        }

        if (event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    rotationStarted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (!rotationStarted && callbacks != null) {
                        callbacks.onEmptyAreaTouched();
                    }

                    return false;
            }
        }

        // All remaining events, including one-finger downs, go to both detectors.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);

        return true;
    }

    public void bringStickerToFront(Sticker sticker) {
        // The last child is drawn over the others, and it is also drawn last by
        // renderPhotoWithStickers.
        if (indexOfChild(sticker) != getChildCount() - 1) {
            removeView(sticker);
            addView(sticker, getChildCount());
        }
    }

    public interface StickerCallbacks {
        boolean isInteractionEnabled();

        void onEmptyAreaTouched();

        Sticker getSelectedSticker();
    }
}
