package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.List;

/**
 * Delays a product-details query until the client is connected. Its run simply calls
 * BillingManager.querySkuDetailsByType, so that query then goes through executeServiceRequest
 * again and ends in onSkuDetailsFinished.
 */
class QueryProductListTask extends BillingManager.BillingTask {
    final BillingManager billingManager;
    final Context context;
    /**
     * A raw List, handed on as it is to querySkuDetailsByType.
     */
    final List skuList;
    final String productType;
    final PurchaseCallback<List<SkuDetails>> callback;

    QueryProductListTask(BillingManager billingManager, String tag, Context context, List skuList, String productType,
                         PurchaseCallback<List<SkuDetails>> callback) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.context = context;
        this.skuList = skuList;
        this.productType = productType;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The context stored here is the one passed to queryProductList, not an application
        // context.
        billingManager.querySkuDetailsByType(context, skuList, productType, callback);
    }
}
