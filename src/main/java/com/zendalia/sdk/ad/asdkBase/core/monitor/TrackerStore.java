/*
 * Keeps tracking URLs that failed to send in the "trackers" table of the shared DatabaseHelper
 * database, each stamped with the time it was saved. TrackerTask saves the failures, and NetTask
 * later loads the unexpired ones, resends them and deletes by id those that now succeed. Every
 * method holds the DatabaseHelper.class lock for all of its database work and releases the
 * database through dbManager.closeDatabase in a finally block.
 */
package com.zendalia.sdk.ad.asdkBase.core.monitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.core.database.DatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 备份失败的监播链接
 */
public class TrackerStore {

    /**
     * Shared helper from DatabaseHelper.getInstance(); every open is followed by closeDatabase in
     * the same method.
     */
    private DatabaseHelper dbManager;

    public TrackerStore() {
        this.dbManager = DatabaseHelper.getInstance();
    }

    /**
     * Deletes expired rows first, then returns the remaining rows as a map from _id (as text) to
     * URL. The query's ordering is lost once the rows go into a HashMap. On any exception the map
     * holds whatever was read so far, possibly nothing, and is never null.
     */
    public Map<String, String> loadValidTrackers() {

        Map<String, String> trackers = new HashMap<String, String>();

        // Example: with expiration_time 600000 and now 1000000, rows saved before 400000 are
        // dropped and rows from 400000 on are returned.
        long cutoffTime = System.currentTimeMillis() - HjConfig.expiration_time;    //加载监播后需要过滤和删除早于  当前时间 - 过期时间 的数据
        Cursor cursor = null;
        synchronized (DatabaseHelper.class) {    //互斥锁 ， 保证数据库操作的时候，同一时间只有一个线程在访问。
            try {
                SQLiteDatabase db = dbManager.openDatabase();

                //删除早于 当前时间 - 过期时间 的数据
                db.delete("trackers", "last_reque_time < ?",
                        new String[]{(System.currentTimeMillis() - HjConfig.expiration_time) + ""});


                //查询大于 当前时间 - 过期时间 ， 获取有效的 监播链接。
                cursor = db.query("trackers", new String[]{
                                "_id",
                                "url"},
                        "last_reque_time >= ?",
                        new String[]{cutoffTime + ""},
                        null, null,
                        "last_reque_time");    //按照 失败时间 排序

                if (cursor.moveToFirst()) {
                    trackers = new HashMap<String, String>();
                    while (!cursor.isAfterLast()) {
                        // Column 0 is _id and column 1 is url, matching the projection order
                        // above.
                        trackers.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                // Runs even when openDatabase threw, unlike the other two methods, which only
                // close a database they opened.
                dbManager.closeDatabase();
            }
            return trackers;
        }
    }

    //删除 监播链接
    public void deleteTrackers(Set<String> ids) {
        // All deletes run in one transaction, so an exception part-way leaves every row in place.
        // A null or empty set opens nothing.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                if (ids != null && !ids.isEmpty()) {
                    db = dbManager.openDatabase();
                    db.beginTransaction();
                    for (String id : ids) {
                        db.delete("trackers",
                                "_id = ? ",
                                new String[]{id});
                    }
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // The exception may come before beginTransaction ran, so endTransaction is
                    // only called when a transaction is open. Without setTransactionSuccessful it
                    // rolls back.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dbManager.closeDatabase();
                }
            }
        }
    }

    //存储 失败的监播链接。
    public void saveTrackers(List<String> trackers) {
        // Inserts one row per URL, so duplicate URLs become separate rows. Like deleteTrackers, a
        // failure part-way rolls back every insert of the batch.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                if (trackers != null && !trackers.isEmpty()) {
                    db = dbManager.openDatabase();
                    db.beginTransaction();
                    for (String tracker : trackers) {
                        HjAdLogUtils.d("track  : ");
                        HjAdLogUtils.d(tracker);
                        ContentValues values = new ContentValues();
                        values.put("url", tracker);
                        // This timestamp is what loadValidTrackers compares against its cutoff, so
                        // a row expires expiration_time after it was saved.
                        values.put("last_reque_time", System.currentTimeMillis());        //上次失败时间 = 当前系统时间
                        db.insert("trackers", null, values);
                    }
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dbManager.closeDatabase();
                }
            }
        }
    }

}
