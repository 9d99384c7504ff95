/*
 * Queries a list of products in the given mode through the chain's handler and delivers the raw
 * JSON straight to the chain's final callback rather than to a next action, so every outcome ends
 * the chain. Failures and errors both become onFailure with the handler's status and message, and
 * an exception thrown by the handler call becomes onError with code 20010.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryProductListAction extends PurchaseAction<Object> {
	
	
	public static final String TAG = "QueryProductListAction";
	
	/**
	 * Passed unchanged to the handler; in this class it also chooses the error code when the
	 * result is null.
	 */
	private int mode;
	private List<String> productIds;
	
	public QueryProductListAction(String tag, int mode, List<String> productIds) {
		super(tag);
		this.mode = mode;
		this.productIds = productIds;
	}
	
	@Override
	public void execute(final ActionCallback actionCallback, Object lastActionResult) {
		
		// The previous result is not read; all inputs come from the constructor and the chain.
		final ActionChain actionChain = (ActionChain)actionCallback;
		
		try {
			actionChain.handler.queryProducts(actionChain.contextRef.get(), mode, productIds, new PurchaseCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject jsonData) {
					QueryProductListAction.this.onQuerySuccess(actionChain,jsonData);
				}
				
				@Override
				public void onFailure(int statusCode, String msgInfo) {
					LogHelper.w(TAG, "getSkuDetails onFailure statusCode = " + statusCode + " errorMsg = " + msgInfo);
					QueryProductListAction.this.onQueryFailure(actionChain,statusCode,msgInfo);
				}
				
				@Override
				public void onError(int statusCode, String msgInfo, Map<String, Object> paramMaps) {
					LogHelper.w(TAG, "getSkuDetails onError statusCode = " + statusCode + " errorMsg = " + msgInfo);
					QueryProductListAction.this.onQueryFailure(actionChain,statusCode,msgInfo);
				}
				
				@Override
				public void onCancel() {
					actionChain.callback.onCancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handleException(actionChain.contextRef.get(), 20010, e, actionChain.callback);
		}
	}
	
	protected void onQueryFailure(ActionChain actionChain,int statusCode, String msgInfo) {
			// The bracketed text is only logged; the callback receives the raw status and message.
			String errorMsg = "[ code = " + statusCode + " ] " + msgInfo;
			LogHelper.w(TAG, "getSkuDetails onError msg = " + errorMsg);
			actionChain.callback.onFailure(statusCode, msgInfo);
	}
	
	protected void onQuerySuccess(ActionChain actionChain,JSONObject jsonObject) {
		if (null == jsonObject) {
			LogHelper.w(TAG, "getSkuDetails error! JSONObject is null");
			// Mode 1 gives 20010; any other mode, for example 2, gives 20011.
			int errorCode = mode == 1 ? 20010 : 20011;
			actionChain.callback.onFailure(errorCode, "getSkuDetails error! JSONObject is null");
		} else {
			actionChain.callback.onSuccess(jsonObject);
		}
	}
}
