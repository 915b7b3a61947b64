package com.branelor.modules.scfaceapp.data.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.branelor.modules.scfaceapp.data.PhotoRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a scaled-down JPEG copy of a bitmap as fileName in the folder filePath and reports the
 * written path on the main thread.
 */
public class ThumbnailTask extends AsyncTask<Bitmap, Void, String> {
    private static final int THUMBNAIL_SIZE = 256;

    private PhotoRepository.ThumbnailCallback resultCallback;
    private String fileName;
    private String filePath;

    public ThumbnailTask(PhotoRepository.ThumbnailCallback resultCallback, String fileName, String filePath) {
        this.resultCallback = resultCallback;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        // The longer side becomes at most THUMBNAIL_SIZE; smaller bitmaps keep their size.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        File file = new File(filePath, fileName);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        resultCallback.onThumbnailCreated(path);
    }
}
