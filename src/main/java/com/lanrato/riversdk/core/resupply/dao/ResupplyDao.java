/*
 * Persists resupply records in SQLite through ResupplyDbHelper, as order rows and store purchase
 * rows. matchOrderInfo ties a purchase back to an order by product and by the latest order
 * timestamp not after the purchase. Each write runs in a transaction that commits only if its
 * statement succeeds. Each read closes its cursor and, on error, logs and returns a blank
 * OrderInfo or the rows gathered so far. All instances share one static helper, so a ResupplyDao
 * must be constructed before any method is used.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

@RiverLogger
public class ResupplyDao {
    private static final String TAG = "ResupplyDao";

    /**
     * Static, so every instance uses the helper from the most recent constructor call; it is null
     * until the first ResupplyDao is built, and each later construction replaces it with a new
     * helper.
     */
    private static ResupplyDbHelper dbHelper;

    public ResupplyDao(final Context context) {
        // Uses the application context so the helper does not keep a reference to a shorter-lived
        // context such as an activity.
        dbHelper = new ResupplyDbHelper(context.getApplicationContext());
    }

    /**
     * Inserts one order row with thirteen bound values. ORDER_ID is unique, so inserting an order
     * id already stored raises SQLException, which is logged and rolled back without telling the
     * caller.
     */
    public void insertOrderInfo(final OrderInfo info) {
        LogHelper.d(TAG, "insertOrderInfo info=" + info);
        // Fills an empty or null timestamp with the current epoch milliseconds as a decimal
        // string, changing the caller's object; matchOrderInfo compares against this stored value.
        if (TextUtils.isEmpty(info.getTimestamp())) {
            info.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // being logged.
        SQLiteDatabase rDb = dbHelper.getWritableDatabase();
        rDb.beginTransaction();
        try {
            String sql = "insert into " + ResupplyDbHelper.ORDER_INFO_TABLE +
                    "(UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID," +
                    " CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID," +
                    " TIMESTAMP, EXT) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // Bind values follow the column list order above; a mismatch would store fields in the
            // wrong columns without any error.
            rDb.execSQL(sql, new Object[]{
                    info.getUserId(),
                    info.getLoginAccount(),
                    info.getRoleId(),
                    info.getRoleName(),
                    info.getRoleLevel(),
                    info.getServerId(),
                    info.getCpOrderId(),
                    info.getRemark(),
                    info.getPurchaseType(),
                    info.getProductId(),
                    info.getOrderId(),
                    info.getTimestamp(),
                    info.getExt()
            });

            // Reached only when execSQL succeeds; endTransaction without this mark rolls the
            // insert back.
            rDb.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            rDb.endTransaction();
        }
    }

    /**
     * Deletes order rows whose ORDER_ID equals the argument; an id with no row deletes nothing and
     * reports nothing.
     */
    public void deleteOrderInfo(final String orderId) {
        LogHelper.d(TAG, "delOrderInfo orderId=" + orderId);
        SQLiteDatabase rDb = dbHelper.getWritableDatabase();
        rDb.beginTransaction();
        try {
            String whereClause = " ORDER_ID = ?";

            rDb.delete(ResupplyDbHelper.ORDER_INFO_TABLE, whereClause, new String[]{ orderId });
            rDb.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            rDb.endTransaction();
        }
    }

    /**
     * Always returns a new OrderInfo, never null: if no row matches or the query fails, its fields
     * keep whatever a fresh OrderInfo holds, so callers must inspect a field to tell a miss from a
     * hit.
     */
    public OrderInfo getOrderInfo(final String orderId) {
        LogHelper.d(TAG, "getOrderInfo orderId=" + orderId);
        Cursor cursor = null;
        OrderInfo info = new OrderInfo();
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID," +
                    " CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT" +
                    " from " + ResupplyDbHelper.ORDER_INFO_TABLE + " where ORDER_ID = ?";
            SQLiteDatabase rDb = dbHelper.getReadableDatabase();
            cursor = rDb.rawQuery(sql, new String[]{ orderId });

            // ORDER_ID is unique, so at most one row can match and a single moveToNext is enough.
            if (cursor.moveToNext()) {
                info.setUserId(cursor.getString(0));
                info.setLoginAccount(cursor.getString(1));
                info.setRoleId(cursor.getString(2));
                info.setRoleName(cursor.getString(3));
                info.setRoleLevel(cursor.getString(4));
                info.setServerId(cursor.getString(5));
                info.setCpOrderId(cursor.getString(6));
                info.setRemark(cursor.getString(7));
                // PURCHASE_TYPE is an integer column, so it is read with getInt while the other
                // twelve columns are read as strings.
                info.setPurchaseType(cursor.getInt(8));
                info.setProductId(cursor.getString(9));
                info.setOrderId(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));
                info.setExt(cursor.getString(12));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on a hit, on a miss and after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Same blank-object contract as getOrderInfo. TIMESTAMP is a varchar column and both arguments
     * are bound as strings, so SQLite compares them as text, which matches numeric order only for
     * strings of equal length. For example, with orders stamped "1000" and "1500" and a purchase
     * at "1200", only "1000" passes the filter and is returned.
     */
    public OrderInfo matchOrderInfo(final String productId, final String purchaseTimestamp) {
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId +
                " purchaseTimestamp=" + purchaseTimestamp
        );
        Cursor cursor = null;
        OrderInfo info = new OrderInfo();
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID," +
                    " CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT" +
                    " from " + ResupplyDbHelper.ORDER_INFO_TABLE +
                    " where PRODUCT_ID = ? and TIMESTAMP <= ? order by TIMESTAMP desc";
            SQLiteDatabase rDb = dbHelper.getReadableDatabase();
            // purchaseTimestamp must use the same format as the stored TIMESTAMP values, epoch
            // milliseconds when insertOrderInfo supplied them, for the comparison to pick the
            // right order.
            cursor = rDb.rawQuery(sql, new String[]{ productId, purchaseTimestamp });

            // take the latest order placed no later than the purchase
            if (cursor.moveToNext()) {
                info.setUserId(cursor.getString(0));
                info.setLoginAccount(cursor.getString(1));
                info.setRoleId(cursor.getString(2));
                info.setRoleName(cursor.getString(3));
                info.setRoleLevel(cursor.getString(4));
                info.setServerId(cursor.getString(5));
                info.setCpOrderId(cursor.getString(6));
                info.setRemark(cursor.getString(7));
                info.setPurchaseType(cursor.getInt(8));
                info.setProductId(cursor.getString(9));
                info.setOrderId(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));
                info.setExt(cursor.getString(12));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Returns every order row in whatever order SQLite yields, since the query has no order by.
     * After an error partway through, the list holds only the rows read before it. An empty list
     * means either no rows or an early failure.
     */
    public List<OrderInfo> getAllOrderInfo() {
        LogHelper.d();
        Cursor cursor = null;
        List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID," +
                    " CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT" +
                    " from " + ResupplyDbHelper.ORDER_INFO_TABLE;
            SQLiteDatabase rDb = dbHelper.getReadableDatabase();
            cursor = rDb.rawQuery(sql, null);

            // A new OrderInfo per row, so list entries never share state.
            while (cursor.moveToNext()) {
                OrderInfo info = new OrderInfo();
                info.setUserId(cursor.getString(0));
                info.setLoginAccount(cursor.getString(1));
                info.setRoleId(cursor.getString(2));
                info.setRoleName(cursor.getString(3));
                info.setRoleLevel(cursor.getString(4));
                info.setServerId(cursor.getString(5));
                info.setCpOrderId(cursor.getString(6));
                info.setRemark(cursor.getString(7));
                info.setPurchaseType(cursor.getInt(8));
                info.setProductId(cursor.getString(9));
                info.setOrderId(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));
                info.setExt(cursor.getString(12));

                orderInfoList.add(info);
            }
         } catch (final Exception e) {
             LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
             e.printStackTrace();
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
         }

        return orderInfoList;
    }

    /**
     * Stores one purchase row. Only SQLException is caught, so a NullPointerException from a null
     * platform still escapes after the transaction rolls back. A repeated ORDER_ID or non-null
     * DEVELOPER_PAYLOAD violates a unique constraint; the error is logged and the row is dropped.
     * Unlike insertOrderInfo, an empty timestamp is stored as given.
     */
    public void insertStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData="
                + storePurchaseData);
        SQLiteDatabase rDb = dbHelper.getWritableDatabase();
        rDb.beginTransaction();
        try {
            String sql = "insert into " + ResupplyDbHelper.STORE_PURCHASE_TABLE +
                    "(PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME," +
                    " DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE," +
                    " ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // The platform is stored as the enum's toString, and getAllStorePurchaseData rebuilds
            // it with Platform.valueOf, so the two must produce and accept the same text.
            rDb.execSQL(sql, new Object[]{
                    storePurchaseData.getPlatform().toString(),
                    storePurchaseData.getOrderId(),
                    storePurchaseData.getPackageName(),
                    storePurchaseData.getProductId(),
                    storePurchaseData.getPurchaseTime(),
                    storePurchaseData.getDeveloperPayload(),
                    storePurchaseData.getPurchaseId(),
                    storePurchaseData.getPurchaseState(),
                    storePurchaseData.getSignature(),
                    storePurchaseData.getOriginPurchaseData(),
                    storePurchaseData.getPurchaseToken(),
                    storePurchaseData.getTimestamp()
            });

            rDb.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            rDb.endTransaction();
        }
    }

    /**
     * Sets DEVELOPER_PAYLOAD on the row with the given order id; no matching row changes nothing.
     * Because the column is unique, a payload already held by another row raises SQLException,
     * which is logged and rolled back.
     */
    public void updateDeveloperPayload(final String orderId, final String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload " +
                "orderId=" + orderId +
                " developerPayload=" + developerPayload
        );
        String sql = "update " + ResupplyDbHelper.STORE_PURCHASE_TABLE +
                " set DEVELOPER_PAYLOAD  = ? where ORDER_ID =?";
        Object[] bindaArgs = {developerPayload, orderId};

        SQLiteDatabase rDb = dbHelper.getWritableDatabase();

        rDb.beginTransaction();

        try {
            rDb.execSQL(sql, bindaArgs);
            rDb.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());

            e.printStackTrace();
        } finally {
            rDb.endTransaction();
        }
    }

    /**
     * Rebuilds every purchase row. Platform.valueOf throws IllegalArgumentException for a stored
     * name it does not know; the exception is caught, which ends the loop and returns only the
     * rows read before it.
     */
    public List<StorePurchaseData> getAllStorePurchaseData() {
        LogHelper.d();
        Cursor cursor = null;
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<StorePurchaseData>();
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME," +
                    " DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE," +
                    " ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP" +
                    " from " + ResupplyDbHelper.STORE_PURCHASE_TABLE;
            SQLiteDatabase rDb = dbHelper.getReadableDatabase();
            cursor = rDb.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                StorePurchaseData info = new StorePurchaseData(
                        PlatformInfo.Platform.valueOf(cursor.getString(0))
                );
                info.setOrderId(cursor.getString(1));
                info.setPackageName(cursor.getString(2));
                info.setProductId(cursor.getString(3));
                // PURCHASE_TIME is an integer column; getString returns its value as text, so 1200
                // comes back as "1200".
                info.setPurchaseTime(cursor.getString(4));
                info.setDeveloperPayload(cursor.getString(5));
                info.setPurchaseId(cursor.getString(6));
                info.setPurchaseState(cursor.getInt(7));
                info.setSignature(cursor.getString(8));
                info.setOriginPurchaseData(cursor.getString(9));
                info.setPurchaseToken(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));

                storePurchaseDataList.add(info);
            }
        } catch (final Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return storePurchaseDataList;
    }

    /**
     * Removes purchase rows by developer payload rather than by order id. The column is unique, so
     * a non-null payload matches at most one row, and an unknown payload deletes nothing.
     */
    public void deleteStorePurchaseData(final String developerPayload) {
        LogHelper.d(TAG, "delStorePurchaseData developerPayload=" + developerPayload);
        SQLiteDatabase rDb = dbHelper.getWritableDatabase();
        rDb.beginTransaction();
        try {
            String whereClause = " DEVELOPER_PAYLOAD = ?";

            rDb.delete(
                    ResupplyDbHelper.STORE_PURCHASE_TABLE,
                    whereClause,
                    new String[]{ developerPayload }
            );
            rDb.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            rDb.endTransaction();
        }
    }
}
