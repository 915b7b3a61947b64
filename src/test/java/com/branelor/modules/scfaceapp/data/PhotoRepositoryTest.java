/*
 * Tests the repository that the provider returns, against Robolectric's storage and database. Each
 * test resets shared state first. All callbacks append to one reports list, so assertions read
 * results by index in the order they arrive. Saves, scans and thumbnails are given time with
 * settle(). Record queries and file deletes are checked straight away, so the tests expect those
 * to report synchronously.
 */
package com.branelor.modules.scfaceapp.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.branelor.modules.scfaceapp.data.model.PhotoFile;
import com.branelor.modules.scfaceapp.data.model.PhotoList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.branelor.modules.scfaceapp.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoRepositoryTest {
    private PhotoRepository repository;
    /**
     * All three callbacks append here, so the order of entries follows the order the results
     * arrive.
     */
    private final List<Object> reports = new ArrayList<>();

    private final PhotoRepository.SaveCallback saved = new PhotoRepository.SaveCallback() {
        @Override
        public void onSuccess(String fileName) {
            reports.add(fileName);
        }

        @Override
        public void onFailure() {
            reports.add("failure");
        }
    };

    private final PhotoRepository.ScanCallback scanned = new PhotoRepository.ScanCallback() {
        @Override
        public void onScanned(PhotoList photoList) {
            reports.add(photoList);
        }

        @Override
        public void onEmpty() {
            reports.add("empty");
        }
    };

    private final PhotoRepository.DeleteCallback deleted = new PhotoRepository.DeleteCallback() {
        @Override
        public void onDeleted(int position) {
            reports.add("deleted " + position);
        }

        @Override
        public void onFailed(int position) {
            reports.add("failed " + position);
        }
    };

    @Before
    public void setUp() throws Exception {
        // reset drops the database singleton, so an earlier test's rows are not seen, then
        // remounts storage and grants permissions.
        reset();
        repository = PhotoRepositoryProvider.getRepository(app());
    }

    private static List<String> paths(PhotoList list) {
        List<String> paths = new ArrayList<>();
        for (PhotoFile file : list.getFiles()) {
            paths.add(file.getFilePath());
        }
        return paths;
    }

    @Test
    public void job21_recordsAreSavedQueriedByPageAndDeletedByName() {
        // Three rows go in, two under "page". The "other" row must not appear in the page's query.
        repository.savePhoto(1, "/photos/a.jpg", 1000, "a.jpg", "page");
        repository.savePhoto(1, "/photos/b.jpg", 2000, "b.jpg", "page");
        repository.savePhoto(1, "/photos/c.jpg", 3000, "c.jpg", "other");

        Cursor rows = repository.queryPhotos("page");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // The test expects the earliest saved row to come first.
        assertEquals("/photos/a.jpg", rows.getString(rows.getColumnIndex("path")));
        assertEquals("a.jpg", rows.getString(rows.getColumnIndex("name")));
        assertEquals(1000, rows.getLong(rows.getColumnIndex("date")));
        assertEquals(1, rows.getInt(rows.getColumnIndex("type")));

        // The delete matches by name alone, not by page.
        repository.deletePhoto("a.jpg");
        rows = repository.queryPhotos("page");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("b.jpg", rows.getString(rows.getColumnIndex("name")));
    }

    @Test
    public void job22_filesAreSavedMirroredForTheFrontCameraListedScannedThumbnailedAndDeleted() throws Exception {
        // The picture is 64x32, left half black and right half red, so a flip can be seen by pixel
        // colour.
        File picture = picture(storage("in"), "picture.jpg", 64, 32, Color.RED);
        byte[] bytes = Files.readAllBytes(picture.toPath());

        repository.saveBitmap(bytes, saved, false);
        // Both saves are queued before settling, and the test expects their paths in the order the
        // calls were made.
        repository.saveBitmap(bytes, saved, true);
        settle();
        File asTaken = new File((String) reports.get(0));
        File mirrored = new File((String) reports.get(1));
        assertEquals(storage("faceapp"), asTaken.getParentFile());
        // Without mirroring, the JPEG bytes are written exactly as given.
        assertArrayEquals(bytes, Files.readAllBytes(asTaken.toPath()));
        // After the flip, x=8 holds the old x=55, which is red. x=56 holds the old x=7, which is
        // black.
        assertTrue(Color.red(BitmapFactory.decodeFile(mirrored.getPath()).getPixel(8, 16)) > 200);
        assertTrue(Color.red(BitmapFactory.decodeFile(mirrored.getPath()).getPixel(56, 16)) < 50);

        reports.clear();
        // A null path scans the faceapp folder, which now holds the two saved files.
        repository.loadPhotos(null, false, scanned);
        repository.loadPhotos(storage("in").getPath(), true, scanned);
        settle();
        assertEquals(2, paths((PhotoList) reports.get(0)).size());
        PhotoList page = (PhotoList) reports.get(1);
        assertEquals("in", page.getAlbumName());
        assertEquals(storage("in").getPath(), page.getAlbumId());
        // The only image in "in" is picture.jpg, so it is both the first image listed and the
        // cover.
        assertEquals(picture.getPath(), page.getCoverPath());

        final String[] thumbnail = new String[1];
        // For a 1024x512 bitmap the scale is min(1, 256/1024) = 0.25, giving 256x128.
        repository.createThumbnail(Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888), filePath -> thumbnail[0] = filePath,
                "thumb.jpg", storage("in").getPath());
        settle();
        assertEquals(new File(storage("in"), "thumb.jpg").getPath(), thumbnail[0]);
        assertEquals(256, BitmapFactory.decodeFile(thumbnail[0]).getWidth());

        reports.clear();
        // No settle here: the test expects the delete to report position 4 at once.
        repository.deleteFile(asTaken.getPath(), 4, deleted);
        assertEquals("deleted 4", reports.get(0));
        assertFalse(asTaken.exists());
    }

    @Test
    public void listingKeepsOnlyLowerCaseImageExtensionsAndAnEmptyFolderScansEmpty() throws Exception {
        File folder = storage("mixed");
        picture(folder, "a.jpg", 4, 4, Color.RED);
        picture(folder, "b.jpeg", 4, 4, Color.RED);
        picture(folder, "c.png", 4, 4, Color.RED);
        picture(folder, "d.JPG", 4, 4, Color.RED);
        // A file named just "jpg", with no dot, is expected in the listing, so the check matches
        // the end of the name.
        picture(folder, "jpg", 4, 4, Color.RED);
        new File(folder, "e.txt").createNewFile();
        // A directory with an image-like name must not be listed.
        new File(folder, "f.jpg").mkdir();

        // The test expects the faceapp folder to be empty in a fresh test, so this null-path scan
        // reports empty.
        repository.loadPhotos(null, false, scanned);
        repository.loadPhotos(folder.getPath(), true, scanned);
        repository.loadPhotos(storage("empty").getPath(), true, scanned);
        settle();

        assertEquals("empty", reports.get(0));
        assertEquals("empty", reports.get(2));
        List<String> names = new ArrayList<>();
        for (String path : paths((PhotoList) reports.get(1))) {
            names.add(new File(path).getName());
        }
        // The names are sorted because the order of the listing is not part of what is asserted.
        names.sort(null);
        assertEquals(List.of("a.jpg", "b.jpeg", "c.png", "jpg"), names);
    }

    @Test
    public void deleteFailuresReportMinusOneAndEmptyInputsSkipSavesAndThumbnails() throws Exception {
        // A missing file, an empty path and a null path each report failure with -1 in place of
        // the position 3 that was passed in.
        repository.deleteFile(new File(storage("in"), "gone.jpg").getPath(), 3, deleted);
        repository.deleteFile("", 3, deleted);
        repository.deleteFile(null, 3, deleted);
        assertEquals(List.of("failed -1", "failed -1", "failed -1"), reports);

        reports.clear();
        // Zero bytes and a null bitmap are expected to call no callback at all, neither success
        // nor failure.
        repository.saveBitmap(new byte[0], saved, false);
        repository.createThumbnail(null, filePath -> reports.add("thumbnail"), "t.jpg", storage("in").getPath());
        settle();
        assertTrue(reports.isEmpty());
        // The skipped save must leave no file behind in faceapp.
        assertEquals(0, storage("faceapp").listFiles().length);
    }
}
