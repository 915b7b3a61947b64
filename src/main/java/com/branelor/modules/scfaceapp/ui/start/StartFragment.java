/*
 * Shows one page's photos in a three-column grid grouped under date headers, and launches the
 * camera, the gallery picker and the photo editor. onCreate reads the page id, builds the
 * presenter and loads the photos, then adopts the presenter's display list and date-count map.
 * onCreateView wraps those same two objects in the adapter, so changes made by the presenter or by
 * this class reach the grid once the adapter is notified. A local "newPhotoEvent" broadcast,
 * registered in onCreate and removed in onDestroy, inserts new photos of this page while the
 * fragment lives. Launching the camera, the gallery or the editor from a tap first requires the
 * camera and storage permissions to be granted.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branelor.BaseFragment;
import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.data.model.PhotoRecord;
import com.branelor.modules.scfaceapp.util.DateUtil;
import com.branelor.modules.scfaceapp.util.ViewClickListener;
import com.branelor.modules.scfaceapp.util.ViewLongClickListener;
import com.branelor.modules.scfaceapp.ui.camera.CameraActivity;
import com.branelor.modules.scfaceapp.ui.photoeditor.PhotoEditorActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartFragment extends BaseFragment implements ViewClickListener,
        ViewLongClickListener, StartContract.View {

    /**
     * Created in onCreateView; the receiver, onResume and onPhotoDeleted use it without a null
     * check.
     */
    public PhotoGridAdapter adapter;
    private StartContract.Presenter presenter;
    /**
     * both fields are replaced in onCreate(Bundle) by the presenter's own list and map, so fragment,
     * adapter and presenter work on the same objects
     */
    private List<PhotoRecord> photos = new ArrayList<>();
    private HashMap<String, Integer> dateCounts = new HashMap<>();
    /**
     * Set to true for camera and gallery launches and to false when an existing photo is opened;
     * it is only passed on as an intent extra.
     */
    private boolean savePhotoToGallery;
    /**
     * Taken from the "PAGE_ID" argument and null when that argument is absent; it filters incoming
     * broadcasts and is sent as "PAGE_ID" to the camera and editor screens.
     */
    private String pageId;
    private TextView titleView;
    private TextView descriptionView;
    private BroadcastReceiver newPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to false, type 1 and a date of 0, so a broadcast without
            // "newPhoto" set to true is ignored.
            boolean isNewPhoto = intent.getBooleanExtra("newPhoto", false);
            int type = intent.getIntExtra("type", 1);
            String path = intent.getStringExtra("path");
            String stringModifiedDate = intent.getStringExtra("stringModifiedDate");
            long modifiedDateInMillis = intent.getLongExtra("modifiedDateInMillis", 0);
            String name = intent.getStringExtra("name");
            String photoPageId = intent.getStringExtra("pageId");
            // Only events for the page this fragment shows are added.
            if (isNewPhoto && photoPageId.equals(pageId)) {
                PhotoRecord item = new PhotoRecord(type, path, stringModifiedDate, modifiedDateInMillis, name);
                insertPhoto(item);
                // A full refresh is used because insertPhoto may add one or two rows at the top,
                // which shifts every row below them.
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void deletePhoto(int position, DialogInterface dialog, int which) {
        // Index 0 is the delete entry of the long-press list; index 1, cancel, leaves the photo in
        // place.
        if (which == 0) {
            // The row's getName() value goes to the presenter as the path; the row leaves the grid
            // only once the presenter reports success through onPhotoDeleted.
            presenter.deletePhoto(photos.get(position).getName(), position);
        }
    }

    /**
     * expects photos[0] to be the newest date header. A photo under a known date goes right below
     * that top header at index 1; a photo of a later day gets a new header at index 0
     */
    private void insertPhoto(PhotoRecord item) {
        Date newPhotoModifiedDate = new Date(item.getDate()); //new photo added
        Date lastModifiedDate;
        if (photos.size() != 0) {
            lastModifiedDate = new Date(photos.get(0).getDate()); //date header on top of the grid
        } else {
            lastModifiedDate = null;
        }
        // Worked case: with dateCounts {"d": 3} and an item whose getPath() is "d", the received
        // item itself goes in at index 1 and the count becomes 4.
        if (photos.size() != 0 && dateCounts.containsKey(item.getPath())) {
            photos.add(1, item);
            Integer counts = dateCounts.get(item.getPath());
            if (counts != null) {
                dateCounts.put(item.getPath(), counts + 1);
            }
        } else if (photos.size() == 0 || newPhotoModifiedDate.after(lastModifiedDate)) {
            // reached when the list is empty or the photo is newer than the top header's, and so of
            // a later day, as its day has no count. A photo failing both tests is not added
            photos.add(0, new PhotoRecord(2, DateUtil.formatDate(newPhotoModifiedDate.getTime()),
                    newPhotoModifiedDate.getTime()));
            // the count is keyed by the new header's formatted date
            dateCounts.put(DateUtil.formatDate(newPhotoModifiedDate.getTime()), 1);
            // Here the photo row is a new type-1 record built from the item's getters rather than
            // the item itself, and it lands just below the header added at index 0.
            photos.add(1, new PhotoRecord(1, item.getName(), item.getPath(), item.getDate(), item.getPageId()));
        }
    }

    /**
     * asks only for what is not yet granted, with request code 0xff matched in the results
     * handler. Returns false whenever a request went out, so the caller stops and the user has to
     * tap again after granting. With getActivity() null nothing is checked and true is returned
     */
    private boolean checkPermissions() {
        String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> permissionsRequest = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (getActivity() != null) {
                int permStatus = ContextCompat.checkSelfPermission(getActivity(), permission);
                if (permStatus != PackageManager.PERMISSION_GRANTED) {
                    permissionsRequest.add(permission);
                }
            }
        }
        if (!permissionsRequest.isEmpty()) {
            String[] perm = new String[permissionsRequest.size()];
            // Only the missing permissions are requested, so the arrays handed to
            // onRequestPermissionsResult cover just that subset.
            requestPermissions(permissionsRequest.toArray(perm), 0xff);
            return false;
        }
        return true;
    }

    private void openGallery() {
        if (checkPermissions()) {
            savePhotoToGallery = true;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, "image/*");
            intent.putExtra("savePhotoToGallery", savePhotoToGallery);
            // On API 19 and lower, the MIME type is also set on the intent itself.
            if (Build.VERSION.SDK_INT <= 19) {
                intent.setType("image/*");
            }
            // Request code 1 sends the picked image to onActivityResult, which passes it on to the
            // editor.
            startActivityForResult(intent, 1);
        }
    }

    private void openCamera() {
        if (checkPermissions()) {
            savePhotoToGallery = true;
            Intent intent = new Intent(getContext(), CameraActivity.class);
            intent.putExtra("PAGE_ID", pageId);
            intent.putExtra("savePhotoToGallery", savePhotoToGallery);
            intent.putExtra("showAd", false);
            // Started without a request code, so no result from the camera screen reaches
            // onActivityResult.
            startActivity(intent);
        }
    }

    private void onCameraClicked(View v) {
        openCamera();
    }

    private void onGalleryClicked(View v) {
        openGallery();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment returns to the foreground, so changes made to
        // the shared list while it was paused are shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // undoes the registration made in onCreate(Bundle)
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newPhotoReceiver);
        }
        super.onDestroy();
    }

    /**
     * With isCancelable false, the dialog can be left only through its two buttons, each handled
     * by the listener passed for it.
     */
    public AlertDialog showDialog(String title, String message, String okLable, DialogInterface.OnClickListener onClickListener, String cancelLable, DialogInterface.OnClickListener onClickListener2, boolean isCancelable) {
        AlertDialog alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(isCancelable);
        builder.setMessage(message);
        builder.setPositiveButton(okLable, onClickListener);
        builder.setNegativeButton(cancelLable, onClickListener2);
        alert = builder.create();
        builder.show();
        return alert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scfaceapp_start_fragment, container, false);
        ImageButton galleryBtn = view.findViewById(R.id.btnGallery);
        ImageButton cameraBtn = view.findViewById(R.id.btnTakePhoto);
        RecyclerView recyclerView = view.findViewById(R.id.rvPhotos);
        titleView = view.findViewById(R.id.tvTitle);
        descriptionView = view.findViewById(R.id.tvDescription);
        getString(R.string.scfaceapp_my_fragment_title);
        // presenter must already be set here; it is assigned in onCreate(Bundle)
        presenter.loadPageInfo(pageId, true);
        // The adapter receives the list and map adopted in onCreate, so it works on the
        // presenter's own objects; Glide.with(this) ties image loading to this fragment's
        // lifecycle.
        adapter = new PhotoGridAdapter(photos, dateCounts, Glide.with(this));
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Headers span all three columns and photos take one, so each date starts a new row of the
        // grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                switch (itemViewType) {
                    case 1:
                        return 1;
                    case 2:
                        return 3;
                    default:
                        return 0;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // Declares that the RecyclerView's own size does not depend on the adapter's contents, so
        // content changes do not force a layout of the list view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        galleryBtn.setOnClickListener(this::onGalleryClicked);
        cameraBtn.setOnClickListener(this::onCameraClicked);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used both for the gallery pick and for the editor launched below, so
        // any result for code 1 that carries an intent comes through here.
        if (requestCode == 1 && data != null) {
            Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
            Uri imageUri = data.getData();
            String path;
            if (imageUri != null && getContext() != null) {
                try {
                    // resolvePath throws a RuntimeException when the URI yields no data row; the
                    // editor is then still started, with a null "photoPath".
                    path = presenter.resolvePath(getContext().getContentResolver(), imageUri);
                } catch (RuntimeException e) {
                    path = null;
                    Log.e("StartFragment", e.getMessage());
                }
            } else {
                path = null;
            }

            intent.putExtra("photoPath", path);
            intent.putExtra("PAGE_ID", pageId);
            intent.putExtra("showAd", false);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the 0xff request made by checkPermissions are handled.
        if (requestCode == 0xff) {
            Map<String, Integer> perms = new HashMap<>();
            // granted ends up as the number of denied results, and perms holds only the denied
            // permissions; when nothing was denied the method returns.
            int granted = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                    continue;
                }
                perms.put(permissions[i], grantResults[i]);
                granted++;
            }

            if (granted == 0) {
                return;
            }
            boolean showDialog = false;
            for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                // the dialog appears only if shouldShowRequestPermissionRationale returns true for at least one denied permission
                if (shouldShowRequestPermissionRationale(entry.getKey())) {
                    showDialog = true;
                    break;
                }
            }


            if (!showDialog) {
                return;
            }


            // The positive button dismisses the dialog and runs checkPermissions again; the
            // negative one opens a second dialog that offers the app's settings screen, where
            // permissions can be granted by hand.
            showDialog("", getResources().getString(R.string.scfaceapp_need_permissions), getResources().getString(R.string.scfaceapp_accept_permission),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkPermissions();
                        }
                    }, getResources().getString(R.string.scfaceapp_cancel_dialog_lable),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showDialog("", getResources().getString(R.string.scfaceapp_denied_permissions), getResources().getString(R.string.scfaceapp_enter_settings),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                                            // The "package" URI points the system settings at this
                                            // app's details page, and FLAG_ACTIVITY_NEW_TASK
                                            // starts that page in its own task.
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            Intent i = new Intent(action, uri);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                            dialog.dismiss();
                                        }
                                    }, getResources().getString(R.string.scfaceapp_cancel_dialog_lable),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);

                        }
                    }, false);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Asks for any missing permissions as soon as the fragment is created, before any launch
        // needs them.
        checkPermissions();

        Bundle args = getArguments();
        if (args != null && args.containsKey("PAGE_ID")) {
            pageId = args.getString("PAGE_ID");
        }

        if (getActivity() != null) {
            // The presenter gets the application context and this fragment as its view.
            presenter = new StartPresenter(getActivity().getApplicationContext(), this);
        }
        // The order of these calls matters: loadPhotos fills the presenter's raw list, which
        // getDisplayItems and getDateCounts then read. Both of those append to the presenter's
        // fields on each call, so each must run once per presenter or rows and counts are doubled.
        presenter.loadPhotos(pageId);
        photos = presenter.getDisplayItems();
        dateCounts = presenter.getDateCounts();
        // unregistered in onDestroy()
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newPhotoReceiver, new IntentFilter("newPhotoEvent"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.scfaceapp_my_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewClick(View view, int position) {
        // Opening an existing photo also waits on the permission check.
        if (checkPermissions()) {
            savePhotoToGallery = false;
            Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
            // The row's getName() is sent as "photoPath" and its getPageId() as "photoName".
            intent.putExtra("photoPath", photos.get(position).getName());
            intent.putExtra("photoName", photos.get(position).getPageId());
            intent.putExtra("savePhotoToGallery", savePhotoToGallery);
            intent.putExtra("PAGE_ID", pageId);
            startActivity(intent);
        }
    }

    @Override
    public void onViewLongClick(View view, int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        // The entry order matters, because deletePhoto treats which 0 as delete and any other
        // value as cancel.
        dialog.setItems(new String[]{getResources().getString(R.string.scfaceapp_accept_delete_photo), getResources().getString(R.string.scfaceapp_cancel_delete_photo)},
                (dialog1, which) -> deletePhoto(position, dialog1, which));
        dialog.show();
    }

    @Override
    public void onPhotoDeleted(int position) {
        // The presenter has already removed the row from the shared list when this runs; the final
        // full refresh also rebinds the header whose count changed.
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, photos.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitles(String title, String description) {
        // Receives the values the presenter takes from the repository's page info: the album id as
        // the title and the cover path as the description.
        titleView.setText(title);
        descriptionView.setText(description);
    }
}
