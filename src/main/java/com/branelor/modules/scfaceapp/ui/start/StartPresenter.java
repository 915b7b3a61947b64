/*
 * Supplies the start screen's data from the photo repository and carries out deletions. loadPhotos
 * reads the page's rows into a raw list. getDisplayItems turns that list into the grid's rows,
 * adding a date header at each change of day, and getDateCounts tallies photos per date key. The
 * display list and the count map are handed out by reference and changed here on deletion, so the
 * fragment's adapter shows those changes once notified. Results from the repository come back
 * through callbacks that call into the view.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.branelor.modules.scfaceapp.data.PhotoRepository;
import com.branelor.modules.scfaceapp.data.PhotoRepositoryProvider;
import com.branelor.modules.scfaceapp.data.model.PhotoList;
import com.branelor.modules.scfaceapp.data.model.PhotoRecord;
import com.branelor.modules.scfaceapp.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StartPresenter implements StartContract.Presenter {

    /**
     * Obtained from the provider with the application context passed in.
     */
    private PhotoRepository database;
    private StartContract.View view;
    /**
     * Raw rows in cursor order; displayItems and itemCounts are built from them and are the
     * objects shared with the fragment.
     */
    private List<PhotoRecord> photos = new ArrayList<>();
    private List<PhotoRecord> displayItems = new ArrayList<>();
    private HashMap<String, Integer> itemCounts = new HashMap<>();

    StartPresenter(Context applicationContext, StartContract.View view) {
        this.view = view;
        database = PhotoRepositoryProvider.getRepository(applicationContext);
    }

    @Override
    public String resolvePath(ContentResolver cr, Uri contentUri) {
        String path;
        Uri uri = contentUri;
        // A file URI already holds the path; any other URI is resolved through the media DATA
        // column of its first row.
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            path = uri.getPath();
        } else {
            Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                    cursor.close();
                } else {
                    cursor.close();
                    // An empty result and a null cursor both end in a RuntimeException, which the
                    // fragment catches; the cursor is closed before the throw.
                    throw new RuntimeException("Can't retrieve path from uri: " + uri.toString());
                }
            } else {
                throw new RuntimeException("Can't retrieve path from uri: " + uri.toString());
            }
        }
        return path;
    }

    @Override
    public HashMap<String, Integer> getDateCounts() {
        // Tallies photos per getPath() key on top of what the map already holds: keys "a", "a",
        // "b" give {"a": 2, "b": 1}, and a second call would give {"a": 4, "b": 2}.
        for (int i = 0; i < photos.size(); i++) {
            if (itemCounts.containsKey(photos.get(i).getPath())) {
                Integer photoCount = itemCounts.get(photos.get(i).getPath());
                if (photoCount != null) {
                    itemCounts.put(photos.get(i).getPath(), photoCount + 1);
                }
            } else {
                itemCounts.put(photos.get(i).getPath(), 1);
            }
        }
        return itemCounts;
    }

    @Override
    public void loadPhotos(String pageId) {
        int type;
        String path;
        long date;
        String name;
        Cursor cursor = database.queryPhotos(pageId);
        // Columns are looked up by name on each row, and rows are appended in the order the
        // repository's cursor returns them.
        while (cursor.moveToNext()) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
            path = cursor.getString(cursor.getColumnIndex("path"));
            date = cursor.getLong(cursor.getColumnIndex("date"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            photos.add(new PhotoRecord(type, path, DateUtil.formatDate(date), date, name));
        }
        cursor.close();
    }

    @Override
    public void deletePhoto(String path, int position) {
        // position indexes displayItems, which includes header rows. displayItems loses the row,
        // and its date's count drops when it has one, before view.onPhotoDeleted is called; a
        // header stays even when its count reaches 0. A failed delete changes nothing
        database.deleteFile(path, position, new PhotoRepository.DeleteCallback() {
            @Override
            public void onDeleted(int position1) {
                // The row is read here before it is removed below; removing it first would make
                // position1 point at the following row.
                database.deletePhoto(displayItems.get(position1).getPageId());
                if (itemCounts.containsKey(displayItems.get(position1).getPath())) {
                    Integer photoCount = itemCounts.get(displayItems.get(position1).getPath());
                    if (photoCount != null) {
                        itemCounts.put(displayItems.get(position1).getPath(), photoCount - 1);
                    }
                }
                displayItems.remove(position1);
                view.onPhotoDeleted(position1);
            }

            @Override
            public void onFailed(int position1) {

            }
        });
    }

    @Override
    public void loadPageInfo(String pageId, boolean cover) {
        database.loadPhotos(pageId, cover, new PhotoRepository.ScanCallback() {
            @Override
            public void onScanned(PhotoList photoList) {
                // The album id and the cover path become the title and the description.
                view.setTitles(photoList.getAlbumId(), photoList.getCoverPath());
            }

            // For an empty page, the title views are left unchanged.
            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    public List<PhotoRecord> getDisplayItems() {

        if (photos != null && photos.size() > 0) {

            // Walks photos from last to first, so the last raw photo comes first and the first
            // header takes its date; with the raw list in ascending date order, the grid shows the
            // newest photos first.
            Date topDate = new Date(photos.get(photos.size() - 1).getDate());
            PhotoRecord topDateRecord = new PhotoRecord(2, DateUtil.formatDate(topDate.getTime()), topDate.getTime());
            displayItems.add(topDateRecord);

            for (int i = photos.size() - 1; i >= 0; i--) {
                String photo = photos.get(i).getName();
                Date modifiedDate = new Date(photos.get(i).getDate());
                String pageID = photos.get(i).getPageId();
                PhotoRecord photoRecord = new PhotoRecord(1, photo, DateUtil.formatDate(modifiedDate.getTime()), modifiedDate.getTime(), pageID);
                displayItems.add(photoRecord);

                Date nextDate = null;
                if (i != 0) {
                    nextDate = new Date(photos.get(i - 1).getDate());
                }

                // A header for the next photo's day is added when this photo's day, month or year
                // is greater than that photo's. Example: raw dates Jan 1, Jan 2, Jan 2 give header
                // Jan 2, photo, photo, header Jan 1, photo.
                if (nextDate != null && (modifiedDate.getDate() > nextDate.getDate()
                        || modifiedDate.getMonth() > nextDate.getMonth()
                        || modifiedDate.getYear() > nextDate.getYear())) {
                    PhotoRecord dateRecord = new PhotoRecord(2, DateUtil.formatDate(nextDate.getTime()), nextDate.getTime());
                    displayItems.add(dateRecord);
                }

            }
        }

        // Rows are appended to the same field on every call, so calling this twice repeats every
        // row.
        return displayItems;
    }
}
