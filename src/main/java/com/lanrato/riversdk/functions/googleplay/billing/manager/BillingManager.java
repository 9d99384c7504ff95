/*
 * Wraps the Play Billing client in callback-based calls for connecting, querying purchases and
 * product details, launching a purchase and consuming purchases. Each public request is packed
 * into a BillingTask subclass and handed to executeServiceRequest, which runs it at once when the
 * client is connected and ready, or otherwise starts a connection and runs it from the setup
 * callback. Tasks report back through the package-level on...Finished methods, which may send the
 * same task through executeServiceRequest once more when the response code is
 * SERVICE_DISCONNECTED; retryCounts counts these retries. Purchase outcomes arrive separately in
 * onPurchasesUpdated, which reads the context, purchaseListener and skuDetails stored by
 * launchPurchaseFlowWithOldSku.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Google 支付能力管理类
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Task names are used in logs and as the first half of the retryCounts key, so tasks sharing a
     * name share one retry budget; batch and single consumes both use CONSUME_TASK_NAME.
     */
    private static final String INIT_TASK_NAME = "INIT_TASK";
    private static final String QUERY_PURCHASE_TASK_NAME = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TASK_NAME = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCTLIST_TASK_NAME = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TASK_NAME = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TASK_NAME = "CONSUME_TASK";
    /**
     * Passed to the callback only on the already-connected shortcut in init; a fresh connection
     * reports success through InitTask, which passes the literal 1.
     */
    private static final int INIT_SUCCESS = 1;

    /**
     * Context
     */
    private Context context;

    /**
     * Build BillingClient
     */
    BillingClient billingClient;

    /**
     * 标记是否连接中
     */
    private boolean connected;

    /**
     * 支付公钥
     */
    private String publicKey = "";

    /**
     * google支付回调
     */
    private PurchaseCallback<Purchase> purchaseListener;

    /**
     * 购买的商品
     */
    private SkuDetails skuDetails;

    /**
     * 记录错误码 && retry count 的 map
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * 初始化接口
     * @param context Context
     * @param publicKey 支付公钥
     * @param purchaseCallback 初始化结果回调
     */
    public void init(final Context context, String publicKey, final PurchaseCallback<Integer> purchaseCallback) {
        // All three checks must hold, because connected is this manager's own flag and can
        // disagree with the client's isReady state.
        if (billingClient != null && connected && billingClient.isReady()) {
            LogHelper.d(TAG, "Already setup.");
            purchaseCallback.onSuccess(INIT_SUCCESS);
            return;
        }

        LogHelper.d(TAG, "Creating Billing client.");
        // The client and InitTask get the application context, not the context the caller passed
        // in.
        final Context appContext = context.getApplicationContext();
        this.publicKey = publicKey;
        // Whenever the shortcut above is not taken, a new client replaces any existing one.
        // setListener(this) sends every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases().setListener(this).build();
        LogHelper.d(TAG, "Starting setup.");
        // InitTask runs from the setup callback and turns the setup result into the callback's
        // success or failure.
        startConnection(new InitTask(this, INIT_TASK_NAME, purchaseCallback, appContext));
    }

    /**
     * The given task runs once setup finishes, whether setup succeeded or not. The BillingResult
     * is handed to the task as params before run, and a null task is skipped.
     */
    private void startConnection(final BillingTask billingTask) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogHelper.d(TAG, "Setup finished. Response code: " + ((billingResult == null) ? "null" : billingResult.getResponseCode()));
                LogHelper.d(TAG, "Setup finished. Response debugMsg: " + ((billingResult == null) ? "null" : billingResult.getDebugMessage()));
                if (isSuccess(billingResult)) {
                    LogHelper.d(TAG, "Setup successful. Continue the next step.");
                    // Only an OK result sets connected. A failed setup leaves it false, so the
                    // next executeServiceRequest tries to connect again.
                    connected = true;
                }

                if (billingTask != null) {
                    LogHelper.d(TAG, "Setup finished. the next task is " + billingTask.getTag());
                    // This must come before run because InitTask reads params to decide between
                    // success and failure.
                    billingTask.setParams(billingResult);
                    billingTask.run();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect the next request goes through startConnection again instead
                // of running directly.
                connected = false;
            }
        });
    }

    //---------------------------购买结果回调处理-------------------------------

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        LogHelper.d(TAG, "Purchase Updated. Response code: " + ((billingResult == null) ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG, "Purchase Updated. Response msg: " + ((billingResult == null) ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(TAG, "Purchase Updated. purchases list: " + StringUtils.toJsonString(list));
        // If no purchase flow was launched, or destroy has cleared the listener, the update is
        // only logged.
        if (purchaseListener == null) {
            return;
        }
        if (billingResult == null) {
            LogHelper.w(TAG, "Purchase Updated. billingResult is null!!!");
            // Every failure reported from this method uses code 10005. The text comes from a
            // string resource looked up through the context stored at launch.
            purchaseListener.onFailure(10005, ResourceUtils.getString(context, "r1_gp_billing_exception"));
            return;
        }
        // An OK result with a null or empty purchase list is still reported as a failure.
        if (isSuccess(billingResult)) {
            if (list == null || list.size() == 0) {
                LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
                purchaseListener.onFailure(10005, ResourceUtils.getString(context, "r1_gp_billing_exception"));
            } else {
                // Each purchase is handled on its own, so one update can call the listener several
                // times.
                for (final Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        } else {
            // The message has the form "[code]:text". It uses the client's debug message when that
            // is non-empty and otherwise BillingError's text for the code; for example, code 1
            // with an empty debug message gives "[1]:" followed by
            // BillingError.getMessageForCode(1).
            String debugMsg;
            if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                debugMsg = billingResult.getDebugMessage();
            } else {
                debugMsg = BillingError.getMessageForCode(billingResult.getResponseCode());
            }
            String msg = "[" + billingResult.getResponseCode() + "]:"
                    + debugMsg;
            LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! msg=" + msg);
            purchaseListener.onFailure(10005, msg);
        }
    }

    /**
     * Handle a new purchase: check the sku and verify the signature.
     */
    private void handlePurchase(Purchase purchase) {
        // check the sku is we pass into.
        if (!purchase.getSkus().contains(skuDetails.getSku())) {
            // mismatch!!!! do nothing...
            LogHelper.w(TAG, "handlePurchase purchase reult purcaseSku not equals query sku!!!");
            // Purchases whose skus do not include the sku of the last launched SkuDetails are
            // dropped without calling the listener.
            return;
        }

        //if signature is bad, try to recheck the RSAKEY and PUBLIC_KEY
        if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            // verifyPurchase also returns true when no public key was set, so success is reported
            // without checking the signature.
            if (purchaseListener != null) {
                LogHelper.i(TAG, "Purchase Updated. onSuccess!!!");
                purchaseListener.onSuccess(purchase);
            }
        } else {
            // The failure text includes the whole purchase's toString, and the failure code is the
            // same 10005 used in onPurchasesUpdated.
            String msg = "Got a purchase: " + purchase.toString() + "; but signature is bad; " +
                    "please rechecked your RSA_KEY!!!";
            LogHelper.w(TAG, msg);
            if (purchaseListener != null) {
                purchaseListener.onFailure(10005, msg);
            }
        }
    }

    //--------------------- 查询消耗性交易数据功能----------------------
    /**
     * 查询已购买未消耗的消耗型商品交易
     */
    public void queryPurchases(final Context context,
                               final PurchaseCallback<List<Purchase>> purchaseCallback) {

        // Consumable purchases use the INAPP type; querySubscriptionPurchases below differs only
        // in using SUBS.
        queryPurchasesByType(context, BillingClient.SkuType.INAPP, purchaseCallback);

    }

    /**
     * 查询订阅型商品交易
     * @param context Context
     * @param purchaseCallback 查询结果回调
     */
    public void querySubscriptionPurchases(final Context context, final PurchaseCallback<List<Purchase>> purchaseCallback) {
        queryPurchasesByType(context, BillingClient.SkuType.SUBS, purchaseCallback);
    }

    private void queryPurchasesByType(Context context,
                                      @BillingClient.SkuType final String type,
                                      final PurchaseCallback<List<Purchase>> purchaseCallback) {
        // LogHelper.i takes several arguments here and logs the inputs as they are.
        LogHelper.i(TAG, context, type, purchaseCallback);

        // The task keeps the application context for the resource lookups in
        // onQueryPurchasesFinished.
        final Context applicationContext = context.getApplicationContext();

        // The context passed in here is used only if executeServiceRequest has to build a new
        // client.
        executeServiceRequest(context, new QueryPurchasesTask(this, QUERY_PURCHASE_TASK_NAME, type, applicationContext, purchaseCallback));
    }

    /**
     * 查询商店商品已购结果回调
     */
    void onQueryPurchasesFinished(
            final Context context, final BillingTask billingTask, final Purchase.PurchasesResult result,
            final PurchaseCallback<List<Purchase>> purchaseCallback) {
        LogHelper.i(TAG, "onQueryPurchasesFinished result=" + StringUtils.toJsonString(result));
        // A missing result or BillingResult fails at once with code 10004, without going through
        // the retry check.
        if (result == null || result.getBillingResult() == null) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            purchaseCallback.onFailure(10004, ResourceUtils.getString(context, "r1_gp_query_exception"));
            return;
        }
        LogHelper.d(TAG, "Query Purchases Finished Response code:" + result.getBillingResult().getResponseCode());
        LogHelper.d(TAG, "Query Purchases Finished Response msg:" + result.getBillingResult().getDebugMessage());
        LogHelper.d(TAG, "Query Purchases Finished purchases:" + StringUtils.toJsonString(result.getPurchasesList()));
        // retry once if shouldRetry(responseCode)
        if (retryIfNeeded(billingTask, result.getBillingResult())) {
            // A retry sends the same task back through executeServiceRequest. This call returns
            // without notifying the callback, and the rerun reports later.
            return;
        }

        // The failure message uses the same "[code]:text" form as onPurchasesUpdated, but with
        // code 10004.
        if (!isSuccess(result.getBillingResult())) {
            String debuMsg;
            if (StringUtils.isNotEmpty(result.getBillingResult().getDebugMessage())) {
                debuMsg = result.getBillingResult().getDebugMessage();
            } else {
                debuMsg = BillingError.getMessageForCode(result.getBillingResult().getResponseCode());
            }
            String msg = "[" + result.getBillingResult().getResponseCode() + "]:" + debuMsg;
            LogHelper.w(TAG, "onQueryPurchasesFinished failed!!!msg=" + msg);
            purchaseCallback.onFailure(10004, msg);
        } else {
            LogHelper.d(TAG, "Query purchases was successful.");
            List<Purchase> purchaseDataList = result.getPurchasesList();
            LogHelper.d(TAG, "query purchases finished unConsume purchaseDataList:" + StringUtils.toJsonString(purchaseDataList));
            // On success the callback always gets a non-null list; a null or empty list from the
            // client becomes a new empty ArrayList.
            if (purchaseDataList != null && purchaseDataList.size() > 0) {
                purchaseCallback.onSuccess(purchaseDataList);
            } else {
                purchaseCallback.onSuccess(new ArrayList<Purchase>());
            }
        }
    }

    // ----------------------- 查询商店商品数据（包含消耗、订阅型商品）-------------------------
    /**
     * 查询指定@productIdList的消耗型商品信息并异步回调
     * @see #querySubscriptionDetails(Context, List, PurchaseCallback) to query product details for subscriptions.
     *
     * @param context 上下文
     * @param productIdList 需要查询的商品id列表
     * @param purchaseCallback 回调，提供商品详情结果。
     */
    public void querySkuDetails(final Context context,
                                final List<String> productIdList,
                                final PurchaseCallback<List<SkuDetails>> purchaseCallback) {
        // Inapp product details; querySubscriptionDetails below differs only in using SUBS.
        querySkuDetailsByType(context, productIdList, BillingClient.SkuType.INAPP, purchaseCallback);
    }


    /**
     * 查询指定@productIdList的订阅型商品信息并异步回调
     * @see #querySkuDetails(Context, List, PurchaseCallback) to query item details for products.
     *
     * @param context 上下文
     * @param productIdList 需要查询的商品id列表
     * @param purchaseCallback 回调，提供商品详情结果。
     */
    public void querySubscriptionDetails(final Context context,
                                         final List<String> productIdList,
                                         final PurchaseCallback<List<SkuDetails>> purchaseCallback) {
        querySkuDetailsByType(context, productIdList, BillingClient.SkuType.SUBS, purchaseCallback);
    }

    /**
     *
     * @param context 上下文
     * @param skuList 查询的商品id列表
     * @param itemType 商品类型，商店支持的类型包含：inapp（消耗型）、subs（订阅型）
     * @param purchaseCallback 查询商品详情的回调
     */
    void querySkuDetailsByType(Context context,
                               final List<String> skuList,
                               final @BillingClient.SkuType String itemType,
                               final PurchaseCallback<List<SkuDetails>> purchaseCallback) {
        // The inputs are logged as they are; the skuList is not checked before the query.
        LogHelper.i(TAG, context, skuList, itemType, purchaseCallback);
        Context applicationContext = context.getApplicationContext();
        // QueryProductsTask runs querySkuDetailsAsync, and its listener calls onSkuDetailsFinished
        // with this list, type and callback.
        executeServiceRequest(context, new QueryProductsTask(this, QUERY_PRODUCT_TASK_NAME, skuList, itemType, applicationContext, purchaseCallback));
    }

    /**
     * 查询商品详情回调
     */
    void onSkuDetailsFinished(Context context,
                              final BillingTask billingTask,
                              final List<String> skuList,
                              final String itemType,
                              BillingResult billingResult,
                              final List<SkuDetails> skuDetailsList,
                              final PurchaseCallback<List<SkuDetails>> purchaseCallback) {
        LogHelper.d(TAG, "Query SkuDetails finished. Response code: " + ((billingResult == null) ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG, "Query SkuDetails finished. Response msg: " + ((billingResult == null) ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(TAG, "Query SkuDetails finished. skuDetailsList: " + ((skuDetailsList == null) ? "null" : skuDetailsList.toString()));
        // With no callback there is nothing to report to, so the result is only logged.
        if (purchaseCallback == null) {
            return;
        }
        // A null result fails with code 10004 before the retry check, the same as a null result
        // when querying purchases.
        if (billingResult == null) {
            LogHelper.e(TAG, "onSkuDetailsResponse result is null!");
            purchaseCallback.onFailure(10004, ResourceUtils.getString(context, "r1_gp_query_exception"));
            return;
        }
        // retry once if shouldRetry(responseCode)
        if (retryIfNeeded(billingTask, billingResult)) {
            return;
        }
        // Unlike a purchase query, an OK answer with no details is reported as a failure with the
        // "product id not exists" resource text, and the requested type and ids are logged for
        // diagnosis.
        if (isSuccess(billingResult)) {
            if (skuDetailsList == null || skuDetailsList.size() == 0) {
                String msg = ResourceUtils.getString(context, "r1_gp_product_id_not_exists");
                LogHelper.e(TAG, "querySkuDetails success!! but not found the productIds！！！");
                LogHelper.e(TAG, "querySkuDetails itemType=" + itemType);
                LogHelper.e(TAG, "querySkuDetails skuList=" + StringUtils.toJsonString(skuList));
                purchaseCallback.onFailure(10004, msg);
            } else {
                purchaseCallback.onSuccess(skuDetailsList);
            }
        } else {
            String debuMsg;
            if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                debuMsg = billingResult.getDebugMessage();
            } else {
                debuMsg = BillingError.getMessageForCode(billingResult.getResponseCode());
            }
            // The message uses the same "[code]:text" form as the other handlers, with failure
            // code 10004.
            String msg = "[" + billingResult.getResponseCode() + "]:" + debuMsg;
            LogHelper.e(TAG, "querySkuDetails failed!!!msg=" + msg);
            purchaseCallback.onFailure(10004, msg);
        }
    }

    // ----------------------- 拉起商品购买支付-------------------------
    /**
     * 拉起支付接口（可用于一次性支付或新购订阅）
     * 结果经 onPurchasesUpdated -> handlePurchase 回调
     * Calling this from your app will launch the establish in-app-purchase flow in Google Play.
     *
     * @param activity the active Activity to access
     * @param skuDetails the sku details of item to buy
     * @param orderId the gameOrderId for prevent repeat
     * @param extraData the account id passed to the billing flow
     */
    public void launchPurchaseFlow(final Activity activity,
                                   final SkuDetails skuDetails, final String orderId,
                                   final String extraData,
                                   final PurchaseCallback<Purchase> purchaseCallback) {
        // A null oldSku means LaunchFlowTask sets no subscription update parameters.
        launchPurchaseFlowWithOldSku(activity, skuDetails, null, orderId, extraData, purchaseCallback);
    }


    /**
     * 拉起支付接口（可用于订阅旧商品更新）
     * 结果经 onPurchasesUpdated -> handlePurchase 回调
     *
     * @param activity the active Activity to access
     * @param oldSku the sku to upgrade
     * @param skuDetails the sku details of item to buy
     * @param orderId the gameOrderId for prevent repeat
     * @param extraData the account id passed to the billing flow
     */
    public void launchPurchaseFlowWithOldSku(
            final Activity activity,
            final SkuDetails skuDetails, final String oldSku,
            final String orderId, final String extraData,
            final PurchaseCallback<Purchase> purchaseCallback) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(TAG, "Launching in-app purchase flow. SkuDetails:" + StringUtils.toJsonString(skuDetails));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.toJsonString(oldSku));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.toJsonString(orderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.toJsonString(extraData));
        LogHelper.d(TAG, "Launching in-app purchase flow. listener:" + purchaseCallback);

        // These three fields are overwritten by every launch. A second launch before the first
        // result arrives changes the sku that handlePurchase compares against and the listener it
        // calls.
        this.context = activity.getApplicationContext();
        this.purchaseListener = purchaseCallback;
        this.skuDetails = skuDetails;

        final BillingTask launchFlowTask = new LaunchFlowTask(this, LAUNCH_FLOW_TASK_NAME, oldSku, skuDetails, orderId, extraData, activity);
        // The stored application context is passed, so if a new client has to be built it uses the
        // application context.
        executeServiceRequest(context, launchFlowTask);
    }

    // -------------查询商品数据--------------------------
    /**
     * 查询商品详情列表
     * @param context context
     * @param skuType 商品类型，包含：inapp（消耗型）、subs（订阅型）
     * @param productIdList 商品id列表
     * @param purchaseCallback 查询商品回调
     */
    public void queryProductList(final Context context,
                                 final @BillingClient.SkuType String skuType,
                                 final List<String> productIdList,
                                 final PurchaseCallback<List<SkuDetails>> purchaseCallback) {
        // After the connection is up, the task calls querySkuDetailsByType, which goes through
        // executeServiceRequest a second time before querying.
        executeServiceRequest(context, new QueryProductListTask(this, QUERY_PRODUCTLIST_TASK_NAME, context, productIdList, skuType, purchaseCallback));
    }

    /**
     * 消耗商品列表，结果按成功列表与失败map汇总回调
     */
    public void consumePurchases(final Context context, final List<Purchase> unConsumePurchases,
                                 final PurchaseCallback<Map<String, Object>> purchaseCallback) {
        LogHelper.i(TAG, context, unConsumePurchases, purchaseCallback);
        // These three containers are shared by every ConsumeTask in the batch. Each task fills
        // failureMap or successList, and the item flagged as last puts both into resultMap.
        final HashMap<Purchase, BillingError> failureMap = new HashMap<>();
        final ArrayList<Purchase> successList = new ArrayList<>();
        final HashMap<String, Object> resultMap = new HashMap<>();
        // 遍历实现消耗
        for (int itemIndex = 0; itemIndex < unConsumePurchases.size(); itemIndex++) {
            // Consumes are started in list order. isLast is true only for the final index, so the
            // summary callback is tied to that item's response.
            consumePurchaseBatch(context, unConsumePurchases.get(itemIndex), failureMap, successList, resultMap, itemIndex == unConsumePurchases.size() - 1, purchaseCallback);
        }
    }

    private void consumePurchaseBatch(
            final Context context, final Purchase unConsumePurchase,
            final HashMap<Purchase, BillingError> failureMap,
            final ArrayList<Purchase> successList,
            final HashMap<String, Object> resultMap,
            final boolean isLast,
            final PurchaseCallback<Map<String, Object>> purchaseCallback
    ) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toJsonString(unConsumePurchase));
        if (unConsumePurchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            // A null purchase skips the client and goes straight to onConsumeBatchFinished with a
            // null result and a null task.
            onConsumeBatchFinished(null, null, null, failureMap, successList, resultMap, isLast, purchaseCallback);
            return;
        }
        executeServiceRequest(context, new ConsumeTask(this, CONSUME_TASK_NAME, unConsumePurchase, failureMap, successList, resultMap, isLast, purchaseCallback));
    }

    /**
     * 批量消耗中单个商品的回调处理，在最后一项（@isLast）时汇总回调
     */
    final void onConsumeBatchFinished(
            final BillingResult billingResult, final BillingTask billingTask,
            final Purchase unConsumePurchase,
            final HashMap<Purchase, BillingError> failureMap,
            final ArrayList<Purchase> successList,
            final HashMap<String, Object> resultMap,
            final boolean isLast,
            final PurchaseCallback<Map<String, Object>> purchaseCallback
    ) {
        LogHelper.i(TAG, billingResult, unConsumePurchase, failureMap, successList, resultMap, isLast, purchaseCallback);
        // A null purchase is stored under the null key, which HashMap allows, with DEFAULT_ERROR;
        // this path returns before the isLast check.
        if (unConsumePurchase == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            // 此处出现消耗失败，说明外部传参出错或不应出现的内部异常
            failureMap.put(unConsumePurchase, BillingErrors.DEFAULT_ERROR);
            return;
        }

        // A retried item records nothing here; the rerun of the same ConsumeTask records it when
        // its response arrives.
        if (retryIfNeeded(billingTask, billingResult)) {
            return;
        }

        if (!isSuccess(billingResult)) {
            // The failure value is the BillingError for the response code, keyed by the purchase
            // object itself.
            failureMap.put(unConsumePurchase, BillingError.fromResponseCode(billingResult.getResponseCode()));
        } else {
            successList.add(unConsumePurchase);
        }

        // 等待到最后一项后处理
        if (isLast) {
            // The callback always gets onSuccess. The map holds the failures under
            // "consume_fail_map" (Purchase to BillingError) and the consumed purchases under
            // "consume_succ_list".
            resultMap.put("consume_fail_map", failureMap);
            resultMap.put("consume_succ_list", successList);
            purchaseCallback.onSuccess(resultMap);
        }
    }

    /**
     * 消耗凭据（单个交易消耗）
     */
    public void consumePurchase(Context context, Purchase purchase, final PurchaseCallback<Purchase> purchaseCallback) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toJsonString(purchase));
        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            // A null purchase is reported as a DEFAULT_ERROR failure without contacting the
            // client.
            onConsumeFinished(null, null, null, purchaseCallback);
            return;
        }
        // This shares CONSUME_TASK_NAME with the batch consume, so the two share retry counts.
        executeServiceRequest(context, new ConsumeSingleTask(this, CONSUME_TASK_NAME, purchase, purchaseCallback));
    }

    /**
     * 单个消耗商品回调结果处理
     */
    final void onConsumeFinished(BillingResult billingResult, final BillingTask billingTask,
                                 Purchase purchase,
                                 final PurchaseCallback<Purchase> purchaseCallback) {
        LogHelper.i(TAG, billingResult, purchase, purchaseCallback);
        if (purchase == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            // 此处出现消耗失败，说明外部传参出错或不应出现的内部异常
            BillingError billingError = BillingErrors.DEFAULT_ERROR;
            // The callback gets DEFAULT_ERROR's own code and message, not a 1000x code as the
            // query methods use.
            purchaseCallback.onFailure(billingError.getCode(), billingError.getMessage());
            return;
        }

        if (retryIfNeeded(billingTask, billingResult)) {
            return;
        }

        if (isSuccess(billingResult)) {
            purchaseCallback.onSuccess(purchase);
        } else {
            BillingError billingError = BillingError.fromResponseCode(billingResult.getResponseCode());
            // BillingError supplies both the code and the message, so the caller sees a code
            // derived from the client's response code.
            purchaseCallback.onFailure(billingError.getCode(), billingError.getMessage());
        }
    }

    /**
     * 同步检测是否支持订阅
     * 查询商店是否支持订阅类型商品购买
     */
    public boolean areSubscriptionsSupported2() {
        // This runs synchronously on billingClient, so a client must have been built by init or a
        // request first; after destroy has nulled it, the call throws a NullPointerException.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: " + result.getResponseCode());
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 处理发起的所有请求（如果需要）
     * 如果Billing服务已连接，则进行任务api的调用
     * 如果Billing服务没有连接: 启动连接并调用所要执行的任务
     */
    private void executeServiceRequest(final Context context, final BillingTask billingTask) {
        LogHelper.i(TAG, "executeServiceRequest context = " + context + " isServiceConnected = " + connected
                + " billingClient.isReady = " + (billingClient == null ? "false" : billingClient.isReady()));
        LogHelper.i(TAG, "executeServiceRequest runnable = " + (billingTask == null ? "NULL" : billingTask.getTag()));

        // An existing client is reused even when it is not ready; a new one is built only when the
        // field is null, and then from the context passed in.
        if (billingClient == null || !connected || !billingClient.isReady()) {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases().setListener(this).build();
            }
            startConnection(billingTask);
        } else {
            // When connected and ready, the task runs at once on the calling thread, and its
            // params stay unset.
            billingTask.run();
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * 公钥为空时不做校验，直接返回 true。
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (StringUtils.isEmpty(publicKey)) {
            return true;
        }
        try {
            // An IOException from verification is logged and treated the same as a bad signature.
            return PurchaseVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * 销毁方法，断开连接并重置状态
     */
    public void destroy() {
        LogHelper.d(TAG, "Destroying the manager.");
        // Clearing retryCounts resets the one-retry budget for every task name and response code.
        retryCounts.clear();
        connected = false;
        publicKey = "";
        skuDetails = null;
        purchaseListener = null;
        // The connection is ended and the field nulled only when the client reports ready; the
        // other fields above are reset in every case.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * 判断返回码是否成功
     *
     * @param billingResult 商店返回对象
     */
    public boolean isSuccess(BillingResult billingResult) {
        // A null result counts as failure.
        return null != billingResult && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 返回码是否为服务断开连接(-1)
     */
    private boolean isServiceDisconnected(BillingResult billingResult) {
        // A null result never counts as a disconnect, so it never triggers a retry.
        if (billingResult == null) {
            return false;
        }
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * increase retry count
     */
    private void increaseRetryCount(String tag, int billingResultCode) {
        // android.util.Pair compares both elements in equals and hashCode, so a newly built key
        // matches an existing entry with the same tag and code.
        Pair<String, Integer> key = new Pair<>(tag, billingResultCode);
        if (!retryCounts.containsKey(key)) {
            retryCounts.put(key, 1);
        } else {
            int count = retryCounts.get(key);
            retryCounts.put(key, ++count);
        }
    }

    /**
     * check can retry
     */
    private boolean shouldRetry(BillingResult billingResult, String tag) {
        if (billingResult == null) {
            return false;
        }
        // A retry is allowed only for SERVICE_DISCONNECTED, and only while the count for this tag
        // and code is below 1. For example, the first disconnect on "CONSUME_TASK" finds no entry
        // and retries, leaving the count at 1; the next finds 1 < 1 false, so the error goes to
        // the caller, until destroy clears the map.
        Pair<String, Integer> key = new Pair<>(tag, billingResult.getResponseCode());
        return isServiceDisconnected(billingResult)
                && (!retryCounts.containsKey(key) || retryCounts.get(key) < 1);
    }

    /**
     * retry once time
     */
    private boolean retryIfNeeded(BillingTask billingTask, BillingResult billingResult) {
        // A null task never retries, which is how the null-input consume paths avoid it.
        if (billingTask != null && shouldRetry(billingResult, billingTask.getTag())) {
            increaseRetryCount(billingTask.getTag(), billingResult.getResponseCode());
            LogHelper.w(TAG, "[" + billingTask.getTag() + "] meet " + billingResult.getDebugMessage() + " error! , retry 1 time.");
            // The rerun uses the context field set at launch, and because the service is
            // disconnected, executeServiceRequest starts a new connection first.
            executeServiceRequest(context, billingTask);
            return true;
        }
        return false;
    }

    /**
     * 通过反射把对象的 mService 字段替换为代理，在 getBuyIntent 系列调用中注入 @payload 参数
     *
     * @param launchFlowTask 持有 mService 字段的对象
     * @param payload 要注入的参数
     */
    @Deprecated
    public void injectBuyIntentProxy(Object launchFlowTask, final String payload) {
        // Reads the private "mService" field of the given object and replaces it with a dynamic
        // proxy implementing IInAppBillingService. The three getBuyIntent methods get a copy of
        // their arguments with the payload written in: at index 4 for getBuyIntent and
        // getBuyIntentExtraParams, and at index 5 for getBuyIntentToReplaceSkus. Every other
        // method is passed to the original object unchanged.
        Class clazz = launchFlowTask.getClass();
        try {
            Field mServiceField = clazz.getDeclaredField("mService");
            mServiceField.setAccessible(true);
            final Object billingLibService = mServiceField.get(launchFlowTask);
            Object serviceProxy = Proxy.newProxyInstance(
                    IInAppBillingService.class.getClassLoader(),
                    new Class[]{IInAppBillingService.class},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            String methodName = method.getName();
                            Object result;
                            if ("getBuyIntent".equals(methodName)) {
                                final Object[] injectParams = copyArgs(args);
                                injectParams[4] = payload;
                                result = invokeWithPatchedArgs(proxy, method, args, injectParams);
                            } else if ("getBuyIntentExtraParams".equals(methodName)) {
                                final Object[] injectParams = copyArgs(args);
                                injectParams[4] = payload;
                                result = invokeWithPatchedArgs(proxy, method, args, injectParams);
                            } else if ("getBuyIntentToReplaceSkus".equals(methodName)) {
                                final Object[] injectParams = copyArgs(args);
                                injectParams[5] = payload;
                                result = invokeWithPatchedArgs(proxy, method, args, injectParams);
                            } else {
                                // Calls are made on billingLibService, the original field value,
                                // not on the proxy, so the proxy never calls itself.
                                result = method.invoke(billingLibService, args);
                            }
                            return result;
                        }

                        private Object invokeWithPatchedArgs(Object proxy, Method method, Object[] args, Object[] injectParams) throws Throwable {
                            Object result;
                            try {
                                // If the call with the patched arguments throws, it is repeated
                                // once with the caller's original arguments.
                                result = method.invoke(billingLibService, injectParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = method.invoke(billingLibService, args);
                            }
                            return result;
                        }

                        private Object[] copyArgs(final Object[] args) {
                            Object[] injectParams;
                            // Null or empty arguments are returned as they are; otherwise a copy
                            // is made, so the original array stays intact for the fallback call.
                            if (null == args || args.length == 0) {
                                injectParams = args;
                            } else {
                                injectParams = Arrays.copyOf(args, args.length);
                            }
                            return injectParams;
                        }
                    }
            );
            // The field is replaced only after the proxy has been built. Any reflection failure is
            // printed and leaves the object unchanged.
            mServiceField.set(launchFlowTask, serviceProxy);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each task is tied to a BillingManager instance; subclasses in
     * other files call billingManager.super(tag) to supply it. params is set only when the task
     * runs from startConnection, where it holds the setup BillingResult.
     */
    abstract class BillingTask {
        /**
         * 任务名
         */
        private String tag;

        /**
         * 任务需要的参数
         */
        public Object params;

        public BillingTask(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setParams(Object params) {
            this.params = params;
        }

        public abstract void run();
    }
}
