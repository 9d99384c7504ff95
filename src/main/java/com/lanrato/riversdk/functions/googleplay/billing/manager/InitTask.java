package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

/**
 * Runs from the setup callback of BillingManager.init and turns the setup BillingResult, held in
 * params, into the init callback's result: 1 on success, or code 10003 with a message on failure.
 */
class InitTask extends BillingManager.BillingTask {
    final BillingManager billingManager;
    final PurchaseCallback<Integer> callback;
    final Context context;

    /**
     * 启动连接任务
     *
     * @param tag 任务名
     * @param purchaseCallback 初始化结果回调
     */
    InitTask(BillingManager billingManager, String tag, PurchaseCallback<Integer> purchaseCallback, Context appContext) {
        // The qualified super call supplies the enclosing BillingManager that the inner
        // BillingTask needs.
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.callback = purchaseCallback;
        this.context = appContext;
    }

    @Override
    public void run() {
        // params is null only when startConnection received a null BillingResult, because it
        // always calls setParams before run.
        if (params == null) {
            // 理论上不会出现
            LogHelper.e("BillingManager", "startServiceConnection billingResult is null!!!");
            callback.onFailure(10003, ResourceUtils.getString(context, "r1_gp_init_exception"));
            return;
        }
        BillingResult result = (BillingResult)params;
        // isSuccess requires response code OK.
        if (billingManager.isSuccess(result)) {
            LogHelper.e("BillingManager", "startServiceConnection success!!!");
            callback.onSuccess(1);
        } else {
            // Unlike the query handlers, the text here always comes from BillingError for the code
            // and never from the client's debug message.
            String msg = BillingError.getMessageForCode(result.getResponseCode());
            msg = "[" + result.getResponseCode() + "]:" + msg;
            LogHelper.e("BillingManager", "startServiceConnection failed!!! msg=" + msg);
            callback.onFailure(10003, msg);
        }
    }
}
