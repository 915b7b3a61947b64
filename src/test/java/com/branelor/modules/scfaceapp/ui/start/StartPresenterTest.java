/*
 * Checks the start screen presenter against the real repository. setUp records five photos for one
 * page, two of them on the same date, and loads them, while a view stub logs each call it receives
 * as a string. Display items mix date headers, read here by name, with photo rows of type 2, read
 * by path, and getDateCounts maps each header date to its photo count. The delete tests keep the
 * list taken before the call and see it shrink, so getDisplayItems returns the presenter's live
 * list.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.graphics.Color;
import android.net.Uri;

import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.PhotoRepositoryProvider;
import com.branelor.modules.scfaceapp.data.model.PhotoRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.branelor.modules.scfaceapp.TestSupport.*;
import static com.branelor.modules.scfaceapp.ui.start.StartScreenTest.date;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartPresenterTest {
    private final List<String> calls = new ArrayList<>();
    private StartPresenter presenter;

    @Before
    public void setUp() throws Exception {
        reset();
        PhotoRepository repository = PhotoRepositoryProvider.getRepository(app());
        // Months count from zero as in Calendar, so month 11 is the twelfth and month 0 the first.
        repository.savePhoto(1, "/p/year.jpg", date(2025, 11, 31), "year.jpg", "page");
        repository.savePhoto(1, "/p/month.jpg", date(2026, 0, 31), "month.jpg", "page");
        repository.savePhoto(1, "/p/day.jpg", date(2026, 1, 1), "day.jpg", "page");
        repository.savePhoto(1, "/p/same.jpg", date(2026, 1, 1), "same.jpg", "page");
        repository.savePhoto(1, "/p/next.jpg", date(2026, 1, 2), "next.jpg", "page");
        // The stub logs setTitles as the album name and onPhotoDeleted as "deleted " plus the
        // position. loadPhotos calls neither, as the empty log in
        // deletingAMissingFileChangesNothing shows.
        presenter = new StartPresenter(app(), new StartContract.View() {
            @Override
            public void onPhotoDeleted(int position) {
                calls.add("deleted " + position);
            }

            @Override
            public void setTitles(String albumName, String albumDescription) {
                calls.add(albumName);
            }
        });
        presenter.loadPhotos("page");
    }

    private static List<String> rows(List<PhotoRecord> items) {
        List<String> rows = new ArrayList<>();
        for (PhotoRecord item : items) {
            rows.add(item.getType() == 2 ? item.getPath() : item.getName());
        }
        return rows;
    }

    @Test
    public void headersOpenEachLaterDayMonthAndYearAndCountsFollowTheDates() {
        // The newest date comes first, with one header per distinct date written month/day/year.
        // Of the two photos sharing a date and time, same.jpg, recorded later, comes first.
        assertEquals(List.of("02/02/2026", "/p/next.jpg", "02/01/2026", "/p/same.jpg", "/p/day.jpg",
                "01/31/2026", "/p/month.jpg", "12/31/2025", "/p/year.jpg"), rows(presenter.getDisplayItems()));
        Map<String, Integer> counts = presenter.getDateCounts();
        assertEquals(Integer.valueOf(2), counts.get("02/01/2026"));
        assertEquals(Integer.valueOf(1), counts.get("12/31/2025"));
        // Four distinct dates give four counts.
        assertEquals(4, counts.size());
    }

    @Test
    public void deletingAMissingFileChangesNothing() {
        List<PhotoRecord> items = presenter.getDisplayItems();
        Map<String, Integer> counts = presenter.getDateCounts();

        // /p/same.jpg has no file on disk, so the delete leaves the list, the counts, the view and
        // the repository as they were.
        presenter.deletePhoto("/p/same.jpg", 3);

        assertEquals(9, items.size());
        assertEquals(Integer.valueOf(2), counts.get("02/01/2026"));
        assertTrue(calls.isEmpty());
        assertEquals(5, PhotoRepositoryProvider.getRepository(app()).queryPhotos("page").getCount());
    }

    @Test
    public void deletingAPhotoWhoseDateHasNoCountStillDropsItsRow() throws Exception {
        List<PhotoRecord> items = presenter.getDisplayItems();
        // A real file that no record points to, so its path has no date among the counts.
        File file = picture(storage("in"), "a.jpg", 4, 4, Color.RED);

        // The row at position 1, /p/next.jpg, is dropped anyway and the view is told; the next
        // header then moves up to row 1.
        presenter.deletePhoto(file.getPath(), 1);

        assertEquals(8, items.size());
        assertEquals("02/01/2026", rows(items).get(1));
        assertEquals(List.of("deleted 1"), calls);
    }

    @Test
    public void pathsResolveFromFileUrisAndUnansweredUrisThrow() throws Exception {
        File file = picture(storage("in"), "a.jpg", 4, 4, Color.RED);
        // A file Uri resolves to its own path, while a content Uri that no provider answers throws
        // a RuntimeException naming the Uri.
        assertEquals(file.getPath(), presenter.resolvePath(app().getContentResolver(), Uri.fromFile(file)));
        try {
            presenter.resolvePath(app().getContentResolver(), Uri.parse("content://nobody/images/1"));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("content://nobody/images/1"));
        }
    }
}
