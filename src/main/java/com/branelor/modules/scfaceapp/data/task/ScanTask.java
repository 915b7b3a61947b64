package com.branelor.modules.scfaceapp.data.task;

import android.os.AsyncTask;

import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.local.PhotoStore;
import com.branelor.modules.scfaceapp.data.model.PhotoFile;
import com.branelor.modules.scfaceapp.data.model.PhotoList;

import java.io.File;
import java.util.List;

/**
 * Scans the folder that its path names for images and reports them on the main thread, with the
 * folder's name, the path as album id and the first image as cover.
 */
public class ScanTask extends AsyncTask<String, Void, PhotoList> {
    private PhotoRepository.ScanCallback resultCallback;

    public ScanTask(PhotoRepository.ScanCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected PhotoList doInBackground(String... paths) {
        File directory = new File(paths[0]);
        List<PhotoFile> photos = PhotoStore.listLocalPhotos(directory);
        if (photos.isEmpty()) {
            return null;
        }
        return new PhotoList(photos, directory.getName(), paths[0], photos.get(0).getFilePath());
    }

    @Override
    protected void onPostExecute(PhotoList photoList) {
        if (photoList == null) {
            resultCallback.onEmpty();
        } else {
            resultCallback.onScanned(photoList);
        }
    }
}
