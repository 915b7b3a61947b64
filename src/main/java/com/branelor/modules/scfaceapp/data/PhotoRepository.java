package com.branelor.modules.scfaceapp.data;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.branelor.modules.scfaceapp.data.model.PhotoList;

/**
 * The photos of a page: records in the photos table and image files in app storage.
 */
public interface PhotoRepository {
    void savePhoto(int type, String path, long date, String name, String pageId);

    void createThumbnail(Bitmap bitmap, ThumbnailCallback resultCallback, String fileName, String filePath);

    void deletePhoto(String name);

    void deleteFile(String filePath, int adapterPosition, DeleteCallback resultCallback);

    void loadPhotos(String path, boolean shouldSelect, ScanCallback resultCallback);

    void saveBitmap(byte[] bitmapBytes, SaveCallback saveCallback, boolean cameraFacingFront);

    Cursor queryPhotos(String pageId);

    interface ScanCallback {
        void onScanned(PhotoList photoList);

        void onEmpty();
    }

    interface DeleteCallback {
        void onDeleted(int position);

        void onFailed(int position);
    }

    interface SaveCallback {
        void onSuccess(String fileName);

        void onFailure();
    }

    interface ThumbnailCallback {
        /**
         * Called with the path of the written thumbnail, or null when it could not be written.
         */
        void onThumbnailCreated(String filePath);
    }
}
