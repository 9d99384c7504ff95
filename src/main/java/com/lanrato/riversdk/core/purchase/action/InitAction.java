/*
 * Checks the store's status through the handler's queryStoreStatus using the PlatformConfig passed
 * in, and on success proceeds with the Integer the handler returned. The listener receives
 * initStart before the request and initEnd after it, with 1 for success, 0 for failure, error or
 * exception, and -1 for cancel. Failure, error and cancel end the chain through the result
 * callback. A null config ends the chain with code 20000 before any listener call, and an
 * exception thrown while starting the request is reported with the same code.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.Map;

/**
 * 第三方支付渠道初始化动作<br/>
 */
public class InitAction extends PurchaseAction<PlatformConfig> {
    public static final String TAG = "InitAction";

    public InitAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(final ActionCallback callback, PlatformConfig params) {
        LogHelper.i(TAG, "init config:" + StringUtils.toJsonString(params));
        final ActionChain chain = (ActionChain) callback;
        // A null config stops the chain with 20000 and sends neither initStart nor initEnd.
        if (params == null) {
            LogHelper.w(TAG, "can't not start purchase! the params is null!");
            chain.callback.onFailure(20000,
                    "can't not start purchase! the params is null!");
            return;
        }

        if (chain.listener != null) {
            chain.listener.initStart(chain.purchaseInfo);
        }

        try {
            // The handler receives the context straight from the weak reference, without the
            // Activity cast used in the later steps.
            chain.handler.queryStoreStatus(chain.contextRef.get(), params,
                    new PurchaseCallback<Integer>() {

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            LogHelper.w(TAG, "init onFailure statusCode = "
                                    + statusCode + " errorMsg = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.initEnd(0, chain.purchaseInfo);
                            }
                            chain.callback.onFailure(statusCode, errorMsg);
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg,
                                            Map<String, Object> result) {
                            LogHelper.w(TAG, "init onError statusCode = "
                                    + statusCode + " errorMsg = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.initEnd(0, chain.purchaseInfo);
                            }
                            chain.callback.onError(statusCode, errorMsg, result);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, "init onCancel");
                            if (chain.listener != null) {
                                chain.listener.initEnd(-1, chain.purchaseInfo);
                            }
                            chain.callback.onCancel();
                        }

                        @Override
                        public void onSuccess(Integer statusCode) {
                            LogHelper.i(TAG, "init onSuccess!!");
                            if (chain.listener != null) {
                                chain.listener.initEnd(1, chain.purchaseInfo);
                            }
                            // The next step receives the Integer status code as its input.
                            chain.proceed(statusCode);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.initEnd(0, chain.purchaseInfo);
            }
            // The exception is reported through handleException with code 20000, the same code a
            // null config gives.
            handleException(chain.contextRef.get(), 20000, e, chain.callback);
        }
    }
}
