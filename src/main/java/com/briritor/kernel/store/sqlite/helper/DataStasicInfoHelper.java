/*
 * Stores X9 usage records in their own SQLite file, with one helper per application context.
 * addRecord inserts a row and writes the new row id back into the record. The two queries read
 * rows of device type 0 with type 0 or type 1, oldest first. deleteList removes rows by those ids,
 * so records passed to it must come from a query or an earlier addRecord.
 */
package com.briritor.kernel.store.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The X9 usage records (DataStaticInfo) in the app's SQLite database: UsageTimeRecorder adds
 * them, X9RecordUploadService reads the use times (type 0) and flight times (type 1) of the X9
 * (device type 0) and deletes those the server accepted.
 */
public class DataStasicInfoHelper extends SQLiteOpenHelper {
    private static final String TABLE = "data_static_info";
    private static DataStasicInfoHelper instance;

    private final Context context;

    private DataStasicInfoHelper(Context context) {
        // Version 1 with an empty onUpgrade: a change to the columns needs a new version and real
        // upgrade steps, or old installs keep the old table.
        super(context, "x9_statistics.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application (AppContextHolder); a new application gets a new one. */
    public static synchronized DataStasicInfoHelper getInstance() {
        Context context = AppContextHolder.getContext();
        // Compares by reference: if AppContextHolder returns a different context, a new helper
        // (and a new database connection) replaces the old one.
        if (instance == null || instance.context != context) {
            instance = new DataStasicInfoHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no user_id column, so DataStaticInfo.userId is never written or read back.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " device_type INTEGER, type INTEGER, use_time TEXT, fly_time TEXT,"
                + " mcu_version TEXT, sys_version TEXT, start_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecord(DataStaticInfo info) {
        ContentValues values = new ContentValues();
        values.put("device_type", info.getDeviceType());
        values.put("type", info.getType());
        values.put("use_time", info.getUseTime());
        values.put("fly_time", info.getFlyTime());
        values.put("mcu_version", info.getMcuVersion());
        values.put("sys_version", info.getSysVersion());
        values.put("start_time", info.getStartTime());
        // insert returns the new row id, or -1 when the insert fails; that value becomes the
        // record's id and is what deleteList later matches on.
        info.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    public List<DataStaticInfo> queryX9UseTime() {
        // Arguments are (deviceType, type): device 0 with type 0 for use times, and type 1 below
        // for flight times.
        return query(0, 0);
    }

    public List<DataStaticInfo> queryX9FlyTime() {
        return query(0, 1);
    }

    /** Deletes the given records (by their ids) in one transaction. */
    public void deleteList(List<DataStaticInfo> infos) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes commit together or none do. An empty list commits an empty transaction, and
        // an id of -1 simply matches no row.
        db.beginTransaction();
        try {
            for (DataStaticInfo info : infos) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(info.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<DataStaticInfo> query(int deviceType, int type) {
        List<DataStaticInfo> list = new ArrayList<>();
        // Ordered by _id, so records come back in insertion order. try-with-resources closes the
        // cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "device_type = ? AND type = ?",
                new String[]{String.valueOf(deviceType), String.valueOf(type)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                DataStaticInfo info = new DataStaticInfo();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                // The columns hold whatever byte values addRecord stored, so narrowing back to
                // byte restores them.
                info.setDeviceType((byte) cursor.getInt(cursor.getColumnIndexOrThrow("device_type")));
                info.setType((byte) cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                info.setUseTime(cursor.getString(cursor.getColumnIndexOrThrow("use_time")));
                info.setFlyTime(cursor.getString(cursor.getColumnIndexOrThrow("fly_time")));
                info.setMcuVersion(cursor.getString(cursor.getColumnIndexOrThrow("mcu_version")));
                info.setSysVersion(cursor.getString(cursor.getColumnIndexOrThrow("sys_version")));
                info.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                list.add(info);
            }
        }
        return list;
    }
}
