/*
 * Looks up the subscription product's details through chain.handler.querySubscriptionDetails using
 * the chain's product id, then passes them to the next step. Fetched details are saved with
 * PurchaseDao so that a later failed query can fall back on them. Store failures and errors go
 * through onQueryFailure, which reruns the chain once by stepping its index back. On a second
 * failure it continues with cached details, or ends the chain with the store's error if none are
 * cached. retryCount belongs to the action instance and is never reset here, so each instance
 * allows only one retry over its lifetime.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * subscription Query Action
 */
public class SubsQueryAction extends PurchaseAction<Object> {

    public static final String SUBS_QUERY_ACTION_TAG = "SubsQueryAction";
    /**
     * A value of 0 means the single allowed retry is still unused; the log lines also report this
     * value.
     */
    protected AtomicInteger retryCount = new AtomicInteger(0);

    public SubsQueryAction(String tag) {
        super(tag);
    }

    @Override
    public void execute(ActionCallback actionCallback, Object o) {
        LogHelper.i(SUBS_QUERY_ACTION_TAG, "querySubsInventory params:" + StringUtils.toJsonString(o));
        final ActionChain chain = (ActionChain) actionCallback;
        //1. 查询开始
        if (chain.listener != null) {
            // The listener sees queryProductStart here, and each exit path below reports
            // queryProductEnd with 1, 0 or -1.
            chain.listener.queryProductStart(chain.purchaseInfo);
        }
        try {
            //2. 查询该订阅商品是否正确
            chain.handler.querySubscriptionDetails(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Both onFailure and onError lead to onQueryFailure; only the log text
                    // differs, and onError's params map is dropped.
                    String logMsg = errorMsg + " retryTimes=" + retryCount.get();
                    LogHelper.w(SUBS_QUERY_ACTION_TAG, "querySubsInventory onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + logMsg);
                    onQueryFailure(chain, errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(SUBS_QUERY_ACTION_TAG, "subsQuery onCancel!!");
                    if (chain.listener != null) {
                        // A cancel ends the chain at once, without a retry or the cache fallback.
                        chain.listener.queryProductEnd(-1, null);
                    }
                    chain.callback.onCancel();

                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> params) {
                    String logMsg = errorMsg + " retryTimes=" + retryCount.get();
                    LogHelper.w(SUBS_QUERY_ACTION_TAG, "querySubsInventory onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + logMsg);
                    onQueryFailure(chain, errorCode, errorMsg);
                }

                @Override
                public void onSuccess(PurchaseProductDetails result) {
                    LogHelper.w(SUBS_QUERY_ACTION_TAG, "subsQuery onSuccess!!productDetails=" + StringUtils.toJsonString(result));
                    // A successful callback can still carry null details, and handleQueryResult
                    // treats that case as a failure.
                    handleQueryResult(chain,result);
                }
            });
        } catch (Exception e) {
            // An exception raised while starting the query fails with code 20011 and skips both
            // the retry and the cache fallback.
            ThrowableExtension.printStackTrace(e);
            //3. 查询发生错误
            if (chain.listener != null) {
                chain.listener.queryProductEnd(0, null);
            }
            handleException(chain.contextRef.get(), 20011, e, chain.callback);
        }
    }

    /**
     * Gives a failed query one retry and then a cached fallback. For example, on the first failure
     * retryCount goes from 0 to 1 and the chain is rerun from index - 1 with null as its input. On
     * the second failure retryCount stays at 1, and the details last saved for this product id are
     * loaded. If they exist, they are reported to the listener as a success and passed on like
     * fresh results. Otherwise the chain fails with the store's original code and message.
     */
    protected void onQueryFailure(ActionChain chain, int errorCode, String errorMsg) {
        if (retryCount.get() == 0) {
            retryCount.getAndIncrement();
            LogHelper.i(SUBS_QUERY_ACTION_TAG, "subsQueryFailure retry again!!");
            chain.proceed(null, chain.index - 1);
        } else {
            //重复查询后依旧没有结果，使用缓存中的数据进入下个回调
            PurchaseProductDetails cacheProductDetail = PurchaseDao.getProductDetails(chain.contextRef.get().getApplicationContext(), chain.purchaseInfo.getProductId());
            // Cached details reach the next step exactly as a successful query would, with
            // listener status 1, so later steps cannot tell the two apart.
            if (cacheProductDetail != null) {
                LogHelper.i(SUBS_QUERY_ACTION_TAG, "subsQueryFailure use cache productDetails=" + cacheProductDetail.toString());
                if (chain.listener != null) {
                    chain.listener.queryProductEnd(1, cacheProductDetail);
                }
                chain.proceed(cacheProductDetail);
            } else {
                String logMsg = "[ code = " + errorCode + " ] " + errorMsg;
                LogHelper.w(SUBS_QUERY_ACTION_TAG, "querySubsInventory onError msg = " + logMsg);
                //1. 查询发生错误
                if (chain.listener != null) {
                    chain.listener.queryProductEnd(0, null);
                }
                chain.callback.onFailure(errorCode, errorMsg);
            }
        }
    }

    /**
     * Null details fail with code 20011. Non-null details are reported with status 1, cached under
     * the product id for onQueryFailure's fallback, and then passed on.
     */
    private void handleQueryResult(ActionChain chain, PurchaseProductDetails result) {
        if (result == null) {
            //1. 查询发生错误
            if (chain.listener != null) {
                chain.listener.queryProductEnd(0, null);
            }
            LogHelper.w(SUBS_QUERY_ACTION_TAG, "query subs inventory error! productDetails is null");
            chain.callback.onFailure(20011, "query subs inventory error! productDetails is null");
        } else {
            if (chain.listener != null) {
                chain.listener.queryProductEnd(1, result);
            }
            LogHelper.i(SUBS_QUERY_ACTION_TAG, "subsQuerySuccess retryTimes=" + retryCount.get() + " productDetails=" + result.toString());
            // Saving before proceed means the cache already holds these details if a later run's
            // query fails.
            PurchaseDao.saveProductDetails(chain.contextRef.get().getApplicationContext(), chain.purchaseInfo.getProductId(), result);
            chain.proceed(result);
        }
    }
}
