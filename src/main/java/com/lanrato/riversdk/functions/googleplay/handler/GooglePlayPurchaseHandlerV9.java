package com.lanrato.riversdk.functions.googleplay.handler;

import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * The Google Play purchase handler under its own route, "/googleplay/purchasev9"; PurchaseManager
 * looks purchase handlers up at "/googleplay/purchase", so only a lookup by this path gets it.
 */
@RiverRoute(path = "/googleplay/purchasev9")
public class GooglePlayPurchaseHandlerV9 extends GooglePlayPurchaseHandler {

    /**
     * Behaviour is fully inherited; only the route differs, and each instance has its own
     * BillingManager.
     */
    public GooglePlayPurchaseHandlerV9() {
    }
}
