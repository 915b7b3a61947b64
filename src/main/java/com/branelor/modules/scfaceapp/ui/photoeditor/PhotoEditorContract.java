/*
 * Links the editor screen to its presenter. The screen calls the presenter to check storage, to
 * write or share the rendered bitmap, and to load stickers. The presenter answers later through
 * the EditorView methods, from inside the repository's callbacks.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.graphics.Bitmap;

import com.branelor.modules.scfaceapp.data.model.PhotoFile;

import java.io.File;
import java.util.List;

/**
 * The editor screen implements EditorView and the presenter calls back into it.
 */
public interface PhotoEditorContract {
    interface EditorView {
        void sharePhoto(File file);

        void onStorageNotWritable();

        void onError();

        /**
         * The presenter passes type 1, the date as formatted text, the same date in milliseconds,
         * and the photo's name.
         */
        void onPhotoReady(int type, String path, String modifiedDate, long modifiedDateInMillis, String name);

        void onSaveSuccess();

        void onSaveFailed();

        void setPhotoName(String photoName);

        void showFaceStickers(List<PhotoFile> photos);
    }

    interface Presenter {
        boolean isReadyToSave();

        void shareEditedPhoto(Bitmap bitmap, boolean savePhotoToGallery, String photoName);

        void saveEditedPhoto(Bitmap bitmap, boolean savePhotoToGallery, String photoName);

        void loadStickers(String pageId, boolean shouldSelect);
    }
}
