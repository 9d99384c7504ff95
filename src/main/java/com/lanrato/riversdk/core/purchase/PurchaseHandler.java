/*
 * Defines the store operations a platform plugin must provide: initialization, readiness and
 * status checks, purchase and subscription purchase, consumption, purchase and order queries,
 * product detail lookups and activity result handling. PurchaseManager looks up one instance per
 * platform in componentHandlers and casts it to this type. Apart from isStoreReady, init and
 * onActivityResult, results go back through the PurchaseCallback each method is given rather than
 * as return values.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 提供Android平台的市场接口的抽象类由对应插件来继承实现
 *
 */
public abstract class PurchaseHandler implements ComponentHandler{

    /**
     * Called by PurchaseManager.initialize with the context given there, when the request's
     * platform passes the component check.
     */
    public abstract void init(Context context);

    /**
     * 发起IAP或Subscription购买
     */
    public abstract void purchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) throws Exception;

    public abstract boolean isStoreReady() throws Exception;

    /**
     * 订阅商品下单购买
     */
    public abstract void purchaseSubscription(Activity activity,OrderInfo orderInfo,PurchaseCallback<StorePurchaseData> callback) throws Exception;

    /**
     * 查询商店状态
     * @param context
     * @param platformConfig
     * @param callback
     */
    public abstract void queryStoreStatus(Context context, PlatformInfo.PlatformConfig platformConfig,PurchaseCallback<Integer> callback) throws Exception;

    /**
     * 消耗订阅，消耗购买项（IAP）
     * @param context
     * @param purchaseData 订单信息
     * @param callback
     */
    public abstract void consumePurchase(Context context, StorePurchaseData purchaseData, PurchaseCallback<StorePurchaseData> callback) throws Exception;

    /**
     * 查询用户的订阅和购买项
     * @param context
     * @param callback
     */
    public abstract void queryPurchases(Context context, String currencyCode,final PurchaseCallback<List<StorePurchaseData>> callback) throws Exception;

    /**
     * 查询指定订单
     * @param context
     * @param callback
     */
    public abstract void queryOrders(Context context, List<StorePurchaseData> purchases,final PurchaseCallback<Map<String,Object>> callback) throws Exception;

    public abstract void queryProductDetails(Context context, String productId,final PurchaseCallback<PurchaseProductDetails> callback) throws Exception;

    public abstract void querySubscriptionDetails(Context context, String productId,final PurchaseCallback<PurchaseProductDetails> callback) throws Exception;

    /**
     * Does nothing unless overridden, so this default never invokes the callback.
     */
    @Deprecated
    public  void queryProductsLegacy(Context activity,List<String> skus, final PurchaseCallback<JSONObject> callback){}

    /**
     * Empty default like the legacy method; a plugin that does not override it never answers the
     * callback.
     */
    public  void queryProducts(Context activity,int type,List<String> skus, final PurchaseCallback<JSONObject> callback){}


    /**
     * Receives results forwarded by PurchaseManager.onActivityResult when the request's platform
     * passes the component check.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) ;

}
