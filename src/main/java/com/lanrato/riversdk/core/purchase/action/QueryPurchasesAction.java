/*
 * Asks the handler for the chain product's unconsumed purchases before the purchase goes ahead.
 * When some exist, a ConsumeAction is inserted into the chain for each one matching the chain's
 * product, and the purchase list becomes the next result. When none exist or the query fails, the
 * chain proceeds with the previous result unchanged, so a failed lookup does not stop the
 * purchase. Only a cancel or an exception thrown by the handler call ends the chain.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

//查询未消耗型商品
public class QueryPurchasesAction extends PurchaseAction<Object> {
	
	public static final String TAG = "QueryPurchasesAction";
	
	public QueryPurchasesAction(String tag) {
		super(tag);
	}
	
	
	@Override
	public void execute(final ActionCallback actionCallback, final Object lastActionResult) {
		final ActionChain actionChain = (ActionChain)actionCallback;
		if (null != actionChain.listener) {
			//查询未消耗商品
			actionChain.listener.queryPurchaseStart(actionChain.purchaseInfo);
		}
		
		try {
			// The result arrives through this callback; failure and error are both treated as
			// "nothing found" and carry lastActionResult forward.
			actionChain.handler.queryPurchases(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
				
				@Override
				public void onFailure(int statusCode, String msgInfo) {
					LogHelper.e(TAG, "queryPurchase error = " + msgInfo);
					if (null != actionChain.listener) {
						actionChain.listener.queryProductEnd(0, null);
					}
					actionChain.proceed(lastActionResult);
				}
				
				@Override
				public void onError(int statusCode, String msgInfo,Map<String,Object> mapParams) {
					LogHelper.e(TAG, "queryPurchase error = " + msgInfo);
					if (null != actionChain.listener) {
						actionChain.listener.queryProductEnd(0, null);
					}
					actionChain.proceed(lastActionResult);
				}
				
				@Override
				public void onCancel() {
					if (null != actionChain.listener) {
						actionChain.listener.queryProductEnd(-1, null);
					}
					actionChain.callback.onCancel();
				}
				
				@Override
				public void onSuccess(List<StorePurchaseData> purchases) {
					QueryPurchasesAction.this.onPurchasesQueried(actionChain,purchases,lastActionResult);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != actionChain.listener) {
				actionChain.listener.queryProductEnd(0, null);
			}
			// An exception thrown by the handler call is reported as code 20009 and ends the
			// chain.
			handleException(actionChain.contextRef.get(), 20009, e, actionChain.callback);
		}
	}
	
	/**
	 * The listener always receives status 1 and the raw list, even when that list is null or
	 * empty.
	 */
	private void onPurchasesQueried(ActionChain actionChain,final List<StorePurchaseData> purchases,Object lastActionResult) {
		if (null != actionChain.listener) {
			actionChain.listener.queryPurchaseEnd(1, purchases);
		}
		
		if (null != purchases && purchases.size() > 0) {
			//查询未消耗再次购买的商品是否存在。（插入一个Action,根据未消耗 商品去查询之前购买的未消耗商品）
			reconsumeMatching(actionChain,purchases);
		} else {
			actionChain.proceed(lastActionResult);
		}
	}
	
	/**
	 * Each matching purchase inserts its own ConsumeAction at the chain's current index, so two
	 * matches insert two actions. The insertions are made before proceed is called, so the chain
	 * already holds them when it advances.
	 */
	private void reconsumeMatching(ActionChain actionChain,final List<StorePurchaseData> purchases) {
		for (StorePurchaseData matchData : purchases) {
			if(matchData.getProductId().equals(actionChain.purchaseInfo.getProductId())) {
				ConsumeAction reConsumeAction = new ConsumeAction("ReConsumeAction");
				actionChain.insertAction(actionChain.index,reConsumeAction);
			}
		}
		// The full list, including purchases of other products, becomes the next action's input.
		actionChain.proceed(purchases);
	}
}
