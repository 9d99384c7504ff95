/*
 * Base class for one step of a purchase chain. Each step receives the previous step's result in
 * execute and either hands its own result on through ActionCallback or ends the flow by reporting
 * to a PurchaseCallback. The static helpers give the shared failure and error reports;
 * failWithNetworkError and errorWithNetworkError both use code 10001 with the localized
 * network-error string.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExceptionUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class PurchaseAction<T> {
	
	/**
	 * proceed(result) advances the chain. The two-argument form also takes a step index:
	 * QueryAction passes the chain's index minus one to run its query again.
	 */
	public interface ActionCallback {
		void proceed(Object lastExecuteResult);
		
		void proceed(Object lastExecuteResult, int actionIndex);
	}
	
	/**
	 * Public and mutable; setEnabled and isEnabled read and write this same field.
	 */
	public boolean enabled = true;
	
	public final String tag;
	
	public PurchaseAction(String tag) {
		this.tag = tag;
	}
	
	public void setEnabled(boolean isEnable) {
		this.enabled = isEnable;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public abstract void execute(ActionCallback actionCallback, T lastActionResult);
	
	public static void failWithNetworkError(Context context, PurchaseCallback purchaseCallback) {
		purchaseCallback.onFailure(10001, ResourceUtils.getString(context, "r1_network_error"));
	}
	
	public static void errorWithNetworkError(Context context, Map<String, Object> mapParams, PurchaseCallback purchaseCallback) {
		purchaseCallback.onError(10001, ResourceUtils.getString(context, "r1_network_error"),mapParams);
	}
	
	public static void failWithCode(int errorCode, PurchaseCallback purchaseCallback) {
		purchaseCallback.onFailure(errorCode, "Error during purchase");
	}
	
	/**
	 * Logs the full stack trace, then reports onError with the exception's toString plus only its
	 * top stack frame under the key "msg". Without a context, the fixed English text is used
	 * instead of the localized r1_gp_purchase_error string.
	 */
	public void handleException(Context context, int errorCode, Exception ex, PurchaseCallback purchaseCallback) {
		LogHelper.e(tag, ExceptionUtils.getStackTraceString(ex));
		String tipMsg = "Error during purchase";
		if (null != context) {
			tipMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
		}
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append(ex.toString());
		
		StackTraceElement[] stackTraceElements = ex.getStackTrace();
		if (stackTraceElements.length >= 1) {
			errorMsg.append(System.getProperty("line.separator"));
			errorMsg.append(stackTraceElements[0].toString());
		}
		
		Map<String, Object> param = new HashMap<String, Object>(4);
		param.put("msg", errorMsg.toString());
		purchaseCallback.onError(errorCode, tipMsg, param);
	}
	
}
