/*
 * Checks through chain.handler.isStoreReady whether the store can serve subscriptions. It then
 * either passes its input on unchanged with chain.proceed or ends the chain with failure 20000.
 * The optional listener receives initStart before the check and initEnd afterwards. initEnd
 * carries 1 on success and 0 on any failure, including an exception from the handler, which is
 * routed to handleException.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Subscription Init Action
 */
public class SubsInitAction extends PurchaseAction<Object> {

    public static final String SUBS_INIT_ACTION_TAG = "SubsInitAction";

    public SubsInitAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(ActionCallback actionCallback, Object o) {
        LogHelper.i(SUBS_INIT_ACTION_TAG, "subsInit params:" + StringUtils.toJsonString(o));
        ActionChain chain = (ActionChain) actionCallback;
        //1.查询开始
        if (chain.listener != null) {
            // The listener is optional, so every listener call in this method is guarded by a null
            // check.
            chain.listener.initStart(chain.purchaseInfo);
        }
        try {
            //2.查询订阅是否支持
            boolean isSupport = chain.handler.isStoreReady();
            if (!isSupport) {
                // The failure message is the localized r1_gp_subscriptions_are_not_available
                // string, read from the chain's context.
                String errorMsg = ResourceUtils.getString(chain.contextRef.get(), "r1_gp_subscriptions_are_not_available");
                //3.1 查询出现错误
                if (chain.listener != null) {
                    chain.listener.initEnd(0, chain.purchaseInfo);
                }
                chain.callback.onFailure(20000, errorMsg);
            } else {
                //3.2 查询成功
                if (chain.listener != null) {
                    chain.listener.initEnd(1, chain.purchaseInfo);
                }
                // The input is forwarded exactly as received, so the next step sees the same
                // params.
                chain.proceed(o);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (chain.listener != null) {
                chain.listener.initEnd(0, chain.purchaseInfo);
            }
            handleException(chain.contextRef.get(), 20000, e, chain.callback);
        }
    }
}
