/*
 * Wraps one SQLite database holding the photos table from DatabaseSchema and gives PhotoStore
 * package-level calls to insert a row, query by pageId and delete by name. A single shared
 * instance is built from the application context on the first getInstance call. Each write runs in
 * its own transaction and swallows any exception, so a failed insert or delete is rolled back
 * without the caller hearing of it.
 */
package com.branelor.modules.scfaceapp.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoDatabase extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "photosDatabase";

    private static PhotoDatabase instance;

    private PhotoDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Creates the shared helper on first use; later calls ignore their context argument.
     */
    public static PhotoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * type is always written as 1 and photoCount is left out, so that column stays NULL.
     */
    private ContentValues buildValues(String path, long date, String name, String pageId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", 1);
        contentValues.put("path", path);
        contentValues.put("date", date);
        contentValues.put("name", name);
        contentValues.put("pageId", pageId);
        return contentValues;
    }

    /**
     * Returns an open cursor over the rows with a matching pageId, without the _id column; the
     * caller has to close it.
     */
    Cursor queryByPageId(String pageId) {
        SQLiteDatabase database = getReadableDatabase();
        String[] selectionArgs = new String[]{pageId};
        String[] columns = {"type", "path", "date", "name", "photoCount", "pageId"};

        return database.query("photos", columns, "pageId=?", selectionArgs, null, null, null);
    }

    void insertPhoto(String path, long date, String name, String pageId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // If insertOrThrow throws, setTransactionSuccessful is skipped, so endTransaction
            // rolls the insert back.
            database.insertOrThrow("photos", null, buildValues(path, date, name, pageId));
            database.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            database.endTransaction();
        }
    }

    void deleteByName(String name) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        String[] selectionArgs = new String[]{name};

        try {
            // Removes every row with this name, not only the first.
            database.delete("photos", "name=?", selectionArgs);
            database.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DatabaseSchema.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows before recreating it empty.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "photos");
            onCreate(db);
        }
    }
}
