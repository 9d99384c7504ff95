/*
 * Opens or creates the SQLite database for chunked downloads through SQLiteOpenHelper, which runs
 * onCreate on the first open and onUpgrade when DB_VERSION is higher than the version stored in
 * the file. The two tables share no foreign key and neither url column is unique, so rows relate
 * only by matching url text.
 */
package com.lanrato.riversdk.core.net.chunks.multipart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: one row per chunk still to fetch (CHUNK_TABLE) and one per file
 * (FILE_TABLE), both keyed by the file's url.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "riversdk_download.db";
    /**
     * Raising this makes the next open run onUpgrade, which discards every saved row.
     */
    private static final int DB_VERSION = 1;

    public static final String CHUNK_TABLE = "download_chunk";
    public static final String FILE_TABLE = "download_file";

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Positions and sizes are integer columns, which SQLite stores as up to 64-bit values, so
        // offsets beyond 2 GB fit.
        db.execSQL("create table " + CHUNK_TABLE + " (_id integer primary key autoincrement, "
                + "chunk_id integer, start_position integer, end_position integer, "
                + "completed_size integer, url text)");
        db.execSQL("create table " + FILE_TABLE + " (_id integer primary key autoincrement, "
                + "name text, filePath text, url text, completedSize integer, fileSize integer, "
                + "status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: both tables are dropped with their rows and then recreated empty
        // by onCreate.
        db.execSQL("drop table if exists " + CHUNK_TABLE);
        db.execSQL("drop table if exists " + FILE_TABLE);
        onCreate(db);
    }
}
