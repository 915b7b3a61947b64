/*
 * The presenter compresses the edited bitmap to JPEG bytes and hands them to the repository to
 * write as a new file. After a successful write it can record a row for the page and notify the
 * view, then runs the save or share callback. The page comes from the constructor and decides
 * where rows are recorded. Stickers are loaded from whatever page the caller passes in.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.PhotoRepositoryProvider;
import com.branelor.modules.scfaceapp.data.model.PhotoList;
import com.branelor.modules.scfaceapp.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Presenter for the photo editor: writes the rendered photo, records it for the page and loads the
 * page's stickers.
 */
public class PhotoEditorPresenter implements PhotoEditorContract.Presenter {
    private PhotoEditorContract.EditorView view;
    private PhotoRepository repository;
    /**
     * This is the page that every saved photo row is filed under, and it does not change after
     * construction.
     */
    private String pageId;

    public PhotoEditorPresenter(Context context, PhotoEditorContract.EditorView view, String pageId) {
        this.view = view;
        this.pageId = pageId;
        repository = PhotoRepositoryProvider.getRepository(context);
    }

    @Override
    public boolean isReadyToSave() {
        // Only MEDIA_MOUNTED counts as writable. Read-only or unmounted storage makes the view
        // show its message and returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        view.onStorageNotWritable();
        return false;
    }

    @Override
    public void shareEditedPhoto(Bitmap bitmap, boolean savePhotoToGallery, String photoName) {
        writePhoto(bitmap, savePhotoToGallery, photoName, new PhotoRepository.SaveCallback() {
            @Override
            public void onSuccess(String fileName) {
                // fileName holds the full path of the written file, because writePhoto forwards
                // the repository's path unchanged.
                view.sharePhoto(new File(fileName));
            }

            @Override
            public void onFailure() {
                view.onError();
            }
        });
    }

    @Override
    public void saveEditedPhoto(Bitmap bitmap, boolean savePhotoToGallery, String photoName) {
        writePhoto(bitmap, savePhotoToGallery, photoName, new PhotoRepository.SaveCallback() {
            @Override
            public void onSuccess(String fileName) {
                view.onSaveSuccess();
            }

            @Override
            public void onFailure() {
                view.onSaveFailed();
            }
        });
    }

    @Override
    public void loadStickers(String pageId, boolean shouldSelect) {
        // The argument is used here, not the constructor's pageId. The repository treats it as a
        // folder to scan.
        repository.loadPhotos(pageId, shouldSelect, new PhotoRepository.ScanCallback() {
            @Override
            public void onScanned(PhotoList photoList) {
                view.showFaceStickers(photoList.getFiles());
            }

            // A page with no images leaves the sticker list as it was.
            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Writes the photo as a new file. With savePhotoToGallery it is recorded for the page, the
     * file path in the path column and the name in the name column, as the start screen reads
     * them, and announced to the view.
     */
    private void writePhoto(Bitmap bitmap, final boolean savePhotoToGallery, final String photoName, final PhotoRepository.SaveCallback callback) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is re-encoded at full quality, so the repository always gets JPEG bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // The final false stops the repository from mirroring. The rendered photo is already the
        // way the user edited it.
        repository.saveBitmap(stream.toByteArray(), new PhotoRepository.SaveCallback() {
            @Override
            public void onSuccess(String path) {
                // Without a given name, the file's own name is used, e.g. "faceapp/abc.jpg" gives
                // "abc.jpg".
                String name = photoName != null ? photoName : new File(path).getName();
                if (savePhotoToGallery) {
                    // One timestamp is used for both the stored row and the view, so the two show
                    // the same date.
                    long date = System.currentTimeMillis();
                    repository.savePhoto(1, path, date, name, pageId);
                    view.onPhotoReady(1, path, DateUtil.formatDate(date), date, name);
                }
                // The name is set whether or not the photo was recorded, and before the callback
                // runs.
                view.setPhotoName(name);
                callback.onSuccess(path);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, false);
    }
}
