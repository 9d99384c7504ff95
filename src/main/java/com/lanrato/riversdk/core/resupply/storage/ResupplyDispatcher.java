/*
 * Static helpers that pass order and store purchase records to a ResupplyDao. Each helper skips
 * the DAO call when the DAO or a required argument is null or empty. The Async variants only move
 * addRecord and removeRecord onto TaskExecutor's background thread and return nothing, so callers
 * cannot tell when, or whether, the write happened.
 */
package com.lanrato.riversdk.core.resupply.storage;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;

public class ResupplyDispatcher {

    public static void addRecordAsync(final ResupplyDao dao, final OrderInfo orderInfo){
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                ResupplyDispatcher.addRecord(dao, orderInfo);
            }
        });
    }

    public static void addRecord(ResupplyDao dao, OrderInfo orderInfo){
        if(dao != null && orderInfo != null){
            dao.insertOrderInfo(orderInfo);
        }
    }

    public static void removeRecordAsync(final ResupplyDao dao, final String orderId){
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                ResupplyDispatcher.removeRecord(dao, orderId);
            }
        });
    }

    public static void removeRecord(ResupplyDao dao, String orderId){
        if(dao != null && !TextUtils.isEmpty(orderId)){
            dao.deleteOrderInfo(orderId);
        }
    }

    /**
     * When a guard fails this returns a new empty OrderInfo, not null, unlike findRecord. Callers
     * must inspect fields instead of checking for null.
     */
    public static OrderInfo getRecord(ResupplyDao dao, String orderId){
        if(dao != null && !TextUtils.isEmpty(orderId)){
            return dao.getOrderInfo(orderId);
        }
        return new OrderInfo();
    }

    /**
     * Needs both a token and an order id; it returns null when either is empty or the DAO is null.
     */
    public static OrderInfo findRecord(ResupplyDao dao, String token, String orderId) {
        if(dao != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(orderId)){
            return dao.matchOrderInfo(token, orderId);
        }
        return null;
    }

    public static void addStoreData(ResupplyDao dao, StorePurchaseData storePurchaseData) {
        if(dao != null && storePurchaseData != null){
            dao.insertStorePurchaseData(storePurchaseData);
        }
    }

    /**
     * Only the order id and developer payload of the given data reach the DAO here.
     */
    public static void finishStoreData(ResupplyDao dao, StorePurchaseData storePurchaseData) {
        if(dao != null && storePurchaseData != null){
            dao.updateDeveloperPayload(storePurchaseData.getOrderId(), storePurchaseData.getDeveloperPayload());
        }
    }

    /**
     * Only the DAO is checked, so a null or empty orderId is passed straight to
     * deleteStorePurchaseData.
     */
    public static void clearRecord(ResupplyDao dao, String orderId){
        if(dao != null){
            dao.deleteStorePurchaseData(orderId);
        }
    }
}
