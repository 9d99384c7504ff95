/*
 * Picks the store purchase that matches the chain's product after a pre-registration flow, gives
 * it a new time-based order id as its developer payload, and passes the whole list on to the next
 * action. It also hands ResupplyPlugin.deleteOrderInfo an order record built from that id and the
 * chain's purchase info. A null list, or no matching purchase, fails the chain with the
 * network-error message instead of proceeding.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;

import java.util.Iterator;
import java.util.List;

/**
 * 预注册结束后的Action
 */
public class PreRegisterEndAction extends PurchaseAction<List<StorePurchaseData>> {

	public static final String TAG = "PreRegisterEndAction";

	public PreRegisterEndAction(String tag) {
		super(tag);
	}

	@Override
	public void execute(ActionCallback actionCallback, List<StorePurchaseData> lastActionResult) {
		// The callback is the ActionChain itself, which supplies the context, the requested
		// purchase info and the final callback used below.
		ActionChain actionChain = (ActionChain)actionCallback;
		if (null == lastActionResult) {
			LogHelper.e(TAG, "the purchases is invalid!");
			failWithNetworkError(actionChain.contextRef.get().getApplicationContext(),actionChain.callback);
		} else {
			StorePurchaseData matcheData = null;
			// With several purchases, the first whose product id equals the requested one wins.
			// With exactly one, it is taken without any product-id check, so a lone purchase of
			// another product still proceeds.
			if(lastActionResult.size()>1) {
				Iterator<StorePurchaseData> iterator = lastActionResult.iterator();
				while (iterator.hasNext()) {
					StorePurchaseData storePurchaseData = iterator.next();
					if(storePurchaseData.getProductId().equals(actionChain.purchaseInfo.getProductId())){
						matcheData = storePurchaseData;
						break;
					}
				}
			}else{
				matcheData = lastActionResult.get(0);
			}
			if (null == matcheData) {
				LogHelper.e(TAG, "the purchases is invalid!");
				failWithNetworkError(actionChain.contextRef.get().getApplicationContext(),actionChain.callback);
				return;
			}
			LogHelper.w(TAG, "storePurchaseDatas = "+ StringUtils.toJsonString(lastActionResult));
			//每次预注册都生成新的订单号
			String orderId = "PRE_REGISTER_"+System.currentTimeMillis();
			// The payload is set on the list element itself, so the list passed on below carries
			// the new id. A call at millisecond 1234 gives PRE_REGISTER_1234.
			matcheData.setDeveloperPayload(orderId);
			ResupplyPlugin.getInstance().deleteOrderInfo(buildRecord(orderId,actionChain.purchaseInfo));
			actionChain.proceed(lastActionResult);
		}
	}
	
	/**
	 * Copies the role, server and product fields of the purchase info under the given order id;
	 * the reward flag is stored in the ext field.
	 */
	private OrderInfo buildRecord(String orderId,PurchaseInfo purchaseInfo) {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setOrderId(orderId);
		orderInfo.setRoleId(purchaseInfo.getRoleId());
		orderInfo.setRoleName(purchaseInfo.getRoleName());
		orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
		orderInfo.setServerId(purchaseInfo.getServerId());
		orderInfo.setProductId(purchaseInfo.getProductId());
		orderInfo.setExt(purchaseInfo.isReward());
		return orderInfo;
	}
}
