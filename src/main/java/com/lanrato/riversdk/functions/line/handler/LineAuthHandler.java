/*
 * Connects LINE sign-in, registered under the route "/line/auth", to one LineApi held by the
 * handler. initConfig sets the initialized flag and passes the platform config's app id to
 * LineApi.init. If that has not yet happened, authorizeWithParams runs it on first use, then picks
 * a login flow from authType: 0 uses LineApi.login and forwards its result, 1 starts a browser
 * login. onActivityResult passes every activity result straight to LineApi.
 */
package com.lanrato.riversdk.functions.line.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.line.LineApi;
import com.lanrato.riversdk.functions.line.LineWrapper.LineCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * Tag: LINE 授权接口的具体处理器
 */
@RiverRoute(path = "/line/auth")
public class LineAuthHandler extends AuthHandler {

    /**
     * Log tag, resolved to the simple class name "LineAuthHandler".
     */
    public static final String TAG = LineAuthHandler.class.getSimpleName();

    /**
     * Only initConfig sets this, and only when given a non-null config. authorizeWithParams reads
     * it to decide on lazy initialization. Nothing resets it to false.
     */
    private boolean initialized = false;

    /**
     * The one LineApi per handler, shared by initialization, both login flows and activity
     * results.
     */
    private LineApi lineApi = new LineApi();

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    /**
     * LINE 初始化配置
     *
     * @param context          上下文
     * @param platformConfig   初始化 sdk 需要的配置
     * @param authCallback     初始化的结果回调
     */
    @Override
    public void initConfig(Context context, PlatformInfo.PlatformConfig platformConfig, AuthCallback<Integer> authCallback) {
        // The config is serialized to JSON and logged before the null check, so a null config is
        // logged too.
        LogHelper.i(TAG, "init config = " + StringUtils.toJsonString(platformConfig));
        // With a null config nothing happens: the flag stays false and the callback is not
        // invoked, so the caller gets no result.
        if (platformConfig != null) {
            initialized = true;
            lineApi.init(context, platformConfig.getAppId());
            if (authCallback != null) {
                // Success is reported with the value 1, right after LineApi.init returns.
                authCallback.onSuccess(1);
            }
        }
    }

    /**
     * 执行登录操作
     *
     * @param activity         上下文
     * @param platformConfig   初始化 sdk 需要的配置
     * @param authType         登录的方式
     * @param authCallback     登录的结果回调
     */
    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, AuthCallback<Bundle> authCallback) {
        authorizeWithParams(activity, platformConfig, authType, new Bundle(), authCallback);
    }

    /**
     * 执行登录操作，携带额外参数
     *
     * @param activity         上下文
     * @param platformConfig   初始化 sdk 需要的配置
     * @param authType         登录的方式
     * @param params           登录需要携带的参数
     * @param authCallback     登录的结果回调
     */
    @Override
    public void authorizeWithParams(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, Bundle params, AuthCallback<Bundle> authCallback) {
        LogHelper.d(TAG, "auth type = " + authType + " config = " + StringUtils.toJsonString(platformConfig));
        // Without a callback no login starts, so a caller that passes null gets no login at all.
        if (lineApi == null || authCallback == null) {
            return;
        }
        // Lazy initialization uses the activity's application context and a null callback, so its
        // result is not reported. If platformConfig is null, initialized stays false and the
        // switch below still runs.
        if (!initialized) {
            initConfig(activity.getApplicationContext(), platformConfig, null);
        }
        // authType 0 logs in through the LINE app and 1 through the browser. Any other value, for
        // example 2, returns with no callback call.
        switch (authType) {
            case 0:
                loginWithLine(activity, authCallback);
                break;
            case 1:
                loginWithBrowser(activity, authCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 使用 LINE 登录
     *
     * @param activity  上下文
     * @param callback  登录的结果回调
     */
    private void loginWithLine(Activity activity, final AuthCallback<Bundle> callback) {
        if (callback == null) {
            return;
        }
        // Adapts LineCallback to AuthCallback. The success Bundle is passed on unchanged, and the
        // status code and message of a failure, as well as a cancel, are forwarded as they are.
        lineApi.login(activity, new LineCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle loginResult) {
                callback.onSuccess(loginResult);
            }

            @Override
            public void onFailed(int statusCode, String errorMessage) {
                callback.onFailure(statusCode, errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * 使用 WEB 页面登录
     *
     * @param activity  上下文
     * @param callback  登录的结果回调
     */
    private void loginWithBrowser(Activity activity, final AuthCallback<Bundle> callback) {
        if (callback == null) {
            return;
        }
        // Browser login is started, then success is reported at once with an empty Bundle, so the
        // callback gets no login data from this path.
        lineApi.loginWithBrowser(activity);
        callback.onSuccess(new Bundle());
    }

    /**
     * LINE 页面回调
     *
     * @param activity    上下文
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        携带数据
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded whatever the requestCode is; LineApi gets every one.
        lineApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAppCreate(Context context) {

    }
}
