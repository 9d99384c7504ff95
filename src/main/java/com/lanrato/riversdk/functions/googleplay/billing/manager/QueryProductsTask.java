package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.List;

/**
 * Queries product details for a list of ids of one type (inapp or subs) through
 * querySkuDetailsAsync. The answer goes through QueryProductsListener to onSkuDetailsFinished. The
 * stored application context is used only for resource lookups on failure.
 */
class QueryProductsTask extends BillingManager.BillingTask {
    final BillingManager billingManager;
    final List skuList;
    final String skuType;
    final Context context;
    final PurchaseCallback<List<SkuDetails>> callback;

    /**
     * 查询内购商品详情任务
     *
     * @param tag      任务名
     * @param skuList  sku列表
     * @param skuType  sku类型
     * @param callback 回调
     */
    QueryProductsTask(BillingManager billingManager, String tag, final List skuList, String skuType, Context appContext,
                      PurchaseCallback<List<SkuDetails>> callback) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.skuList = skuList;
        this.skuType = skuType;
        context = appContext;
        this.callback = callback;
    }

    @Override
    public void run() {
        SkuDetailsParams.Builder querySkuDetailParams = SkuDetailsParams.newBuilder();
        // skuList is a raw List and is passed to setSkusList without checks.
        querySkuDetailParams.setSkusList(skuList).setType(skuType);
        // The task is passed twice, as the data source and as the task a retry would rerun.
        billingManager.billingClient.querySkuDetailsAsync(querySkuDetailParams.build(), new QueryProductsListener(this, this));
    }
}
