/*
 * Delivers each purchase from the previous step by calling the service's consumeStorePurchase once
 * per purchase, collecting outcomes in two lists shared by all those requests. Only the callback
 * of the request for the last list element notifies the listener and ends or moves the chain.
 * Failure and cancel end the chain through the result callback, success ends it with a Bundle
 * holding the delivered product id, and error proceeds with the purchases that errored. The action
 * is disabled at construction, so the chain runs it even after the session has finished.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发货接口回调<br/>
 */
public class DeliverAction extends PurchaseAction<List<StorePurchaseData>> {
    public static final String TAG = "DeliverAction";
    /**
     * Both lists live on the action instance and are not cleared in execute, so a second run of
     * the same instance starts with the entries of the first.
     */
    private final List<StorePurchaseData> errorPurchases = new ArrayList<>();
    private final List<StorePurchaseData> failedPurchases = new ArrayList<>();

    public DeliverAction(String tag) {
        super(tag);
        // Disabled actions bypass the cancel check in ActionChain.proceed, so delivery is not
        // skipped once the session reports finished.
        this.setEnabled(false);
    }

    @Override
    public void execute(ActionCallback callback, List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.i(TAG, "deliver run purchases:" + StringUtils.toJsonString(storePurchaseDataList));
        final ActionChain chain = (ActionChain) callback;
        // An empty or null list ends the chain with failure code 20030 and makes no listener
        // calls.
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            LogHelper.e(TAG, "deliver error! the originalPurchase is empty!");
            failWithCode(20030, chain.callback);
            return;
        }

        if (chain.listener != null) {
            chain.listener.deliverStart(storePurchaseDataList);
        }

        // Each request starts inside its own try, so an exception for one purchase reports code
        // 20051 and the loop still starts the rest. For example, with three purchases only the
        // request for index 2 gets isLastOne true.
        for (int i = 0; i < storePurchaseDataList.size(); i++) {
            try {
                StorePurchaseData storePurchaseData = storePurchaseDataList.get(i);
                deliverPurchase(chain, storePurchaseData, (i == storePurchaseDataList.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
                handleException(chain.contextRef.get(), 20051, e, chain.callback);
            }
        }
    }

    private void deliverPurchase(final ActionChain chain, final StorePurchaseData purchase,
                                 final boolean isLastOne) {
        LogHelper.i(TAG, "deliver purchase:" + StringUtils.toJsonString(purchase) + " lastone:" + isLastOne);
        // The cast requires the chain's context to be an Activity here.
        Activity activity = (Activity) chain.contextRef.get();
        chain.flow.consumeStorePurchase(activity, chain.purchaseInfo, purchase,
                new PurchaseCallback<DeliverInfo>() {

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "devliver onFailure[" + purchase.toString()
                                + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                        failedPurchases.add(purchase);
                        // Earlier purchases only record their outcome; the last one reports, using
                        // whatever the lists hold when its callback runs.
                        if (isLastOne) {
                            if (chain.listener != null) {
                                chain.listener.deliverEnd(1, failedPurchases, errorPurchases);
                            }
                            chain.callback.onFailure(statusCode, errorMsg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "devliver onFailure[" + purchase.toString()
                                + "] onCancel!!");
                        // A cancel is not recorded in either list.
                        if (isLastOne) {
                            if (chain.listener != null) {
                                chain.listener.deliverEnd(-1, failedPurchases, errorPurchases);
                            }
                            chain.callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg,
                                        Map<String, Object> result) {
                        LogHelper.e(TAG, "devliver onError[" + purchase.toString()
                                + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                        errorPurchases.add(purchase);
                        if (isLastOne) {
                            if (chain.listener != null) {
                                chain.listener.deliverEnd(0, failedPurchases, errorPurchases);
                            }
                            // Only the errored purchases, not the whole input, are passed to the
                            // next step.
                            chain.proceed(errorPurchases);
                        }
                    }

                    @Override
                    public void onSuccess(DeliverInfo deliverInfo) {
                        LogHelper.i(TAG, "devliver onSuccess!! devliver="
                                + StringUtils.toJsonString(deliverInfo));

                        failedPurchases.add(purchase);
                        if (isLastOne) {
                            if (chain.listener != null) {
                                chain.listener.deliverEnd(1, failedPurchases, errorPurchases);
                            }
                            // The result Bundle holds only the product id from this last
                            // DeliverInfo, under "PRODUCT_ID".
                            Bundle resultBundle = new Bundle();
                            resultBundle.putString("PRODUCT_ID", deliverInfo.getProductId());
                            chain.callback.onSuccess(resultBundle);
                        }
                    }
                });
    }

}
