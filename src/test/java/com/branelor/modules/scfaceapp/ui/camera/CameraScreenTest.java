/*
 * Drives the camera screen under Robolectric with ShadowFaceCamera registered as a shadow. The
 * preview only starts once that shadow creates the preview surface, and settle runs the work that
 * follows. Helpers reach into the screen's fragment by reflection to find its camera source, the
 * Camera it opened and the face detector's processing chain. With these, the tests check which
 * camera runs, that flipping or showing the screen again replaces the source, that a captured
 * picture is stored and handed to the editor, and which dialogs open.
 */
package com.branelor.modules.scfaceapp.ui.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.View;

import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.ShadowFaceCamera;
import com.branelor.modules.scfaceapp.face.FaceState;
import com.branelor.modules.scfaceapp.face.FaceTracker;
import com.branelor.modules.scfaceapp.ui.photoeditor.PhotoEditorActivity;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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

    /**
     * Launches with a page id and then creates the preview surface; job9 shows no camera is opened
     * before the surface exists.
     */
    private void openWithPreview() throws Exception {
        activity = launch(CameraActivity.class, new Intent().putExtra("PAGE_ID", "page"));
        ShadowFaceCamera.createPreviewSurface(activity);
        settle();
    }

    /**
     * The object of the given type that owner holds, in a field of its own or of one of the play
     * services objects that it holds.
     */
    private static <T> T part(Object owner, Class<T> type, int depth) throws Exception {
        // Walks each class from the owner's own up to Object, so inherited fields are searched
        // too. Static and primitive fields are skipped, and the first match in declaration order
        // wins.
        for (Class<?> c = owner.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(owner);
                T found = type.isInstance(value) ? type.cast(value) : null;
                // Recursion only follows non-null values whose class name starts with com.google,
                // one level less each time, and at depth 0 only the owner's own fields are read.
                // For example, part(source, Detector.class, 1) finds a detector held directly or
                // inside one play services object the source holds.
                if (found == null && value != null && depth > 0 && value.getClass().getName().startsWith("com.google")) {
                    found = part(value, type, depth - 1);
                }
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The screen's fragment sits in android.R.id.content and keeps its source in a field named
     * cameraSource.
     */
    private Object cameraSource() throws Exception {
        return get(activity.getSupportFragmentManager().findFragmentById(android.R.id.content), "cameraSource");
    }

    /**
     * Returns null until the source has opened a Camera; otherwise returns its shadow, which
     * reports previewing and release.
     */
    private ShadowCamera runningCamera() throws Exception {
        Camera camera = part(cameraSource(), Camera.class, 0);
        return camera == null ? null : Shadow.extract(camera);
    }

    @Test
    public void job9_previewStartsOnTheFrontCameraOnceTheSurfaceExists() throws Exception {
        activity = launch(CameraActivity.class, new Intent().putExtra("PAGE_ID", "page"));
        // There is no surface yet, so no camera has been opened.
        assertNull(runningCamera());

        ShadowFaceCamera.createPreviewSurface(activity);
        settle();

        assertTrue(runningCamera().isPreviewing());
        // Id 1 is the last camera opened, the front one the test name expects.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The engine finds no face here: a face that it would report gets its own FaceTracker.
        MultiProcessor.Factory<Face> factory = part(part(part(cameraSource(), Detector.class, 1), MultiProcessor.class, 0),
                MultiProcessor.Factory.class, 0);
        // The factory is dug out in three steps: the detector inside the source, the
        // MultiProcessor inside the detector, and the factory inside that. It is then fed a face
        // with a left eye, a right mouth corner and a bottom mouth point.
        Face face = new Face(1, new PointF(10, 10), 50, 50, 0, 0, 0, new Landmark[]{new Landmark(new PointF(20, 30), Landmark.LEFT_EYE),
                new Landmark(new PointF(40, 50), Landmark.RIGHT_MOUTH), new Landmark(new PointF(30, 55), Landmark.BOTTOM_MOUTH)},
                new Contour[0], 0.9f, 0.9f, 0.9f, 1);
        Tracker<Face> tracker = factory.create(face);
        assertTrue(tracker instanceof FaceTracker);
        // onNewItem followed by onUpdate with no detections, the Tracker life-cycle order, must
        // leave both mouth landmarks in the tracker's FaceState.
        tracker.onNewItem(1, face);
        tracker.onUpdate(null, face);
        FaceState state = get(tracker, "state");
        assertEquals(new PointF(40, 50), state.getMouthRight());
        assertEquals(new PointF(30, 55), state.getMouthBottom());
        // onDone closes the tracker's life cycle after the checks.
        tracker.onDone();
    }

    @Test
    public void eachShowingReleasesTheSourceItReplacesAndBuildsANewOneAfterAPicture() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app(), CameraActivity.class).putExtra("PAGE_ID", "page")).create().start();
        activity = controller.get();
        // Captured after create and start but before resume, so this is the detector of the source
        // built at create.
        Detector<?> built = part(cameraSource(), Detector.class, 1);
        controller.resume();
        // After resume this first detector no longer holds a MultiProcessor, which shows that
        // showing the screen released the source it replaced.
        assertNull(part(built, MultiProcessor.class, 0));

        ShadowFaceCamera.createPreviewSurface(activity);
        settle();
        activity.findViewById(R.id.btnTakePicture).performClick();
        settle();
        // After a picture the screen is paused and shown again; a running preview then means a new
        // source was built and started.
        controller.pause().resume();
        assertTrue(runningCamera().isPreviewing());
    }

    @Test
    public void job10_flipSwapsToTheBackCameraOnANewSource() throws Exception {
        openWithPreview();
        // Kept so the test can see this camera released after the flip.
        ShadowCamera front = runningCamera();

        activity.findViewById(R.id.btnFlipCamera).performClick();
        settle();

        assertTrue(front.isReleased());
        assertTrue(runningCamera().isPreviewing());
        // Id 0 is the back camera that the flip opens.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void job11_takePictureSavesANewFileAndOpensTheEditorOnIt() throws Exception {
        openWithPreview();
        activity.findViewById(R.id.btnTakePicture).performClick();
        // Checked before settle, while the capture is still pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        settle();

        // Exactly one file lands in the faceapp storage folder, and it decodes as an image.
        File[] files = storage("faceapp").listFiles();
        assertEquals(1, files.length);
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the saved file's path and the page id the camera screen was opened
        // with.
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
        // Sent as a sticky broadcast before launch, so the screen sees low storage as soon as it
        // registers for it.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        openWithPreview();

        // The latest dialog is the play services one; the low storage dialog, shown earlier, is
        // first in the shown list.
        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(playServices.isShowing());
        assertTrue(shadowOf(playServices).getMessage().toString().contains("Google Play services"));
        AlertDialog lowStorage = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.scfaceapp_low_storage_error), shadowOf(lowStorage).getMessage());

        // The low storage dialog's positive button closes the screen.
        lowStorage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
