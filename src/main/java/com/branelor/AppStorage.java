package com.branelor;

import android.app.Activity;

import java.io.File;

/**
 * The host app's storage. Each activity sets it up before super.onCreate, and the modules keep
 * their folders in getStorageDir.
 */
public class AppStorage {
    private static AppStorage instance;
    private File storageDir;

    public static AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    /**
     * Takes the app's external files folder from the activity's context.
     */
    public void setupActivity(Activity activity) {
        storageDir = activity.getExternalFilesDir(null);
    }

    public File getStorageDir() {
        return storageDir;
    }
}
