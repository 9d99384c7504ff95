package com.lanrato.riversdk.core.logupload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The log uploads still in progress (UploadInfo rows), kept in SQLite so an interrupted upload
 * continues on a later start. init must run before the first getInstance.
 */
public class DownloadEnv {

    private static final String DB_NAME = "riversdk_log_upload.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "upload_info";
    private static final String[] COLUMNS = {"uploadId", "token", "uploadedPart", "totalPart", "fileName",
            "filePath", "fileLength"};

    /**
     * volatile so the double-checked getInstance never hands another thread a half-built instance.
     */
    private static volatile DownloadEnv instance;
    private static Context appContext;
    private final UploadDbHelper dbHelper;

    private DownloadEnv(Context context) {
        dbHelper = new UploadDbHelper(context);
    }

    public static void init(Context context) {
        // Only the application context is kept, so the singleton holds on to no activity.
        appContext = context.getApplicationContext();
    }

    public static DownloadEnv getInstance() {
        if (instance == null) {
            synchronized (DownloadEnv.class) {
                if (instance == null) {
                    // Uses whatever context init stored; the instance is built once and keeps that
                    // context.
                    instance = new DownloadEnv(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * A record with the same uploadId is replaced.
     */
    public synchronized void insert(UploadInfo info) {
        ContentValues values = new ContentValues();
        values.put("uploadId", info.getUploadId());
        values.put("token", info.getToken());
        values.put("uploadedPart", info.getUploadedPart());
        values.put("totalPart", info.getTotalPart());
        values.put("fileName", info.getFileName());
        values.put("filePath", info.getFilePath());
        values.put("fileLength", info.getFileLength());
        // uploadId is the primary key, so a second insert for the same id replaces the whole row,
        // uploadedPart and token included.
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<UploadInfo> queryAll() {
        return query(null, null);
    }

    /**
     * Returns null when no record names the file.
     */
    public synchronized UploadInfo findByFilePath(String filePath) {
        // String.valueOf turns a null path into the text "null", which is what is then looked up.
        List<UploadInfo> list = query("filePath = ?", new String[]{String.valueOf(filePath)});
        // When several rows share the path, the first row the query returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void updateUploadedPart(String uploadId, int uploadedPart) {
        ContentValues values = new ContentValues();
        values.put("uploadedPart", uploadedPart);
        // Matches by uploadId only; an unknown id changes no row and gives no error.
        dbHelper.getWritableDatabase().update(TABLE, values, "uploadId = ?", new String[]{uploadId});
    }

    public synchronized void updateToken(String uploadId, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        dbHelper.getWritableDatabase().update(TABLE, values, "uploadId = ?", new String[]{uploadId});
    }

    public synchronized void delete(String uploadId) {
        dbHelper.getWritableDatabase().delete(TABLE, "uploadId = ?", new String[]{uploadId});
    }

    /**
     * Closes the database; the next call opens it again.
     */
    public synchronized void close() {
        dbHelper.close();
    }

    private List<UploadInfo> query(String selection, String[] selectionArgs) {
        List<UploadInfo> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position in the order of COLUMNS; change both together.
                list.add(new UploadInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6)));
            }
        } finally {
            // Closed in finally so a failing read does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    private static class UploadDbHelper extends SQLiteOpenHelper {

        UploadDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (uploadId text primary key, token text, "
                    + "uploadedPart integer, totalPart integer, fileName text, filePath text, "
                    + "fileLength integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and every pending upload with it; those uploads
            // start over.
            db.execSQL("drop table if exists " + TABLE);
            onCreate(db);
        }
    }
}
