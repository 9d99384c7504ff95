/*
 * Ends a chain by asking the handler for store purchases of the requested product id and reporting
 * the one found. It never calls proceed: every outcome goes straight to the chain's result
 * callback. Failures, cancels and errors pass through unchanged, and a thrown exception is
 * reported with code 20009. On success the result is a Bundle holding the matching purchase under
 * "STORE_PURCHASE_DATA", or an empty Bundle when nothing matches.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 查询支付过的数据<br/>
 */
public class CheckSpecificPurchaseAction extends PurchaseAction<Object> {
    public static final String TAG = "CheckSpectificPurchaseAction";
    /**
     * Set from the chain's purchase info on each execute and read later in onPurchaseQueried, so
     * it always reflects the most recent run of this instance.
     */
    private String productId;

    public CheckSpecificPurchaseAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(ActionCallback callback, final Object object) {
        LogHelper.i(TAG, "querySpectificPurchase object=" + StringUtils.toJsonString(object));

        // The cast requires execute to be called from ActionChain.proceed, which passes an
        // ActionChain as the callback.
        final ActionChain chain = (ActionChain) callback;
        productId = chain.purchaseInfo.getProductId();
        try {
            chain.handler.queryPurchases(chain.contextRef.get(),
                    chain.purchaseInfo.getProductId(),
                    new PurchaseCallback<List<StorePurchaseData>>() {

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            LogHelper.e(TAG, "querySpectificPurchase error = " + errorMsg);
                            chain.callback.onFailure(statusCode, errorMsg);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, "querySpectificPurchase onCancel!!!");
                            chain.callback.onCancel();
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg, Map<String, Object> result) {
                            LogHelper.e(TAG, "querySpectificPurchase error = " + errorMsg);
                            chain.callback.onError(statusCode, errorMsg, result);
                        }

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseList) {
                            LogHelper.i(TAG, "querySpectificPurchase onSuccess!!! storePurchaseDataList="
                                    + StringUtils.toJsonString(storePurchaseList));
                            onPurchaseQueried(chain, storePurchaseList, object);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            handleException(chain.contextRef.get(), 20009, e, chain.callback);
        }
    }

    /**
     * 获取Purchase Data 回调函数
     */
    private void onPurchaseQueried(ActionChain chain, List<StorePurchaseData> storePurchaseDatas, Object context) {
        LogHelper.i(TAG, "querySpectificPurchase success!!!storePurchaseDatas="
                + StringUtils.toJsonString(storePurchaseDatas));
        Bundle resultBundle = new Bundle();
        // A null or empty list is still reported as success, so an empty Bundle rather than a
        // failure means no purchase of the product was found.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(TAG, "you have not purchased the product. id=" + productId);
            chain.callback.onSuccess(resultBundle);
            return;
        }

        // Each match overwrites the key, so when several purchases share the product id the last
        // one in the list is reported. A list with no match gives the same empty Bundle as the
        // empty case.
        for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
            if (storePurchaseData.getProductId().equals(productId)) {
                resultBundle.putSerializable("STORE_PURCHASE_DATA", storePurchaseData);
            }
        }
        chain.callback.onSuccess(resultBundle);
    }
}
