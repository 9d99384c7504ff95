/*
 * Holds a platform and a callback and hands itself to the shared AuthManager, which reads both on
 * every call to pick the handler and report results. Setters return this so calls chain, for
 * example new AuthAction().setPlatform(p).setCallback(cb).auth(activity, type). The platform
 * should be set before any of the delegating methods runs, since each one checks it first.
 */
package com.lanrato.riversdk.core.auth.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthManager;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

public class AuthAction {
    public static final String NAME = "AuthAction";
    private PlatformInfo.Platform platform;
    /**
     * May stay null; AuthManager's failure path in auth skips a null callback.
     */
    private AuthCallback callback;

    public  AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthCallback getCallback() {
        return callback;
    }

    public AuthAction setCallback(AuthCallback callback) {
        this.callback = callback;
        return this;
    }

    public void init(Context context) {
        AuthManager.getInstance().init(context, this);
    }

    public void auth(Activity activity, int loginType) {
        // Uses the AuthManager overload that supplies an empty Bundle as params.
        AuthManager.getInstance().auth(activity, loginType, this);
    }

    public void auth(Activity activity, int loginType, Bundle params) {
        AuthManager.getInstance().auth(activity, loginType, params, this);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    /**
     * Delegates to AuthManager, which passes only the context to the platform handler's dispose.
     */
    public void dispose(Context context) {
        AuthManager.getInstance().dispose(context, this);
    }
}
