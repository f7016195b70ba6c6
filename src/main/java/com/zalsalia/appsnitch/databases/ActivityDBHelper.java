/*
 * Stores notification messages per package in one SQLite table and tracks whether the user has
 * seen them. Rows enter through insert with seen left at its default of 0. getUnreadCount counts
 * those rows, and updateSeen sets every row to 1, so the unread count stays at zero until the next
 * insert. Every method opens the database and closes it again before returning, so no handle is
 * held between calls.
 */
package com.zalsalia.appsnitch.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalsalia.appsnitch.model.NotificationActivityObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityDBHelper extends SQLiteOpenHelper {
    Context context;
    // If you change the database schema, you must increment the database
// version.
    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "Activity.db";
    public static final String ID = "id";

    public static final String COL_PACKAGE_NAME = "package_name";
    public static final String COL_MESSAGE = "message";
    public static final String COL_SEEN = "seen";
    public static final String COL_TIME_STAMP = "time_stamp";

    public static final String TABLE_NAME = "activity";
    /**
     * seen defaults to 0, so a row inserted without it counts as unread. AUTOINCREMENT keeps ids
     * from being reused after rows are deleted.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_PACKAGE_NAME + " TEXT," + COL_MESSAGE + " TEXT," + COL_SEEN + " INTEGER DEFAULT 0 ," + COL_TIME_STAMP + " LONG   )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final String TRUNCATE_ENTRIES =
            "DELETE FROM  " + TABLE_NAME;


    public ActivityDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Removes every row but keeps the table. The listener runs synchronously on the caller's
     * thread after the database is closed, so it must not be null.
     */
    public void deleteAllValues(final OnDoneListener onDoneListener) {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(TRUNCATE_ENTRIES);
        db.close();
        onDoneListener.done();
    }

    public void onCreate(SQLiteDatabase db) {
        Log.d("database", "history database being created");
        db.execSQL(SQL_CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Upgrade policy: discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns every row newest first by time_stamp, mapped to NotificationActivityObject. An empty
     * table gives an empty list.
     */
    public List<NotificationActivityObject> getActivities() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT *  from " + TABLE_NAME + " order by " + COL_TIME_STAMP + " desc", null);
        List<NotificationActivityObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            NotificationActivityObject appObject = new NotificationActivityObject(res.getInt(res.getColumnIndex(ID)), res.getString(res.getColumnIndex(COL_MESSAGE)), res.getString(res.getColumnIndex(COL_PACKAGE_NAME)), res.getInt(res.getColumnIndex(COL_SEEN)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * seen is not put here, so the column default of 0 marks the new row as unread for
     * getUnreadCount.
     */
    public void insert(String message, String packageName, long timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE_NAME, packageName);
        values.put(COL_MESSAGE, message);
        values.put(COL_TIME_STAMP, timestamp);

        db.insert(
                TABLE_NAME,
                null,
                values);

        db.close();

    }

    public int getUnreadCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        // count() always yields exactly one row, so the loop runs once and the starting value of 0
        // is only a fallback.
        res = db.rawQuery("SELECT count(id) as count from " + TABLE_NAME + " WHERE " + COL_SEEN + "=0", null);
        int count = 0;
        while (res.moveToNext()) {

            count = res.getInt(res.getColumnIndex("count"));
        }
        res.close();
        db.close();
        return count;
    }

    public void updateSeen() {
        SQLiteDatabase db = this.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(COL_SEEN, 1);

        // Empty selection updates every row
        String selection = "";


        db.update(
                TABLE_NAME,
                values,
                selection,
                new String[]{});
        db.close();

    }

    public interface OnDoneListener {
        void done();
    }

}
