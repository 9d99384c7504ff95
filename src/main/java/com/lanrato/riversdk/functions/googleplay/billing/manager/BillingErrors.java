package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingClient;

/**
 * Errors the manager raises itself, without a store answer.
 */
public class BillingErrors {

    /**
     * A consume that got no purchase or no store answer to work with.
     */
    public static final BillingError DEFAULT_ERROR = BillingError.fromResponseCode(BillingClient.BillingResponseCode.ERROR);
}
