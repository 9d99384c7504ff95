/*
 * Handles sign-in with a stored account, with the device, or with Facebook, plus registration and
 * logout, all through one shared manager instance. autoLogin reads the saved login type and
 * credentials from Gm99LoginDao and passes them to login. login checks the input and the network,
 * then picks a request builder for the login type. Each builder signs its parameters with the
 * configured SECRETKEY and posts them through RequestManager. Each JsonCallback hands off to
 * handleLoginSuccess or handleError. Those methods store the user, record analytics through
 * RiverDataMonitor, and then either report to the caller's RequestCallback or reopen the login
 * screen when isShowLoginView is set.
 */
package com.lanrato.riversdk.gm99.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PhoneInfoUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.LoginRequestCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.manager.BaseLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.constant.GM99ApiConstants;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Gm99LoginManagerImpl extends BaseLoginManager {
    public static final String TAG = "GM99LoginManagerImpl";
    /**
     * ERROR_CODE value that handleErrorCode compares against a Facebook failure response; a match
     * triggers a logout followed by a fresh platform login.
     */
    public static final String REGISTER_CODE = "190";

    /**
     * Holder-class idiom: the instance is built only when getInstance first touches
     * SingletonHolder, and JVM class initialization guarantees it is created once.
     */
    private static final class SingletonHolder{
        private static final Gm99LoginManagerImpl instance = new Gm99LoginManagerImpl();
    }

    public static Gm99LoginManagerImpl getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Falls back to the login screen when auto-login is off; otherwise it replays the stored type
     * and credentials. With no stored type, userType stays NULL_TYPE, login hits its default
     * branch, and no request is sent.
     */
    @RiverLogger
    public void autoLogin(Activity activity, boolean isShowLoginView, RequestCallback<Map<String, String>> callback) {
        boolean canAutoLogin = canAutoLogin(activity);
        if(!canAutoLogin){ //不能自动登录则展示登录界面
            LogHelper.i(TAG,"doAutoLoginAction canAutoLogin=" + canAutoLogin);
            startLoginView(activity);
        }else{
            // An empty or missing stored type keeps NULL_TYPE instead of calling toUserType on an
            // empty string.
            String lastLoginAccountType = Gm99LoginDao.getInstance().getLastLoginType(activity);
            UserType userType = UserType.NULL_TYPE;
            if(StringUtils.isNotEmpty(lastLoginAccountType)){
                userType = UserType.toUserType(lastLoginAccountType);
            }

            String userName = Gm99LoginDao.getInstance().getLoginAccount(activity);
            String userPwd = Gm99LoginDao.getInstance().getLoginPwd(activity);
            login(activity,isShowLoginView, userType, userName, userPwd,callback);
        }

    }

    /**
     * When the login screen is opened for empty NORMAL_TYPE credentials, the callback is never
     * invoked. For example, name "bob" with pwd "" opens the screen and returns without a result.
     */
    public void login(Activity activity, boolean isShowLoginView, UserType userType, String name, String pwd, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, activity,isShowLoginView,userType,name);
        if(UserType.NORMAL_TYPE == userType && (StringUtils.isEmpty(name) || StringUtils.isEmpty(pwd) )){ //普通账号登录时帐号或者密码为空则展示登录界面
            LogHelper.i(TAG,"doLoginAction the username or pwd is empty!");
            startLoginView(activity);
            return;
        }
        //检查网络是否已经连接
        boolean networkConnected = PhoneInfoUtils.isNetworkConnected(activity);
        if(!networkConnected){
            callback.onError(10001,activity.getString(ResourceUtils.getStringId(activity,"a1_network_error_notice")));
            return;
        }
        switch (userType) {
            case NORMAL_TYPE :
                loginWithAccount(activity,isShowLoginView,name,pwd,callback);
                break;
            case ANYNOMOUS_TYPE:
                loginAnonymously(activity, isShowLoginView,  callback);
                break;
            case FACEBOOK_TYPE:
                // Facebook goes through BaseLoginManager.loginWithPlatform with an empty Bundle
                // rather than a local builder; loginWithFacebook below overrides the base hook for
                // the server step.
                loginWithPlatform(activity, UserType.FACEBOOK_TYPE, isShowLoginView, new Bundle(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Signs and posts a new account. isShowLoginView is forced to false, so failures always reach
     * the callback instead of reopening the login screen.
     */
    public void register(Activity activity, String username, String password, RequestCallback<Map<String, String>> callback){
        LogHelper.i(TAG, " doRegisterAction activity = " + activity + " username = " + username);

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Sign input is the plain concatenation username + password + GAMECODE + timestamp +
        // SECRETKEY. For example, "bob", "pw", "g1" and "1000" give "bobpwg11000" followed by the
        // key, which EncryptUtils.encrypt then processes.
        String sign = EncryptUtils.encrypt(username + password + gameCode + timeStamp + SdkState.getInstance().getConfigMap().getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId",gameId);
        bundle.putString("gameCode",gameCode);
        bundle.putString("timeStamp",timeStamp);
        bundle.putString("sign",sign);
        bundle.putString("loginName",username);
        bundle.putString("loginPwd",password);

        RequestEntity entity = new RequestEntity(bundle);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject resultObj) {
                // Passes isRegister = true, so handleLoginSuccess tracks a registration on every
                // success, whether or not this login id was seen before.
                handleLoginSuccess(activity,false,true,UserType.NORMAL_TYPE,username,password,resultObj,callback);
            }

            @Override
            public void callbackError(String errMsg) {
                handleError(activity,false,errMsg,callback);
            }
        };

        LoginRequestCallback twRequestCallback
                = new LoginRequestCallback(UserType.NORMAL_TYPE,jsonCallback);
        // Marks the request callback as a registration, as opposed to the plain login request
        // built in loginWithAccount.
        twRequestCallback.markAsRegister();

        RequestManager.getInstance().doPostRequest(activity, "https://passport.example/register", entity,true, twRequestCallback);
    }

    private void loginWithAccount(final Activity activity, final boolean isShowLoginView,
                                  final String username, String pwd, final RequestCallback<Map<String, String>> callback) {

        // The bind-account marker for this path comes from the PTCODE config entry; the anonymous
        // and Facebook paths set fixed markers ("mac" and "fb") instead.
        UserInfo.getInstance().setBindAccount(SdkState.getInstance().getConfigMap().getStringData("PTCODE"));

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");

        // Same sign layout as register: name, password, GAMECODE, timestamp, then SECRETKEY. The
        // server must see the same timeStamp string that was signed, which is why one value feeds
        // both the sign and the bundle.
        String sign = EncryptUtils.encrypt(username + pwd + gameCode + timeStamp
                + SdkState.getInstance().getConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp",timeStamp);
        bundle.putString("gameCode",gameCode);
        bundle.putString("loginName",username);
        bundle.putString("loginPwd",pwd);
        bundle.putString("gameId",gameId);
        bundle.putString("sign",sign);

        RequestEntity entity = new RequestEntity(bundle);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>(){
            @Override
            public void callbackError(String errMsg) {
                handleError(activity,isShowLoginView,errMsg,callback);
            }

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                handleLoginSuccess(activity,isShowLoginView,false,UserType.NORMAL_TYPE,username,pwd,resultObj,callback);
            }
        };

        LoginRequestCallback twRequestCallback
                = new LoginRequestCallback(UserType.NORMAL_TYPE,jsonCallback);

        RequestManager.getInstance().doPostRequest(activity, "https://passport.example/login", entity,true, twRequestCallback);
    }

    /**
     * Logs in with device identifiers only, so null username and password are handed to
     * handleLoginSuccess and saved.
     */
    private void loginAnonymously(Activity activity, boolean isShowLoginView, RequestCallback<Map<String, String>> callback) {
        UserInfo.getInstance().setBindAccount("mac");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String loginId = SdkState.getInstance().getEncryptedDeviceId();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");

        String gpid = SdkState.getInstance().getUniqueId();
        // The sign covers gpid, GAMECODE, the timestamp and the key; loginId, the encrypted device
        // id, is sent alongside without being part of the sign.
        String sign = EncryptUtils.encrypt(gpid + gameCode + timeStamp + secretKey);
        Bundle bundle = new Bundle();
        bundle.putString("loginId",loginId);
        bundle.putString("timeStamp",timeStamp);
        bundle.putString("gpid",gpid);
        bundle.putString("gameCode",gameCode);
        bundle.putString("gameId",gameId);
        bundle.putString("sign",sign);

        RequestEntity entity = new RequestEntity(bundle);
        // The endpoint path is completed by GM99ApiConstants.DIRECT_LOGIN_TYPE rather than written
        // inline as on the other requests.
        String url = "https://passport.example/" + GM99ApiConstants.DIRECT_LOGIN_TYPE;

        JsonCallback jsonCallback = new JsonCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject resultObj) {
                handleLoginSuccess(activity, isShowLoginView, false, UserType.ANYNOMOUS_TYPE, null, null, resultObj, callback);
            }

            @Override
            public void callbackError(String errMsg) {
                handleError(activity, isShowLoginView, errMsg, callback);
            }
        };

        LoginRequestCallback twRequestCallback
                = new LoginRequestCallback(UserType.ANYNOMOUS_TYPE,jsonCallback);
        RequestManager.getInstance().doPostRequest(activity, url, entity,true, twRequestCallback);
    }

    /**
     * Server-side step of Facebook login. It receives the SDK access token and the business token,
     * and both go into the sign and the request.
     */
    @Override
    protected void loginWithFacebook(final Activity activity, String sdkTokenStr, String tokenStr,
                                     final boolean isShowLoginView, RequestCallback<Map<String, String>> callback) {
        UserInfo.getInstance().setBindAccount("fb");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String appId = SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");

        // Sign order is FACEBOOK_APP_ID, access token, business token, timestamp, then SECRETKEY;
        // unlike the account paths, GAMECODE is sent but not signed.
        String sign = EncryptUtils.encrypt(appId + sdkTokenStr + tokenStr + timeStamp
                + SdkState.getInstance().getConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("accessToken",sdkTokenStr);
        bundle.putString("appId",appId);
        bundle.putString("businessToken",tokenStr);
        bundle.putString("timeStamp",timeStamp);
        bundle.putString("gameCode",gameCode);
        bundle.putString("gameId",gameId);
        bundle.putString("sign",sign);

        RequestEntity entity = new RequestEntity(bundle);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject resultObj) {
                handleLoginSuccess(activity, isShowLoginView, false, UserType.FACEBOOK_TYPE,null,null, resultObj,callback);
            }

            @Override
            public void callbackError(String errMsg) {
                handleError(activity,isShowLoginView,errMsg,callback);
            }
        };

        LoginRequestCallback twRequestCallback
                = new LoginRequestCallback(UserType.FACEBOOK_TYPE,jsonCallback);

        RequestManager.getInstance().doPostRequest(activity, "https://passport.example/facebook", entity,true, twRequestCallback);
    }

    /**
     * Opens the shared SDK login activity and names, through the IVIEW_CLASS_PATH extra, the view
     * class it should display.
     */
    public void startLoginView(Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("IVIEW_CLASS_PATH","com.lanrato.riversdk.gm99.login.view.GM99LoginView");
        activity.startActivity(intent);
    }

    /**
     * The welcome dialog is handed the server token currently held by UserInfo, so it should be
     * shown after a successful login has filled that in.
     */
    public void showWelcomeDialog(Activity activity) {
        new WelcomeDialog(activity, "a1_sdk_dialog_welcome", "tvAccount")
                .show(UserInfo.getInstance().getServerToken());
    }

    public boolean canAutoLogin(Context context) {
        return Gm99LoginDao.getInstance().isAutoLogin(context);
    }

    /**
     * Completes synchronously with onSuccess(1, empty map); handleErrorCode relies on this to
     * chain a fresh Facebook login right after. For Facebook, context must be an Activity because
     * of the cast.
     */
    public void logout(Context context,UserType userType,  RequestCallback<Map<String, String>> callback) {
        if (UserType.FACEBOOK_TYPE == userType) {
            // Facebook 账号先登出第三方平台
            logoutPlatform((Activity) context, userType, null);
        }

        // Local state is cleared only after the platform logout has been started. Disabling
        // auto-login and setting the last type to NULL_TYPE make the next autoLogin open the login
        // screen.
        UserInfo.getInstance().resetUserInfo();
        Gm99LoginDao.getInstance().clearLoginState(context);
        Gm99LoginDao.getInstance().setAutoLogin(context, false);
        Gm99LoginDao.getInstance().setLastLoginType(context, UserType.NULL_TYPE);

        callback.onSuccess(1, new HashMap<String,String>());
    }

    /**
     * Shared success path for all login types and registration. A null resultObj produces no
     * callback at all; result == 1 counts as success, and any other value is sent to
     * handleLoginFailure.
     */
    private void handleLoginSuccess(final Activity activity, final boolean isShowLoginView, final boolean isRegister, final UserType userType,
                                    final String username, final String pwd, JSONObject resultObj, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess isShowLoginView = " + isShowLoginView + " userType = " + userType + " username = " + username
                + " result = " + StringUtils.toJsonString(resultObj));
        if (resultObj != null) {
            int result = resultObj.optInt("result");
            String msg = resultObj.optString("msg");
            JSONObject data = resultObj.optJSONObject("data");
            if (result == 1) {
                // Both the server data and the local credentials are stored before analytics and
                // the callback, so a later autoLogin can replay this login.
                Gm99LoginDao.getInstance().saveUserInfo(activity, userType, data);
                Gm99LoginDao.getInstance().saveLoginUserInfo(activity, username, pwd, userType);

                String loginId = data.optString("LOGIN_ACCOUNT");
                if(!isRegister){
                    // On a normal login, the first time a LOGIN_ACCOUNT value appears on this
                    // device it is counted as a registration and then remembered. For example, a
                    // new id "u1" is tracked once, and later logins with "u1" are not tracked.
                    boolean isLoginIdUsed = Gm99LoginDao.getInstance().isLoginIdUsed(activity, loginId);
                    if(!isLoginIdUsed){
                        RiverDataMonitor.getInstance().trackSDKRegister(userType);
                        Gm99LoginDao.getInstance().saveLoginId(activity, loginId);
                    }
                }else{
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                    Gm99LoginDao.getInstance().saveLoginId(activity, loginId);
                }

                // Called for each successful login, and again for each successful registration.
                notifyLoginSuccess(userType,msg,data,callback);
            } else {
                handleLoginFailure(activity, userType, isShowLoginView, isRegister,0, msg,data, callback);
            }
        }
    }

    /**
     * Builds the result map for the caller: userType, msg, userId, sign (the server GAME_TOKEN),
     * timeStamp, device (the SDK version), gameCode, channelId, remark and fromPreRegister.
     */
    private void notifyLoginSuccess(UserType userType, String msg, JSONObject data, RequestCallback<Map<String, String>> callback) {
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("userType",userType.toString());
        resultMap.put("msg",msg);
        resultMap.put("userId",data.optString("ID"));
        resultMap.put("sign",data.optString("GAME_TOKEN"));
        resultMap.put("timeStamp",data.optString("TIMESTAMP"));
        resultMap.put("device",SdkState.getInstance().getSdkVersion());
        resultMap.put("gameCode",SdkState.getInstance().getConfigMap().getStringData("GAMECODE"));
        resultMap.put("channelId",SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        resultMap.put("remark",data.optString("REMARK"));

        // "1" when UserInfo reports a purchase, otherwise "0".
        resultMap.put("fromPreRegister",UserInfo.getInstance().isPurchased()?"1":"0");

        callback.onSuccess(1,resultMap);
    }

    /**
     * Records a failed login or a failed registration with code 10002, then either returns to the
     * login screen or reports to the caller. When the login screen is shown, the callback is not
     * invoked.
     */
    private void handleLoginFailure(Activity activity, UserType userType, boolean isShowLoginView, boolean isRegister, int error, String msg,
                                    JSONObject resultObj, RequestCallback<Map<String, String>> callback) {
        if(!isRegister){
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10002,msg);
        }else{
            RiverDataMonitor.getInstance().trackRegisterFailed(10002,msg);
        }

        if (isShowLoginView) {
            ToastUtil.toastByData(activity, msg);
            startLoginView(activity);
        } else {
            if (UserType.FACEBOOK_TYPE == userType) {
                // Facebook failures check ERROR_CODE inside the response data so that a
                // REGISTER_CODE match can be retried; other types get onFailure with the error
                // value passed in, which is 0 from handleLoginSuccess.
                handleErrorCode(activity,resultObj.optString("ERROR_CODE"),msg,callback);
            } else {
                callback.onFailure(error,msg);
            }
        }
    }

    /**
     * On REGISTER_CODE it logs out of Facebook and local state, then calls reloginWithPlatform.
     * Logout failures and errors are passed straight to the original callback; any other code ends
     * in onFailure(0, message).
     */
    protected void handleErrorCode(final Activity activity, String errorCode, final String message, final RequestCallback<Map<String, String>> callback) {
        if (REGISTER_CODE.equals(errorCode)) {
            logout(activity, UserType.FACEBOOK_TYPE, new RequestCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> result) {
                    reloginWithPlatform(activity, UserType.FACEBOOK_TYPE, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code,msg);
                }

                @Override
                public void onError(int error, String msg) {
                    callback.onError(error,msg);
                }
            });
        }else{
            callback.onFailure(0,message);
        }
    }

    /**
     * Handles transport-level errors from JsonCallback. It either shows the message and reopens
     * the login screen, or reports onError with 10001, the same code login uses when the network
     * is down.
     */
    private void handleError(Activity activity, boolean isShowLoginView, String errMsg, RequestCallback<Map<String, String>> callback) {
        if(isShowLoginView){
            ToastUtil.toastByData(activity, errMsg);
            startLoginView(activity);
        }else{
            callback.onError(10001, errMsg);
        }
    }
}
