/*
 * Shows a live camera preview with face tracking, lets the user switch between front and back
 * cameras, and takes a picture. A CameraSource is built around a face detector whose settings
 * follow the current facing. It is handed to CameraSourcePreview to start, and it is rebuilt
 * whenever the facing flips or the fragment resumes. The picture bytes go to CameraPresenter,
 * which saves them and calls onPhotoSaved, and that opens PhotoEditorActivity with the saved path
 * and the page id from the arguments. The facing flag is shared by the source builder, the
 * detector, each face tracker and the saved instance state.
 */
package com.branelor.modules.scfaceapp.ui.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.branelor.BaseFragment;
import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.face.FaceTracker;
import com.branelor.modules.scfaceapp.ui.photoeditor.PhotoEditorActivity;

import java.io.IOException;

/**
 * Camera fragment class.
 */
public class CameraFragment extends BaseFragment implements CameraCallbacks.PhotoSavedCallback {
    /**
     * Assigned in onCreateView, so it is null before the view exists; it keeps its own reference
     * to the source last passed to start.
     */
    private CameraSourcePreview preview;
    /**
     * Null when no activity was attached at build time, after a picture is taken, or after a
     * failed start; every use checks for null first.
     */
    private CameraSource cameraSource;
    private String pageId;
    /**
     * Read when building the source, the detector and every face tracker.
     */
    private boolean isFrontFacing = true;
    private CameraCallbacks.PictureProcessor presenter;
    private ProgressBar progressBar;

    /**
     * Passes the picture bytes along with the facing used, then releases the preview's source so
     * the camera is not held while the photo is saved, and drops it, as onResume builds a new one.
     */
    CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            presenter.process(bytes, isFrontFacing);
            preview.release();
            cameraSource = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Built early, but onResume releases this source and builds a fresh one before anything
        // starts it.
        createCameraSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scfaceapp_camera_fragment, container, false);

        getString(R.string.scfaceapp_my_fragment_title);

        ImageButton btnBack = rootView.findViewById(R.id.btnBack);
        preview = rootView.findViewById(R.id.preview);

        ImageButton btnTakePicture = rootView.findViewById(R.id.btnTakePicture);
        ImageButton btnFlipCamera = rootView.findViewById(R.id.btnFlipCamera);
        progressBar = rootView.findViewById(R.id.progressBar);

        // The presenter reports saved photos back to this fragment through onPhotoSaved.
        presenter = new CameraPresenter(getContext(), this);

        // Restores the facing stored by onSaveInstanceState(Bundle), so recreation keeps the chosen camera.
        if (savedInstanceState != null)
            isFrontFacing = savedInstanceState.getBoolean("IsFrontFacing");

        Bundle bundle = getArguments();
        if (bundle != null) {
            pageId = bundle.getString("PAGE_ID");
        }

        btnTakePicture.setOnClickListener(v -> onTakePictureClick(v));
        btnFlipCamera.setOnClickListener(v -> onFlipCameraClick(v));
        btnBack.setOnClickListener(v -> onBackClick(v));

        return rootView;
    }

    private void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The flag flips before the rebuild because createCameraSource and createFaceDetector both
     * read it. Going from front to back turns off prominent-face-only and lowers the minimum face
     * size from 0.35 to 0.15. The old source is released first so the camera is free for the new
     * one.
     */
    private void onFlipCameraClick(View view) {
        isFrontFacing = !isFrontFacing;

        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }

        createCameraSource();
        startCameraSource();
    }

    private void onTakePictureClick(View view) {
        takePicture();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The source is released and rebuilt on every call but started only when camera
            // permission is granted. Without permission nothing starts.
            int rc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            if (cameraSource != null) {
                cameraSource.release();
            }
            createCameraSource();
            if (rc == PackageManager.PERMISSION_GRANTED) {
                startCameraSource();
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (preview != null) {
            // Only stops the camera; the source is kept until onResume releases and rebuilds it.
            preview.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsFrontFacing", isFrontFacing);
    }

    @Override
    public void onPhotoSaved(String path) {
        // Opens the editor for the saved file, passing on the page id this fragment received and
        // showAd as false.
        Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
        intent.putExtra("photoPath", path);
        intent.putExtra("PAGE_ID", pageId);
        intent.putExtra("showAd", false);
        startActivity(intent);
    }

    /**
     * Leaves cameraSource unchanged when no activity is attached, since both the context and the
     * detector need one.
     */
    private void createCameraSource() {
        Context context = null;
        FaceDetector faceDetector = null;

        if (getActivity() != null) {
            context = getActivity().getApplicationContext();
            faceDetector = createFaceDetector(context);
        }

        int camSourceFacing = isFrontFacing ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK;

        if (context != null && faceDetector != null) {
            // Preview size and frame rate are only requests; CameraSourcePreview reads back the
            // size the camera actually uses for its layout.
            cameraSource = new CameraSource.Builder(context, faceDetector)
                    .setFacing(camSourceFacing)
                    .setRequestedPreviewSize(640, 480)
                    .setRequestedFps(30.0F)
                    .setAutoFocusEnabled(true)
                    .build();
        }
    }

    private void startCameraSource() {
        // When the availability check returns anything but SUCCESS, an error dialog is shown, and
        // the start attempt below runs either way.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                // Starts at once if the surface already exists; otherwise the preview starts it
                // once the surface is created or laid out.
                preview.start(cameraSource);
            } catch (IOException e) {
                Log.e("CameraFragment", e.getMessage());
                // On failure the source is dropped, so takePicture and later calls skip it until
                // the next rebuild.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * With front facing, only the most prominent face is tracked, and the minimum face size is
     * 0.35 instead of 0.15.
     */
    private FaceDetector createFaceDetector(final Context context) {
        FaceDetector faceDetector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setTrackingEnabled(true)
                .setMode(FaceDetector.FAST_MODE)
                .setProminentFaceOnly(isFrontFacing)
                .setMinFaceSize(isFrontFacing ? 0.35F : 0.15F)
                .build();

        // Gives each detected face its own FaceTracker, which takes the facing in effect when that
        // face appears.
        MultiProcessor.Factory factory = new MultiProcessor.Factory<Face>() {
            @Override
            public Tracker<Face> create(Face face) {
                return new FaceTracker(null, context, isFrontFacing);
            }
        };

        faceDetector.setProcessor(new MultiProcessor.Builder(factory).build());

        // When detector dependencies are not available, the detector is still returned and used.
        // Passing a null receiver only reads the sticky low-storage broadcast, so a non-null
        // result means storage is low now. In that case a dialog offers OK, which closes the
        // activity.
        if (!faceDetector.isOperational()) {
            Log.w("CameraFragment", "Face detector dependencies are not available yet.");

            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.scfaceapp_low_storage_error)
                        .setPositiveButton(R.string.scfaceapp_ok, listener)
                        .show();
            }
        }

        return faceDetector;
    }

    /**
     * The picture arrives in pictureCallback.
     */
    public void takePicture() {
        if (cameraSource != null) {
            // The spinner stays visible until onResume() runs again. Without a source, nothing happens.
            progressBar.setVisibility(View.VISIBLE);
            // No shutter callback is passed, so only pictureCallback receives the result.
            cameraSource.takePicture(null, pictureCallback);
        }
    }
}
