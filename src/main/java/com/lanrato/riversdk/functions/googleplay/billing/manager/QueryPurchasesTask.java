package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.List;

/**
 * Runs the client's synchronous queryPurchases for one type on the thread that runs the task, logs
 * how long the call took, and passes the result to BillingManager.onQueryPurchasesFinished, which
 * decides between retry, success and failure.
 */
class QueryPurchasesTask extends BillingManager.BillingTask {
    final BillingManager billingManager;
    final Context context;
    final String purchaseType;
    final PurchaseCallback<List<Purchase>> callback;

    QueryPurchasesTask(BillingManager billingManager, String tag, String purchaseType, Context context,
                       PurchaseCallback<List<Purchase>> callback) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchaseType = purchaseType;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        // This is a blocking call, unlike the other tasks, which use async client methods with
        // listeners.
        Purchase.PurchasesResult purchasesResult = billingManager.billingClient.queryPurchases(purchaseType);
        LogHelper.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
        // Passing this lets onQueryPurchasesFinished rerun the same query once on a disconnect.
        billingManager.onQueryPurchasesFinished(context, this, purchasesResult, callback);
    }
}
