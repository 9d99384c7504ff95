/*
 * Keeps download state in two SQLite tables behind one process-wide instance. The chunk table has
 * a row per byte range, keyed by URL and chunk id; the file table has a row per download, keyed by
 * URL. init must receive a Context before the first getInstance, because the helper is built from
 * the saved context on first access. Chunk inserts and updates share one lock and file-row writes
 * share another, while deletes and queries take neither lock. Each write runs in its own
 * transaction, and exceptions caught there are printed and swallowed, so callers get no signal
 * that a write failed.
 */
package com.lanrato.riversdk.core.net.chunks.multipart.db;

import static com.lanrato.riversdk.core.net.chunks.multipart.db.DownloadDbHelper.CHUNK_TABLE;
import static com.lanrato.riversdk.core.net.chunks.multipart.db.DownloadDbHelper.FILE_TABLE;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.net.chunks.multipart.model.DownloadChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multipart.model.FileStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DownloadDatabase instance;
    /**
     * Assigned inside the lock before instance, so the volatile write of instance also makes the
     * helper visible to other threads.
     */
    private static DownloadDbHelper dbHelper;
    /**
     * Zero-length arrays that serve only as monitors, one for chunk-row writes and one for
     * file-row writes.
     */
    private static final byte[] chunkLock = new byte[0];
    private static final byte[] fileLock = new byte[0];
    private static Context appContext;

    private DownloadDatabase() {
    }

    /**
     * Only the application context is kept. A call made after the first getInstance does not
     * change the helper that already exists.
     */
    public static void init(Context appContext) {
        DownloadDatabase.appContext = appContext.getApplicationContext();
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    dbHelper = new DownloadDbHelper(appContext);
                    instance = new DownloadDatabase();
                }
            }
        }

        return instance;
    }


    /**
     * 查询数据库是否缓存过该URL
     */
    public boolean isUrlNew(String url) {
        // count(*) always returns exactly one row, so moveToFirst finds it even when nothing
        // matches.
        boolean isNew = false;
        // 1.获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // 2.使用 rawQuery 执行 SQL 语句
        Cursor cursor = db.rawQuery("select count(*) from " + CHUNK_TABLE + " where url=?", new String[]{url});

        // 3.读取结果
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        // True when the chunk table has no row for the URL; the file table is not checked.
        isNew = count == 0;
        cursor.close();
        return isNew;
    }


    /**
     * 插入分片信息
     */
    public void insertChunks(List<DownloadChunkInfo> downloadInfos) {

        // The whole list goes in one transaction. If any insert throws, endTransaction runs
        // without setTransactionSuccessful and every row in the batch is rolled back.
        synchronized (chunkLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 开启事务
            db.beginTransaction();

            try {
                // 批量插入数据
                for (DownloadChunkInfo chunkInfo : downloadInfos) {
                    db.execSQL("insert into " + CHUNK_TABLE +
                                    "(chunk_id, start_position, end_position, completed_size, url) " +
                                    "values (?, ?, ?, ?, ?)",
                            new Object[]{chunkInfo.getChunkId(),
                                    chunkInfo.getStartPosition(),
                                    chunkInfo.getEndPosition(),
                                    chunkInfo.getCompletedSize(),
                                    chunkInfo.getUrl()});
                }
                // 提交事务
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // 处理 SQLException
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 插入分片信息
     */
    public void insertChunk(DownloadChunkInfo downloadInfo) {

        // Same statement and locking as insertChunks, but for a single row.
        synchronized (chunkLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 开启事务
            db.beginTransaction();

            try {
                // 插入数据
                db.execSQL("insert into " + CHUNK_TABLE +
                                "(chunk_id, start_position, end_position, completed_size, url) " +
                                "values (?, ?, ?, ?, ?)",
                        new Object[]{downloadInfo.getChunkId(),
                                downloadInfo.getStartPosition(),
                                downloadInfo.getEndPosition(),
                                downloadInfo.getCompletedSize(),
                                downloadInfo.getUrl()});

                // 提交事务
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // 处理 SQLException
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     * 查询分段
     */
    public List<DownloadChunkInfo> queryChunks(String downloadUrl) {
        // Returns an empty list, not null, when no rows match. Without ORDER BY, the row order is
        // whatever SQLite returns.
        List<DownloadChunkInfo> infoList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select chunk_id, url, start_position, end_position, completed_size from "
                        + CHUNK_TABLE + " where url=?",
                new String[]{downloadUrl});
        while (cursor.moveToNext()) {
            // The column order in the select matches the DownloadChunkInfo constructor: id, url,
            // start, end, completed.
            DownloadChunkInfo downloadInfo = new DownloadChunkInfo(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getLong(2),
                    cursor.getLong(3),
                    cursor.getLong(4));
            infoList.add(downloadInfo);
        }
        cursor.close();
        return infoList;
    }


    /**
     * 保存下载文件基本信息
     */
    public void insertFileStatus(FileStatus fileStatus) {
        // Writes a new row every time it is called; the statement does not check for an existing
        // row with the same URL.
        synchronized (fileLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 开启事务
            db.beginTransaction();

            try {
                db.execSQL("insert into " + FILE_TABLE +
                                " (name, filePath, url, completedSize, fileSize, status) " +
                                "values(?, ?, ?, ?, ?, ?)",
                        new Object[]{fileStatus.getName(),
                                fileStatus.getFilePath(),
                                fileStatus.getUrl(),
                                fileStatus.getCompletedSize(),
                                fileStatus.getFileSize(),
                                fileStatus.getStatus()});

                // 提交事务
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // 处理 SQLException
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

    }


    /**
     * 更新分段下载进度
     */
    public void updateChunkProgress(String downloadUrl, int threadId, long completedSize) {
        // Sets an absolute completed size rather than adding to it. If the row has already been
        // deleted, the update matches nothing and no error is raised.
        synchronized (chunkLock) {
            String sql = "update " + CHUNK_TABLE + " set completed_size  = ? where chunk_id =? and " +
                    "url=?";
            Object[] args = {completedSize, threadId, downloadUrl};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 开启事务
            db.beginTransaction();

            try {
                db.execSQL(sql, args);
                // 提交事务
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // 处理 SQLException
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * 更新下载文件状态
     */
    public void updateFileStatus(String downloadUrl, int status) {
        // Changes only the status column for every row with this URL.
        synchronized (fileLock) {
            String sql = "update " + FILE_TABLE + " set status = ? where url = ?";
            Object[] args = {status, downloadUrl};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 开启事务
            db.beginTransaction();

            try {
                db.execSQL(sql, args);
                // 提交事务
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // 处理 SQLException
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 获取下载文件列表状态
     */
    public List<FileStatus> queryAllFileStatus() {
        // Reads every file row, with no filter or order; the column order matches the FileStatus
        // constructor.
        List<FileStatus> fileStatusList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select name, filePath, url, completedSize, fileSize, status from "
                + FILE_TABLE, null);
        while (cursor.moveToNext()) {
            FileStatus fileStatus = new FileStatus(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5));
            fileStatusList.add(fileStatus);
        }
        cursor.close();
        return fileStatusList;
    }

    /**
     * 更新文件下载进度
     */
    public void updateFileProgress(String downloadUrl, long completedSize, int status) {
        synchronized (fileLock) {
            // Overwrites both completedSize and status with the given values.
            String sql = "update " + FILE_TABLE + " set completedSize = ?, status = ? where url = ?";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // 开启事务
            db.beginTransaction();

            try {
                db.execSQL(sql, new Object[]{completedSize, status, downloadUrl});
                // 提交事务
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // 处理 SQLException
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 查询某个下载文件状态
     */
    public FileStatus queryFileStatus(String downloadUrl) {
        // Only the first matching row is read; null is returned when none exists.
        String sql = "select name, filePath, url, completedSize, fileSize, status from "
                + FILE_TABLE + " where url = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{downloadUrl});
        FileStatus fileStatus = null;
        if (cursor.moveToNext()) {
            fileStatus = new FileStatus(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5));
        }
        cursor.close();
        return fileStatus;
    }

    /**
     * 删除数据库中某个分段信息
     */
    public void deleteChunk(String downloadUrl, int chunkId) {
        // Takes no lock, unlike the inserts and updates.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE from " + CHUNK_TABLE + " where url = ? and chunk_id=?",
                    new Object[]{downloadUrl, chunkId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 删除数据库中某个下载链接的所有分段信息
     */
    public void deleteChunks(String downloadUrl) {
        // Removes only chunk rows; the file record for the URL stays.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(CHUNK_TABLE, " url = ?",
                    new String[]{downloadUrl});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据下载链接删除对应的下载文件信息
     */
    public void deleteByUrl(String downloadUrl) {
        // Both tables are cleared in one transaction, so the chunk rows and the file record are
        // removed together or not at all.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(CHUNK_TABLE, " url = ?",
                    new String[]{downloadUrl});
            db.delete(FILE_TABLE, " url = ?",
                    new String[]{downloadUrl});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Closes the helper, but instance stays set, so later getInstance calls return this same
     * object.
     */
    public void close() {
        dbHelper.close();
    }


}
