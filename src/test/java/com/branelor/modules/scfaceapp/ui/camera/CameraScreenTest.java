package com.branelor.modules.scfaceapp.ui.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.ShadowFaceCamera;
import com.branelor.modules.scfaceapp.ui.photoeditor.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.branelor.modules.scfaceapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceCamera.class)
public class CameraScreenTest {
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private void openWithPreview() throws Exception {
        activity = launch(CameraActivity.class, new Intent().putExtra("PAGE_ID", "page"));
        ShadowFaceCamera.createPreviewSurface(activity);
        settle();
    }

    private static ShadowCamera camera(Object cameraSource) throws Exception {
        for (java.lang.reflect.Field field : cameraSource.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                return field.get(cameraSource) == null ? null : Shadow.extract(field.get(cameraSource));
            }
        }
        return null;
    }

    private ShadowCamera runningCamera() throws Exception {
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return camera(get(fragment, "cameraSource"));
    }

    @Test
    public void job9_previewStartsOnTheFrontCameraOnceTheSurfaceExists() throws Exception {
        activity = launch(CameraActivity.class, new Intent().putExtra("PAGE_ID", "page"));
        assertNull(runningCamera());

        ShadowFaceCamera.createPreviewSurface(activity);
        settle();

        assertTrue(runningCamera().isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void job10_flipSwapsToTheBackCameraOnANewSource() throws Exception {
        openWithPreview();
        ShadowCamera front = runningCamera();

        activity.findViewById(R.id.btnFlipCamera).performClick();
        settle();

        assertTrue(front.isReleased());
        assertTrue(runningCamera().isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void job11_takePictureSavesANewFileAndOpensTheEditorOnIt() throws Exception {
        openWithPreview();
        activity.findViewById(R.id.btnTakePicture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        settle();

        File[] files = storage("faceapp").listFiles();
        assertEquals(1, files.length);
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(files[0].getPath(), editor.getStringExtra("photoPath"));
        assertEquals("page", editor.getStringExtra("PAGE_ID"));
    }

    @Test
    public void job12_backClosesTheScreen() throws Exception {
        openWithPreview();
        activity.findViewById(R.id.btnBack).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void job13_missingPlayServicesAndLowStorageShowTheirDialogs() throws Exception {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        openWithPreview();

        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(playServices.isShowing());
        assertTrue(shadowOf(playServices).getMessage().toString().contains("Google Play services"));
        AlertDialog lowStorage = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.scfaceapp_low_storage_error), shadowOf(lowStorage).getMessage());

        lowStorage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
