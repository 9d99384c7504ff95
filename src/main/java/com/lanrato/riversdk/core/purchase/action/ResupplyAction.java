/*
 * Sends resupply requests built earlier in the chain to ResupplyManager. With several requests,
 * each is started asynchronously and the chain then reports failure code 10001 with the
 * network-error message. With exactly one, an interactive resupply runs on the chain's activity,
 * and its outcome decides success or failure. Every failure path of that single resupply records
 * an analytics event before calling onFailure.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.resupply.callback.ResupplyContactCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补发货相关操作
 */
@Deprecated
public class ResupplyAction extends PurchaseAction<List<ResupplyPurchaseInfo>> {
	
	public static final String TAG = "NewResupplyAction";
	
	/**
	 * May be null; in that case the contact-service path goes straight to the failure report.
	 */
	private ContactServiceCallback contactCallback;
	
	public ResupplyAction(String tag,ContactServiceCallback contactCallback) {
		super(tag);
		this.contactCallback = contactCallback;
	}
	
	@Override
	public void execute(ActionCallback actionCallback, List<ResupplyPurchaseInfo> lastActionResult) {
		ActionChain actionChain = (ActionChain)actionCallback;
		
		if (null == lastActionResult || lastActionResult.size() == 0) {
			LogHelper.w(TAG, "the resupplyPurchaseInfos is empty!");
			failWithNetworkError(actionChain.contextRef.get().getApplicationContext(),actionChain.callback);
		} else {
			LogHelper.w(TAG, "resupplyPurchaseInfos size = " + lastActionResult.size());
			// Each request is handed to resupplyPurchaseAsync in list order, with no result passed
			// back to this chain.
			if (lastActionResult.size() > 1) {
				for (int i = 0; i < lastActionResult.size(); i++) {
					ResupplyPurchaseInfo resupplyPurchaseInfo = lastActionResult.get(i);
					ResupplyManager.getInstance().resupplyPurchaseAsync(actionChain.contextRef.get().getApplicationContext(), resupplyPurchaseInfo);
					// The failure report is sent once, in the iteration that dispatches the last
					// request, after every request has been handed off.
					if (i == lastActionResult.size() -1) {
						String msg = ResourceUtils.getString(actionChain.contextRef.get(), "r1_network_error");
						actionChain.callback.onFailure(10001, msg);
					}
				}
			} else {
				resupply(actionChain,lastActionResult.get(0));
			}
		}
	}

	public void resupply(final ActionChain actionChain, final ResupplyPurchaseInfo resupplyPurchaseInfo) {
		// The cast requires the chain's context to be an Activity; the manager receives it
		// together with the single request.
		final Activity activity = (Activity)actionChain.contextRef.get();
		ResupplyManager.getInstance().startPurchaseResupply(activity, resupplyPurchaseInfo,
				new ResupplyContactCallback<JSONObject>() {
					@Override
					public void onContactService() {
						if (null != contactCallback) {
							contactCallback.contactCS(activity);
						}
						onResupplyFailure(null);
					}

					@Override
					public void onResupplySuccess(JSONObject jsonData) {
						// 为客户端返回基本信息
						Bundle bundle = new Bundle();
						// A result of 1, or a null response, yields onSuccess with an empty
						// Bundle; any other result fails with the server's msg.
						if (null != jsonData) {
							int result = jsonData.optInt("result");
							String msg = jsonData.optString("msg");
							if (result == 1) {
								actionChain.callback.onSuccess(bundle);
							} else {
								// Example: {"result":0,"msg":"x"} fails with "x". A response
								// without a result field reads as 0 through optInt and fails with
								// an empty msg, which onResupplyFailure replaces with the
								// network-error text.
								onResupplyFailure(msg);
							}

						} else {
							actionChain.callback.onSuccess(bundle);
						}
					}

					@Override
					public void onResupplyFailure(String msg) {
						// Contact and cancel pass null here, so they also end with the localized
						// network-error text.
						if(StringUtils.isEmpty(msg)){
							msg = ResourceUtils.getString(activity.getApplicationContext(), "r1_network_error");
						}
						// Records the message with the session's platform and the request
						// parameters before the chain is told of the failure.
						recordAnalytics(activity.getApplicationContext(), msg,actionChain.session.getPlatform(), resupplyPurchaseInfo.getPurchaseRequestEntity());
						actionChain.callback.onFailure(10001, msg);
					}

					@Override
					public void onResupplyCancel() {
						onResupplyFailure(null);
					}
				});
	}

	/**
	 * Records code 20060 for both numeric arguments of recordAnalytics, using a new handler for
	 * each call.
	 */
	private void recordAnalytics(Context context, String errorMsg, PlatformInfo.Platform platform, Map<String, String> requestParams) {
		PurchaseAnalyzeHandlerImpl analyzeHandler = new PurchaseAnalyzeHandlerImpl();
		analyzeHandler.recordAnalytics(context, 20060, 20060, errorMsg, platform, requestParams);
	}
	
	/**
	 * Supplied by the caller and invoked with the chain's activity when the manager reports
	 * onContactService.
	 */
	public interface ContactServiceCallback{
		public void contactCS(Activity activity);
	}
}
