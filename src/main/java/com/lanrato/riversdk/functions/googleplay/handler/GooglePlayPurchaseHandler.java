/*
 * Adapts the SDK's store-neutral purchase chain to Google Play billing. Each SDK call becomes a
 * call on one BillingManager, and each answer is converted back before it reaches the SDK
 * callback. Play types come in through toStorePurchaseData and go back out through toPurchase,
 * which rebuilds a Purchase from the stored original JSON and signature. Anonymous Relay
 * subclasses carry the asynchronous answers: they convert only the success value and pass failure,
 * cancel and error on unchanged. init resets the shared manager, and queryStoreStatus hands it the
 * context, key and callback.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.billing.manager.BillingError;
import com.lanrato.riversdk.functions.googleplay.billing.manager.BillingManager;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 支付插件: the purchase chain's store calls on top of BillingManager (Play billing
 * 4.0.0), with Play's Purchase/SkuDetails turned into StorePurchaseData/PurchaseProductDetails.
 */
@RiverRoute(path = "/googleplay/purchase")
public class GooglePlayPurchaseHandler extends PurchaseHandler {

    public static final String TAG = "GooglePlayPurchaseHandler";

    /**
     * One manager serves every call of this handler instance. init destroys its state, and
     * queryStoreStatus initialises it again with the app key.
     */
    private final BillingManager billingManager = new BillingManager();

    public GooglePlayPurchaseHandler() {
    }

    @Override
    public String getName() {
        return PlatformInfo.Platform.GOOGLEPLAY.name();
    }

    /**
     * Drops the store connection and the state of the last flow; the next queryStoreStatus
     * connects again.
     */
    @Override
    public void init(Context context) {
        LogHelper.d(TAG, "init");
        billingManager.destroy();
    }

    /**
     * Connects to Google Play with the app's licence key (PlatformInfo.setGooglePlayKey).
     */
    @Override
    public void queryStoreStatus(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseCallback<Integer> callback) throws Exception {
        // The platform config's app key is passed as the licence key. The SDK's callback goes
        // straight to the manager, which answers it without any conversion here.
        billingManager.init(context, platformConfig.getAppKey(), callback);
    }

    /**
     * Whether the connected store sells subscriptions.
     */
    @Override
    public boolean isStoreReady() throws Exception {
        return billingManager.areSubscriptionsSupported2();
    }

