package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 *
 * Api Interface
 */
public interface SdkApi {
    /**
     * sdk init
     *
     * @param activity
     */
    void sqSDKInit(Activity activity);

    /**
     * sdk init
     *
     * @param activity
     * @param callback
     */
    void sqSDKInit(Activity activity,  SDKCallback callback);

    /**
     * Login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKPresentLoginView(Activity activity, SDKCallback sdkCallback);

    /**
     * guest login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKGuestLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * Logout
     *
     * @param context
     * @param sdkCallback
     */
    void sqSDKLogout(Context context, SDKCallback sdkCallback);

    /**
     * Switch account callback
     *
     * @param callback
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    /**
     * Account bind callback
     *
     * @param callback
     */
    void sqSDKSetAccountBindCallback(SDKCallback callback);

    /**
     * auto login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * FB account login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKFacebookLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * line login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKLineLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * Naver login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKNaverLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * google login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKGoogleLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * twitter login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKTwitterLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * Huawei login
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKHuaweiLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * bindPlatform
     *
     * @param activity
     * @param userType
     * @param sdkCallback
     */
    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback);

    /**
     * unbindPlatform
     *
     * @param activity
     * @param userType
     * @param sdkCallback
     */
    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback);

    /**
     * Whether a user is logged in
     *
     * @return
     */
    boolean sqSDKhasLogin();

    /**
     * Open FAQ center
     *
     * @param activity
     */
    void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback);

    /**
     * Open local FAQ center
     *
     * @param activity
     */
    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback showViewCallback);

    /**
     * Get redirect deep link data
     *
     * @param activity
     * @param intent
     * @param sdkCallback
     */
    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback sdkCallback);

    /**
     * Facebook賬號綁定好友列表
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback sdkCallback);

    /**
     * Invite Facebook friends
     *
     * @param activity
     * @param msg
     */
    void sqSDKInviteFBFriends(Activity activity, String msg, String token, SDKCallback callback);

    /**
     * Facebook social center
     *
     * @param activity
     * @param content
     * @param link
     * @param imageUrl
     */
    void sqSDKPresentFacebookSocialCenter(Activity activity, String content, String link, String imageUrl);

    /**
     * 自定义Face链接分享
     *
     * @param activity
     * @param title
     * @param content
     * @param link
     * @param imageUrl
     * @param quote
     * @param sdkCallback
     */
    void sqSDKFacebookShare(Activity activity, String title, String content, String link, String imageUrl, String quote, SDKCallback sdkCallback);

    /**
     * show user center
     *
     * @param activity
     * @param showViewCallback
     */
    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback showViewCallback);

    /**
     * 打开游戏客服帮助中心
     *
     * @param activity
     */
    void sqSDKOpenGameHelper(Activity activity);

    /**
     * Open website
     *
     * @param activity
     * @param url
     * @param showViewCallback
     */
    void sqSDKOpenLink(Activity activity, String url, ShowViewCallback showViewCallback);

    /**
     * 打开悬浮窗
     *
     * @param activity
     * @param floatUrl
     * @param title
     * @param position
     */
    void sqSDKOpenWebFloatView(Activity activity, String floatUrl, String title, String position);

    /**
     * 设置本地化语言包
     *
     * @param activity
     * @param appLanguageCode
     */
    void sqSDKSetLocalLanguage(Activity activity, int appLanguageCode);

    /**
     * Game code report
     *
     * @param activity
     * @param props
     */
    void sqSDKReportServerCode(Activity activity, String props);

    /**
     * Game code report
     *
     * @param activity
     * @param platform platform of game code
     * @param serverCode game code
     * @param roleInfo role info
     */
    void sqSDKReportServerCode(Activity activity, String platform, String serverCode, String roleInfo);

    /**
     * Track a game event
     *
     * @param eventName Event name
     * @param key
     * @param value
     */
    void sqSDKTrackGameEvent(String eventName, String key, String value);

    /**
     * Report a Google event
     *
     * @param eventCategory
     * @param eventAction
     */
    void sqSDKReportGoogleEvent(Context context, String eventCategory, String eventAction);

    /**
     * facebook report
     *
     * @param context  context
     * @param eventName facebook report event name
     * @param price price
     * @param currency currency
     */
    void sqSDKReportFacebookEvent(Context context, String eventName, double price, String currency);

    /**
     * river normal Kakao share
     *
     * @param activity
     * @param templateId  templateId
     * @param linkUrl link
     * @param iconUrl icon
     * @param title title
     * @param description description
     * @param callback Callback
     */
    void sqSDKKakaoShare(Activity activity, String templateId, String linkUrl, String iconUrl, String title, String description, SDKCallback callback);

    /**
     * Share to a social APP
     *
     * @param activity
     * @param shareType
     * @param title
     * @param subTitle
     * @param imageUrl
     * @param linkUrl
     * @param twitterSuffix
     * @param callback  Callback
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType shareType, String title, String subTitle, String imageUrl, String linkUrl, String twitterSuffix, SDKCallback callback);

    /**
     * Share to a social APP
     *
     * @param activity
     * @param shareType
     * @param title
     * @param subTitle
     * @param imageUrl
     * @param callback  Callback
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType shareType, String title, String subTitle, String imageUrl, SDKCallback callback);

    /**
     * Bundle form of the server code report, unlike the String overloads above.
     */
    void sqSDKReportServerCode(Activity activity, Bundle props);

    /**
     * sqSDKInAppPurchase
     *
     * @param activity
     * @param params
     * @param callback Callback
     */
    void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback);

    /**
     * sqSDKInAppPurchase
     *
     * @param activity
     * @param pId
     * @param pName
     * @param pPrice
     * @param pDesc
     * @param serverId
     * @param roleId
     * @param callbackInfo
     * @param callback Callback
     */
    void sqSDKInAppPurchase(Activity activity, String pId, String pName, String pPrice, String pDesc, String serverId, String roleId, String callbackInfo, SDKCallback callback);

    /**
     * sqSDKInAppPurchase
     *
     * @param activity
     * @param pId
     * @param pName
     * @param pPrice
     * @param pDesc
     * @param serverId
     * @param roleId
     * @param callbackInfo
     * @param currency
     * @param quantity
     * @param callback Callback
     */
    void sqSDKInAppPurchase(Activity activity, String pId, String pName, String pPrice, String pDesc, String serverId, String roleId, String callbackInfo, String currency, int quantity, SDKCallback callback);

    /**
     * sqSDKInAppPurchase
     *
     * @param activity
     * @param pId
     * @param pName
     * @param pPrice
     * @param pDesc
     * @param serverId
     * @param roleId
     * @param callbackInfo
     * @param quantity
     * @param callback Callback
     */
    void sqSDKInAppPurchase(Activity activity, String pId, String pName, String pPrice, String pDesc, String serverId, String roleId, String callbackInfo, int quantity, SDKCallback callback);

    /**
     * Open social live chat
     *
     * @param activity
     */
    void sqSDKPresentOnlineChatView(Activity activity);

    /**
     * Open Naver SDK main view
     *
     * @param activity
     */
    void sqSDKPresentNaverSDKMainView(Activity activity);

    /**
     * Request Google virtual products
     *
     * @param activity
     * @param skuList
     * @param callback
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);

    /**
     * Request Google virtual products
     *
     * @param activity
     * @param itemType
     * @param skuList
     * @param callback
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, int itemType, List<String> skuList, SDKCallback callback);

    /**
     * Show notice
     *
     * @param context
     * @param showViewCallback
     */
    void sqSDKPresentNoticeView(Context context, ShowViewCallback showViewCallback);

    /**
     * Show user binding center
     *
     * @param activity
     * @param sdkCallback
     */
    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback sdkCallback);

    /**
     * Set ad channel data callback
     *
     * @param activity
     * @param callback
     */
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    /**
     * sqSDKSetGameVersion
     *
     * @param gameVersion
     */
    void sqSDKSetGameVersion(String gameVersion);

    /**
     * Lifecycle hooks that the host activity forwards to the SDK, one per Activity callback.
     */
    void onCreate(Activity activity);


    void onStart(Activity activity);


    void onResume(Activity activity);


    void onStop(Activity activity);


    void onPause(Activity activity);

    void onNewIntent(Activity activity, Intent intent);


    /**
     * Forward every result here so that flows such as third-party login can complete.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);
}
