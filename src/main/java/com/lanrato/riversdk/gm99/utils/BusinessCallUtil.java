/*
 * Static helpers for the gm99 channel's server calls: role/server report, third-party payment
 * check, bind status, ZA config, push-token upload, share reward and notification-click stats.
 * Each reads SdkState config (GAMECODE, PRODUCTID, SECRETKEY) and UserInfo at call time and packs
 * the fields into a Bundle-backed RequestEntity. Most methods add an MD5 sign over concatenated
 * fields, and the concatenation order differs between endpoints. Each request goes through
 * DoRequestUtil. The JSON reply is mapped to ResultCallback, and every transport error becomes
 * onError(10001, msg). A null JSON reply invokes no callback at all.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.storage.FirebasePreferences;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import org.json.JSONObject;

/**
 * Holds no instance state, so callers use the static methods directly.
 */
public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";
    // 获取sdk参数
    public static final String GET_SDK_PARAM = "get_sdk_param";
    // 清除红点数据
    public static final String CLEAR_RED_POINT = "clear_red_point";
    // 分享奖励
    public static final String FB_SHARE = "fb_share";

    /**
     * 进入游戏，上报gameServerId
     *
     * @param activity
     * @param gameServerId
     * @param roleId
     * @param roleName
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, String gameServerId, String roleId,
                                                   String roleName, final ResultCallback<JSONObject> resultCallback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + gameServerId + " roleId="
                + roleId + " roleName=" + roleName);
        // 构造请求参数
        String loginAccount = UserInfo.getInstance().getServerToken();
        // The same timestamp string goes into the sign and the timeStamp parameter, so the two
        // stay consistent for this request.
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Unlike the other signed calls, this sign has no secret key. For example, loginAccount
        // "u1", gameCode "g1" and timestamp "1000" give md5("u1g11000").
        String s = loginAccount + gameCode + timestamp;
        String sign = MD5Util.getMd5(s);
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timestamp); // 时间戳
        params.putString("sign", sign); // 签名
        params.putString("gameServerId", gameServerId); // 区服id
        params.putString("loginName", loginAccount); // 账号
        params.putString("roleId", roleId); // 游戏内角色ID
        params.putString("roleName", roleName); // 游戏内角色名
        RequestEntity requestEntity = new RequestEntity(params);
        // The endpoint is the accounts host plus the ADDSERVER path constant, not a literal path.
        String httpUrl = "https://accounts.example/" + GM99URLConstant.ADDSERVER;
        // 请求接口
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // Only result 1 counts as success. A missing "result" reads as 0 through
                    // optInt and goes to onFailure(0, msg). On success data can be null if the
                    // reply has no "data" object.
                    if (result == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        JSONObject data = jsonObject.optJSONObject("data");
                        resultCallback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        resultCallback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + msg);
                resultCallback.onError(10001, msg);
            }
        };
        // This is the four-argument doPostRequest overload, with no boolean flag, unlike the
        // bind-status and payment-check calls.
        DoRequestUtil.getInstance().doPostRequest(activity, httpUrl, requestEntity, netCallback);
    }

    /**
     * 支付时检测商品是否支持第三方支付
     *
     * @param activity
     * @param serverId
     * @param productid
     * @param resultCallback
     */
    public static void doGetThirdPaymentStatus(Activity activity, String serverId, String productid, String roleId,
                                               String roleName, String roleLevel, final ResultCallback<JSONObject> resultCallback) {
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = "
                + productid + " roleId = " + roleId + " roleName = " + roleName + " roleLevel:" + roleLevel);
        // 构造请求参数
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The device type and the network type read below go into the sign only. Neither is sent
        // as a parameter of its own.
        String deviceType = SdkState.getInstance().getDeviceType();

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timestamp); // 时间戳
        params.putString("roleLevel", roleLevel); // 角色等级
        params.putString("roleId", roleId); // 游戏内角色ID
        params.putString("roleName", roleName); // 游戏内角色名
        params.putString("serverId", serverId); // 区服id
        params.putString("productId", productid); // 商品id
        // md5(secretKey + gameId + serverId + roleLevel + devicePlate + netType + productId + timestamp)生成签名
        String netType = SdkState.getInstance().getNetworkType();
        // The order is secretKey, gameId, serverId, roleLevel, deviceType, netType, the caller's
        // product id, then timestamp. For example "k"+"7"+"s1"+"10"+"d"+"wifi"+"p9"+"1000" is
        // hashed as "k7s110dwifip91000".
        String s = secretKey + productId + serverId + roleLevel + deviceType + netType + productid + timestamp;
        String sign = MD5Util.getMd5(s);
        params.putString("sign", sign); // 签名
        // Http Request
        RequestEntity requestEntity = new RequestEntity(params);
        String httpUrl = "https://store.example/isMobileOpen2";
        // 请求接口
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // data is read before the result check but is only passed on when result is 1.
                    // Any other result reports onFailure(0, msg).
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (result == 1) {
                        resultCallback.onSuccess(1, data);
                    } else {
                        resultCallback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                resultCallback.onError(10001, msg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, httpUrl, requestEntity, true, netCallback);
    }

    /**
     * 获取用户绑定状态
     * 未绑定时回调onFailure，已绑定时回调onSuccess
     *
     * @param activity
     * @param resultCallback
     */
    public static void getUserBindStatus(Activity activity, final ResultCallback<JSONObject> resultCallback) {
        LogHelper.i(TAG, "getUserBindStatus");
        // 构造请求参数
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccont = UserInfo.getInstance().getServerToken();

        // The secret key comes last in this sign: loginName, gameCode, timestamp, secretKey.
        String s = loginAccont + gameCode + timestamp + secretKey;
        String sign = MD5Util.getMd5(s);
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timestamp); // 时间戳
        params.putString("sign", sign); // 签名
        params.putString("loginName", loginAccont); // 账号
        // Http Request
        RequestEntity requestEntity = new RequestEntity(params);
        String httpUrl = "https://accounts.example/check_bind";
        // 请求接口
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    // The result code is read but ignored. The outcome depends only on whether
                    // "data" exists and on its IS_BINDING value.
                    jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // With data present, an IS_BINDING of 0, or a missing one since optInt
                    // defaults to 0, gives onFailure(90001) (unbound). Any non-zero value gives
                    // onSuccess(90000, data). A reply without data gives onFailure(0).
                    if (data != null) {
                        int bindStatus = data.optInt("IS_BINDING");
                        LogHelper.i(TAG, "upgradeAccount bindStatus:" + bindStatus);
                        if (bindStatus == 0) {
                            resultCallback.onFailure(90001, msg);
                        } else {
                            resultCallback.onSuccess(90000, data);
                        }
                    } else {
                        resultCallback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getUserBindStatus error :" + msg);
                resultCallback.onError(10001, msg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, httpUrl, requestEntity, true, netCallback);
    }

    /**
     * 获取ZA配置状态
     *
     * @param activity
     * @param resultCallback
     */
    public static void getZAState(Activity activity, final ResultCallback<JSONObject> resultCallback) {
        LogHelper.i(TAG, "getZAState");
        // 构造请求参数
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");

        // The sign is productId, gameCode, timestamp and secretKey in that order. Package name and
        // version code are sent but not signed.
        String s = productId + gameCode + timestamp + secretKey;
        String sign = MD5Util.getMd5(s);
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timestamp); // 时间戳
        params.putString("packageName", activity.getApplicationContext().getPackageName()); // 包名
        // The version code comes from the application context, so it is the installed package's
        // version.
        params.putString("packageVersion", PackageUtil.getVersionCode(activity.getApplicationContext())); // 版本号
        params.putString("sign", sign); // 签名
        // Http Request
        RequestEntity requestEntity = new RequestEntity(params);
        String httpUrl = "https://accounts.example/config_info";
        // 请求接口
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "getZAState callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        LogHelper.i(TAG, "getZAState Success!");
                        JSONObject data = jsonObject.optJSONObject("data");
                        resultCallback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "getZAState fail msg = " + msg);
                        resultCallback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getZAState error :" + msg);
                resultCallback.onError(10001, msg);
            }
        };
        // This is the four-argument post overload, the same one the role report uses.
        DoRequestUtil.getInstance().doPostRequest(activity, httpUrl, requestEntity, netCallback);
    }

    /*上传firebase token到我们的后台*/
    public static void uploadFirebaseTokenToServer(final Context activity, final String firebaseToken, final ResultCallback<String> resultCallback) {
        LogHelper.i(TAG, "uploadTokenToServer");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccont = UserInfo.getInstance().getServerToken();
        String userId = UserInfo.getInstance().getAccountId();
        // The value sent as firebaseProjectId is the string resource "gcm_defaultSenderId", looked
        // up by name through ResourceUtils at run time.
        String firebaseProjectId = activity.getString(ResourceUtils.getStringId(activity, "gcm_defaultSenderId"));
        // The push-token upload has no timestamp or sign, and devicePlate is fixed to "android".
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", loginAccont); // 账户
        params.putString("devicePlate", "android"); // 平台号
        params.putString("firebaseToken", firebaseToken); // firebase生成的token
        params.putString("userId", userId); // 用户id
        params.putString("firebaseProjectId", firebaseProjectId); // 项目id
        RequestEntity requestEntity = new RequestEntity(params);
        String httpUrl = "https://events.example/game_message/collect_token";
        // 请求接口
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    jsonObject.optJSONObject("data");
                    // The token is saved to FirebasePreferences only after result 1, so a rejected
                    // upload does not record it as sent.
                    if (result == 1) {
                        FirebasePreferences.getInstance().setFcmToken(activity, firebaseToken);
                        resultCallback.onSuccess(1, msg);
                    } else {
                        // A server-side rejection goes to onError with code 0, not onFailure.
                        // Callers can tell it from a transport error only by the code, 0 versus
                        // 10001.
                        resultCallback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + msg);
                resultCallback.onError(10001, msg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, httpUrl, requestEntity, false, netCallback);
    }

    /**
     * 获取分享奖励
     *
     * @param context
     * @param roleData
     * @param resultCallback
     */
    public static void getShareReward(Context context, RoleData roleData, final ResultCallback<JSONObject> resultCallback) {
        // Only game_id and the action sit in the request bundle directly. The device, user and
        // role fields are nested as one JSON string under "params".
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle urlParams = new Bundle();
        urlParams.putString("game_id", productId);
        JSONObject param = new JSONObject();
        try {
            param.put("device", SdkState.getInstance().getDeviceType()); // 设备类型
            param.put("user", UserInfo.getInstance().getServerToken()); // 用户账号
            // A null roleData sends empty strings for all four role fields, so the request still
            // goes out for a player without role data.
            param.put("role_name", (roleData == null) ? "" : roleData.getRoleName()); // 角色名
            param.put("role_id", (roleData == null) ? "" : roleData.getRoleId()); // 角色ID
            param.put("role_level", (roleData == null) ? "" : roleData.getRoleLevel());  // 角色等级
            param.put("sid", (roleData == null) ? "" : roleData.getServerId());  // 区服id
        } catch (Exception e) {

        }
        urlParams.putString("params", param.toString());
        // FB_SHARE is sent as the "action" value next to the JSON params on the shared execute
        // endpoint.
        urlParams.putString("action", BusinessCallUtil.FB_SHARE);
        //Http URL
        String httpUrl = "https://events.example/river_sdk/execute";
        //Request
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject originalJSONObject) {
                LogHelper.i(TAG, "doRequest[url = " + BusinessCallUtil.GET_SDK_PARAM + "] result = " + (originalJSONObject == null ? "null" : originalJSONObject.toString()));
                if (originalJSONObject != null) {
                    int result = originalJSONObject.optInt("result");
                    String msg = originalJSONObject.optString("msg");
                    // On failure this method passes the server's own "code" to onFailure, 0 if
                    // absent, rather than a fixed 0 as the other methods do.
                    int code = originalJSONObject.optInt("code");
                    if (result == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        JSONObject data = originalJSONObject.optJSONObject("data");
                        resultCallback.onSuccess(1,data);
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        resultCallback.onFailure(code,msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                resultCallback.onError(10001,msg);
            }
        };
        RequestEntity requestEntity = new RequestEntity(urlParams);
        // This is the only GET request here. It runs on the application context, so the caller's
        // Context is not held by the request.
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), httpUrl, requestEntity, netCallback);
    }

    /**
     * 统计通知栏点击事件
     *
     * @param activity
     * @param sendId         服务器下发的通知id
     * @param resultCallback
     */
    public static void statisticNotificationClick(Context activity, String sendId, final ResultCallback<String> resultCallback) {
        LogHelper.i(TAG, "statisticNotificationClick");
        // 构造请求参数
        Bundle params = new Bundle();
        // The notification id is the only parameter, with no game fields, timestamp or sign.
        params.putString("SEND_ID", sendId); // 上报通知id
        // Http Request
        RequestEntity requestEntity = new RequestEntity(params);
        String httpUrl = "https://events.example/game_message/open_times";
        // 请求接口
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    jsonObject.optJSONObject("data");
                    // As in the token upload, a non-1 result is reported through onError(0, msg).
                    // onFailure is never called by this method.
                    if (result == 1) {
                        resultCallback.onSuccess(1, msg);
                    } else {
                        resultCallback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + msg);
                resultCallback.onError(10001, msg);
            }
        };
        // The false flag matches the token upload call. Both notification-related posts use this
        // overload.
        DoRequestUtil.getInstance().doPostRequest(activity, httpUrl, requestEntity, false, netCallback);
    }
}