    /**
     * Buys the order's product; the SDK order id goes to Play as the obfuscated profile id, the
     * SDK account id as the obfuscated account id.
     */
    @Override
    public void purchase(Activity activity, OrderInfo orderInfo, final PurchaseCallback<StorePurchaseData> callback) throws Exception {
        // Rebuilds Play's SkuDetails from the JSON stored in the order's product details. That
        // JSON is expected to be Play's own SkuDetails JSON, as ProductDetailsCallback supplies
        // it. JSON that cannot be parsed throws JSONException out of purchase before any flow
        // starts.
        SkuDetails skuDetails = new SkuDetails(orderInfo.getProductDetails().getOriginalJson());
        billingManager.launchPurchaseFlow(activity, skuDetails, orderInfo.getOrderId(), orderInfo.getUserId(),
                new Relay<Purchase>(callback) {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        // Only the success value is converted here. Cancel, failure and error
                        // reach callback through Relay exactly as the manager sent them.
                        callback.onSuccess(toStorePurchaseData(purchase));
                    }
                });
    }

    /**
     * Play buys a subscription through the same flow, with subscription product details.
     */
    @Override
    public void purchaseSubscription(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) throws Exception {
        // Whether a subscription or an in-app product is bought depends on the type inside the
        // SkuDetails JSON, not on which of the two methods is called.
        purchase(activity, orderInfo, callback);
    }

    @Override
    public void consumePurchase(Context context, final StorePurchaseData purchaseData, final PurchaseCallback<StorePurchaseData> callback) throws Exception {
        // toPurchase throws JSONException if the stored original JSON is not valid. The exception
        // leaves through the throws clause before the manager is called.
        billingManager.consumePurchase(context, toPurchase(purchaseData), new Relay<Purchase>(callback) {
            @Override
            public void onSuccess(Purchase purchase) {
                // Answers with the caller's own purchaseData rather than converting Play's
                // Purchase again, so any fields the SDK set on it are kept.
                callback.onSuccess(purchaseData);
            }
        });
    }

    /**
     * All unconsumed in-app purchases of the user; callers pick the product they need.
     */
    @Override
    public void queryPurchases(Context context, String productId, final PurchaseCallback<List<StorePurchaseData>> callback) throws Exception {
        // productId is not passed to the manager, so the answer is not narrowed to that product.
        billingManager.queryPurchases(context, new Relay<List<Purchase>>(callback) {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                List<StorePurchaseData> result = new ArrayList<>();
                // Play's order is kept. An empty list from the manager gives an empty result that
                // is still reported as success.
                for (Purchase purchase : purchases) {
                    result.add(toStorePurchaseData(purchase));
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Consumes the purchases; the result map holds CONSUME_SUCCESS_LIST (the consumed purchases)
     * and CONSUME_FAIL_MAP (purchase to PurchaseResult with Play's response code and text).
     */
    @Override
    public void queryOrders(Context context, List<StorePurchaseData> purchases, final PurchaseCallback<Map<String, Object>> callback) throws Exception {
        // Purchase objects serve as map keys. Mapping results back to each StorePurchaseData
        // therefore depends on the manager returning these same instances, or ones equal under
        // Purchase.equals.
        final Map<Purchase, StorePurchaseData> storeDataByPurchase = new HashMap<>();
        List<Purchase> playPurchases = new ArrayList<>();
        for (StorePurchaseData data : purchases) {
            Purchase purchase = toPurchase(data);
            // If two inputs produce equal Purchase keys, the later StorePurchaseData replaces the
            // earlier one in this map, while playPurchases still lists both.
            storeDataByPurchase.put(purchase, data);
            playPurchases.add(purchase);
        }
        billingManager.consumePurchases(context, playPurchases, new Relay<Map<String, Object>>(callback) {
            @Override
            public void onSuccess(Map<String, Object> consumeResult) {
                List<StorePurchaseData> successList = new ArrayList<>();
                Map<StorePurchaseData, PurchaseResult> failMap = new HashMap<>();
                // The manager reports results under its own keys, consume_succ_list and
                // consume_fail_map, which are renamed below to the SDK's keys. These casts are
                // unchecked, so a value of another element type fails only when it is iterated.
                List<Purchase> consumed = (List<Purchase>) consumeResult.get("consume_succ_list");
                Map<Purchase, BillingError> failed = (Map<Purchase, BillingError>) consumeResult.get("consume_fail_map");
                // A missing list or map is treated as empty, not as an error.
                if (consumed != null) {
                    for (Purchase purchase : consumed) {
                        successList.add(storeDataByPurchase.get(purchase));
                    }
                }
                if (failed != null) {
                    for (Map.Entry<Purchase, BillingError> entry : failed.entrySet()) {
                        StorePurchaseData data = storeDataByPurchase.get(entry.getKey());
                        // Failures whose purchase is not among the inputs are dropped, so failMap
                        // only holds entries for the caller's own data.
                        if (data != null) {
                            // The code and text of the BillingError are copied into the SDK's
                            // PurchaseResult, keeping the response code the manager gave.
                            failMap.put(data, new PurchaseResult(entry.getValue().getCode(), entry.getValue().getMessage()));
                        }
                    }
                }
                Map<String, Object> result = new HashMap<>();
                result.put("CONSUME_SUCCESS_LIST", successList);
                result.put("CONSUME_FAIL_MAP", failMap);
                // Both keys are always present, holding empty collections when nothing was
                // consumed or nothing failed.
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void queryProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) throws Exception {
        // singleSku wraps the id so the list-based query can be reused. ProductDetailsCallback
        // then picks the matching entry out of the answer.
        billingManager.querySkuDetails(context, singleSku(productId), new ProductDetailsCallback(context, productId, callback));
    }

    @Override
    public void querySubscriptionDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) throws Exception {
        // Same path as queryProductDetails, but through the manager's subscription query.
        billingManager.querySubscriptionDetails(context, singleSku(productId), new ProductDetailsCallback(context, productId, callback));
    }

    /**
     * Details of several products of one type (1 in-app, otherwise subscription), as a JSON
     * object from product id to Play's product JSON.
     */
    @Override
    public void queryProducts(Context context, int type, List<String> skus, final PurchaseCallback<JSONObject> callback) {
        // Only a type of exactly 1 queries in-app products. Any other value, including 0 or 2,
        // queries subscriptions.
        String skuType = type == 1 ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        billingManager.queryProductList(context, skuType, skus, new Relay<List<SkuDetails>>(callback) {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                JSONObject products = new JSONObject();
                try {
                    // Entries are keyed by product id, so if Play returned the same product twice,
                    // the later JSON replaces the earlier one.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        products.put(skuDetails.getSku(), new JSONObject(skuDetails.getOriginalJson()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One product JSON that cannot be parsed fails the whole answer with 10004.
                    // None of the products parsed before it are returned.
                    callback.onFailure(10004, e.toString());
                    return;
                }
                callback.onSuccess(products);
            }
        });
    }

    /**
     * Play billing 4.0 reports purchases through its own activity and PurchasesUpdatedListener,
     * so there is no activity result to handle here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * Returns a mutable list with one element, the productId as given, null included.
     */
    private static List<String> singleSku(String productId) {
        List<String> skus = new ArrayList<>();
        skus.add(productId);
        return skus;
    }

    private static Purchase toPurchase(StorePurchaseData data) throws JSONException {
        // Purchase parses the original JSON, so the string must be the text Play returned. The
        // signature is carried along, but nothing checks it here.
        return new Purchase(data.getOriginPurchaseData(), data.getSignature());
    }

    /**
     * The developer payload is the SDK order id the flow sent as obfuscated profile id, else what
     * Play keeps as payload ("" for none). The purchase time serves as the timestamp a saved order
     * is matched by.
     */
    static StorePurchaseData toStorePurchaseData(Purchase purchase) {
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        data.setOrderId(purchase.getOrderId());
        data.setPackageName(purchase.getPackageName());
        // A purchase can list several products. Only the first is kept, and a purchase with none
        // gives a null product id.
        data.setProductId(purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0));
        // Purchase time in epoch milliseconds, written as a decimal string. For example,
        // 1600000000000 becomes "1600000000000".
        data.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        // Without account identifiers there is no profile id, so the payload then falls back to
        // getDeveloperPayload.
        String payload = identifiers == null ? null : identifiers.getObfuscatedProfileId();
        if (StringUtils.isEmpty(payload)) {
            payload = purchase.getDeveloperPayload();
        }
        data.setDeveloperPayload(payload);
        data.setPurchaseState(purchase.getPurchaseState());
        data.setSignature(purchase.getSignature());
        data.setOriginPurchaseData(purchase.getOriginalJson());
        data.setPurchaseToken(purchase.getPurchaseToken());
        data.setTimestamp(String.valueOf(purchase.getPurchaseTime()));
        return data;
    }

    /**
     * Picks the asked product out of Play's answer.
     */
    private static class ProductDetailsCallback extends Relay<List<SkuDetails>> {
        private final Context context;
        private final String productId;
        private final PurchaseCallback<PurchaseProductDetails> callback;

        ProductDetailsCallback(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
            super(callback);
            this.context = context;
            this.productId = productId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<SkuDetails> skuDetailsList) {
            for (SkuDetails skuDetails : skuDetailsList) {
                // Compared with equals on Play's id, so a null productId never matches and ends in
                // failure.
                if (skuDetails.getSku().equals(productId)) {
                    // The price is sent in micros as a string, so a price of 0.99 becomes
                    // "990000". It goes with the currency code and Play's full JSON.
                    callback.onSuccess(new PurchaseProductDetails(skuDetails.getSku(),
                            String.valueOf(skuDetails.getPriceAmountMicros()),
                            skuDetails.getPriceCurrencyCode(), skuDetails.getOriginalJson()));
                    return;
                }
            }
            // No match, including an empty list from Play, fails with 10004 and the text of the
            // r1_gp_product_id_not_exists string resource.
            callback.onFailure(10004, ResourceUtils.getString(context, "r1_gp_product_id_not_exists"));
        }
    }

    /**
     * Passes the failure, cancel and error answers of a billing step on to the SDK's callback
     * unchanged; the step's success is converted by the subclass.
     */
    private abstract static class Relay<T> implements PurchaseCallback<T> {
        /**
         * Typed with a wildcard because only the type-free failure, cancel and error paths use it.
         * The success type of target usually differs from T.
         */
        private final PurchaseCallback<?> target;

        Relay(PurchaseCallback<?> target) {
            this.target = target;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            target.onFailure(errorCode, errorMsg);
        }

        @Override
        public void onCancel() {
            target.onCancel();
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
            target.onError(errorCode, errorMsg, extras);
        }
    }
}
