package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A BillingTask for one item of a batch consume. It carries references to the failure map, success
 * list and result map shared by the whole batch, plus whether this item is the last one. Its
 * listener gives all of them back to onConsumeBatchFinished, which fills the containers and calls
 * the callback for the last item.
 */
class ConsumeTask extends BillingManager.BillingTask {
    final BillingManager billingManager;
    final Purchase purchase;
    final HashMap<Purchase, BillingError> failureMap;
    final ArrayList<Purchase> successList;
    final HashMap<String, Object> resultMap;
    final boolean isLast;
    final PurchaseCallback<Map<String, Object>> callback;

    /**
     * 消耗商品任务
     *
     */
    ConsumeTask(BillingManager billingManager, String tag, final Purchase unConsumePurchase,
                final HashMap<Purchase, BillingError> failureMap,
                final ArrayList<Purchase> successList,
                final HashMap<String, Object> resultMap,
                final boolean isLast,
                final PurchaseCallback<Map<String, Object>> purchaseCallback) {
        // The qualified super call supplies the enclosing BillingManager that the inner
        // BillingTask needs.
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchase = unConsumePurchase;
        this.failureMap = failureMap;
        this.successList = successList;
        this.resultMap = resultMap;
        this.isLast = isLast;
        this.callback = purchaseCallback;
    }

    @Override
    public void run() {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
        // Only the purchase token goes to the client. The task is passed twice, as the data source
        // and as the task to retry, so a retry reuses the same shared containers.
        billingManager.billingClient.consumeAsync(builder.build(), new ConsumeListener(this, this));
    }
}
