/*
 * Looks up details for the chain's product through the chain's handler, caches them on success and
 * passes them to the next action. A failed lookup is retried once by re-running the chain from the
 * previous index. A later failure falls back to details cached by an earlier success, and the
 * chain fails only when no cache exists. Listener hooks mark the query's start and end, with 1 for
 * found details and 0 for none. inAppPurchaseEnd gets -1 on cancel and 0 when the handler call
 * throws.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryAction extends PurchaseAction<Object> {
	
	public static final String TAG = "QueryAction";
	
	/**
	 * Shared by every execution of this instance and only ever incremented, in onQueryFailure.
	 */
	protected AtomicInteger retryCount = new AtomicInteger(0);
	
	public QueryAction(String tag) {
		super(tag);
	}
	
	@Override
	public void execute(final ActionCallback actionCallback, Object lastActionResult) {
		LogHelper.i(TAG, "queryInventory params:" + StringUtils.toJsonString(lastActionResult));
		final ActionChain actionChain = (ActionChain)actionCallback;
		if (null != actionChain.listener) {
			//查询商品
			actionChain.listener.queryProductStart(actionChain.purchaseInfo);
		}
		try {
			// The result arrives through this callback, so execute may return before the query
			// ends. The catch covers only exceptions thrown while the handler call itself runs,
			// and reports them as code 20010.
			actionChain.handler.queryProductDetails(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
				
				@Override
				public void onSuccess(PurchaseProductDetails purchaseProductDetails) {
					LogHelper.w(TAG, "queryInventory onSuccess " + StringUtils.toJsonString(purchaseProductDetails));
					QueryAction.this.onQuerySuccess(actionChain,purchaseProductDetails);
				}
				
				@Override
				public void onFailure(int statusCode, String msgInfo) {
					// The retry count is only added to the log text; onQueryFailure still receives
					// the plain message.
					String retryMsg = msgInfo + " retryTimes=" + retryCount.get();
					LogHelper.w(TAG, "queryInventory onFailure[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + retryMsg);
					QueryAction.this.onQueryFailure(actionChain,statusCode,msgInfo);
				}
				
				@Override
				public void onError(int statusCode, String msgInfo,Map<String, Object> paramMaps) {
					String retryMsg = msgInfo + " retryTimes=" + retryCount.get();
					LogHelper.w(TAG, "queryInventory onError[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + retryMsg);
					QueryAction.this.onQueryFailure(actionChain,statusCode,msgInfo);
				}
				
				@Override
				public void onCancel() {
					LogHelper.w(TAG, "queryInventory onCancel[" + actionChain.purchaseInfo.getProductId() + "]");
					if (null != actionChain.listener) {
						actionChain.listener.inAppPurchaseEnd(-1, null);
					}
					// A cancelled query ends the chain through the final callback instead of
					// proceeding.
					actionChain.callback.onCancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != actionChain.listener) {
				actionChain.listener.inAppPurchaseEnd(0, null);
			}
			handleException(actionChain.contextRef.get(), 20010, e, actionChain.callback);
		}
	}

	protected void onQueryFailure(ActionChain actionChain,int statusCode, String msgInfo) {
		// Trace: the first failure sees 0, raises the count to 1 and re-runs from index - 1 with a
		// null result. A second failure sees 1 and takes the cache branch.
		if (retryCount.get() == 0) {
			//查询商品信息失败，重试一次
			retryCount.getAndIncrement();
			LogHelper.i(TAG, "queryFailure retry again!!");
			actionChain.proceed(null, actionChain.index - 1);
		} else {
			//如果查询失败，使用本地缓存的商品信息
			PurchaseProductDetails localProductDetail = PurchaseDao.getProductDetails(actionChain.contextRef.get().getApplicationContext(), actionChain.purchaseInfo.getProductId());
			if(null != localProductDetail) {
				LogHelper.i(TAG, "queryFailure use cache productDetails=" + localProductDetail.toString());
				if (null != actionChain.listener) {
					actionChain.listener.queryProductEnd(1, localProductDetail);
				}
				actionChain.proceed(localProductDetail);
			} else {
				String errorMsg = "[ code = " + statusCode + " ] " + msgInfo;
				LogHelper.w(TAG, "queryInventory onError msg = " + errorMsg);
				if (null != actionChain.listener) {
					actionChain.listener.queryProductEnd(0, null);
				}
				// The callback receives the handler's original status and message; the bracketed
				// errorMsg is only logged.
				actionChain.callback.onFailure(statusCode, msgInfo);
			}
		}
	}
	
	protected void onQuerySuccess(ActionChain actionChain,PurchaseProductDetails purchaseProductDetails) {
		// Null details fail with code 20010, and the cache is left untouched.
		if (null == purchaseProductDetails) {
			LogHelper.w(TAG, "query inventory error! productDetails is null");
			if (null != actionChain.listener) {
				actionChain.listener.queryProductEnd(0, null);
			}
			actionChain.callback.onFailure(20010, "query inventory error! productDetails is null");
		} else {
			if (null != actionChain.listener) {
				actionChain.listener.queryProductEnd(1, purchaseProductDetails);
			}
			LogHelper.i(TAG, "querySuccess retryTimes=" + retryCount.get() + " productDetails=" + purchaseProductDetails.toString());
			//缓存商品信息
			PurchaseDao.saveProductDetails(actionChain.contextRef.get().getApplicationContext(),actionChain.purchaseInfo.getProductId(),purchaseProductDetails);
			actionChain.proceed(purchaseProductDetails);
		}
	}
}
