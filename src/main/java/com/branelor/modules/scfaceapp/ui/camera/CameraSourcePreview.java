/*
 * Hosts a single SurfaceView that the camera draws into, laid out to fill this view at the
 * preview's aspect ratio with the overflow centered off screen. Starting needs two things: start
 * records a request, and the surface callback records that the surface exists. startIfReady runs
 * from both places and from onLayout, so whichever happens last starts the source. After a
 * successful start the request flag is cleared.
 */
package com.branelor.modules.scfaceapp.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.branelor.modules.scfaceapp.face.FaceView;

import java.io.IOException;

/**
 * Preview the camera image in the screen.
 */
public class CameraSourcePreview extends ViewGroup {
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Set by start and cleared only after a successful start, so a start that throws is retried on
     * the next surface creation or layout.
     */
    private boolean startRequested;
    /**
     * Tracks the surface's lifetime; the source cannot draw until the surface exists.
     */
    private boolean surfaceAvailable;
    private CameraSource cameraSource;

    private FaceView graphicOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes here; stopping the source is left to stop() and release().
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (graphicOverlay != null) {
                // The overlay gets the short side as its width in portrait and the long side in
                // landscape, so a 640x480 preview gives 480 by 640 in portrait.
                Size size = cameraSource.getPreviewSize();
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    // Swap width and height sizes when in portrait, since it will be rotated by
                    // 90 degrees
                    graphicOverlay.setSourceInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    graphicOverlay.setSourceInfo(max, min, cameraSource.getCameraFacing());
                }
                graphicOverlay.clear();
            }
            startRequested = false;
        }
    }

    /**
     * Any orientation other than portrait, including an undefined one, counts as landscape.
     */
    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        Log.d("CameraSourcePreview", "isPortraitMode returning false by default");
        return false;
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * A null source stops the current one and then clears the reference, so later stop and release
     * calls do nothing.
     */
    public void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /**
     * This is the same object the fragment holds, so the fragment sets its own field to null after
     * calling this, as pictureCallback does.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback size until a source reports its preview size.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when not in portrait mode
        if (!isPortraitMode()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Scales the child to fill the layout and centers the part that overflows.
        float widthRatio = (float) layoutWidth / height;
        float heightRatio = (float) layoutHeight / width;
        int childWidth;
        int childHeight;
        int childXOffset;
        int childYOffset;
        // For a 1080x1920 portrait layout and a 640x480 preview, widthRatio is 1080/480 = 2.25 and
        // heightRatio is 1920/640 = 3.0. The else branch then gives a child 1440x1920 shifted 180
        // px left, cropping 180 px on each side.
        if (widthRatio > heightRatio) {
            childWidth = layoutWidth;
            childHeight = (int) (width * widthRatio);
            childXOffset = 0;
            childYOffset = (childHeight - layoutHeight) / 2;
        } else {
            childWidth = (int) (height * heightRatio);
            childHeight = layoutHeight;
            childXOffset = (childWidth - layoutWidth) / 2;
            childYOffset = 0;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(-childXOffset, -childYOffset, childWidth - childXOffset, childHeight - childYOffset);
        }

        try {
            // Layout can be the last event before a start is possible, so it tries again here.
            startIfReady();
        } catch (IOException e) {
            Log.e("CameraSourcePreview", "Could not start camera source.", e);
        }
    }
}
