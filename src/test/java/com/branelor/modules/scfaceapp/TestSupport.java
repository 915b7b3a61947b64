package com.branelor.modules.scfaceapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.branelor.AppStorage;
import com.branelor.modules.scfaceapp.data.local.PhotoDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: a fresh phone state, pictures to work on, and time for the app's
 * background work.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Drops the photos database that a former test opened, sets up the app's storage as its first
     * screen does, mounts storage and grants the app's permissions, as a user who allowed them.
     */
    public static void reset() throws Exception {
        field(PhotoDatabase.class, "instance").set(null, null);
        AppStorage.getInstance().setupActivity(Robolectric.buildActivity(Activity.class).get());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static File storage(String folder) {
        File dir = new File(app().getExternalFilesDir(null), folder);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes a picture whose left half is black and right half is the given colour.
     */
    public static File picture(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper, with time passing, while the app's background threads finish.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object object, String name) throws Exception {
        return (T) field(object.getClass(), name).get(object);
    }
}
