package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelor.modules.scfaceapp.data.model.FacePoint;

/**
 * The view of one sticker on the StickerLayer, centred on its position and turned and scaled by
 * the view's own rotation and scale. One finger drags it when the delegate allows the move, a tap
 * selects it and a long press asks the delegate for its menu. While it is selected its controls, a
 * frame around it, are shown in the overlay that the editor hands over.
 */
public class Sticker extends View {
    /**
     * How far the controls' frame reaches beyond the sticker, which is drawn over it.
     */
    private static final int CONTROLS_MARGIN = 24;

    private FacePoint position;
    private StickerListener delegate;
    private GestureDetector gestureDetector;
    private View controls;
    private int controlsOffsetX;
    private int controlsOffsetY;
    private float lastRawX;
    private float lastRawY;

    public Sticker(Context context, FacePoint position, float angle, float scale, int width, int height) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        setRotation(angle);
        setScaleX(scale);
        setScaleY(scale);
        moveTo(position);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return delegate.onStickerSelected(Sticker.this);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                delegate.onStickerLongPress(Sticker.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && delegate.allowStickerMove(this)) {
            // The finger moves in screen pixels over the layer, which is scaled onto the photo.
            float scale = ((View) getParent()).getScaleX();
            moveTo(new FacePoint(position.x + (event.getRawX() - lastRawX) / scale, position.y + (event.getRawY() - lastRawY) / scale));
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        return true;
    }

    private void moveTo(FacePoint position) {
        this.position = position;
        setTranslationX(position.x - getLayoutParams().width / 2f);
        setTranslationY(position.y - getLayoutParams().height / 2f);
        updateControls();
    }

    /**
     * The sticker's centre.
     */
    public FacePoint getPosition() {
        return position;
    }

    public void applyRotation(float angle) {
        setRotation(angle);
        updateControls();
    }

    public void applyScale(float factor) {
        setScaleX(getScaleX() * factor);
        setScaleY(getScaleY() * factor);
        updateControls();
    }

    public void showControls(FrameLayout overlay) {
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(12, Color.CYAN);
        controls = new View(getContext());
        controls.setBackground(frame);
        overlay.addView(controls, new FrameLayout.LayoutParams(getLayoutParams().width + 2 * CONTROLS_MARGIN,
                getLayoutParams().height + 2 * CONTROLS_MARGIN));
        updateControls();
    }

    /**
     * Also called for a sticker that is not selected, which has no controls to hide.
     */
    public void hideControls() {
        if (controls != null) {
            ((ViewGroup) controls.getParent()).removeView(controls);
            controls = null;
        }
    }

    public void setControlsOffset(int x, int y) {
        controlsOffsetX = x;
        controlsOffsetY = y;
        updateControls();
    }

    private void updateControls() {
        if (controls != null) {
            controls.setTranslationX(getTranslationX() - CONTROLS_MARGIN + controlsOffsetX);
            controls.setTranslationY(getTranslationY() - CONTROLS_MARGIN + controlsOffsetY);
            controls.setScaleX(getScaleX());
            controls.setScaleY(getScaleY());
            controls.setRotation(getRotation());
        }
    }

    public void setDelegate(StickerListener delegate) {
        this.delegate = delegate;
    }

    public interface StickerListener {
        boolean allowStickerMove(Sticker item);

        boolean onStickerSelected(Sticker sticker);

        boolean onStickerLongPress(Sticker sticker);
    }
}
