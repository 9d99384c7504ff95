package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * Reports a purchase step that went wrong (e.g. a resupply) to the monitor as a failed purchase.
 */
public class PurchaseAnalyzeHandlerImpl {
    public static final String TAG = "PurchaseAnalyzeHandler";

    /**
     * The role and order values are taken from the request params; the message is "[subCode]"
     * followed by the params as JSON.
     */
    public void analyze(Context context, int errorCode, int subCode, String productId,
                        PlatformInfo.Platform platform, Map<String, String> params) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setProductId(productId);
        // With null params, only the product id is set on the purchase.
        if (params != null) {
            purchaseInfo.setServerId(params.get("serverId"));
            purchaseInfo.setRoleId(params.get("roleId"));
            purchaseInfo.setRoleName(params.get("roleName"));
            // The isReward param fills the reward flag.
            purchaseInfo.setReward(params.get("isReward"));
        }
        // Example: subCode 3 with params {roleId=r1} gives "[3]" followed by the JSON of the
        // params.
        String message = "[" + subCode + "]" + StringUtils.toJsonString(params);
        LogHelper.w(TAG, "analyze code=" + errorCode + " msg=" + message);
        // errorCode goes to the monitor as given.
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, errorCode, message);
    }
}
