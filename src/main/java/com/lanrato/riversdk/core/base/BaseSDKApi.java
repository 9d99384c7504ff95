/*
 * Supplies what channel SDK entries share: helpers their init and callback code uses, default
 * SdkApi calls, and activity lifecycle forwarding to AdSdkManager. Platform sign-in, Kakao share
 * and product queries report success as code 1 with a result map and cancel as -1 with an empty
 * map. Failures reach the game through errorCallback, as the code plus a "msg" entry. Platform
 * sign-in keeps its AuthAction in a field so that the onActivityResult the host forwards later
 * reaches it. Web pages register the game's ShowViewCallback in SDKCallbackInstance's WEBVIEW slot
 * before they open.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.action.AuthAction;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.tracking.AdSdkManager;
import com.lanrato.riversdk.core.util.SdkLocaleUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.helper.GM99PaymentHelper;
import com.lanrato.riversdk.gm99.share.ShareActionHandler;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the channel SDK entries: the helpers they call while initialising and answering the
 * game, the activity lifecycle the host forwards, and the SdkApi calls a channel does not
 * override. A call the SDK has no code for answers the game with code 0 and a "msg", as an
 * unsupported request.
 */
public abstract class BaseSDKApi implements SdkApi {
    public static final String TAG = "BaseSDKApi";

    /** Purchase type of an in-app product (PurchaseInfo); 2 is a subscription. */
    private static final int PURCHASE_TYPE_INAPP = 1;

    /** The share in progress, kept so a newer share replaces it. */
    protected ShareActionHandler shareAction;

    /** The platform sign-in waiting for its screen's answer. */
    private AuthAction authAction;

    /*****************初始化辅助***************/
    protected void initLogParams(Context context, String logTag) {
        // A throwaway BaseComponent does the debug setup, and nothing of it is kept after this
        // call.
        new BaseComponent().initDebug(context, logTag);
    }

    protected void initSDKLocale(Context context) {
        SdkLocaleUtil.applyDefaultLocale(context);
    }

    protected void facebookInit(Context context) {
        // The Facebook app id is read from SdkState's config map at call time, so the config has
        // to be in place before this is called.
        FacebookWrapper.getInstance().init(context, SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
    }

    /**
     * The one place the init callback is answered: 1 once the SDK state is set up.
     */
    protected void handleInit(Context context, DataBundle sdkBundle, SDKCallback callback) {
        // sdkBundle must not be null: its size is logged before anything else, even when there is
        // no callback.
        LogHelper.i(TAG, "handleInit sdkBundle size = " + sdkBundle.size());
        // With no callback the init result is dropped and nothing else happens.
        if (callback == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("msg", "init success");
        callback.onResult(1, result);
    }

    /**
     * callback must not be null, and unsupported checks it first. Example: errorCallback(0, "x",
     * cb) calls cb.onResult(0, {msg=x}).
     */
    protected void errorCallback(int statusCode, String msg, SDKCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(statusCode, result);
    }

    /**
     * Passes a request's result on to the game: its map on success, its code and "msg" otherwise.
     */
    protected RequestCallback<Map<String, String>> forwardTo(final SDKCallback callback) {
        // Failure and error reach the game the same way, as the status code plus a one-entry "msg"
        // map. Success passes the request's own code and map on unchanged.
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> resultMap) {
                callback.onResult(statusCode, resultMap);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }
        };
    }

    /**
     * Bundle keys as the purchase parameters are named; a missing purchaseType is an in-app
     * purchase.
     */
    protected PurchaseInfo convertPurchaseInfo(Bundle bundle) {
        // Missing string keys become "" rather than null. Example: a Bundle with only productId
        // "gem100" gives "gem100" as the product id, "" for every other text and purchase type 1.
        return new PurchaseInfo(bundle.getString("roleId", ""), bundle.getString("roleName", ""),
                bundle.getString("roleLevel", ""), bundle.getString("serverId", ""),
                bundle.getString("productId", ""), bundle.getString("cpOrderId", ""),
                bundle.getString("cpProductId", ""), bundle.getString("attachStr", ""),
                bundle.getInt("purchaseType", PURCHASE_TYPE_INAPP));
    }

    /**
     * A null callback only logs. Otherwise the game gets code 0 and the message "<call> is not
     * supported".
     */
    private void unsupported(String call, SDKCallback callback) {
        LogHelper.w(TAG, call + " is not supported");
        if (callback != null) {
            errorCallback(0, call + " is not supported", callback);
        }
    }

