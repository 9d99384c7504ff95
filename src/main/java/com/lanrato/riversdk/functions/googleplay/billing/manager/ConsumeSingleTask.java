/*
 * A BillingTask that consumes one purchase through the client's consumeAsync and sends the result
 * to ConsumeSingleListener.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

class ConsumeSingleTask extends BillingManager.BillingTask {
    final BillingManager billingManager;
    final Purchase purchase;
    final PurchaseCallback<Purchase> callback;

    /**
     * 单个消耗商品
     *
     * @param purchase 需要消耗的商品
     * @param callback 回调
     */
    ConsumeSingleTask(BillingManager billingManager, String tag, final Purchase purchase, final PurchaseCallback<Purchase> callback) {
        // A qualified superclass constructor call, needed because BillingTask is an inner class of
        // BillingManager.
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    public void run() {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
        // The client is read from the manager when the task runs, so run depends on the connection
        // that executeServiceRequest set up.
        billingManager.billingClient.consumeAsync(builder.build(), new ConsumeSingleListener(this, this));
    }
}
