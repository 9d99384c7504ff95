package com.lanrato.riversdk.gm99.helper;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;

import org.json.JSONObject;

/**
 * The GM99 business reports under the names the newer callers use; the requests are
 * BusinessCallUtil's.
 */
public class ServerReportApi {

    /**
     * 进入游戏，上报区服和角色 (accounts addServer)
     */
    public static void reportServerCode(Activity activity, RoleData roleData, RequestCallback<JSONObject> callback) {
        // roleData must not be null. Only its server id, role id and role name are sent.
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, roleData.getServerId(), roleData.getRoleId(),
                roleData.getRoleName(), callback);
    }

    /**
     * 查询游客账号的绑定状态 (accounts check_bind): not bound gives onFailure(90001), bound gives
     * onSuccess(90000, data with BINDING_USER).
     */
    public static void queryBindInfo(Activity activity, RequestCallback<JSONObject> callback) {
        // Callers must handle onFailure(90001) as "not bound" and not as an error.
        BusinessCallUtil.getUserBindStatus(activity, callback);
    }

    /**
     * 支付前上报订单，查询该商品是否可用第三方支付 (store isMobileOpen2)
     */
    public static void reportPurchase(Activity activity, PurchaseInfo info, RequestCallback<JSONObject> callback) {
        // info must not be null. Only server id, product id, role id, role name and role level are
        // sent.
        BusinessCallUtil.doGetThirdPaymentStatus(activity, info.getServerId(), info.getProductId(), info.getRoleId(),
                info.getRoleName(), info.getRoleLevel(), callback);
    }

    /**
     * 上传(已编码的) firebase token (events collect_token)
     */
    public static void uploadFirebaseToken(Context context, String token, RequestCallback<String> callback) {
        // The token is sent as given, so the caller encodes it first.
        BusinessCallUtil.uploadFirebaseTokenToServer(context, token, callback);
    }

    /**
     * 统计通知栏点击 (events open_times)
     */
    public static void reportPushClick(Context context, String sendId, RequestCallback<String> callback) {
        BusinessCallUtil.statisticNotificationClick(context, sendId, callback);
    }
}
