/*
 * Collects the purchases to work on and keeps those whose product id equals the chain's product
 * id. The source is either the single purchase given at construction or the list the handler
 * returns for the chain's product. The filtered list goes to the next action. An empty result or
 * no match cancels the chain rather than failing it. Handler failures and errors are forwarded to
 * the final callback with their original code and message.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//查询消耗型（商品list）
public class QueryPurchases2Action extends PurchaseAction<Object> {
	
	public static final String TAG = "QueryPurchases2Action";
	
	/**
	 * When non-null, the handler query is skipped and this purchase alone is used; it must still
	 * pass the product-id filter.
	 */
	private StorePurchaseData purchaseData;
	
	public QueryPurchases2Action(String tag,StorePurchaseData purchaseData) {
		super(tag);
		this.purchaseData = purchaseData;
	}
	
	@Override
	public void execute(final ActionCallback actionCallback, final Object lastActionResult) {
		// Marked final so the anonymous callback below can hand the previous result to
		// onPurchasesLoaded.
		LogHelper.i(TAG, "queryInventory2 params:" + StringUtils.toJsonString(lastActionResult));
		final ActionChain actionChain = (ActionChain)actionCallback;
		if(null != purchaseData) {
			List<StorePurchaseData> purchases2 = new ArrayList<>();
			purchases2.add(purchaseData);
			onPurchasesLoaded(actionChain,purchases2,lastActionResult);
		} else {
			try {
				actionChain.handler.queryPurchases(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
					
					@Override
					public void onFailure(int statusCode, String msgInfo) {
						LogHelper.e(TAG, "queryPurchase2 error = " + msgInfo);
						actionChain.callback.onFailure(statusCode, msgInfo);
					}
					
					@Override
					public void onError(int statusCode, String msgInfo,Map<String, Object> paramMaps) {
						LogHelper.e(TAG, "queryPurchase2 error = " + msgInfo);
						actionChain.callback.onError(statusCode,msgInfo,paramMaps);
					}
					
					@Override
					public void onCancel() {
						LogHelper.w(TAG, "queryPurchase2 onCancel!!!!");
						actionChain.callback.onCancel();
					}
					
					@Override
					public void onSuccess(List<StorePurchaseData> purchases2) {
						QueryPurchases2Action.this.onPurchasesLoaded(actionChain,purchases2,lastActionResult);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown by the handler call is reported as code 20009.
				handleException(actionChain.contextRef.get(), 20009, e, actionChain.callback);
			}
		}
	}
	
	private void onPurchasesLoaded(ActionChain actionChain,List<StorePurchaseData> purchases2,Object lastActionResult) {
		LogHelper.i(TAG, "queryPurchase2 success storePurchaseDatas:" + StringUtils.toJsonString(purchases2));
		// A null or empty list ends the chain with onCancel, not onFailure.
		if (null == purchases2 || purchases2.size() == 0) {
			LogHelper.w(TAG, "you don't own any product. ");
			actionChain.callback.onCancel();
		} else {
			//筛选出与当前商品id相同的未消耗商品
			String consumeProductId = actionChain.purchaseInfo.getProductId();
			List<StorePurchaseData> matchPurchases2 = new ArrayList<>();
			// Example: purchases for products A, B and A, with chain product A, give a two-element
			// list; with chain product C, nothing matches and the chain is cancelled.
			for (StorePurchaseData matcheData : purchases2) {
				if(matcheData.getProductId().equals(consumeProductId)) {
					matchPurchases2.add(matcheData);
				}
			}
			if(matchPurchases2.size() == 0) {
				LogHelper.w(TAG, "未消耗的商品项中未找到预注册的商品id!!!");
				actionChain.callback.onCancel();
			} else {
				actionChain.proceed(matchPurchases2);
			}
		}
	}
}
