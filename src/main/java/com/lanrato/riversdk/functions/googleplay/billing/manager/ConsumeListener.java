/*
 * Receives the client's answer for one consume in a batch and forwards it to
 * BillingManager.onConsumeBatchFinished, together with the ConsumeTask's shared maps, list, isLast
 * flag and callback. The task is also passed on as the BillingTask, so a retry reruns the same
 * consume.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;

class ConsumeListener implements ConsumeResponseListener {
    final ConsumeTask consumeTask;
    final BillingManager.BillingTask billingTask;

    ConsumeListener(ConsumeTask consumeTask, BillingManager.BillingTask billingTask) {
        this.consumeTask = consumeTask;
        this.billingTask = billingTask;

    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // consumeTask.purchase is non-null here because consumePurchaseBatch creates a ConsumeTask
        // only for non-null purchases.
        LogHelper.d("BillingManager", "Consume Purchase：" + consumeTask.purchase.getOriginalJson());
        LogHelper.d("BillingManager", "Consume Purchase finished. Response code: " + ((billingResult == null) ? "null" : billingResult.getResponseCode()));
        LogHelper.d("BillingManager", "Consume Purchase finished. Response msg: " + ((billingResult == null) ? "null" : billingResult.getDebugMessage()));
        // The purchaseToken argument is not used; the purchase comes from the task.
        consumeTask.billingManager.onConsumeBatchFinished(billingResult, billingTask, consumeTask.purchase, consumeTask.failureMap, consumeTask.successList, consumeTask.resultMap, consumeTask.isLast, consumeTask.callback);
    }
}
