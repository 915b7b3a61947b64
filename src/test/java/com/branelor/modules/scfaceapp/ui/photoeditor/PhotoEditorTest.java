/*
 * Exercises the photo editor under Robolectric. Each test opens it on a 640 by 480 photo with a
 * page folder holding one 100 by 50 sticker, then reads private state by reflection (canvasLayer,
 * faces, selectedSticker, overlayFrame) while clicking buttons, list items and menu items and
 * feeding touch events. The sticker layer works on the photo scaled to 1280 on its longer side, so
 * layer points are twice the photo's pixels here. touch maps those layer points to where the view
 * shows them. Saving and sharing are checked on the files written to the faceapp folder and on the
 * repository row recorded for the page.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.data.PhotoRepositoryProvider;
import com.branelor.modules.scfaceapp.data.model.FaceLayout;
import com.branelor.modules.scfaceapp.data.model.Vector2;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.branelor.modules.scfaceapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    private File page;
    private File photo;

    @Before
    public void setUp() throws Exception {
        reset();
        // The page id passed to the editor is this folder's path, and its single picture is the
        // only item the sticker list offers.
        page = storage("page");
        picture(page, "sticker.png", 100, 50, Color.BLUE);
        photo = picture(storage("photos"), "photo.jpg", 640, 480, Color.RED);
    }

    private PhotoEditorActivity open(File file) throws Exception {
        // photoPath picks the image, and PAGE_ID picks the sticker folder and the page the saved
        // photo is recorded under; job19 queries the repository by this path.
        return launch(PhotoEditorActivity.class, new Intent().putExtra("photoPath", file.getPath()).putExtra("PAGE_ID", page.getPath()));
    }

    /**
     * A face as the engine reports it, with its eyes at the given points and no other landmark.
     */
    static Face face(PointF leftEye, PointF rightEye) {
        // With a null left eye the face gets no landmarks and the right eye is ignored, which is
        // how job15 builds a face without eyes.
        Landmark[] eyes = leftEye == null ? new Landmark[0] : new Landmark[]{new Landmark(leftEye, Landmark.LEFT_EYE), new Landmark(rightEye, Landmark.RIGHT_EYE)};
        return new Face(1, new PointF(0, 0), 100, 100, 0, 0, 0, eyes, new Contour[0], -1, -1, -1, 1);
    }

    private static List<Sticker> stickers(PhotoEditorActivity editor) throws Exception {
        // Non-sticker children of the layer are skipped, and stickers keep their child order, so
        // the first one added is at index 0.
        StickerLayer layer = get(editor, "canvasLayer");
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof Sticker) {
                stickers.add((Sticker) layer.getChildAt(i));
            }
        }
        return stickers;
    }

    private static Sticker addSticker(PhotoEditorActivity editor) throws Exception {
        editor.findViewById(R.id.btnAddSticker).performClick();
        settle();
        RecyclerView list = editor.findViewById(R.id.rvStickers);
        // Clicks the first and only list item; after settle, the last Sticker child is the one
        // just added.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        List<Sticker> stickers = stickers(editor);
        return stickers.get(stickers.size() - 1);
    }

    /**
     * Long-presses the layer at a point and picks an item of the sticker's menu.
     */
    private static void longPress(StickerLayer layer, float x, float y, int item) throws Exception {
        // The settle between down and up runs while the finger is held, so the press counts as
        // long and the sticker's menu opens. As job18 shows, item 0 deletes and item 1 duplicates.
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        settle();
        touch(layer, MotionEvent.ACTION_UP, x, y);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /**
     * Touches the photo frame where the view shows the given points of the sticker layer.
     */
    private static void touch(StickerLayer layer, int action, float... xy) {
        // mapPoints overwrites xy in place, so the coordinates built below are the mapped ones,
        // and the event goes to the layer's parent.
        layer.getMatrix().mapPoints(xy);
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to count-1 follow the order of the pairs, so a later two-pair MOVE
            // continues the same two fingers.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // One timestamp serves as both down time and event time, and all pointers go into a single
        // MotionEvent.
        long now = SystemClock.uptimeMillis();
        ((View) layer.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void job14_photoIsShownUprightByItsExifOrientation() throws Exception {
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation 6 is the EXIF value for an image to be turned 90 degrees clockwise, so the
        // upright photo is 480 wide and 640 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap shown = ((BitmapDrawable) ((ImageView) open(photo).findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();

        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }

    @Test
    public void job15_facesWithEyesBecomeFaceLayouts() throws Exception {
        PhotoEditorActivity editor = open(photo);
        // The engine is absent: detection on the worker finds no face and leaves the list unset.
        assertNull(get(editor, "faces"));

        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        // The shown bitmap is 640 by 480 and the target is 1280 by 960, a factor of 2, so the
        // eyes' midpoint (320,240) becomes (640,480).
        FaceLayout withEyes = new FaceLayout(face(new PointF(200, 240), new PointF(440, 240)), shown, new Vector2(1280, 960), false);
        FaceLayout withoutEyes = new FaceLayout(face(null, null), shown, new Vector2(1280, 960), false);

        assertTrue(withEyes.hasCenter());
        assertEquals(640, withEyes.getPoint(1).x, 0.01);
        assertEquals(480, withEyes.getPoint(1).y, 0.01);
        assertFalse(withoutEyes.hasCenter());
    }

    @Test
    public void job16_stickerFromThePageListIsCentredOrFittedToTheFirstFace() throws Exception {
        PhotoEditorActivity editor = open(photo);
        Sticker centred = addSticker(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.stickersFrame).getVisibility());
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.rvStickers)).getAdapter().getItemCount());
        // With no faces the sticker goes to the layer's centre, (640,480) of 1280 by 960, at scale
        // 0.75.
        assertEquals(640, centred.getPosition().x, 0.01);
        assertEquals(480, centred.getPosition().y, 0.01);
        assertEquals(0.75, centred.getScaleX(), 0.001);
        // Adding a sticker also puts one child in the overlay frame; job17 sees it emptied when
        // the sticker is unselected.
        assertEquals(1, ((FrameLayout) get(editor, "overlayFrame")).getChildCount());
        // On screen the sticker stands over the photo's centre as the view shows it.
        float[] onLayer = {640, 480};
        float[] onPhoto = {320, 240};
        ((StickerLayer) get(editor, "canvasLayer")).getMatrix().mapPoints(onLayer);
        ((ImageView) editor.findViewById(R.id.ivPhoto)).getImageMatrix().mapPoints(onPhoto);
        // The layer matrix and the image matrix agree to within half a pixel, with layer
        // coordinates twice the photo's.
        assertArrayEquals(onPhoto, onLayer, 0.5f);

        // Eyes 240 apart on a level line, at (200,240) and (440,240) of the photo scaled 2x to 1280.
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        ArrayList<FaceLayout> faces = new ArrayList<>();
        // These eyes are not level, so the angle is a real turn. Their midpoint (280,220),
        // doubled, gives a centre of (560,440).
        faces.add(new FaceLayout(face(new PointF(160, 200), new PointF(400, 240)), shown, new Vector2(1280, 960), false));
        // Sets the faces list by reflection in place of detection, so the next sticker is fitted
        // to faces.get(0).
        field(PhotoEditorActivity.class, "faces").set(editor, faces);

        Sticker fitted = addSticker(editor);
        FaceLayout face = faces.get(0);
        assertEquals(face.getAngle(), fitted.getRotation(), 0.01);
        // The fitted scale is 0.9 of dimension 0 per 640. The position must lie within 5% of
        // dimension 0 of the eye centre.
        assertEquals(0.9 * face.getDimension(0) / 640, fitted.getScaleX(), 0.001);
        assertEquals(face.getPoint(1).x, fitted.getPosition().x, 0.05 * face.getDimension(0));
        assertEquals(face.getPoint(1).y, fitted.getPosition().y, 0.05 * face.getDimension(0));
    }

    @Test
    public void job17_stickerIsMovedScaledTurnedAndUnselected() throws Exception {
        PhotoEditorActivity editor = open(photo);
        Sticker sticker = addSticker(editor);
        StickerLayer layer = get(editor, "canvasLayer");

        // A one-finger drag from the sticker's centre (640,480) to (670,500) moves it by exactly
        // the finger's travel, 30 across and 20 down.
        touch(layer, MotionEvent.ACTION_DOWN, 640, 480);
        touch(layer, MotionEvent.ACTION_MOVE, 670, 500);
        touch(layer, MotionEvent.ACTION_UP, 670, 500);
        assertEquals(670, sticker.getPosition().x, 0.01);
        assertEquals(500, sticker.getPosition().y, 0.01);

        touch(layer, MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN carries the new pointer's index, 1, in the action's index bits.
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The pinch begins at a span of 200 and doubles it.
        touch(layer, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        touch(layer, MotionEvent.ACTION_MOVE, -50, 100, 350, 100);
        assertEquals(0.75 * 2, sticker.getScaleX(), 0.01);
        // A clockwise turn of 30 degrees, the span kept.
        touch(layer, MotionEvent.ACTION_MOVE, 150 - 200 * (float) Math.cos(Math.PI / 6), 0, 150 + 200 * (float) Math.cos(Math.PI / 6), 200);
        assertEquals(30, sticker.getRotation(), 0.5);
        // Lifts pointer 1, then the last finger; the sticker stays selected after the gesture.
        touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 300, 200);
        touch(layer, MotionEvent.ACTION_UP, 0, 0);
        assertSame(sticker, get(editor, "selectedSticker"));

        // A tap at (100,900), away from the sticker, clears the selection and empties the overlay
        // frame.
        touch(layer, MotionEvent.ACTION_DOWN, 100, 900);
        touch(layer, MotionEvent.ACTION_UP, 100, 900);
        assertNull(get(editor, "selectedSticker"));
        assertEquals(0, ((FrameLayout) get(editor, "overlayFrame")).getChildCount());
    }

    @Test
    public void job18_longPressDuplicatesBesideOrDeletesTheSticker() throws Exception {
        PhotoEditorActivity editor = open(photo);
        Sticker sticker = addSticker(editor);
        StickerLayer layer = get(editor, "canvasLayer");

        // Item 1 duplicates the sticker. The copy lands 200 right and 200 below the original at
        // (840,680), keeps its scale, and becomes the second Sticker child.
        longPress(layer, 640, 480, 1);
        Sticker copy = stickers(editor).get(1);
        assertNotSame(sticker, copy);
        assertEquals(840, copy.getPosition().x, 0.01);
        assertEquals(680, copy.getPosition().y, 0.01);
        assertEquals(sticker.getScaleX(), copy.getScaleX(), 0.001);

        // Long-pressing the copy and picking item 0 deletes it, leaving only the original.
        longPress(layer, 840, 680, 0);
        assertEquals(1, stickers(editor).size());
        assertSame(sticker, stickers(editor).get(0));
    }

    @Test
    public void job19_saveWritesThePhotoWithItsStickersAndRecordsIt() throws Exception {
        PhotoEditorActivity editor = open(photo);
        addSticker(editor);
        // Save is a menu item, and settle lets the write and the repository insert finish before
        // the checks.
        shadowOf(editor).clickMenuItem(R.id.scfaceapp_save);
        settle();

        File[] saved = storage("faceapp").listFiles();
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image keeps the photo's own 640 width, not the layer's 1280.
        assertEquals(640, result.getWidth());
        // The sticker, 240 by 120 on the photo's own pixels, is centred: its blue half right of the centre.
        assertEquals(Color.BLUE, closest(result.getPixel(400, 240)));
        // At 240 wide the sticker spans 200 to 440 around the centre 320. So (300,240) is in its
        // black half, and (600,240) is outside it on the red half of the photo.
        assertEquals(Color.BLACK, closest(result.getPixel(300, 240)));
        assertEquals(Color.RED, closest(result.getPixel(600, 240)));
        // Nothing but the stickers is drawn over the photo's black left half.
        assertEquals(Color.BLACK, closest(result.getPixel(150, 150)));
        // The row is looked up by the page path, the PAGE_ID the editor was opened with.
        Cursor row = PhotoRepositoryProvider.getRepository(app()).queryPhotos(page.getPath());
        assertTrue(row.moveToFirst());
        assertEquals(saved[0].getPath(), row.getString(row.getColumnIndex("path")));
        assertEquals(saved[0].getName(), row.getString(row.getColumnIndex("name")));
        assertEquals(editor.getString(R.string.scfaceapp_save_success), ShadowToast.getTextOfLatestToast());

        // With external storage unmounted, a second save writes no file and shows the
        // writable-storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(editor).clickMenuItem(R.id.scfaceapp_save);
        settle();
        assertEquals(1, storage("faceapp").listFiles().length);
        assertEquals(editor.getString(R.string.scfaceapp_storage_writable_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rounds each channel to 0 or 255, counting only values above 128 as 255, so JPEG noise still
     * matches the pure colour. For example, (240,20,130) becomes (255,0,255).
     */
    private static int closest(int pixel) {
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }

    @Test
    public void job20_shareOffersTheRenderedPhotoThroughTheChooser() throws Exception {
        PhotoEditorActivity editor = open(photo);
        shadowOf(editor).clickMenuItem(R.id.scfaceapp_share);
        settle();

        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's path is a file in the faceapp folder, rendered at the photo's 640
        // width.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(storage("faceapp"), shared.getParentFile());
        assertEquals(640, BitmapFactory.decodeFile(shared.getPath()).getWidth());
    }

    @Test
    public void stickerIsSizedAgainstThePhotoScaledTo1280OnItsLongerSide() throws Exception {
        // A 300 by 400 photo scales to 960 by 1280. The sticker is therefore centred at (480,640)
        // and laid out 480 by 240: half the layer's width, in the sticker's 2:1 shape.
        Sticker sticker = addSticker(open(picture(storage("photos"), "tall.jpg", 300, 400, Color.RED)));

        assertEquals(480, sticker.getPosition().x, 0.01);
        assertEquals(640, sticker.getPosition().y, 0.01);
        assertEquals(480, sticker.getLayoutParams().width);
        assertEquals(240, sticker.getLayoutParams().height);
    }
}
