/*
 * Keeps download progress in a SQLite table keyed by URL. A download's state is written with
 * addMediaDownloadInfo, read with queryMediaDownloadInfo, changed with update, and removed when it
 * ends. All public methods are synchronized on the single helper, so concurrent download threads
 * do not interleave database calls.
 */
package com.briritor.kernel.store.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;

/**
 * Keeps the state of interrupted downloads in the app's database (table media_download, one row a
 * URL), so that a download started again goes on from the bytes it already has.
 */
public class MediaDownloadInfoHelper extends SQLiteOpenHelper {
    private static final String TABLE = "media_download";
    private static MediaDownloadInfoHelper instance;

    private MediaDownloadInfoHelper(Context context) {
        super(context, "media_download.db", null, 1);
    }

    /**
     * The instance is made once with the context AppContextHolder gives at that time and is never
     * replaced.
     */
    public static synchronized MediaDownloadInfoHelper getIntance() {
        if (instance == null) {
            instance = new MediaDownloadInfoHelper(AppContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so there is at most one saved state per URL.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, start_pos INTEGER, end_pos INTEGER,"
                + " complete_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The saved state for the URL, or null when there is none. */
    public synchronized MediaDownloadInfo queryMediaDownloadInfo(String url) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "url = ?", new String[]{url}, null, null, null)) {
            // No row for the URL gives null, which callers take as "start from the beginning".
            if (!cursor.moveToFirst()) {
                return null;
            }
            MediaDownloadInfo info = new MediaDownloadInfo();
            // The url comes from the argument rather than the cursor; the two are equal because
            // the query matched on it.
            info.setUrl(url);
            info.setStartPos(cursor.getLong(cursor.getColumnIndexOrThrow("start_pos")));
            info.setEndPos(cursor.getLong(cursor.getColumnIndexOrThrow("end_pos")));
            info.setCompeleteZize(cursor.getLong(cursor.getColumnIndexOrThrow("complete_size")));
            return info;
        }
    }

    public synchronized void addMediaDownloadInfo(MediaDownloadInfo info) {
        // CONFLICT_REPLACE turns a second add for the same URL into an overwrite instead of an
        // error.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateMediaDownloadInfo(String url, MediaDownloadInfo info) {
        // values(info) includes info's url, so if it differs from the url argument the row's key
        // is changed too. For example, update("a", info with url "b") moves the row from "a" to
        // "b".
        getWritableDatabase().update(TABLE, values(info), "url = ?", new String[]{url});
    }

    public synchronized void deleteMediaDownloadInfo(String url) {
        deleteByUrl(url);
    }

    public synchronized void deleteByUrl(String url) {
        // Deleting a URL with no row is not an error; it removes zero rows.
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    private static ContentValues values(MediaDownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("start_pos", info.getStartPos());
        values.put("end_pos", info.getEndPos());
        values.put("complete_size", info.getCompeleteZize());
        return values;
    }
}
