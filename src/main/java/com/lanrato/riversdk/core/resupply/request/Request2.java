/*
 * Single-method contract: run one resupply call with a PurchaseService and return its
 * ResupplyResult.
 */
package com.lanrato.riversdk.core.resupply.request;

import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

public interface Request2 {
    ResupplyResult execute(PurchaseService purchaseService);
}
