package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;

class LaunchFlowTask extends BillingManager.BillingTask {

    final BillingManager billingManager;
    final String oldSku;
    final SkuDetails skuDetails;
    /**
     * It holds the orderId passed to launchPurchaseFlowWithOldSku.
     */
    final String developerId;
    /**
     * It holds the extraData passed to launchPurchaseFlowWithOldSku.
     */
    final String accountId;
    final Activity activity;

    LaunchFlowTask(BillingManager billingManager, String tag, String oldSku, SkuDetails skuDetails,
                   String developerId, String accountId, Activity activity) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.oldSku = oldSku;
        this.skuDetails = skuDetails;
        this.developerId = developerId;
        this.accountId = accountId;
        this.activity = activity;
    }

    @Override
    public void run() {
        LogHelper.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedProfileId(developerId)
                .setObfuscatedAccountId(accountId);
        // billing 4.0 replaces a subscription by the old purchase's token
        if (oldSku != null) {
            // The value in oldSku is used as the old purchase token.
            flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldSku).build());
        }
        // The activity given to the manager is used to show the flow; the outcome reaches the
        // caller only through onPurchasesUpdated and handlePurchase.
        billingManager.billingClient.launchBillingFlow(activity, flowParams.build());
    }
}
