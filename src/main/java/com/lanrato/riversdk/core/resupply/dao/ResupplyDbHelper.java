/*
 * Defines and opens the SQLite file that ResupplyDao uses, which holds an order table and a store
 * purchase table. onCreate builds both CREATE TABLE statements column by column when the file is
 * first made. onUpgrade drops and rebuilds both tables whenever the version number rises,
 * discarding their rows. ResupplyDao splices these static table names into its SQL, so a renamed
 * table must be changed in both places.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDbHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "RiverSDK_resupply.db";
    public static String ORDER_INFO_TABLE  = "resupply_order_info";
    public static String STORE_PURCHASE_TABLE  = "resupply_store_purchase_data";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which erases all
     * stored orders and purchases.
     */
    private static final int DATABASE_VERSION = 1;

    public ResupplyDbHelper(final Context context) {
        // The null factory selects the default cursor; the file is opened only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is first created. Each column is appended as a space, its
     * name, a space and its type ending in a comma, giving text such as "create table
     * resupply_order_info(id integer PRIMARY KEY AUTOINCREMENT, UID varchar(50), ...". The last
     * column leaves out the comma because the closing parenthesis follows.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        StringBuilder sqlString = new StringBuilder();
        sqlString.append("create table ");
        sqlString.append(ORDER_INFO_TABLE);
        // SQLite assigns this autoincrement id; ResupplyDao never reads or writes it.
        sqlString.append("(id integer PRIMARY KEY AUTOINCREMENT,");
        {
            sqlString.append(" ");
            sqlString.append("UID");
            sqlString.append(" ");
            sqlString.append("varchar(50),");

            sqlString.append(" ");
            sqlString.append("LOGIN_ACCOUNT");
            sqlString.append(" ");
            sqlString.append("varchar(50),");

            sqlString.append(" ");
            sqlString.append("ROLE_ID");
            sqlString.append(" ");
            sqlString.append("varchar(50),");

            sqlString.append(" ");
            sqlString.append("ROLE_NAME");
            sqlString.append(" ");
            sqlString.append("varchar(50),");

            sqlString.append(" ");
            sqlString.append("ROLE_LEVEL");
            sqlString.append(" ");
            sqlString.append("varchar(32),");

            sqlString.append(" ");
            sqlString.append("SERVER_ID");
            sqlString.append(" ");
            sqlString.append("varchar(15),");

            sqlString.append(" ");
            sqlString.append("CP_ORDER_ID");
            sqlString.append(" ");
            sqlString.append("varchar(100),");

            sqlString.append(" ");
            sqlString.append("REMARK");
            sqlString.append(" ");
            sqlString.append("text,");

            sqlString.append(" ");
            sqlString.append("PURCHASE_TYPE");
            sqlString.append(" ");
            sqlString.append("integer,");

            sqlString.append(" ");
            sqlString.append("PRODUCT_ID");
            sqlString.append(" ");
            sqlString.append("varchar(64),");

            sqlString.append(" ");
            sqlString.append("ORDER_ID");
            sqlString.append(" ");
            sqlString.append("varchar(100)");
            sqlString.append(" ");
            // Unique ORDER_ID lets getOrderInfo expect at most one row and makes duplicate order
            // inserts fail.
            sqlString.append("unique,");

            sqlString.append(" ");
            sqlString.append("EXT");
            sqlString.append(" ");
            sqlString.append("varchar(100),");

            sqlString.append(" ");
            sqlString.append("TIMESTAMP");
            sqlString.append(" ");
            // TIMESTAMP is text, so matchOrderInfo's <= and order by compare strings rather than
            // numbers.
            sqlString.append("varchar(50)");
        }

        sqlString.append(")");
        String sql = sqlString.toString();

        db.execSQL(sql);

        // create the store purchase data table
        StringBuilder sqlStrBuilder = new StringBuilder();
        sqlStrBuilder.append("create table ");
        sqlStrBuilder.append(STORE_PURCHASE_TABLE);
        sqlStrBuilder.append("(id integer PRIMARY KEY AUTOINCREMENT,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PLATFORM");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(10),");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("ORDER_ID");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(100)");
            sqlStrBuilder.append(" ");
            // ORDER_ID is unique in this table too, allowing one purchase row per order id.
            sqlStrBuilder.append("unique,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PACKAGE_NAME");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(50),");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PRODUCT_ID");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(64),");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PURCHASE_TIME");
            sqlStrBuilder.append(" ");
            // Declared integer, so SQLite's type affinity stores a numeric string as an integer,
            // and a cursor string read returns it as text again.
            sqlStrBuilder.append("integer,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("DEVELOPER_PAYLOAD");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(100)");
            sqlStrBuilder.append(" ");
            // Unique, yet SQLite allows several NULLs in a unique column, so rows without a
            // payload do not conflict, while deleteStorePurchaseData removes at most one row for a
            // non-null payload.
            sqlStrBuilder.append("unique,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PURCHASE_ID");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(50),");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PURCHASE_STATE");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("integer,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("SIGNATURE");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("text,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("ORIGIN_PURCHASE_DATA");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("text,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PURCHASE_TYPE");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("integer,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("PURCHASE_TOKEN");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("text,");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("EXT");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(100),");

            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("TIMESTAMP");
            sqlStrBuilder.append(" ");
            sqlStrBuilder.append("varchar(50)");

        sqlStrBuilder.append(")");
        String insertStorePurchaseDataTableSQL = sqlStrBuilder.toString();
        db.execSQL(insertStorePurchaseDataTableSQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        String sql;

        sql = "drop table if exists " + ORDER_INFO_TABLE;
        db.execSQL(sql);

        sql = "drop table if exists " + STORE_PURCHASE_TABLE;
        db.execSQL(sql);

        // Recreates both tables with the current schema, leaving them empty.
        onCreate(db);
    }
}
