/*
 * Pairs an order's OrderInfo with the store's purchase data. BaseRequest reads both to build
 * request parameters, but it checks only storeData for null before using them.
 */
package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class ResupplyRecord {
    private OrderInfo purchase;
    private StorePurchaseData storeData;

    public ResupplyRecord(){

    }

    public ResupplyRecord(OrderInfo purchase, StorePurchaseData storeData){
        this.purchase = purchase;
        this.storeData = storeData;
    }

    public OrderInfo getPurchase() {
        return purchase;
    }

    public void setPurchase(OrderInfo purchase) {
        this.purchase = purchase;
    }

    public StorePurchaseData getStoreData() {
        return storeData;
    }

    public void setStoreData(StorePurchaseData storeData) {
        this.storeData = storeData;
    }
}
