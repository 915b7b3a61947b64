/*
 * View that draws a set of FaceGraphic objects on its canvas. Adding or removing graphics and
 * setting the source frame size each lock the set and then call postInvalidate, which Android
 * allows from any thread. onDraw recomputes the frame-to-canvas scale under the same lock and then
 * draws every graphic, whose helpers read that scale and orientation from this view.
 */
package com.branelor.modules.scfaceapp.face;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class FaceView<T extends FaceView.FaceGraphic> extends View {
    private Object lock = new Object();
    private int sourceWidth;
    private int sourceHeight;
    private int orientation;
    private float scaleX;
    private float scaleY;
    private Set<T> graphics = new HashSet<>();

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (this.lock) {
            this.graphics.clear();
        }

        this.postInvalidate();
    }

    public void setSourceInfo(int sourceWidth, int sourceHeight, int orientation) {
        synchronized (this.lock) {
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            this.orientation = orientation;
        }

        this.postInvalidate();
    }

    public void addGraphic(T graphic) {
        synchronized (this.lock) {
            this.graphics.add(graphic);
        }

        this.postInvalidate();
    }

    public void removeGraphic(T graphic) {
        synchronized (this.lock) {
            this.graphics.remove(graphic);
        }

        this.postInvalidate();
    }

    public List<T> getGraphics() {
        synchronized (this.lock) {
            // Returns a copy, so callers can iterate without holding the lock.
            return new Vector<>(this.graphics);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this.lock) {
            // With a zero source size the previous scale stays, and it starts at 0, so every
            // scaled coordinate collapses to 0 until setSourceInfo runs.
            if (this.sourceWidth != 0 && this.sourceHeight != 0) {
                // Example: a 1080-wide canvas over a 540-wide frame gives scaleX 2.
                this.scaleX = (float) canvas.getWidth() / (float) this.sourceWidth;
                this.scaleY = (float) canvas.getHeight() / (float) this.sourceHeight;
            }

            for (T graphic : this.graphics) {
                graphic.draw(canvas);
            }
        }
    }

    public abstract static class FaceGraphic {
        private FaceView view;

        public FaceGraphic(FaceView view) {
            this.view = view;
        }

        /**
         * The scale is refreshed only in onDraw, so these helpers give current values when called
         * from draw.
         */
        public float scaleX(float horizontal) {
            return horizontal * this.view.scaleX;
        }

        public float scaleY(float vertical) {
            return vertical * this.view.scaleY;
        }

        // Mirrors the x coordinate when orientation is 1.
        public float toViewX(float horizontal) {
            // Example: with view width 1080 and scaleX 2, x 100 maps to 200, or to 880 when
            // mirrored.
            return this.view.orientation == 1 ? (float) this.view.getWidth() - this.scaleX(horizontal) : this.scaleX(horizontal);
        }

        public float toViewY(float vertical) {
            return this.scaleY(vertical);
        }

        public abstract void draw(Canvas canvas);
    }
}
