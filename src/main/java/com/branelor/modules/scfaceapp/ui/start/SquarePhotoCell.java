/*
 * ImageView that clips its drawing to a rounded rectangle and measures its height from the width
 * spec, so each cell is square with rounded corners.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SquarePhotoCell extends ImageView {

    /**
     * Static, so one value serves every cell, and changing it affects all cells drawn afterwards;
     * it is used in pixels as both corner radii.
     */
    public static float cornerRadius = 30;

    public SquarePhotoCell(Context context) {
        super(context);
    }

    public SquarePhotoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarePhotoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip has to be set before super.onDraw, or the image would be drawn with square
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the height follows the width so the cell stays square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
