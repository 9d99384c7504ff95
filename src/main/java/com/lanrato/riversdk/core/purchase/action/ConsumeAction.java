/*
 * Consumes the store purchases handed on by the previous step through the handler's queryOrders
 * call and reports start and end to the listener. It then passes the same input list to the next
 * step. Handler failure and error, an empty input and a successful reply all lead to proceed with
 * the original purchases, so the chain continues whatever the consume outcome. Only a cancel stops
 * the chain, through the result callback's onCancel, and an exception thrown while starting the
 * request ends it with code 20040.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消耗prucahse数据<br/>
 */
public class ConsumeAction extends PurchaseAction<List<StorePurchaseData>> {
    public static final String TAG = "ConsumeAction";
    public static final String RECONSUME_TAG = "ReConsumeAction";

    public ConsumeAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(final ActionCallback callback, final List<StorePurchaseData> purchases) {
        LogHelper.i(TAG, "comsumeAsyn purchases="+ StringUtils.toJsonString(purchases));
        final ActionChain chain = (ActionChain) callback;
        //purchases是上一步的返回参数带入到下一步的参数中
        if (purchases == null || purchases.size() == 0) {
            LogHelper.w(TAG, tag + " comsumeAsyn error! the purchases is empty!");
            chain.proceed(purchases);
            return;
        }

        // consumeEnd status values used below: 1 for a reply, 0 for failure, error or exception,
        // -1 for cancel.
        if (chain.listener != null) {
            chain.listener.consumeStart(purchases);
        }

        try {
            chain.handler.queryOrders(chain.contextRef.get(), purchases,
                    new PurchaseCallback<Map<String, Object>>() {
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            LogHelper.w(TAG, tag + " comsumeAsyn error! code="
                                    + statusCode + " errorMsg=" + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.consumeEnd(0, null, null);
                            }
                            // Passing the original list rather than an empty one lets the
                            // following step still see every purchase after a failed consume.
                            chain.proceed(purchases);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, tag + " comsumeAsyn cancel!");
                            if (chain.listener != null) {
                                chain.listener.consumeEnd(-1, null, null);
                            }
                            // A cancel ends the chain here instead of proceeding.
                            chain.callback.onCancel();
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg,
                                            Map<String, Object> result) {
                            LogHelper.w(TAG, tag + " comsumeAsyn error! code="
                                    + statusCode + " errorMsg=" + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.consumeEnd(0, null, null);
                            }
                            chain.proceed(purchases);
                        }

                        @Override
                        public void onSuccess(Map<String, Object> resultMap) {
                            LogHelper.i(TAG, "consume success!!");
                            LogHelper.i(TAG, resultMap);
                            // With a null map the listener gets no consumeEnd call, but the chain
                            // still proceeds.
                            if (resultMap != null) {

                                // The reply carries successes under "CONSUME_SUCCESS_LIST" and
                                // failures, each paired with its PurchaseResult, under
                                // "CONSUME_FAIL_MAP". A missing key is passed on to the listener
                                // as null.
                                List<StorePurchaseData> successPurchases
                                        = (List<StorePurchaseData>) resultMap.get("CONSUME_SUCCESS_LIST");

                                Map<StorePurchaseData, PurchaseResult> failMap
                                        = (Map<StorePurchaseData, PurchaseResult>) resultMap.get("CONSUME_FAIL_MAP");

                                if (chain.listener != null) {
                                    chain.listener.consumeEnd(1, successPurchases, failMap);
                                }
                                logFailedConsumes(failMap);
                            }
                            // Proceeds with the input list, not successPurchases, so the next step
                            // receives consumed and unconsumed purchases alike.
                            chain.proceed(purchases);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.consumeEnd(0, null, null);
            }
            handleException(chain.contextRef.get(), 20040, e, chain.callback);
        }
    }

    /**
     * 打印一下failMap的数据
     *
     * @param failMap 消耗失败的数据
     */
    private void logFailedConsumes(Map<StorePurchaseData, PurchaseResult> failMap) {
        // Logs the whole map once, then each failed purchase with its result between start and end
        // markers; a null or empty map logs only this first line.
        LogHelper.i(TAG, "consumeFailed failMap:" + StringUtils.toJsonString(failMap));
        if (failMap != null && failMap.size() > 0) {
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = failMap.entrySet().iterator();
            LogHelper.w(TAG, tag + " consume Faild data start!");
            while (iterator.hasNext()) {
                Map.Entry<StorePurchaseData, PurchaseResult> next = iterator.next();
                StorePurchaseData storePurchaseData = next.getKey();
                PurchaseResult purchaseResult = next.getValue();
                LogHelper.w(TAG, "----------");
                LogHelper.w(TAG, "StorePurchaseData = " + StringUtils.toJsonString(storePurchaseData));
                LogHelper.w(TAG, "purchaseResult = " + StringUtils.toJsonString(purchaseResult));
            }
            LogHelper.w(TAG, tag + " consume Faild data end!");
        }
    }
}
