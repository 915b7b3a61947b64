/*
 * Fits a bitmap into a box by shrinking or growing both sides with one factor, the smaller of the
 * box-to-bitmap ratios. For example, a 200x100 bitmap in a 400x400 box gets min(2, 4) = 2 and
 * becomes a 400x200 view. The copy constructor reuses another sticker's current size, rotation and
 * scale. Drawing stretches the bitmap over the view, which already has its proportions.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.branelor.modules.scfaceapp.data.model.FacePoint;
import com.branelor.modules.scfaceapp.data.model.Vector2;

/**
 * A sticker that shows a bitmap, fitted inside the given size and keeping its proportions.
 */
public class PhotoSticker extends Sticker {
    private Bitmap bitmap;
    /**
     * The source is only carried into copies and plays no part in drawing.
     */
    private Object source;
    /**
     * Filtering smooths the bitmap when it is stretched to the view's size.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PhotoSticker(Context context, FacePoint position, float angle, float scale, Vector2 size, Bitmap bitmap, Object source) {
        super(context, position, angle, scale, Math.round(bitmap.getWidth() * fit(size, bitmap)),
                Math.round(bitmap.getHeight() * fit(size, bitmap)));
        this.bitmap = bitmap;
        this.source = source;
    }

    /**
     * A copy of sticker, with its image, size, scale and rotation, centred on position.
     */
    public PhotoSticker(Context context, PhotoSticker sticker, FacePoint position) {
        // The x scale stands for both axes because Sticker always scales x and y together.
        super(context, position, sticker.getRotation(), sticker.getScaleX(), sticker.getLayoutParams().width,
                sticker.getLayoutParams().height);
        this.bitmap = sticker.bitmap;
        this.source = sticker.source;
    }

    private static float fit(Vector2 size, Bitmap bitmap) {
        return Math.min(size.x / bitmap.getWidth(), size.y / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rectangle draws the whole bitmap into the view's bounds.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
    }
}
