/*
 * Launches a subscription purchase through chain.handler.purchaseSubscription for the OrderInfo
 * produced by the previous step, and maps each store outcome back onto the chain. A successful
 * purchase is wrapped in a one-element list and passed to the next step with chain.proceed.
 * Failure, error and cancel each end the chain through the matching chain.callback method. The
 * optional listener brackets the attempt with inAppPurchaseStart and inAppPurchaseEnd, whose
 * status is 1 for success, 0 for failure or error, and -1 for cancel.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * subscription Purchase Action
 */
public class SubsPurchaseAction extends PurchaseAction<OrderInfo> {

    public static final String SUBS_PURCHASE_ACTION_TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(ActionCallback actionCallback, OrderInfo orderInfo) {
        LogHelper.i(SUBS_PURCHASE_ACTION_TAG, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.toJsonString(orderInfo));
        final ActionChain chain = (ActionChain) actionCallback;
        // A null order ends the chain immediately with code 20031, before any listener event
        // fires.
        if (orderInfo == null) {
            LogHelper.e(SUBS_PURCHASE_ACTION_TAG, "launchSubscriptionPurchaseFlow error! orderId is null!");
            chain.callback.onFailure(20031, "launchSubscriptionPurchaseFlow error! orderId is null!");
        } else {
            //1.发起购买
            if (chain.listener != null) {
                chain.listener.inAppPurchaseStart(orderInfo);
            }
            // This cast sits outside the try block, so a context that is not an Activity throws
            // straight to the caller instead of reaching handleException.
            final Activity activity = (Activity) chain.contextRef.get();
            try {
                chain.handler.purchaseSubscription(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(SUBS_PURCHASE_ACTION_TAG, "subsPurchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(0, null);
                        }
                        // The store's error code and message reach the caller unchanged.
                        chain.callback.onFailure(errorCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(SUBS_PURCHASE_ACTION_TAG, "subsPurchase onCancel!!");
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(-1, null);
                        }
                        chain.callback.onCancel();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> params) {
                        LogHelper.w(SUBS_PURCHASE_ACTION_TAG, "subsPurchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(0, null);
                        }
                        // Unlike onFailure, this path also forwards the store's params map to the
                        // caller.
                        chain.callback.onError(errorCode, errorMsg, params);
                    }

                    @Override
                    public void onSuccess(StorePurchaseData result) {
                        LogHelper.w(SUBS_PURCHASE_ACTION_TAG, "subsPurchase onSuccess!!!! purchase=" + StringUtils.toJsonString(result));
                        if (chain.listener != null) {
                            chain.listener.inAppPurchaseEnd(1, result);
                        }
                        // The single result is wrapped in a list so it matches the
                        // List<StorePurchaseData> input that ResupplyAction2 accepts.
                        List<StorePurchaseData> storePurchaseDatas = new ArrayList<>();
                        storePurchaseDatas.add(result);
                        //2.购买成功
                        chain.proceed(storePurchaseDatas);
                    }
                });
            } catch (Exception e) {
                // An exception thrown synchronously by the handler is reported with code 20031,
                // the same code used for a null order.
                ThrowableExtension.printStackTrace(e);
                //3.购买错误
                if (chain.listener != null) {
                    chain.listener.inAppPurchaseEnd(0, null);
                }
                handleException(chain.contextRef.get(), 20031, e, chain.callback);
            }
        }
    }
}
