package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * Sign-in plugin of one platform, registered as a router service at "/{platform}/auth" and called
 * by AuthManager.
 */
public abstract class AuthHandler implements ComponentHandler {

    /**
     * Called by AuthManager; hands over to initConfig.
     */
    public void init(Context context, PlatformInfo.PlatformConfig platformConfig, AuthCallback<Integer> authCallback) {
        // Separate from the context-only init of ComponentHandler; this is the one that carries
        // the platform config.
        initConfig(context, platformConfig, authCallback);
    }

    /**
     * Called by AuthManager; hands over to authorizeWithParams.
     */
    public void auth(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, Bundle params,
                     AuthCallback<Bundle> authCallback) {
        // Sign-in always runs through the params variant; authorize is never called from here.
        authorizeWithParams(activity, platformConfig, authType, params, authCallback);
    }

    /**
     * Releases what the handler holds; nothing by default.
     */
    public void dispose(Context context) {
    }

    public abstract void initConfig(Context context, PlatformInfo.PlatformConfig platformConfig, AuthCallback<Integer> authCallback);

    public abstract void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType,
                                   AuthCallback<Bundle> authCallback);

    public abstract void authorizeWithParams(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType,
                                             Bundle params, AuthCallback<Bundle> authCallback);

    /**
     * The platform's sign-in screen answers here, so the host must forward its activity results.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onAppCreate(Context context);
}
