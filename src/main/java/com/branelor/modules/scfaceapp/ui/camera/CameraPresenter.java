/*
 * Saves a captured picture through the repository from PhotoRepositoryProvider and reports the
 * stored file name to the view, which opens it in the photo editor.
 */
package com.branelor.modules.scfaceapp.ui.camera;

import android.content.Context;

import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.PhotoRepositoryProvider;

/**
 * Presenter for the Photo taker (camera) screen.
 */
public class CameraPresenter implements CameraCallbacks.PictureProcessor {
    private CameraCallbacks.PhotoSavedCallback view;
    private PhotoRepository imageSaver;

    public CameraPresenter(Context context, CameraCallbacks.PhotoSavedCallback view) {
        this.view = view;
        imageSaver = PhotoRepositoryProvider.getRepository(context);
    }

    @Override
    public void process(byte[] bytes, boolean cameraFacingFront) {
        // The facing is passed to the repository's save call together with the bytes.
        imageSaver.saveBitmap(bytes, new PhotoRepository.SaveCallback() {
            @Override
            public void onSuccess(String fileName) {
                // The saved file name becomes the photoPath extra that CameraFragment sends to the
                // editor.
                view.onPhotoSaved(fileName);
            }

            @Override
            public void onFailure() {

            }
        }, cameraFacingFront);
    }
}
