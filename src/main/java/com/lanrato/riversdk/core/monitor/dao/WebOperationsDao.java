/*
 * Stores web operation nodes in a SQLite table, one row per node with type, operation, extentParam
 * and createTime columns. init must run before any other method, because it creates the
 * DatabaseHelper the other methods use. Time filters send TimeUtils.formatTime text as the bound
 * argument, so the before and after comparisons follow the order of that text.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.database.DatabaseHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

public class WebOperationsDao {

    private static volatile WebOperationsDao instance;

    /**
     * Null until init is called.
     */
    private DatabaseHelper dbHelper;

    public static final String DB_NAME = "WebOperations.db";
    public static final String TABLE = "WebOperations";
    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";

    private static final int VERSION = 1;

    /**
     * The application context is kept instead of the caller's context.
     */
    private Context mContext;

    private WebOperationsDao() {

    }

    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    /**
     * The context is replaced on every call. The helper is created only once, so later calls keep
     * the first database.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(mContext, DB_NAME, null, VERSION);
        }
    }

    /**
     * A null node is ignored. Each call asks the helper for a writable database and adds one row.
     */
    public void insert(WebOperationNode node) {
        if (node == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(TYPE, node.getType());
        values.put(OPERATION, node.getOperation());
        values.put(EXTENTPARAM, node.getExtentParam());
        values.put(CREATETIME, node.getOprationTime());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(TABLE, null, values);
    }

    /**
     * Matches on createTime alone, so every row with the same timestamp text is removed, not just
     * this node.
     */
    public void delete(WebOperationNode node) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, "createTime=?", new String[]{node.getOprationTime()});
    }

    /**
     * Returns the rows whose createTime text is lower than the formatted maxTime, or an empty list
     * when there are none. Columns are looked up by name, so their order in the table does not
     * matter.
     */
    public List<WebOperationNode> queryListBefore(long maxTime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from WebOperations where createTime<?";
        Cursor cursor = db.rawQuery(sql, new String[]{TimeUtils.formatTime(maxTime)});
        List<WebOperationNode> list = new ArrayList<>();
        // The cursor is closed once all rows are read or on failure.
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex(TYPE));
                String operation = cursor.getString(cursor.getColumnIndex(OPERATION));
                String extentParam = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
                String createTime = cursor.getString(cursor.getColumnIndex(CREATETIME));
                WebOperationNode node = new WebOperationNode(type, operation, extentParam, createTime);
                list.add(node);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Uses a strict less-than, so rows whose createTime equals the formatted maxTime are kept.
     */
    public void deleteBefore(long maxTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, "createTime < ?", new String[]{TimeUtils.formatTime(maxTime)});
    }

    /**
     * Removes every stored row of the given type, whatever its time.
     */
    public void deleteBy(String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "type = ?";
        db.delete(TABLE, where, new String[]{type});
    }
}
