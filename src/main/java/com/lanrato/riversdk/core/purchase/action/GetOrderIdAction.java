/*
 * Turns the product details from the previous step into an order by calling the service's
 * purchaseProduct, notifying the listener when the request starts and ends. On success the
 * returned OrderInfo is stamped with the current time and passed to the next step. Failure, cancel
 * and error end the chain through the result callback unchanged. A null input ends the chain with
 * code 20021 before any listener call, and an exception thrown while starting the request gives
 * the same code after the listener is told the request ended.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.Map;

/**
 * 获取订单信息<br/>
 */
public class GetOrderIdAction extends PurchaseAction<PurchaseProductDetails> {
    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(ActionCallback callback, final PurchaseProductDetails productDetails) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringUtils.toJsonString(productDetails));

        final ActionChain chain = (ActionChain) callback;
        // A null productDetails fails at once with 20021; getOrderIdStart is not sent, so no
        // getOrderIdEnd follows either.
        if (productDetails == null) {
            LogHelper.w(TAG, "getSDKOrderId request store server error！the productDetails is null!");
            chain.callback.onFailure(20021,
                    "request store server error！the productDetails is null!");
        } else {
            if (chain.listener != null) {
                chain.listener.getOrderIdStart(chain.purchaseInfo, productDetails);
            }
            try {
                // The context must be an Activity; a failed cast is caught below and reported as
                // 20021.
                Activity activity = (Activity) chain.contextRef.get();
                chain.flow.purchaseProduct(activity, chain.purchaseInfo, productDetails,
                    new PurchaseCallback<OrderInfo>() {

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            LogHelper.w(TAG, "getSDKOrderId onFailure[" + productDetails.toString()
                                    + "] statusCode = " + statusCode + " errorMsg = "
                                    + errorMsg);
                            // getOrderIdEnd status: 0 for failure, error and exception, -1 for
                            // cancel, and 1 with the order on success.
                            if (chain.listener != null) {
                                chain.listener.getOrderIdEnd(0, null);
                            }
                            chain.callback.onFailure(statusCode, errorMsg);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.i(TAG, "getSDKOrderId onCancel");
                            if (chain.listener != null) {
                                chain.listener.getOrderIdEnd(-1, null);
                            }
                            chain.callback.onCancel();
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg,
                                            Map<String, Object> result) {
                            if (chain.listener != null) {
                                chain.listener.getOrderIdEnd(0, null);
                            }
                            chain.callback.onError(statusCode, errorMsg, result);
                        }

                        @Override
                        public void onSuccess(OrderInfo orderInfo) {
                            LogHelper.i(TAG, "getSDKOrderId onSuccess orderInfo="
                                    + StringUtils.toJsonString(orderInfo));
                            // The timestamp is milliseconds since the epoch as a decimal string,
                            // set before the listener sees the order.
                            orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
                            if (chain.listener != null) {
                                chain.listener.getOrderIdEnd(1, orderInfo);
                            }
                            // The next step receives this OrderInfo as its input, the type
                            // InAppPurchaseAction takes.
                            chain.proceed(orderInfo);
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
                if (chain.listener != null) {
                    chain.listener.getOrderIdEnd(0, null);
                }
                handleException(chain.contextRef.get(), 20021, e, chain.callback);
            }
        }
    }
}
