/*
 * Turns each store purchase into a resupply request and passes the resulting list to the next
 * action. The flow builds the request parameters, and their "url" entry becomes the target
 * address. A signature is computed from the app key followed by the purchase's developer payload,
 * which serves as the order id. A null or empty input fails the chain with the network-error
 * message.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 构建二次发货参数
 */
@Deprecated
public class PrepareResupplyAction extends PurchaseAction<List<StorePurchaseData>> {
	
	public static final String TAG = "NewPrepareResupplyAction";
	
	public PrepareResupplyAction(String tag) {
		super(tag);
	}
	
	@Override
	public void execute(ActionCallback actionCallback, List<StorePurchaseData> lastActionResult) {
		ActionChain actionChain = (ActionChain)actionCallback;
		if (null == lastActionResult || lastActionResult.size() == 0) {
			LogHelper.e(TAG, "the purchases is empty!");
			failWithNetworkError(actionChain.contextRef.get().getApplicationContext(),actionChain.callback);
		} else {
			List<ResupplyPurchaseInfo> resupplyPurchases = new ArrayList<ResupplyPurchaseInfo>();
			for (StorePurchaseData storePurchaseData : lastActionResult) {
				Map<String, String> paramsMap = actionChain.flow.buildParams(actionChain.contextRef.get().getApplicationContext(), actionChain.purchaseInfo,storePurchaseData);
				// remove both reads the URL and drops it from the map, so the parameters carried
				// by the request no longer contain it.
				String purchaseUrl = paramsMap.remove("url");
				String orderId = storePurchaseData.getDeveloperPayload(); //统一使用developerPayload作为OrderId
				// For an app key "k" and payload "PRE_REGISTER_5", the string passed to encrypt is
				// "kPRE_REGISTER_5".
				String sign = EncryptUtils.encrypt(ActivityUtils.getAppKey()+orderId);
				resupplyPurchases.add(new ResupplyPurchaseInfo(purchaseUrl,sign, paramsMap));
			}
			actionChain.proceed(resupplyPurchases);
		}
	}
}
