/*
 * Runs the start screen under Robolectric over a page folder with three pictures recorded in the
 * repository: two on one day an hour apart and one on the next. It checks the grid of date headers
 * and photos, the page title and description, the permission flow, the buttons that open the
 * gallery, camera and editor, deleting from a long-press menu, and the local broadcast that adds a
 * new photo. start() builds the activity through its full setup and settles, and showAgain pauses
 * and resumes it; after that, photos saved elsewhere or broadcast appear in the grid. Grid
 * positions put each header before its photos, newest first.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.PhotoRepositoryProvider;
import com.branelor.modules.scfaceapp.ui.camera.CameraActivity;
import com.branelor.modules.scfaceapp.ui.photoeditor.PhotoEditorActivity;
import com.branelor.modules.scfaceapp.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import static com.branelor.modules.scfaceapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Month index 2 is the third month, shown as 03 in the headers, and DAY2 is the following day.
     */
    private static final long DAY1 = date(2026, 2, 1);
    private static final long DAY2 = date(2026, 2, 2);

    private File page;
    private File older;
    private File newer;
    private File newest;

    @Before
    public void setUp() throws Exception {
        reset();
        page = storage("page");
        PhotoRepository repository = PhotoRepositoryProvider.getRepository(app());
        older = picture(page, "older.jpg", 40, 40, Color.RED);
        newer = picture(page, "newer.jpg", 40, 40, Color.GREEN);
        newest = picture(page, "newest.jpg", 40, 40, Color.BLUE);
        // newer is an hour after older on the same day and newest is on the next day, so the grid
        // has two headers.
        repository.savePhoto(1, older.getPath(), DAY1, "older.jpg", page.getPath());
        repository.savePhoto(1, newer.getPath(), DAY1 + 3600000, "newer.jpg", page.getPath());
        repository.savePhoto(1, newest.getPath(), DAY2, "newest.jpg", page.getPath());
    }

    /**
     * clear() drops all fields first, so only the given date at 10:00 local time is set. The 10:00
     * start keeps the one-hour offset used in setUp on the same day.
     */
    static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 10, 0);
        return calendar.getTimeInMillis();
    }

    private ActivityController<StartActivity> controller;

    private StartActivity start() throws Exception {
        // setup() runs create, start, postCreate, resume and visible, and settle then lets the
        // grid load.
        controller = Robolectric.buildActivity(StartActivity.class, new Intent(app(), StartActivity.class).putExtra("PAGE_ID", page.getPath())).setup();
        settle();
        return controller.get();
    }

    private void showAgain() throws Exception {
        // Pausing and resuming is how the tests make the screen show again.
        controller.pause().resume();
        settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View cell(StartActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rvPhotos);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String header(StartActivity activity, int position) {
        View row = cell(activity, position);
        // A header reads as its date text and its count text joined by a space, such as a date
        // followed by "1 photos".
        return text(row, R.id.tvDate) + " " + text(row, R.id.tvPhotosCount);
    }

    private static Intent tap(StartActivity activity, int position) {
        cell(activity, position).performClick();
        // Returns the intent the tap started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void job1_gridShowsRowsNewestFirstUnderDateHeaders() throws Exception {
        StartActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.rvPhotos);

        // Positions 0 and 2 are headers and position 1 is newest. Within the earlier day, newer
        // (an hour later) comes before older, at positions 3 and 4.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("03/02/2026 1 photos", header(activity, 0));
        assertEquals("03/01/2026 2 photos", header(activity, 2));
        assertEquals(newest.getPath(), tap(activity, 1).getStringExtra("photoPath"));
        assertEquals(newer.getPath(), tap(activity, 3).getStringExtra("photoPath"));
        assertEquals(older.getPath(), tap(activity, 4).getStringExtra("photoPath"));
    }

    @Test
    public void job2_pageInfoComesFromTheScanOfThePage() throws Exception {
        File other = storage("other");
        File cover = picture(other, "cover.png", 20, 20, Color.WHITE);
        // Pointing page at another folder before start makes that folder's path the title and its
        // only picture the description.
        page = other;

        StartActivity activity = start();

        assertEquals(other.getPath(), text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(cover.getPath(), text(activity.getWindow().getDecorView(), R.id.tvDescription));
    }

    @Test
    public void job3_refusedPermissionsLeadToTheExplanationThenTheSettings() throws Exception {
        // Both permissions are denied, with a rationale to be shown for the first.
        shadowOf(app()).denyPermissions(PERMISSIONS);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        StartActivity activity = start();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED for each permission.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{-1, -1});
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.scfaceapp_need_permissions), shadowOf(explanation).getMessage());

        // The explanation's negative button leads to a second dialog, whose positive button opens
        // this app's details in the system settings.
        explanation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.scfaceapp_denied_permissions), shadowOf(settings).getMessage());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getData().toString());
    }

    @Test
    public void job4_galleryAnswerOpensTheEditorOnThatFile() throws Exception {
        StartActivity activity = start();
        activity.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // -1 is Activity.RESULT_OK, and the answer's data Uri names the picked file.
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(newer)));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(newer.getPath(), editor.getStringExtra("photoPath"));
        assertEquals(page.getPath(), editor.getStringExtra("PAGE_ID"));
    }

    @Test
    public void job5_cameraButtonOpensTheCameraForThePage() throws Exception {
        StartActivity activity = start();
        activity.findViewById(R.id.btnTakePhoto).performClick();

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(page.getPath(), camera.getStringExtra("PAGE_ID"));
    }

    @Test
    public void job6_tapOnAPhotoOpensTheEditorOnIt() throws Exception {
        Intent editor = tap(start(), 1);

        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(newest.getPath(), editor.getStringExtra("photoPath"));
        assertEquals("newest.jpg", editor.getStringExtra("photoName"));
        // The default given is true, so reading false shows the screen set the extra to false.
        assertFalse(editor.getBooleanExtra("savePhotoToGallery", true));
    }

    @Test
    public void job7_longPressDeleteRemovesFileRowAndCell() throws Exception {
        StartActivity activity = start();
        // Position 3 is newer, and item 0 of its menu deletes it.
        cell(activity, 3).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();

        assertFalse(newer.exists());
        assertEquals(2, PhotoRepositoryProvider.getRepository(app()).queryPhotos(page.getPath()).getCount());
        // Four items remain, each header with one photo; the earlier day's header now counts 1,
        // and older moves up to position 3.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());
        assertEquals("03/01/2026 1 photos", header(activity, 2));
        assertEquals(older.getPath(), tap(activity, 3).getStringExtra("photoPath"));
    }

    @Test
    public void job8_photoSavedInTheEditorIsInTheGridWhenTheStartScreenShowsAgain() throws Exception {
        StartActivity activity = start();
        // The editor saves a new render of older in the faceapp folder for this page.
        PhotoEditorActivity editor = launch(PhotoEditorActivity.class, new Intent().putExtra("photoPath", older.getPath()).putExtra("PAGE_ID", page.getPath()));
        shadowOf(editor).clickMenuItem(R.id.scfaceapp_save);
        settle();
        showAgain();

        File saved = storage("faceapp").listFiles()[0];
        // The five items plus a new header for the save's day and the saved photo make seven, with
        // the newest day heading the grid.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());
        assertEquals(DateUtil.formatDate(System.currentTimeMillis()) + " 1 photos", header(activity, 0));
        Intent reopened = tap(activity, 1);
        assertEquals(saved.getPath(), reopened.getStringExtra("photoPath"));
        assertEquals(saved.getName(), reopened.getStringExtra("photoName"));
    }

    private static void broadcast(File file, long date, String pageId) {
        // Carries the extras the screen reads from a newPhotoEvent: path, formatted date, date in
        // milliseconds, name and page id.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("newPhotoEvent").putExtra("newPhoto", true)
                .putExtra("path", file.getPath()).putExtra("stringModifiedDate", DateUtil.formatDate(date))
                .putExtra("modifiedDateInMillis", date).putExtra("name", file.getName()).putExtra("pageId", pageId));
    }

    @Test
    public void newPhotoJoinsTheTopDayOrOpensANewTopHeaderForALaterDay() throws Exception {
        StartActivity activity = start();
        broadcast(older, DAY2 + 60000, page.getPath());
        // A photo for another page is ignored, so the day's count rises by only one.
        broadcast(older, DAY2, "other page");
        showAgain();
        // The first broadcast is one minute after newest on the same day, so older joins the top
        // header and, being later, comes first at position 1.
        assertEquals("03/02/2026 2 photos", header(activity, 0));
        assertEquals(older.getPath(), tap(activity, 1).getStringExtra("photoPath"));

        // A photo at the current time opens a new top header, which pushes the previous top header
        // to position 2.
        broadcast(newer, System.currentTimeMillis(), page.getPath());
        showAgain();
        assertEquals(DateUtil.formatDate(System.currentTimeMillis()) + " 1 photos", header(activity, 0));
        assertEquals(newer.getPath(), tap(activity, 1).getStringExtra("photoPath"));
        assertEquals("03/02/2026 2 photos", header(activity, 2));
    }
}
