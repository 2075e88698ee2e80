/*
 * Stores GH2 use records in their own SQLite file, with one helper per application context.
 * addRecord inserts a row and writes the new row id back into the record. queryGH2UseTime reads
 * every row, oldest first. deleteList removes rows by those ids, so callers delete exactly the
 * records they read.
 */
package com.briritor.kernel.store.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The GH2 use records (GH2DataStaticInfo) in the app's SQLite database: UseTimeRecorder adds
 * them, GH2RecordUploadService reads them and deletes those the server accepted.
 */
public class GH2DataStasicInfoHelper extends SQLiteOpenHelper {
    private static final String TABLE = "gh2_data_static_info";
    private static GH2DataStasicInfoHelper instance;

    private final Context context;

    private GH2DataStasicInfoHelper(Context context) {
        // Version 1 with an empty onUpgrade: a change to the columns needs a new version and real
        // upgrade steps, or old installs keep the old table.
        super(context, "gh2_statistics.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application (AppContextHolder); a new application gets a new one. */
    public static synchronized GH2DataStasicInfoHelper getInstance() {
        Context context = AppContextHolder.getContext();
        // Compares by reference: if AppContextHolder returns a different context, a new helper
        // replaces the old one.
        if (instance == null || instance.context != context) {
            instance = new GH2DataStasicInfoHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " product_model TEXT, use_time INTEGER, gimbal_version INTEGER,"
                + " handle_version INTEGER, create_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecord(GH2DataStaticInfo info) {
        ContentValues values = new ContentValues();
        values.put("product_model", info.getProductModel());
        values.put("use_time", info.getUseTime());
        values.put("gimbal_version", info.getGimbalVersion());
        values.put("handle_version", info.getHandleVersion());
        values.put("create_time", info.getCreateTime());
        // insert returns the new row id, or -1 when the insert fails; that value becomes the
        // record's id for deleteList.
        info.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    public List<GH2DataStaticInfo> queryGH2UseTime() {
        List<GH2DataStaticInfo> list = new ArrayList<>();
        // No selection, so every GH2 row is returned, ordered by _id from oldest to newest. The
        // cursor is closed by try-with-resources.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                GH2DataStaticInfo info = new GH2DataStaticInfo();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                info.setProductModel(cursor.getString(cursor.getColumnIndexOrThrow("product_model")));
                info.setUseTime(cursor.getLong(cursor.getColumnIndexOrThrow("use_time")));
                info.setGimbalVersion(cursor.getInt(cursor.getColumnIndexOrThrow("gimbal_version")));
                info.setHandleVersion(cursor.getInt(cursor.getColumnIndexOrThrow("handle_version")));
                info.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("create_time")));
                list.add(info);
            }
        }
        return list;
    }

    /** Deletes the given records (by their ids) in one transaction. */
    public void deleteList(List<GH2DataStaticInfo> infos) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes commit together or none do. An empty list commits nothing, and an id of -1
        // matches no row.
        db.beginTransaction();
        try {
            for (GH2DataStaticInfo info : infos) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(info.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
