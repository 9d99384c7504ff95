package com.lanrato.riversdk.core.login;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * Callback of a login or register request: hands the response on to the wrapped callback and
 * reports a failed request (an error, or a result other than 1) under the event key of its user
 * type, or of register once markAsRegister was called.
 */
public class LoginRequestCallback implements JsonCallback<JSONObject> {

    private final UserType userType;

    private final JsonCallback<JSONObject> callback;

    private boolean isRegister = false;

    public LoginRequestCallback(UserType userType, JsonCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    public void markAsRegister() {
        isRegister = true;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        // A null result is passed on without a report. optInt gives 0 when "result" is missing, so
        // that counts as a failure.
        if (result != null && result.optInt("result") != 1) {
            report(result.optString("msg"));
        }
        // Failed results are still handed on after the report, so the caller handles them as well.
        callback.callbackSuccess(result);
    }

    @Override
    public void callbackError(String errorMsg) {
        report(errorMsg);
        callback.callbackError(errorMsg);
    }

    private void report(String msg) {
        LoginManager.report(RiverSDKApplicationProxy.getApplication(), LoginManager.LOGIN_FAIL_FLAG, getEventKey(), msg);
    }

    private String getEventKey() {
        // Register takes precedence over the user type. markAsRegister must be called before the
        // response arrives to take effect.
        if (isRegister) {
            return LoginManager.REGISTER_EVENTKEY;
        }
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return LoginManager.DIRECT_LOGIN_EVENTKEY;
            case FACEBOOK_TYPE:
                return LoginManager.FACEBOOK_LOGIN_EVENTKEY;
            case TWITTER_TYPE:
                return LoginManager.TWITTER_LOGIN_EVENTKEY;
            case GOOGLE_TYPE:
                return LoginManager.GOOGLE_LOGIN_EVENTKEY;
            default:
                return LoginManager.NORMAL_LOGIN_EVENTKEY;
        }
    }
}
