/*
 * Builds and sends the floating-ball web requests: three methods send an action to the shared
 * execute endpoint, and reportClick sends a click event to a separate collect endpoint. Each
 * method reads the game id from the SdkState config map under PRODUCTID and the user token from
 * UserInfo, so both singletons must be filled before any call. It puts them in a Bundle, wraps
 * that in a RequestEntity and hands it to DoRequestUtil.doGetRequest with a NetCallback. Responses
 * count as success only when "result" is 1. getFunctionList and getShareReward pass the outcome to
 * a ResultCallback, while the other two only log it.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * Web http 相关action
 */

public class FloatViewWebRequestUtil {
    /**
     * Action sent by getFunctionList.
     */
    public static final String GET_SDK_PARAM = "get_sdk_param";//获取悬浮球上的功能列表
    /**
     * Action sent by setUnreadState.
     */
    public static final String CLEAR_RED_POINT = "clear_red_point";//清除最近多久之前的小红点提示
    /**
     * Action sent by getShareReward.
     */
    public static final String FB_SHARE = "fb_share";
    /**
     * Log tag used by every log line in this class, including those inside the anonymous
     * callbacks.
     */
    public final static String TAG = "FloatViewRequestUtil";

    /**
     * 成功登陆之后通知服务器将本账号中 该 config_id 的活动参与状态设置成已阅读（读取）。
     *
     * @param configId 悬浮球上功能对应的id
     */
    public static void setUnreadState(Activity activity, final String configId) {
        //1.requestUrl
        String requestUrl = "https://events.gameportal.example/river_sdk/execute";

        //2.params
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        // game_id goes into the Bundle as its own field, while device, user and config_id are
        // nested inside one JSON string under "params".
        Bundle doRequestBundle = new Bundle();
        doRequestBundle.putString("game_id", gameId);
        JSONObject params = new JSONObject();
        // Any exception here is swallowed, so the request still goes out with whatever keys were
        // added before the failure.
        try {
            params.put("device", SdkState.getInstance().getDeviceType());
            params.put("user", UserInfo.getInstance().getServerToken());
            params.put("config_id", configId);
        } catch (Exception e) {

        }
        // The server receives the params as JSON text in a single field, e.g.
        // {"device":…,"user":…,"config_id":"7"}.
        doRequestBundle.putString("params", params.toString());

        //3.action
        doRequestBundle.putString("action", CLEAR_RED_POINT);

        //4.NetCallback
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonResult) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] result = " + ((jsonResult == null) ? "null" : jsonResult.toString()));
                // A null response is logged as "null" and nothing else happens.
                if (jsonResult != null) {
                    // optInt returns 0 when "result" is missing or not numeric, so a body like
                    // {"msg":"x"} takes the fail branch with code 0.
                    int retValue = jsonResult.optInt("result");
                    String msg = jsonResult.optString("msg");
                    int code = jsonResult.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                // Transport errors are only logged, because this method takes no callback to
                // report to.
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + msg);
            }
        };

        // 5.发送请求
        RequestEntity requestEntity = new RequestEntity(doRequestBundle);
        // Here the Activity itself is passed as the context, whereas the other three methods pass
        // context.getApplicationContext().
        DoRequestUtil.getInstance().doGetRequest(activity, requestUrl, requestEntity, netCallback);
    }

    /**
     * 拉取悬浮窗tab功能列表
     *
     * @param context
     * @param resultCallback
     */
    public static void getFunctionList(Context context, final ResultCallback<JSONObject> resultCallback) {
        //1.requestUrl
        String requestUrl = "https://events.gameportal.example/river_sdk/execute";

        //2.params
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle doRequestBundle = new Bundle();
        doRequestBundle.putString("game_id", gameId);
        // Same params as setUnreadState minus config_id, and the same swallowed-exception
        // behaviour.
        JSONObject params = new JSONObject();
        try {
            params.put("device", SdkState.getInstance().getDeviceType());
            params.put("user", UserInfo.getInstance().getServerToken());
        } catch (Exception e) {

        }
        doRequestBundle.putString("params", params.toString());

        //3.action
        doRequestBundle.putString("action", GET_SDK_PARAM);

        //4.NetCallback
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonResult) {
                LogHelper.i(TAG, "getFunctionList[url = " + GET_SDK_PARAM + "] result = " + ((jsonResult == null) ? "null" : jsonResult.toString()));
                // When the response is null, resultCallback is never invoked, so the caller gets
                // no outcome at all.
                if (jsonResult != null) {
                    int retValue = jsonResult.optInt("result");
                    String msg = jsonResult.optString("msg");
                    int code = jsonResult.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = " + GET_SDK_PARAM + "] callbackSuccess!");
                        // The status code is fixed at 1, and optJSONObject gives null when "data"
                        // is absent or not a JSON object, so onSuccess may receive null.
                        resultCallback.onSuccess(1, jsonResult.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = " + GET_SDK_PARAM + "] fail! msg = " + msg);
                        // The server's code and msg are forwarded as is, and code is 0 when the
                        // body has no numeric "code".
                        resultCallback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getFunctionList[action = " + GET_SDK_PARAM + "] callbackError! msg = " + msg);
                // Every transport error is reported with the fixed code 10001 and the error text
                // from NetCallback.
                resultCallback.onError(10001, msg);// 内部错误
            }
        };

        // 5.发送请求
        RequestEntity requestEntity = new RequestEntity(doRequestBundle);
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), requestUrl, requestEntity, netCallback);
    }

    /**
     * 点击按钮数据上报
     *
     * @param context      Context
     * @param ext          点击的功能id
     * @param functionName 点击的功能名字
     * @param functionType 点击的功能的类型  存"0"或者"1"
     */
    public static void reportClick(Context context, String ext, String functionName, String functionType) {
        //1.requestUrl
        String requestUrl = "https://collect.gameportal.example/ps.gif";

        //2.params
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Unlike the other requests, this one has no action and no nested JSON: all values are
        // flat Bundle fields sent to the collect host.
        Bundle doRequestBundle = new Bundle();
        doRequestBundle.putString("gid", gameId);
        doRequestBundle.putString("la", UserInfo.getInstance().getServerToken());//用户的Gauth
        // The event id is always the string "10" for these click reports.
        doRequestBundle.putString("id", "10");
        doRequestBundle.putString("ext", ext);
        // e1 carries the function type ("0" or "1", per the Javadoc) and e2 the function name.
        doRequestBundle.putString("e1", functionType);
        doRequestBundle.putString("e2", functionName);

        //4.NetCallback
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonResult) {
                // requestUrl is read inside the anonymous callback, which compiles only because
                // the local is never reassigned after its declaration.
                LogHelper.i(TAG, "reportClick[url = " + requestUrl + "] result = " + ((jsonResult == null) ? "null" : jsonResult.toString()));
                if (jsonResult != null) {
                    int retValue = jsonResult.optInt("result");
                    String msg = jsonResult.optString("msg");
                    int code = jsonResult.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "reportClick[url = " + requestUrl + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "reportClick[url = " + requestUrl + "] fail! msg = " + msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                // Errors, like non-1 results, are only logged, because reportClick has no caller
                // callback.
                LogHelper.e(TAG, "reportClick[url = " + requestUrl + "] callbackError! msg = " + msg);
            }
        };

        // 5.发送请求
        RequestEntity requestEntity = new RequestEntity(doRequestBundle);
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), requestUrl, requestEntity, netCallback);
    }

    /**
     * Asks the execute endpoint for the share action with the current role's details, and passes
     * the result to resultCallback with the same rules as getFunctionList.
     */
    public static void getShareReward(Context context, RoleData roleData, final ResultCallback<JSONObject> resultCallback) {
        //1.requestUrl
        String requestUrl = "https://events.gameportal.example/river_sdk/execute";

        //2.params
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle doRequestBundle = new Bundle();
        doRequestBundle.putString("game_id", gameId);
        JSONObject params = new JSONObject();
        try {
            params.put("device", SdkState.getInstance().getDeviceType());
            params.put("user", UserInfo.getInstance().getServerToken());
            // A null roleData sends empty strings for role_name, role_id, role_level and sid
            // instead of skipping the request.
            params.put("role_name", roleData == null ? "" : roleData.getRoleName());
            params.put("role_id", roleData == null ? "" : roleData.getRoleId());
            params.put("role_level", roleData == null ? "" : roleData.getRoleLevel());
            params.put("sid", roleData == null ? "" : roleData.getServerId());
        } catch (Exception e) {

        }
        doRequestBundle.putString("params", params.toString());

        //3.action
        doRequestBundle.putString("action", FB_SHARE);

        //4.NetCallback
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonResult) {
                LogHelper.i(TAG, "doRequest[url = " + GET_SDK_PARAM + "] result = " + ((jsonResult == null) ? "null" : jsonResult.toString()));
                // As in getFunctionList, a null response leaves resultCallback uncalled.
                if (jsonResult != null) {
                    int retValue = jsonResult.optInt("result");
                    String msg = jsonResult.optString("msg");
                    int code = jsonResult.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        // The status code is fixed at 1, and the payload is the "data" object, or
                        // null when it is missing.
                        resultCallback.onSuccess(1, jsonResult.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        resultCallback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                // Transport errors map to the fixed code 10001.
                resultCallback.onError(10001, msg);// 内部错误
            }
        };

        // 5.发送请求
        RequestEntity requestEntity = new RequestEntity(doRequestBundle);
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), requestUrl, requestEntity, netCallback);
    }
}
