/*
 * SQLiteOpenHelper whose onCreate builds the WebOperations table: one row per recorded web
 * operation, with an auto-incrementing id and four text columns. The caller supplies the file
 * name, cursor factory and version.
 */
package com.lanrato.riversdk.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the web operation database and creates its table on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every column except _id is text, so createTime is stored as a string; "if not exists" lets
     * the statement run again without an error.
     */
    private static final String CREATE_WEB_OPERATIONS = "create table if not exists WebOperations ("
            + "_id integer primary key autoincrement, "
            + "type text, "
            + "operation text, "
            + "extentParam text, "
            + "createTime text)";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_WEB_OPERATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
