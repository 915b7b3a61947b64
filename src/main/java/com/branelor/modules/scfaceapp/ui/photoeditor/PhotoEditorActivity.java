/*
 * Shows a photo, finds faces on a background worker and lets the user place image stickers over
 * the photo, then draws them into the photo to save or share it. The photo comes from the path in
 * the intent, has its orientation fixed and is shown through Glide. A StickerLayer sized to the
 * photo scaled to at most 1280 per side lies over it and is refitted to the frame on every layout
 * change. A sticker picked from the presenter's list is placed on the first detected face, or at
 * the center, and selectSticker keeps a single selection whose controls live in overlayFrame.
 * Saving and sharing pass renderPhotoWithStickers output to the presenter.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.branelor.BaseActivity;
import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.data.worker.BackgroundWorker;
import com.branelor.modules.scfaceapp.data.model.FaceLayout;
import com.branelor.modules.scfaceapp.data.model.FacePoint;
import com.branelor.modules.scfaceapp.data.model.Landmark;
import com.branelor.modules.scfaceapp.data.model.PhotoFile;
import com.branelor.modules.scfaceapp.data.model.Vector2;
import com.branelor.modules.scfaceapp.util.ImageUtil;
import com.branelor.modules.scfaceapp.util.ViewClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends BaseActivity implements Sticker.StickerListener, PhotoEditorContract.EditorView {
    private FrameLayout photoFrame;
    private FrameLayout stickersFrame;
    private FrameLayout filtersFrame;
    private FrameLayout overlayFrame;
    private ImageView photoView;
    private RecyclerView stickersList;
    private StickerLayer canvasLayer;

    /**
     * The one sticker whose controls are shown, or null for none; it is changed through
     * selectSticker.
     */
    private Sticker selectedSticker;
    /**
     * Written by detectFaces on the worker thread and read on the UI thread by
     * computeStickerPlacement; it stays null until detection finishes, so stickers added before
     * that go to the center.
     */
    private ArrayList<FaceLayout> faces;
    private PhotoEditorContract.Presenter presenter;
    /**
     * Cached result of getPhotoSize, read from both the UI thread and the worker thread.
     */
    private volatile Vector2 photoSize;
    /**
     * Read by isQuarterTurned and getDetectorRotation; at 0 the width and height are not swapped
     * and the detector gets ROTATION_0.
     */
    private int rotationDegrees;
    private String photoName;
    private String pageId;
    /**
     * Taken from the intent, and cleared after the first save or share.
     */
    private boolean savePhotoToGallery = false;
    private BackgroundWorker backgroundWorker;
    private Bitmap photoBitmap;
    private Object pendingSource;
    private int currentIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scfaceapp_activity_photo_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backblack);
            setTitle("");
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs face detection off the UI thread and is quit in onDestroy.
        backgroundWorker = new BackgroundWorker("PhotoEditor");

        pageId = getIntent().getStringExtra("PAGE_ID");
        photoName = getIntent().getStringExtra("photoName");
        // Defaults to true when the extra is missing.
        savePhotoToGallery = getIntent().getBooleanExtra("savePhotoToGallery", true);
        presenter = new PhotoEditorPresenter(this, this, pageId);

        photoFrame = findViewById(R.id.frameLayoutPhoto);
        stickersFrame = findViewById(R.id.stickersFrame);
        filtersFrame = findViewById(R.id.filtersFrame);
        FrameLayout stickersCancelPanel = findViewById(R.id.btnCloseStickers);
        photoView = findViewById(R.id.ivPhoto);
        ImageButton addStickerButton = findViewById(R.id.btnAddSticker);
        stickersList = findViewById(R.id.rvStickers);
        ImageButton addFilterButton = findViewById(R.id.btnAddFilter);
        ImageButton addScrawlButton = findViewById(R.id.btnTools);

        addFilterButton.setVisibility(View.GONE);
        addScrawlButton.setVisibility(View.GONE);
        stickersFrame.setVisibility(View.GONE);
        filtersFrame.setVisibility(View.GONE);

        String photoFilePath = getIntent().getStringExtra("photoPath");
        // Source for face detection, for the photo size and for the render check; photoView shows
        // the same bitmap once Glide has loaded it.
        photoBitmap = ImageUtil.fixOrientation(photoFilePath, BitmapFactory.decodeFile(photoFilePath));
        Glide.with(this)
                .load(photoBitmap)
                .apply(com.bumptech.glide.request.RequestOptions.noTransformation())
                .into(photoView);


        // Detection is posted to the worker and finishes later, so faces is still null right after
        // this.
        startFaceDetection();
        startFaceDetection();

        canvasLayer = new StickerLayer(this, new StickerLayer.StickerCallbacks() {
            @Override
            public boolean isInteractionEnabled() {
                return true;
            }

            @Override
            public void onEmptyAreaTouched() {
                PhotoEditorActivity.this.selectSticker(null);
            }

            @Override
            public Sticker getSelectedSticker() {
                return selectedSticker;
            }
        });

        // A pivot at the top-left corner lets fitStickerLayer scale from the corner and then
        // center the layer by translation alone.
        canvasLayer.setPivotX(0);
        canvasLayer.setPivotY(0);
        // The layer's size is the scaled photo size, for example 1280x960 for a 4000x3000 photo,
        // and every sticker position is in this space.
        photoFrame.addView(canvasLayer, (int) getPhotoSize().x, (int) getPhotoSize().y);
        photoFrame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> fitStickerLayer());

        // Holds the controls of the selected sticker; lets touches pass through
        overlayFrame = new FrameLayout(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };

        canvasLayer.addView(overlayFrame);

        addStickerButton.setOnClickListener(v -> onAddStickerClick(v));
        stickersCancelPanel.setOnClickListener(v -> hideStickers(v));
    }

    private void hideStickers(View v) {
        stickersFrame.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scfaceapp_photoeditor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backgroundWorker.quit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu items act only when the presenter reports it is ready; otherwise the item just
        // goes to super.
        if (presenter.isReadyToSave()) {
            if (item.getItemId() == R.id.scfaceapp_share) {
                presenter.shareEditedPhoto(renderPhotoWithStickers(), savePhotoToGallery, photoName);
                // Clearing the flag means the intent's value applies only to the first save or
                // share, and later ones pass false.
                savePhotoToGallery = false;
            }

            if (item.getItemId() == R.id.scfaceapp_save) {
                presenter.saveEditedPhoto(renderPhotoWithStickers(), savePhotoToGallery, photoName);
                savePhotoToGallery = false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Touches that reach the activity clear the selection and are always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectedSticker != null) {
            selectSticker(null);
        }

        return true;
    }

    @Override
    public void sharePhoto(final File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The photo is shared as a file URI in EXTRA_STREAM through a chooser.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, "Share photo using"));
    }

    @Override
    public void onStorageNotWritable() {
        Toast.makeText(PhotoEditorActivity.this, R.string.scfaceapp_storage_writable_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError() {
        Toast.makeText(PhotoEditorActivity.this, R.string.scfaceapp_error_went_wrong, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPhotoReady(int type, String path, String modifiedDate, long modifiedDateInMillis, String name) {
        broadcastNewPhoto(path, modifiedDate, modifiedDateInMillis, name);
    }

    @Override
    public void onSaveSuccess() {
        Toast.makeText(PhotoEditorActivity.this, R.string.scfaceapp_save_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(PhotoEditorActivity.this, R.string.scfaceapp_save_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean allowStickerMove(Sticker item) {
        return true;
    }

    @Override
    public boolean onStickerSelected(Sticker sticker) {
        return selectSticker(sticker);
    }

    /**
     * The item index follows the items array in onStickerLongPress: 0 removes the sticker and
     * hides its controls, and 1 duplicates the current selection.
     */
    private void onStickerMenuClick(final Sticker sticker, DialogInterface dialog, final int item) {
        if (item == 0) {
            canvasLayer.removeView(sticker);
            sticker.hideControls();
        }

        if (item == 1) {
            duplicateSticker();
        }
    }

    /**
     * Sends the new photo's details in a "newPhotoEvent" local broadcast, which stays within the
     * app's process; type is always 1 and pageId comes from the intent.
     */
    private void broadcastNewPhoto(String path, String modifiedDate, long modifiedDateInMillis, String name) {
        Intent intent = new Intent("newPhotoEvent");
        intent.putExtra("newPhoto", true);
        intent.putExtra("type", 1);
        intent.putExtra("path", path);
        intent.putExtra("stringModifiedDate", modifiedDate);
        intent.putExtra("modifiedDateInMillis", modifiedDateInMillis);
        intent.putExtra("name", name);
        intent.putExtra("pageId", pageId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onStickerLongPress(final Sticker sticker) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditorActivity.this);

        final String[] items = {"Delete", "Duplicate"};
        builder.setItems(items, (dialog, item) -> onStickerMenuClick(sticker, dialog, item));
        builder.show();
        // The dialog is shown first, and false is returned whatever the user picks.
        return false;
    }

    @Override
    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    @Override
    public void showFaceStickers(final List<PhotoFile> photos) {
        // Shows the sticker panel with the presenter's photos in a three-column grid, one cell per
        // item.
        stickersFrame.setVisibility(View.VISIBLE);

        StickersAdapter adapter = new StickersAdapter(photos, new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                Glide.with(PhotoEditorActivity.this)
                        .load(photos.get(position).getFilePath()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        addStickerFromBitmap(pendingSource, bitmap);
                    }
                });
            }
        }, Glide.with(this));

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        stickersList.setLayoutManager(gridLayoutManager);
        stickersList.setHasFixedSize(true);
        stickersList.setAdapter(adapter);
    }

    private void addStickerFromBitmap(Object pendingSource, Bitmap bitmap) {
        Landmark landmark = computeStickerPlacement();
        // The sticker is built at the computed placement with getHalfSize as its base size,
        // reports to this activity, is added on top of the layer and becomes the selection.
        PhotoSticker photoSticker = new PhotoSticker(this, landmark.position, landmark.scaleY, landmark.scaleX, getHalfSize(), bitmap, pendingSource);
        photoSticker.setDelegate(this);
        canvasLayer.addView(photoSticker);
        selectSticker(photoSticker);
    }

    private void onAddStickerClick(View v) {
        presenter.loadStickers(pageId, true);
        selectSticker(null);
    }

    /**
     * Returns true when the selection changed or the sticker was already selected, and false only
     * when null is asked for while nothing is selected. The old sticker's controls are hidden
     * before the new ones are shown in overlayFrame.
     */
    private boolean selectSticker(Sticker sticker) {
        boolean result = false;
        if (selectedSticker != null) {
            if (selectedSticker == sticker) {
                return true;
            }
            selectedSticker.hideControls();
            result = true;
        }

        selectedSticker = sticker;
        if (selectedSticker != null) {
            selectedSticker.showControls(overlayFrame);
            overlayFrame.bringToFront();
            // After these two calls the sticker is the layer's last child and the overlay is just
            // below it.
            canvasLayer.bringStickerToFront(selectedSticker);
            // The controls are offset by the layer's position minus the overlay's position, so
            // they line up with the sticker.
            selectedSticker.setControlsOffset(canvasLayer.getLeft() - overlayFrame.getLeft(), canvasLayer.getTop() - overlayFrame.getTop());
            result = true;
        }

        return result;
    }

    // Next to the given sticker, or the first spot from the center that no sticker is close to
    private FacePoint findFreePosition(Sticker sticker) {
        // A duplicate goes 200 units right and down from its source, for example from (500,400) to
        // (700,600).
        if (sticker != null) {
            FacePoint point = sticker.getPosition();
            return new FacePoint(point.x + 200, point.y + 200);
        }

        FacePoint newPoint = getCenterPoint();

        // From the center, steps 200 units along both axes until no sticker is closer than 100.
        // For example, with the center at (640,480) and a sticker at (650,470), which is about 14
        // away, the next try is (840,680).
        while(true) {
            boolean hasCollision = false;
            for (int i = 0; i < canvasLayer.getChildCount(); i++) {
                View chView = canvasLayer.getChildAt(i);
                if (chView instanceof Sticker) {
                    Sticker sticker1 = (Sticker) chView;

                    FacePoint point = sticker1.getPosition();
                    float dx = point.x - newPoint.x;
                    float dy = point.y - newPoint.y;
                    // Euclidean distance between the sticker and the candidate point.
                    if((float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) < 100) {
                        hasCollision = true;
                    }
                }
            }

            if (!hasCollision) {
                return newPoint;
            }

            newPoint = new FacePoint(newPoint.x + 200, newPoint.y + 200);
        }
    }

    private void startFaceDetection() {
        backgroundWorker.post(() -> detectFaces());
    }

    private void duplicateSticker() {
        if (selectedSticker == null) {
            return;
        }

        FacePoint point = findFreePosition(selectedSticker);
        // Only a PhotoSticker can be copied; for any other type sticker stays null and
        // selectSticker(null) clears the selection.
        PhotoSticker sticker = null;
        if (selectedSticker instanceof PhotoSticker) {
            sticker = new PhotoSticker(this, (PhotoSticker) selectedSticker, point);
            sticker.setDelegate(this);
            canvasLayer.addView(sticker);
        }

        selectSticker(sticker);
    }

    // Fits the sticker to the first detected face, or centers it when no face was found
    private Landmark computeStickerPlacement() {
        // With no faces the sticker goes to the layer center at size 0.75 and angle 0.
        Landmark v = new Landmark(getCenterPoint(), 0.75f, 0);
        if (faces == null || faces.size() == 0) {
            return v;
        }

        // Only the first face is used, with point 1 as the anchor and dimension 2 as the size.
        FacePoint faceCenter = faces.get(0).getPoint(1);
        float faceSize = faces.get(0).getDimension(2);
        float faceAngle = faces.get(0).getAngle();

        // The size is relative to the half width: with a 1280-wide layer the half is 640, so a
        // face size of 320 gives 0.9 * 0.5 = 0.45.
        float stickerSize = (float) (0.9 * (faceSize / getHalfSize().x));
        float angle = (float) Math.toRadians(faceAngle);

        double xKf = 0.005;
        double yKf = 0.03;
        // Since sin(π/2−a) = cos a and cos(π/2+a) = −sin a, this offset is 0.005·size along the
        // face's x axis plus 0.03·size along its y axis, rotated by the face angle. At angle 0
        // with size 320 the anchor moves by (+1.6, +9.6).
        float x = faceCenter.x + (float) (xKf * faceSize * Math.sin(Math.PI / 2 - angle))
                + (float) (yKf * faceSize * Math.cos(Math.PI / 2 + angle));
        float y = faceCenter.y + (float) (xKf * faceSize * Math.cos(Math.PI / 2 - angle))
                + (float) (yKf * faceSize * Math.sin(Math.PI / 2 + angle));

        return new Landmark(new FacePoint(x, y), stickerSize, faceAngle);
    }

    private FacePoint getCenterPoint() {
        Vector2 photoSize = getPhotoSize();
        return new FacePoint(photoSize.x / 2, photoSize.y / 2);
    }

    private Vector2 getHalfSize() {
        // Half the layer width, floored and used for both sides; a layer 1280 wide gives 640x640.
        float half = (float) Math.floor(0.5 * getPhotoSize().x);
        return new Vector2(half, half);
    }

    // Photo size scaled so that no side exceeds 1280
    private Vector2 getPhotoSize() {
        // Cached after the first call, and published only once scaled, since the worker's detection
        // reads it too. Later changes to the bitmap or the rotation are not reflected.
        if (photoSize != null) {
            return photoSize;
        }

        // A quarter turn swaps the bitmap's width and height.
        float w = isQuarterTurned() ? photoBitmap.getHeight() : photoBitmap.getWidth();
        float h = isQuarterTurned() ? photoBitmap.getWidth() : photoBitmap.getHeight();
        Vector2 photoSize = new Vector2(w, h);

        float maxSideSize = 1280;
        // The width is first taken as the long side and set to 1280. A 4000x3000 photo gives
        // 1280x960, and a smaller 640x480 photo is scaled up to 1280x960 as well.
        photoSize.x = maxSideSize;
        photoSize.y = (float) Math.floor(maxSideSize * h / w);

        // When the height comes out longer, it is taken as the long side instead: 3000x4000 first
        // gives y = 1706, so it becomes 960x1280.
        if (photoSize.y > maxSideSize) {
            photoSize.y = maxSideSize;
            photoSize.x = (float) Math.floor(maxSideSize * w / h);
        }

        this.photoSize = photoSize;
        return photoSize;
    }

    // Lays the layer, which holds the photo size scaled to 1280, over the photo as the view shows it
    private void fitStickerLayer() {
        Vector2 photoSize = getPhotoSize();
        // The layer is scaled to fit inside the frame. For a 1080x1400 frame and a 1280x960 layer
        // the scale is min(0.84375, 1.458) = 0.84375, which gives a height of 810 and a top offset
        // of (1400 − 810) / 2 = 295.
        float scale = Math.min(photoFrame.getWidth() / photoSize.x, photoFrame.getHeight() / photoSize.y);
        canvasLayer.setScaleX(scale);
        canvasLayer.setScaleY(scale);
        canvasLayer.setTranslationX((photoFrame.getWidth() - photoSize.x * scale) / 2);
        canvasLayer.setTranslationY((photoFrame.getHeight() - photoSize.y * scale) / 2);
    }

    private boolean isQuarterTurned() {
        // A negative value such as -90 leaves -90 after % 360 and does not match.
        return this.rotationDegrees % 360 == 90 || this.rotationDegrees % 360 == 270;
    }

    private int getDetectorRotation() {
        // Any value other than 0, 90, 180 or 270 falls back to ROTATION_0.
        switch (rotationDegrees) {
            case 90:
                return Frame.ROTATION_90;
            case 270:
                return Frame.ROTATION_270;
            case 180:
                return Frame.ROTATION_180;
            case 0:
                return Frame.ROTATION_0;
        }

        return Frame.ROTATION_0;
    }


    private void detectFaces() {
        FaceDetector detector = null;
        try {
            // A new detector is built in accurate mode, with no tracking and all landmarks, and
            // released in finally on every path.
            detector = new FaceDetector.Builder(this)
                    .setMode(FaceDetector.ACCURATE_MODE)
                    .setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .build();

            if (!detector.isOperational()) {
                IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                // registerReceiver with a null receiver returns the sticky low-storage intent if
                // one is present, so a non-null result means storage is low.
                boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

                if (hasLowStorage) {
                    Toast.makeText(this, R.string.scfaceapp_low_storage_error, Toast.LENGTH_LONG).show();
                }

                Log.d("PhotoEditorActivity", "Face detection is not operational");
                return;
            }

            // Detection uses photoBitmap, the bitmap that photoView shows once Glide has set it,
            // since this may run before that.
            if(photoBitmap != null) {
                Frame frame = new Frame.Builder()
                        .setBitmap(photoBitmap)
                        .setRotation(getDetectorRotation())
                        .build();

                SparseArray<Face> detectedFaces;
                try {
                    detectedFaces = detector.detect(frame);
                } catch (Throwable e) {
                    Log.e("PhotoEditorActivity", e.getMessage());
                    return;
                }

                // The list is filled locally and assigned to the field only when complete, so
                // readers see either the earlier value or the full list.
                ArrayList<FaceLayout> faces = new ArrayList<>();
                Vector2 photoSize = getPhotoSize();
                for (int i = 0; i < detectedFaces.size(); i++) {
                    Face face = detectedFaces.get(detectedFaces.keyAt(i));
                    // Each face is mapped into the scaled layer space using the bitmap, the photo
                    // size and the turn flag, and faces without a center are dropped.
                    FaceLayout faceLayout = new FaceLayout(face, photoBitmap, photoSize, isQuarterTurned());
                    if (faceLayout.hasCenter()) {
                        faces.add(faceLayout);
                    }
                }
                this.faces = faces;
            }
        } catch (Exception e) {
            Log.e("PhotoEditorActivity", e.getMessage());
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
    }

    public Bitmap renderPhotoWithStickers() {
        // Hiding the selected sticker's controls keeps them out of the result, since overlayFrame
        // is a child of the layer and is drawn below.
        selectSticker(null);

        // Makes a mutable ARGB_8888 copy of the bitmap photoView shows, which assumes Glide set a
        // BitmapDrawable.
        Bitmap result = Bitmap.createBitmap(((BitmapDrawable) photoView.getDrawable()).getBitmap()).copy(Bitmap.Config.ARGB_8888, true);
        // With no stickers, or no photoBitmap, the plain copy is returned.
        if (photoBitmap == null || canvasLayer.getChildCount() <= 0) {
            return result;
        }

        Canvas canvas = new Canvas(result);
        // Stickers are placed on the photo size scaled to 1280, which is mapped onto the photo's
        // own pixels here.
        canvas.scale(result.getWidth() / getPhotoSize().x, result.getHeight() / getPhotoSize().y);
        for (int i = 0; i < canvasLayer.getChildCount(); i++) {
            View chlView = canvasLayer.getChildAt(i);

            // Each child's transform is saved and restored around it, so it does not carry over to
            // the next child.
            canvas.save();
            if (chlView instanceof Sticker) {
                Sticker sticker = (Sticker) chlView;
                FacePoint point = sticker.getPosition();
                // The canvas moves to the sticker's position, applies the view's scale and
                // rotation, then shifts back by half the view's size so the sticker is drawn
                // around that point. For example, a 200x200 sticker at (640,480) starts at
                // (540,380) before scaling.
                canvas.translate(point.x, point.y);
                canvas.scale(chlView.getScaleX(), chlView.getScaleY());
                canvas.rotate(chlView.getRotation());
                canvas.translate(-sticker.getWidth() / 2, -sticker.getHeight() / 2);
            }
            chlView.draw(canvas);
            canvas.restore();
        }

        return result;
    }
}
