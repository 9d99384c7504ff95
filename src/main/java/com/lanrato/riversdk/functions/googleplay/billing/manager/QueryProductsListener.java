package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Receives the client's SkuDetails answer and passes it to BillingManager.onSkuDetailsFinished,
 * together with the requested ids, type, context and callback stored in the QueryProductsTask.
 */
class QueryProductsListener implements SkuDetailsResponseListener {
    final QueryProductsTask queryProductsTask;
    final BillingManager.BillingTask billingTask;

     QueryProductsListener(QueryProductsTask queryProductsTask, BillingManager.BillingTask billingTask) {
        this.queryProductsTask = queryProductsTask;
        this.billingTask = billingTask;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {
        // The task is passed on as the BillingTask, so a disconnect retry reruns this same query.
        queryProductsTask.billingManager.onSkuDetailsFinished(queryProductsTask.context, billingTask, queryProductsTask.skuList, queryProductsTask.skuType, billingResult, skuDetailsList, queryProductsTask.callback);
    }
}
