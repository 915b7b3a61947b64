/*
 * Implements PhotoRepository over PhotoDatabase for photo rows and over the file system for image
 * files. Row calls (savePhoto, deletePhoto, queryPhotos) go straight to the shared database.
 * Saving bitmaps, making thumbnails and scanning a chosen folder are handed to SaveTask,
 * ThumbnailTask and ScanTask along with the caller's callback. Deleting a file and listing the
 * default folder run on the calling thread and report through their callbacks before returning.
 */
package com.branelor.modules.scfaceapp.data.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.branelor.AppStorage;
import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.task.SaveTask;
import com.branelor.modules.scfaceapp.data.task.ScanTask;
import com.branelor.modules.scfaceapp.data.task.ThumbnailTask;
import com.branelor.modules.scfaceapp.data.model.PhotoFile;
import com.branelor.modules.scfaceapp.data.model.PhotoList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoStore implements PhotoRepository {
    private PhotoDatabase database;

    public PhotoStore(Context context) {
        this.database = PhotoDatabase.getInstance(context);
    }

    /**
     * Lists image files directly inside the folder and does not descend into subfolders.
     */
    public static List<PhotoFile> listLocalPhotos(File directory) {
        List<PhotoFile> localPhotos = new ArrayList<>();
        // An empty list comes back when listFiles gives null, as for a folder that is missing or
        // is not a directory.
        if (directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    String filePath = file.getPath();
                    // A name without a dot keeps its whole name as the suffix, so a file named
                    // exactly "png" is accepted; "a.b.jpg" yields "jpg".
                    String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (isImageExtension(suffix)) {
                        // Every call gives each file a new random id, so ids differ between two
                        // listings of the same folder.
                        PhotoFile photo = new PhotoFile.Builder().setId(UUID.randomUUID().toString()).setFileName(fileName).setFilePath(filePath).build();
                        localPhotos.add(photo);
                    }
                }
            }
        }
        return localPhotos;
    }

    private void scanFolder(String path, PhotoRepository.ScanCallback resultCallback) {
        ScanTask scanTask = new ScanTask(resultCallback);
        scanTask.execute(new String[]{path});
    }

    /**
     * Matching is case sensitive, so "JPG" or "Png" are rejected.
     */
    private static boolean isImageExtension(String extension) {
        boolean isJpg = extension.equals("jpg");
        boolean isJpeg = extension.equals("jpeg");
        boolean isPng = extension.equals("png");
        return isJpg || isJpeg || isPng;
    }

    @Override
    public void savePhoto(int type, String path, long date, String name, String pageId) {
        this.database.insertPhoto(path, date, name, pageId);
    }

    @Override
    public void createThumbnail(Bitmap bitmap, PhotoRepository.ThumbnailCallback resultCallback, String fileName, String filePath) {
        // With a null bitmap or callback nothing runs and the callback is never called.
        if (bitmap != null && resultCallback != null) {
            ThumbnailTask thumbnailTask = new ThumbnailTask(resultCallback, fileName, filePath);
            thumbnailTask.execute(new Bitmap[]{bitmap});
        }
    }

    @Override
    public void deletePhoto(String name) {
        this.database.deleteByName(name);
    }

    @Override
    public void deleteFile(String filePath, int adapterPosition, PhotoRepository.DeleteCallback resultCallback) {
        boolean deleted = false;
        // onFailed(-1) is reported when the path is null or empty, the file is absent, or delete
        // returns false; on success adapterPosition is passed back unchanged.
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                deleted = file.delete();
            }
        }
        if (resultCallback != null) {
            if (deleted) {
                resultCallback.onDeleted(adapterPosition);
            } else {
                resultCallback.onFailed(-1);
            }
        }
    }

    @Override
    public void loadPhotos(String path, boolean shouldSelect, PhotoRepository.ScanCallback resultCallback) {
        // When shouldSelect is true the given path is scanned through ScanTask; otherwise path is
        // not used and the "faceapp" folder under the app storage directory is listed at once.
        if (shouldSelect) {
            scanFolder(path, resultCallback);
            return;
        }
        List<PhotoFile> photos = listLocalPhotos(new File(AppStorage.getInstance().getStorageDir(), "faceapp"));
        if (resultCallback != null) {
            if (photos.isEmpty()) {
                resultCallback.onEmpty();
            } else {
                resultCallback.onScanned(new PhotoList(photos));
            }
        }
    }

    @Override
    public void saveBitmap(byte[] bitmapBytes, PhotoRepository.SaveCallback saveCallback, boolean cameraFacingFront) {
        // An empty array or a null callback does nothing; a null array throws NullPointerException
        // at the length check.
        if (bitmapBytes.length > 0 && saveCallback != null) {
            SaveTask saveTask = new SaveTask(saveCallback, cameraFacingFront);
            saveTask.execute(new byte[][]{bitmapBytes});
        }
    }

    @Override
    public Cursor queryPhotos(String pageId) {
        return this.database.queryByPageId(pageId);
    }
}
