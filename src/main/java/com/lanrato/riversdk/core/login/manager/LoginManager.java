/*
 * Static helpers for login state and login error reporting. hasLogin reads the UserInfo singleton,
 * and isThirdPlatLogin sorts a UserType into third-party or not. report gathers the account id,
 * server token, product id, game code and package name from UserInfo and SdkState. It puts them
 * into a JSON string, which it hands to AFSDKHelper.reportLoginErrorInfo under the caller's event
 * key.
 */
package com.lanrato.riversdk.core.login.manager;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Login event key strings; report passes whichever key it receives to AFSDKHelper unchanged.
     */
    public static final String NORMAL_LOGIN_EVENTKEY = "login";
    public static final String DIRECT_LOGIN_EVENTKEY = "dirlogin";
    public static final String FACEBOOK_LOGIN_EVENTKEY = "facebook";
    public static final String TWITTER_LOGIN_EVENTKEY = "twitter";
    public static final String GOOGLE_LOGIN_EVENTKEY = "google";
    public static final String HUAWEI_LOGIN_EVENTKEY = "huawei";
    public static final String MIGRATE_CODE_LOGIN_EVENTKEY = "migrate_code";
    public static final String REGISTER_EVENTKEY = "register";

    public static final int AUTH_FAIL_FLAG = 1;
    public static final int LOGIN_FAIL_FLAG = 2;

    public static boolean hasLogin(){
        return UserInfo.getInstance().isLoggedIn();
    }

    //判断是不是第三方登录，有可能其他第三方
    public static boolean isThirdPlatLogin(UserType loginType) {
        // A null type counts as not third-party instead of throwing.
        if (loginType == null) {
            return false;
        }

        // Only these three types return true; every other UserType returns false.
        return UserType.FACEBOOK_TYPE == loginType || UserType.TWITTER_TYPE == loginType
                || UserType.GOOGLE_TYPE == loginType;
    }

    public static void report(Context mContext,int errorCode, String eventKey,String message){
        String userId = UserInfo.getInstance().getAccountId();
        // The loginAccount field is filled from the server token, not from a login name.
        String loginAccount = UserInfo.getInstance().getServerToken();
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String packageName = SdkState.getInstance().getPackageName();

        JSONObject param = new JSONObject();
        // A JSONException is only printed; the fields put before it still go into the report.
        try {
            param.put("msg", message);
            param.put("errorCode", errorCode);
            param.put("userId", userId);
            param.put("gameId", gameId);
            param.put("gameCode", gameCode);
            param.put("packageName", packageName);
            param.put("loginAccount", loginAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AFSDKHelper.reportLoginErrorInfo(mContext, eventKey, param.toString());
    }
}
