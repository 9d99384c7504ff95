/*
 * Routes sign-in work from an AuthAction to the auth handler registered for that action's
 * platform, through one shared instance. Each entry point first asks the inherited AUTH component
 * checker whether the action's platform passes. It then casts the handler taken from the inherited
 * componentHandlers map, keyed by platform, and forwards the call. init and auth also pass that
 * platform's entry from PlatformInfo.platformConfigs together with the action's callback. Only
 * auth reports a failed platform check to the callback; the other methods just return.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.ComponentManager;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.action.AuthAction;

import java.lang.ref.WeakReference;

public class AuthManager extends ComponentManager {
    private static final String TAG = "RiverAuthHandler";
    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile AuthManager instance = null;

    private AuthManager() {}

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the inner
     * recheck stops two threads that both passed the outer check from each building an instance.
     */
    public static AuthManager getInstance() {
        if(instance == null) {
            synchronized (AuthManager.class) {
                if(instance == null) {
                    instance = new AuthManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context, AuthAction action) {
        LogHelper.d(TAG, "init");
        // The handler is initialised with the platform's config and the action's callback, so
        // later auth calls can report through it.
        if(action != null && getComponentChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler)componentHandlers.get(action.getPlatform());
            PlatformInfo.PlatformConfig config = PlatformInfo.platformConfigs.get(action.getPlatform());
            handler.init(context, config, action.getCallback());
        }
    }

    public void auth(Activity activity, int loginType, AuthAction action) {
        // A fresh empty Bundle is passed, so handlers always receive non-null params.
        auth(activity, loginType, new Bundle(), action);
    }

    public void auth(Activity activity, int loginType, Bundle params, AuthAction action) {
        LogHelper.d(TAG, "auth type=" + loginType);

        // A null action, or an activity that ActivityUtils does not report as alive, ends the call
        // with no callback at all.
        if(action != null && ActivityUtils.isActivityAlive(activity)) {
            WeakReference<Activity> actRef = new WeakReference<>(activity);

            if(getComponentChecker(ComponentType.AUTH).checked(action.getPlatform())) {
                AuthHandler handler = (AuthHandler)componentHandlers.get(action.getPlatform());
                PlatformInfo.PlatformConfig config = PlatformInfo.platformConfigs.get(action.getPlatform());
                handler.auth(actRef.get(), config, loginType, params, action.getCallback());
            } else {
                if(action.getCallback() != null) {
                    // Failure is reported with code 0; with no callback set, the call ends
                    // silently.
                    action.getCallback().onFailure(0, "params error!!");
                }
            }
        }
    }

    /**
     * The host activity's result is passed on unchanged, and no platform config is looked up here.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction action) {
        LogHelper.d(TAG, "onActivityResult");

        if(action != null && getComponentChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler)componentHandlers.get(action.getPlatform());
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose(Context context, AuthAction action) {
        LogHelper.d(TAG, "dispose");

        if(action != null && getComponentChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler)componentHandlers.get(action.getPlatform());
            handler.dispose(context);
        }
    }
}