    /*****************SdkApi***************/
    @Override
    public void sqSDKInit(Activity activity) {
        // Delegates to the two-argument form with null as the second argument.
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        unsupported("sqSDKSetSwitchAccountCallback", callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        unsupported("sqSDKSetAccountBindCallback", callback);
    }

    /**
     * LINE sign-in through AuthManager's /line/auth handler, with the LINE channel of the platform
     * config; its result Bundle is the result map.
     */
    @Override
    public void sqSDKLineLogin(Activity activity, final SDKCallback callback) {
        platformLogin(activity, PlatformInfo.Platform.LINE, callback);
    }

    /**
     * Signs in with a platform's auth handler; the platform's screen answers through onActivityResult.
     */
    private void platformLogin(Activity activity, PlatformInfo.Platform platform, final SDKCallback callback) {
        // Each call builds a new AuthAction and overwrites the field, so only the latest sign-in
        // receives the results that onActivityResult forwards.
        authAction = new AuthAction().setPlatform(platform).setCallback(new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> map = new HashMap<>();
                // Each Bundle value is turned into text with String.valueOf, so a null value
                // becomes "null" and a number such as 42 becomes "42".
                for (String key : result.keySet()) {
                    map.put(key, String.valueOf(result.get(key)));
                }
                // Success always reports code 1, whatever the handler returned.
                callback.onResult(1, map);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onCancel() {
                // Cancel is code -1 with an empty map and no "msg" entry.
                callback.onResult(-1, new HashMap<String, String>());
            }
        });
        // Starts the sign-in with auth type 0; the result arrives later through the callback
        // above.
        authAction.auth(activity, 0);
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        unsupported("sqSDKNaverLogin", callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        platformLogin(activity, PlatformInfo.Platform.GOOGLEPLAY, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        unsupported("sqSDKTwitterLogin", callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        unsupported("sqSDKHuaweiLogin", callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        unsupported("sqSDKBindPlatform", callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        unsupported("sqSDKUnbindPlatform", callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        // Login state comes from LoginManager, not from UserInfo, which the help and bind-centre
        // calls check.
        return LoginManager.hasLogin();
    }

    /**
     * The SDK holds its FAQ as a web page only, so the local FAQ is that page.
     */
    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback showViewCallback) {
        sqSDKPresentFAQView(activity, showViewCallback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        // forwardTo adapts the game callback to the request callback the share manager expects.
        SocialShareManager.getInstance().getDeepLinkData(activity, intent, forwardTo(callback));
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        SocialShareManager.getInstance().getFBFriendInfo(activity, callback);
    }

    /**
     * The game request goes to the friends the player picks; it has no title and no recipient
     * token field, so the token is not sent.
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String msg, String token, SDKCallback callback) {
        SocialShareManager.getInstance().inviteFBFriends(activity, null, msg, callback);
    }

    /**
     * 客服帮助中心: the customer-service chat page, for a logged-in user.
     */
    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        // Without a logged-in user, a toast with the a1_toast_login_info string is shown and no
        // page opens.
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        // The chat page starts directly and no ShowViewCallback is registered, unlike the notice
        // and bind-centre pages.
        GM99PaymentHelper.startWebActivity(activity, GM99PaymentHelper.buildWebIntent(activity, WebViewUtil.WebType.CHATVIP, null));
    }

    /**
     * The language id (1..14, SdkLocaleUtil) is kept as the SDK language and applied at once.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int appLanguageCode) {
        UserInfo.getInstance().setLoginCount(appLanguageCode);
        SdkLocaleUtil.applyLocaleConfig(activity, appLanguageCode);
    }

    /**
     * The props are a JSON object with the keys of the Bundle form.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String props) {
        Bundle bundle = new Bundle();
        try {
            // Every JSON value is turned into text with optString. For example, {"level":5} puts
            // "5" under "level", and a nested object becomes its JSON text.
            JSONObject json = new JSONObject(props);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.optString(key));
            }
        } catch (Exception e) {
            // Malformed props are logged and nothing is reported, so the Bundle form is never
            // called.
            LogHelper.e(TAG, "sqSDKReportServerCode bad props: " + props);
            return;
        }
        // Hands the filled Bundle to the Bundle overload.
        sqSDKReportServerCode(activity, bundle);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventCategory, String eventAction) {
        Bundle params = new Bundle();
        // eventCategory becomes the Firebase event name, and eventAction is its single "action"
        // parameter.
        params.putString("action", eventAction);
        FirebaseAnalytics.getInstance(context).logEvent(eventCategory, params);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double price, String currency) {
        Bundle params = new Bundle();
        // price is the event's value to sum, and currency is its only extra parameter.
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        AppEventsLogger.newLogger(context).logEvent(eventName, price, params);
    }

    /**
     * The content goes to the Kakao social handler; the template id is not used.
     */
    @Override
    public void sqSDKKakaoShare(Activity activity, String templateId, String linkUrl, String iconUrl, String title,
                                String description, SDKCallback callback) {
        // linkUrl goes into the content's target and iconUrl into its imageUrl.
        ShareContent content = new ShareContent();
        content.title = title;
        content.description = description;
        content.target = linkUrl;
        content.imageUrl = iconUrl;
        new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO).shareContent(activity, content,
                new ResultCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        // Success reports code 1 with an empty map; the handler's result Bundle is
                        // not passed on.
                        callback.onResult(1, new HashMap<String, String>());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        errorCallback(errorCode, errorMessage, callback);
                    }

                    @Override
                    public void onCancel() {
                        callback.onResult(-1, new HashMap<String, String>());
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Map<String, Object> extData) {
                        // An error is reported like a failure, and extData is dropped.
                        onFailure(errorCode, errorMessage);
                    }
                });
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType shareType, String title, String subTitle, String imageUrl,
                                      SDKCallback callback) {
        SocialShareManager.getInstance().shareToSocialApp(activity, shareType, title, null, imageUrl, callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        // There is no game callback here, so this call only logs.
        unsupported("sqSDKPresentNaverSDKMainView", null);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        // Without an item type, product details are queried as in-app products (type 1).
        sqSDKRequestGoogleSkuDetail(activity, PURCHASE_TYPE_INAPP, skuList, callback);
    }

    /**
     * The result map holds each product id with its details as JSON.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int itemType, List<String> skuList, final SDKCallback callback) {
        PurchaseInstrumentation.getInstance().queryProductIdDetails(activity, PlatformInfo.Platform.GOOGLEPLAY, itemType, skuList,
                new PurchaseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // JsonUtil turns each top-level key of the result JSON into a map entry.
                        callback.onResult(1, JsonUtil.jsonObjectToMap(result));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        errorCallback(errorCode, errorMsg, callback);
                    }

                    @Override
                    public void onCancel() {
                        callback.onResult(-1, new HashMap<String, String>());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                        errorCallback(errorCode, errorMsg, callback);
                    }
                });
    }

    /**
     * 公告: the announcement page for the current role.
     */
    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback showViewCallback) {
        // A context that is not an Activity, such as the application, falls back to the activity
        // that RiverSDKApplicationProxy reports as current.
        Activity activity = context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
        Bundle bundle = new Bundle();
        // Unlike the bind centre, the notice page opens without a login check, using whatever role
        // data UserInfo holds.
        bundle.putString("role_id", UserInfo.getInstance().getRoleId());
        bundle.putString("roleName", UserInfo.getInstance().getRoleName());
        bundle.putString("sid", UserInfo.getInstance().getServerCode());
        // The callback goes into the WEBVIEW slot before the page opens so the web screen can
        // answer it. It replaces any earlier web-view callback.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        GM99PaymentHelper.openWebView(activity, WebViewUtil.WebType.ANNOUNCEMENT, bundle);
    }

    /**
     * 绑定中心: the account bind page, for a logged-in user.
     */
    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback showViewCallback) {
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        // The bind page is opened with no extra parameters.
        GM99PaymentHelper.openWebView(activity, WebViewUtil.WebType.UPDATE, null);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        RiverDataMonitor.getInstance().setGameVersion(gameVersion);
    }

    /*****************Activity周期方法***************/
    @Override
    public void onCreate(Activity activity) {
        // Activity creation reaches the ad SDKs as onAppCreate. Restart, resume and new intents
        // are not forwarded to them.
        AdSdkManager.getInstance().onAppCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        AdSdkManager.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        AdSdkManager.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onStop(Activity activity) {
        AdSdkManager.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        AdSdkManager.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are ignored until a platform sign-in has started. The field is not cleared
        // afterwards, so every later result also reaches the last AuthAction.
        if (authAction != null) {
            authAction.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
