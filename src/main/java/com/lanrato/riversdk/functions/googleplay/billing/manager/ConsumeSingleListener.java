/*
 * Receives the client's answer for a single consume and forwards it, with the task's purchase and
 * callback, to BillingManager.onConsumeFinished, which decides between retry, success and failure.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;

class ConsumeSingleListener implements ConsumeResponseListener {
    final ConsumeSingleTask consumeSingleTask;
    final BillingManager.BillingTask billingTask;

     /**
      * ConsumeSingleTask passes itself as both arguments, so a retry reruns the same task.
      */
     ConsumeSingleListener(ConsumeSingleTask consumeSingleTask, BillingManager.BillingTask billingTask) {
        this.consumeSingleTask = consumeSingleTask;
        this.billingTask = billingTask;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        LogHelper.d("BillingManager", "Consume Purchase：" + consumeSingleTask.purchase.getOriginalJson());
        LogHelper.d("BillingManager", "Consume Purchase finished. Response code: " + ((billingResult == null) ? "null" : billingResult.getResponseCode()));
        LogHelper.d("BillingManager", "Consume Purchase finished. Response msg: " + ((billingResult == null) ? "null" : billingResult.getDebugMessage()));
        // The purchaseToken argument is not used; the purchase object comes from the task.
        consumeSingleTask.billingManager.onConsumeFinished(billingResult, billingTask, consumeSingleTask.purchase, consumeSingleTask.callback);
    }
}
