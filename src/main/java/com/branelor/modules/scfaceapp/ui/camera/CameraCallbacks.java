package com.branelor.modules.scfaceapp.ui.camera;

/**
 * Contains interfaces to provide callbacks to camera picture taker presenter, implementations and models.
 */
public interface CameraCallbacks {
    /**
     * Receives the raw picture bytes plus whether the front camera took them.
     */
    interface PictureProcessor {
        void process(byte[] bytes, boolean cameraFacingFront);
    }

    interface PhotoSavedCallback {
        void onPhotoSaved(String path);
    }
}
