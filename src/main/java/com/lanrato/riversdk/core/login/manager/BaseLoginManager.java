package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the channel login managers: signs in with a third-party platform and hands its tokens to
 * the channel's login request (loginWithFacebook).
 */
public abstract class BaseLoginManager {
    public static final String TAG = "BaseLoginManager";

    /**
     * The platform sign-in whose result is still awaited; an older one, or one left when release
     * ran, is dropped when its result comes.
     */
    private FacebookWrapper.FBCallback<Bundle> pendingAuth;

    /**
     * Logs in to the channel server with the tokens of the platform's sign-in.
     */
    protected abstract void loginWithFacebook(Activity activity, String sdkToken, String businessToken,
                                              boolean isShowLoginView, RequestCallback<Map<String, String>> callback);

    /**
     * Signs in with the platform, reusing a valid platform session, then logs in to the server.
     */
    protected void loginWithPlatform(Activity activity, UserType userType, boolean isShowLoginView, Bundle params,
                                     RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "loginWithPlatform userType=" + userType + " params=" + params);
        // Sign-ins that reuse the session still go through pendingAuth, so only the latest one's
        // result logs in.
        signIn(activity, userType, FacebookWrapper.LOGIN_REUSE_SESSION, isShowLoginView, callback);
    }

    /**
     * Signs in again with a new platform session (after the server refused the old one) and logs
     * in; failures go to the callback.
     */
    protected void reloginWithPlatform(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "reloginWithPlatform userType=" + userType);
        signIn(activity, userType, FacebookWrapper.LOGIN_FRESH, false, callback);
    }

    /**
     * Ends the platform session; the callback, when given, gets 1 and an empty map.
     */
    protected void logoutPlatform(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "logoutPlatform userType=" + userType);
        // Facebook's LoginManager is only touched once its SDK is initialized. The callback gets
        // success either way.
        if (UserType.FACEBOOK_TYPE == userType && FacebookSdk.isInitialized()) {
            // Fully qualified because LoginManager in this SDK's manager package is a different
            // class.
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        if (callback != null) {
            callback.onSuccess(1, new HashMap<String, String>());
        }
    }

    /**
     * Passes the result of a platform screen on to the platform.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops a platform sign-in still awaited, so its result no longer reaches a caller that is
     * gone.
     */
    public void release(Context context) {
        pendingAuth = null;
    }

    private void signIn(final Activity activity, final UserType userType, int loginType, final boolean isShowLoginView,
                        final RequestCallback<Map<String, String>> callback) {
        // Only Facebook is handled. Other types fail at once with code 0 and leave pendingAuth
        // unchanged.
        if (UserType.FACEBOOK_TYPE != userType) {
            callback.onFailure(0, "login type " + userType + " is not supported");
            return;
        }
        FacebookWrapper.FBCallback<Bundle> authCallback = new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (isDropped(this)) {
                    return;
                }
                // Tokens come from the accessToken and businessToken keys, and a missing one
                // arrives as null.
                loginWithFacebook(activity, result.getString("accessToken"), result.getString("businessToken"),
                        isShowLoginView, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isDropped(this)) {
                    return;
                }
                // Only failures are reported; a cancel reaches the callback without a report.
                LoginManager.report(activity, LoginManager.AUTH_FAIL_FLAG, LoginManager.FACEBOOK_LOGIN_EVENTKEY, msg);
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                if (isDropped(this)) {
                    return;
                }
                callback.onFailure(FacebookWrapper.CANCEL, ResourceUtils.getString(activity, "r1_user_cancel"));
            }
        };
        // Set before facebookLogin, so a result delivered during that call still matches. A newer
        // signIn replaces it and drops the older one.
        pendingAuth = authCallback;
        FacebookWrapper.getInstance().facebookLogin(activity, false, loginType, authCallback);
    }

    /**
     * True when the callback is not the awaited sign-in; the awaited one is cleared as it answers.
     */
    private boolean isDropped(FacebookWrapper.FBCallback<Bundle> authCallback) {
        // Identity comparison. Each signIn creates a new callback, so only the latest one matches.
        if (authCallback != pendingAuth) {
            LogHelper.w(TAG, "platform sign-in result dropped");
            return true;
        }
        // Cleared on the first answer, so a second result from the same callback is dropped too.
        pendingAuth = null;
        return false;
    }
}
