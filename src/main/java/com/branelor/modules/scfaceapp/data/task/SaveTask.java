package com.branelor.modules.scfaceapp.data.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.branelor.AppStorage;
import com.branelor.modules.scfaceapp.data.PhotoRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Writes picture bytes as a new JPEG file in the faceapp folder and reports its path on the main
 * thread.
 */
public class SaveTask extends AsyncTask<byte[], Void, String> {
    private PhotoRepository.SaveCallback saveCallback;
    private boolean cameraFacingFront;

    public SaveTask(PhotoRepository.SaveCallback saveCallback, boolean cameraFacingFront) {
        this.saveCallback = saveCallback;
        this.cameraFacingFront = cameraFacingFront;
    }

    @Override
    protected String doInBackground(byte[]... bitmapBytes) {
        File directory = new File(AppStorage.getInstance().getStorageDir(), "faceapp");
        directory.mkdirs();
        File file = new File(directory, UUID.randomUUID().toString() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            if (cameraFacingFront) {
                // The front camera's preview is mirrored, so the picture is mirrored left to right
                // to match what the user framed.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes[0], 0, bitmapBytes[0].length);
                Matrix matrix = new Matrix();
                matrix.preScale(-1, 1);
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false)
                        .compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } else {
                stream.write(bitmapBytes[0]);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            saveCallback.onSuccess(path);
        } else {
            saveCallback.onFailure();
        }
    }
}
