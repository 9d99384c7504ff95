/*
 * Launches the store purchase for the OrderInfo produced by the previous step through the
 * handler's purchase call and hands the resulting store purchase on as a one-element list.
 * inAppPurchaseStart and inAppPurchaseEnd bracket the request for the listener. Failure, cancel
 * and error end the chain through the result callback, and a null order ends it with code 20030.
 * An exception thrown while starting the request is reported with that same code.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买商品接口回调<br/>
 */
public class InAppPurchaseAction extends PurchaseAction<OrderInfo> {
    public static final String TAG = "InAppPurchaseAction";

    public InAppPurchaseAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(ActionCallback callback, OrderInfo orderInfo) {
        LogHelper.i(TAG, "launchPurchaseFlow orderInfo:" + StringUtils.toJsonString(orderInfo));
        final ActionChain chain = (ActionChain) callback;
        final OrderInfo finalOrderInfo = orderInfo;
        // A null input fails before any listener call, so inAppPurchaseStart and inAppPurchaseEnd
        // are both skipped.
        if (finalOrderInfo == null) {
            LogHelper.e(TAG, "launchPurchaseFlow error! orderId is null!");
            chain.callback.onFailure(20030,
                    "launchPurchaseFlow error! orderId is null!");
        } else {
            if (chain.listener != null) {
                chain.listener.inAppPurchaseStart(finalOrderInfo);
            }
            try {
                // Needs an Activity; a ClassCastException here falls to the catch and ends the
                // chain with 20030.
                Activity activity = (Activity) chain.contextRef.get();
                chain.handler.purchase(activity, finalOrderInfo, new PurchaseCallback<StorePurchaseData>() {

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "purchase onFailure["
                                + chain.purchaseInfo.getProductId() + "] statusCode = "
                                + statusCode + " errorMsg = " + errorMsg);
                        // inAppPurchaseEnd status: 0 for failure, error and exception, -1 for
                        // cancel, and 1 with the purchase on success.
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(0, null);
                        }
                        chain.callback.onFailure(statusCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "purchase onCancel!!");
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(-1, null);
                        }
                        chain.callback.onCancel();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg,
                                        Map<String, Object> result) {
                        LogHelper.w(TAG, "purchase onError["
                                + chain.purchaseInfo.getProductId() + "] statusCode = "
                                + statusCode + " errorMsg = " + errorMsg);
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(0, null);
                        }
                        chain.callback.onError(statusCode, errorMsg, result);
                    }

                    @Override
                    public void onSuccess(StorePurchaseData resultData) {
                        LogHelper.i(TAG, "purchase onSuccess purchase="
                                + StringUtils.toJsonString(resultData));
                        // A millisecond timestamp as a decimal string, set before the listener and
                        // the next step see the purchase.
                        resultData.setTimestamp(String.valueOf(System.currentTimeMillis()));
                        List<StorePurchaseData> resultArry = new ArrayList<>();
                        // An empty developer payload is replaced by the order id, so the purchase
                        // carries the order that started it; a non-empty payload from the store is
                        // kept.
                        if (StringUtils.isEmpty(resultData.getDeveloperPayload())) {
                            resultData.setDeveloperPayload(finalOrderInfo.getOrderId());
                        }
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(1, resultData);
                        }
                        // Wrapped in a list to match the List<StorePurchaseData> input that
                        // DeliverAction and ConsumeAction take; one purchase becomes a list of
                        // size 1.
                        resultArry.add(resultData);
                        chain.proceed(resultArry);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (chain.listener != null) {
                    chain.listener.inAppPurchaseEnd(0, null);
                }
                handleException(chain.contextRef.get(), 20030, e, chain.callback);
            }
        }
    }

}
