/*
 * Keeps error report JSON strings in the "eroChache" table so that reports which could not be sent
 * can be retried: saveMessage inserts one row, loadErrorMessages reads every row into a map from
 * _id to message, and deleteMessages removes rows by _id. All three methods hold the
 * DatabaseHelper.class lock during their database work and call closeDatabase in a finally block.
 * Failures are printed and swallowed, so callers get a possibly partial map or a silent no-op
 * instead of an exception.
 */
package com.zendalia.sdk.ad.asdkBase.core.eromsg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.sdk.ad.asdkBase.core.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores error reports that could not be sent, so they can be sent later.
 */
public class EroMsgDatabase {
    /**
     * Shared helper from DatabaseHelper.getInstance().
     */
    private DatabaseHelper dbHelper;

    public EroMsgDatabase() {
        dbHelper = DatabaseHelper.getInstance();
    }

    /** Loads all cached error reports as id to message. */
    public Map<String, String> loadErrorMessages() {
        synchronized (DatabaseHelper.class) {
            Cursor cursor = null;
            Map<String, String> eroMap = new HashMap<>();
            try {
                // With no selection the query returns every row; column 0 (_id) is read as a
                // string and becomes the key later passed to deleteMessages.
                cursor = dbHelper.openDatabase().query("eroChache", new String[]{"_id", "ero_msg"},
                        null, null, null, null, null);
                // On an empty table moveToFirst is false and the empty map is returned.
                if (cursor.moveToFirst()) {
                    eroMap = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        eroMap.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.closeDatabase();
            }
            // Never null; if reading fails partway, it holds the rows read before the failure.
            return eroMap;
        }
    }

    public void deleteMessages(Set<String> eroIds) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                // Returning here leaves db null, so the finally block neither ends a transaction
                // nor calls closeDatabase.
                if (eroIds == null || eroIds.isEmpty()) {
                    return;
                }
                db = dbHelper.openDatabase();
                // All deletes share one transaction: if any delete throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every delete
                // in the set.
                db.beginTransaction();
                for (String id : eroIds) {
                    // An id with no matching row deletes nothing and is not an error.
                    db.delete("eroChache", "_id = ?", new String[]{id});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dbHelper.closeDatabase();
                }
            }
        }
    }

    /** Saves one error report to the database. */
    public void saveMessage(String msg) {
        // The database is opened before the lock is taken; the insert itself runs under the lock.
        SQLiteDatabase db = dbHelper.openDatabase();
        synchronized (DatabaseHelper.class) {
            try {
                ContentValues values = new ContentValues();
                values.put("ero_msg", msg);
                db.insert("eroChache", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.closeDatabase();
            }
        }
    }
}
