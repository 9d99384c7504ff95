/*
 * Acts as the GM99 channel's implementation of the SDK facade: it takes the game's calls for init,
 * login, role reporting, web pages, purchases, logout, sharing, event tracking and Activity
 * lifecycle, and hands each one to singleton managers. The singletons carry the shared state.
 * UserInfo's login flag decides whether most pages and purchases may open, and SDKCallbackInstance
 * holds the game's callbacks by type until other components deliver a result. FloatViewManager
 * keeps the current role for the floating button. sqSDKInit has to run first, because it sets the
 * base URL, loads SdkState's config and initializes UserInfo, which later calls read. Role
 * reporting is the step that shows the float view and starts the post-entry flows.
 */
package com.lanrato.riversdk.gm99;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.base.BaseSDKApi;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.ApiPath;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.manager2.FirebaseManager;
import com.lanrato.riversdk.core.firebase.storage.FirebasePreferences;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.logupload.LogStrategy;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.core.tracking.AdSdkManager;
import com.lanrato.riversdk.core.util.AesWrapper;
import com.lanrato.riversdk.core.util.GooglePayCallbackHelper;
import com.lanrato.riversdk.core.util.UpdateDialogHelper;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.helper.GM99PaymentHelper;
import com.lanrato.riversdk.gm99.helper.Gm99Initializer;
import com.lanrato.riversdk.gm99.helper.ServerReportApi;
import com.lanrato.riversdk.gm99.helper.WebUrlBuilder;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImpl;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManager;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;
import com.lanrato.riversdk.gm99.share.ShareActionHandler;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each public entry point overrides a BaseSDKApi method and logs its arguments under TAG before it
 * does any work.
 */
@RiverLogger
public class GM99SDKApi extends BaseSDKApi {
    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "GM99SDKApi";

    /**
     * The startup steps run in order on the calling thread. Later steps read state set by earlier
     * ones, so keep the sequence when inserting new steps.
     */
    @Override
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + callback);
        // Long-lived singletons get the application context. Only the steps that show UI or need
        // an Activity (update dialog, float view, pre-register check, remote config fetch) get the
        // activity itself.
        final Context context = activity.getApplicationContext();
        // This is a shared static that request code reads. It is assigned before any component
        // below is initialized.
        ApiPath.baseUrl = "https://events.gamehost.example/";//修改baseUrl

        initLogParams(context, "RiverSDK_GM99");

        // SdkState is loaded from the named config class here. It must come before initAdSdk,
        // which reads getConfigMap, and before the HideErrorDialog flag, which reads getSdkBundle.
        SdkState.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");

        //初始化用户信息管理组件
        UserInfo.getInstance().init(context);
        // 清除SDK登录缓存数据
        UserInfo.getInstance().clearSession(context);
        //初始化SDK语言设置
        initSDKLocale(context);
        //初始化广告组件
        initAdSdk(context, SdkState.getInstance().getConfigMap());
        //Facebook组件初始化
        facebookInit(context);
        //SDK更新检测
        UpdateDialogHelper.showUpdateDialog(
                activity,
                "https://passport.gamehost.example/startup_login_cv",
                ResourceUtils.getString(context, "a1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "a1_sdk_update_message"),
                ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        //创建浮标数据管理单例对象
        FloatViewManager.getInstance().init(activity);
        //安全加密组件初始化
        AesWrapper.getInstance().init(context);
        //补单监控初始化
        ResupplyPlugin.getInstance().init(context, GM99PurchasePresenter.getInstance());
        //组件快速初始化
        Gm99Initializer.initialize(context);

        //检查是否谷歌预注册用户
        GM99PurchaseManager.checkUserFromGooglePreRegister(activity);

        //设置谷歌支付错误弹窗控制属性
        GooglePayCallbackHelper.setTipsDisabled(SdkState.getInstance().getSdkBundle()
                .getBoolData("RiverSDK.HideErrorDialog", false));

        //初始化线程池
        NetTaskPoolExecutor.init(context);

        //初始化日志上传策略
        LogStrategy.init();
        //SDK初始化monitor事件
        RiverDataMonitor.getInstance().trackSDKInit();

        // handleInit is the only step that receives the game's init callback. The remote config
        // fetch and operation report below are started afterwards and do not report to that
        // callback.
        handleInit(context, SdkState.getInstance().getSdkBundle(), callback);

        // The fetch is asynchronous. Its callback reads two remote values and stores them through
        // RemoteConfigManager.
        FirebaseManager.getInstance().fetchRemoteConfig(activity, new FirebaseManager.RemoteConfigCallback() {
            @Override
            public void onComplete(FirebaseRemoteConfig firebaseRemoteConfig) {
                // The lookup key is built from the context, so different devices or configs can
                // read different condition entries.
                String value = firebaseRemoteConfig.getString(RemoteConfigManager.buildConditionKey(context));
                // The JSON under "predictionfunc" is handed to RemoteConfigManager as-is. Parsing
                // happens inside checkPredictionEvents.
                String json = firebaseRemoteConfig.getString("predictionfunc");
                RemoteConfigManager.getInstance().checkPredictionEvents(context, json);
                RemoteConfigManager.getInstance().saveConditionEvent(context, value);
            }
        });
        //获取并上报用户操作
        WebOperationTrackManager.getInstance().reportExistedOperations();
    }
    /*****************广告追踪初始化***************/
    private void initAdSdk(Context context, DataMap configMap) {
        // Builds the signed install-info parameters for the ad tracking SDK from the product
        // config map.
        LogHelper.d(TAG, "initAdSdk context=" + context + " sdkConfigMap=" + configMap);
        // The timestamp is read once so that the signed string and the "timeStamp" value sent with
        // it are the same.
        String timestamp = CommonUtils.getSystemTimeMillis();
        // The secret key is used only inside the signature and is never put into the params
        // bundle.
        String secretKey = configMap.getStringData("SECRETKEY");
        String productId = configMap.getStringData("PRODUCTID");
        String gameCode = configMap.getStringData("GAMECODE");
        // The concatenation order is productId, gameCode, timestamp, secretKey. The receiving side
        // must rebuild the same order to check the sign. For example, "101", "abc", "12345" and
        // "k" give "101abcl2345k" with the literal digits, that is "101" + "abc" + "12345" + "k".
        String paramStr = productId + gameCode + timestamp + secretKey;
        String sign = EncryptUtils.getSign(paramStr);
        Bundle params = new Bundle();
        // The value under "gameId" is the PRODUCTID config entry, not GAMECODE.
        params.putString("gameId", productId);
        params.putString("timeStamp", timestamp);
        params.putString("gameCode", gameCode);
        params.putString("sign", sign);
        params.putString("url", "https://passport.gamehost.example/installInfo");
        // The ad SDK gets the full config map as well as the signed bundle.
        AdSdkManager.getInstance().initAdSdk(context, configMap, params);
    }
    /*****************用户账户相关（登录:游客，facebook, 个人中心）***************/
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        // The LOGIN callback is registered before auto-login starts, so components that read
        // SDKCallbackInstance can reach the game during the flow. Every outcome branch below
        // unregisters it after reporting.
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + callback);
        //注册Callback
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        Gm99LoginManagerImpl.getInstance().autoLogin(activity, true, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> resultMap) {
                // The welcome dialog is shown before the game's callback runs.
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                //展示欢迎页面
                Gm99LoginManagerImpl.getInstance().showWelcomeDialog(activity);
                // statusCode and resultMap are passed through unchanged from the login manager.
                callback.onResult(statusCode, resultMap);
                // 注销callback
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                // Both failure paths go through errorCallback from the base class, so the game
                // sees the same shape for server rejection and network error.
                errorCallback(statusCode, errorMsg, callback);
                // 注销callback
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            }

            @Override
            public void onError(int statusCode , String errorMsg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
                // 注销callback
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            }
        });
    }

    @Override
    public void sqSDKGuestLogin(final Activity activity, final SDKCallback callback) {
        // Unlike auto-login and the login view, nothing is registered in SDKCallbackInstance here.
        // The result reaches the game only through login().
        LogHelper.d(TAG, "sqSDKGuestLogin activity=" + activity + " callback=" + callback);
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback) {
        // Uses the same flow as guest login, differing only in UserType.
        LogHelper.d(TAG, "sqSDKFacebookLogin activity=" + activity + " callback=" + callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    /**
     * 显示登录框
     */
    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // The result is not returned from this method. It reaches the game through the registered
        // LOGIN callback, and nothing in this class unregisters it on this path.
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
        //注册Callback
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        Gm99LoginManagerImpl.getInstance().startLoginView(activity);
    }

    /**
     * Shared by guest and Facebook login. The two empty strings are passed as-is to the login
     * manager.
     */
    private void login(final Activity activity, final UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "login activity=" + activity + " type=" + type + " callback=" + callback);
        Gm99LoginManagerImpl.getInstance().login(activity, true, type, "", "", new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> resultMap) {
                LogHelper.i(TAG, "login success! type = " + type.name());
                //展示欢迎页面
                Gm99LoginManagerImpl.getInstance().showWelcomeDialog(activity);
                // The game is notified before the hosting login Activity is closed.
                callback.onResult(statusCode, resultMap);
                // Only when the login was launched from SDKLoginActivity is that screen closed
                // after success. On failure it stays open so the user can retry.
                if(activity != null && activity instanceof SDKLoginActivity) activity.finish();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Note there is no space before "statusCode" in this message.
                LogHelper.w(TAG, "login fail! type = " + type.name() + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode , String errorMsg) {
                LogHelper.w(TAG, "login net error! type = " + type.name() + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });

    }

    /*****************Report ServerCode相关***************/
    @Override
    public void sqSDKReportServerCode(final Activity activity, final String serverId, final String roleId, final String roleName) {
        // Reports synchronously on the caller's thread, with role level, VIP level and diamonds
        // left empty.
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity
                + " serverCode=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
        handleReportServerApi(activity, serverId, roleId, roleName,"","","");
    }

    /**
     * 自定义上报游戏服务器数据
     *
     * @param activity     如果有activity加入，SDK内部有一些操作
     * @param paramsBundle 参数值 serverCode,roleId,roleName,roleLevel,vipLevel,diamonds
     */
    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle paramsBundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle);
        // A null bundle is only logged. No report is made and nothing is shown to the game.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }
        // Missing keys default to "", so every field of RoleData is non-null.
        final String serverId = paramsBundle.getString("serverCode", "");
        final String roleId = paramsBundle.getString("roleId", "");
        final String roleName = paramsBundle.getString("roleName", "");
        final String roleLevel = paramsBundle.getString("roleLevel", "");
        final String vipLevel = paramsBundle.getString("vipLevel", "");
        final String diamonds = paramsBundle.getString("diamonds", "");
        // Unlike the three-string overload, this variant runs the whole report flow on a
        // background thread.
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                handleReportServerApi(activity, serverId, roleId, roleName, roleLevel, vipLevel, diamonds);
            }
        });
    }

    /**
     * Runs every step a game needs when a role enters a server. The same RoleData object is shared
     * by the server report and the float view.
     */
    private void handleReportServerApi(final Activity activity, String serverId, final String roleId, final String roleName, String roleLevel, String vipLevel, String diamonds) {
        LogHelper.d(TAG, "handleReportServerApi activity=" + activity + " serverCode=" + serverId + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " vipLevel=" + vipLevel + " diamonds=" + diamonds);
        // Built once and handed to both the server request and FloatViewManager.
        final RoleData roleData = new RoleData(serverId, roleId, roleName, roleLevel, vipLevel, diamonds);
        //保存角色信息
        Gm99LoginDao.getInstance().saveRoleInfo(activity, serverId, roleId, roleName, roleLevel);
        //请求服务器接口，上报服务器功能
        reportServerCodeAndRoleInfo(activity, roleData);
        //更新游戏角色信息
        com.lanrato.riversdk.gm99.floatview.FloatViewManager.getInstance().setRoleData(roleData);
        //浮标组件显示
        com.lanrato.riversdk.gm99.floatview.FloatViewManager.getInstance().init(activity);
        com.lanrato.riversdk.gm99.floatview.FloatViewManager.getInstance().show();
        //补单监控进入区服处理
        ResupplyPlugin.getInstance().handleEnterServer(activity);
        // This FirebaseManager is the gm99 class, which is why it is fully qualified. The imported
        // FirebaseManager is the core manager2 one used in sqSDKInit.
        com.lanrato.riversdk.gm99.firebase.FirebaseManager.getInstance().checkPermissionStatus(activity);
        //检查通知/跳转事件是否派遣
        com.lanrato.riversdk.gm99.firebase.FirebaseManager.getInstance().dispatchCachedIntent(activity);
        //结束普通公告进程
        com.lanrato.riversdk.gm99.firebase.FirebaseManager.getInstance().dismissNoticeDialog(activity);
        //领取google预注册用户奖励
        GM99PurchaseManager.getGooglePreRegisterReward(activity, serverId, roleId, roleName);
        //获取评价界面显示配置
        GameReviewManager.getInstance().getSDKReviewConfig(activity);
        //通过WebView打开评论链接
        GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            @Override
            public void openBrowserWithSession(Activity activity, String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("roleId", roleId);
                // The review URL opens in the SDK's CUSTOM web page with the role id. The activity
                // used is the one supplied to the listener, not the outer one.
                Intent intent = GM99PaymentHelper.buildWebIntent(activity, WebViewUtil.WebType.CUSTOM, bundle);
                GM99PaymentHelper.startWebActivity(activity, intent);
            }
        });
    }

    /**
     * The result is logged and tracked only. The game is never told whether the server report
     * succeeded.
     */
    private void reportServerCodeAndRoleInfo(Activity activity, final RoleData roleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + activity + " roleData=" + roleData);
        ServerReportApi.reportServerCode(activity, roleData, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject resultMap) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int i, String s) {
                // 10002 marks the onFailure path and 10001 the onError path, so the monitor can
                // tell the two apart.
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10002, s);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + i + "errorMsg = " + s);
            }

            @Override
            public void onError(int i, String s) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10001, s);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + s);
            }
        });
    }

    /*****************WebView打开专用***************/
    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        // Registers the WEBVIEW callback only after the login check passes. A guest who is not
        // logged in gets a toast, and the callback is never called.
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback);
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        // 注册回调
        //打开个人中心webView
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        // Null extras mean the ACCOUNT page is opened with no extra parameters.
        GM99PaymentHelper.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
    }

    /**
     * Online chat
     *
     * @param activity 当前Activity
     */
    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        // No callback is registered for the chat page, so the game gets no close or result notice.
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        Intent intent = GM99PaymentHelper.buildWebIntent(activity, WebViewUtil.WebType.AUTOCHAT, null);
        GM99PaymentHelper.startWebActivity(activity, intent);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        // This registers the same WEBVIEW slot as the user center, so the latest registration is
        // the one that receives the result.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        Intent intent = GM99PaymentHelper.buildWebIntent(activity, WebViewUtil.WebType.FAQ, null);
        GM99PaymentHelper.startWebActivity(activity, intent);
    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        // There is no login check here, unlike the other web entry points. Registration and
        // opening both happen on a background thread.
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // 注册回调
                SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
                // 快速打开链接
                GM99PaymentHelper.openLink(activity, WebUrlBuilder.buildUrl(url));
            }
        });
    }

    /*****************Google 内购相关***************/
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                            String productId, String cpOrderId, String attachStr, SDKCallback callback) {
        // Defaults purchaseType to 1 and cpProductId to "" and forwards to the full overload.
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + attachStr + " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", attachStr, 1, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                            String productId, String cpOrderId, String attachStr, int pruchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + attachStr + " purchaseType=" + pruchaseType + " callback=" + callback);
        // Fills only cpProductId with "" and keeps the caller's purchaseType.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", attachStr, pruchaseType, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                            String productId, String cpOrderId, String cpProductId, String attachStr, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + attachStr + " pruchaseType=" + purchaseType + " callback=" + callback);
        // A fast repeat click returns silently without calling the callback. The login check below
        // also returns without calling it, showing only a toast.
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        // All arguments are packed into PurchaseInfo in the constructor's order. cpProductId sits
        // between cpOrderId and attachStr.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, attachStr, purchaseType);
        handlePurchase(activity, purchaseInfo, callback);
    }

    @Override
    public void sqSDKInAppPurchase(final Activity activity, final Bundle paramsBundle, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback=" + callback);
        LogHelper.i(TAG, "sqSDKInAppPurchase activity = " + activity + " callback = " + callback);
        // The bundle is logged as "EMPTY" when it is null, so the log line itself never
        // dereferences null.
        LogHelper.i(TAG, "sqSDKInAppPurchase paramsBundle=" + (paramsBundle == null ? "EMPTY" : paramsBundle.toString()));
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        // Only the null-bundle case reports back through the callback, with code 0 and a "msg"
        // entry. The earlier guards return silently.
        if (paramsBundle == null) {
            Map<String, String> resultMap = new HashMap<String, String>(4);
            resultMap.put("msg", "params is empty!!!");
            callback.onResult(0, resultMap);
            return;
        }

        // convertPurchaseInfo comes from the base class and maps the bundle to PurchaseInfo.
        PurchaseInfo purchaseInfo = convertPurchaseInfo(paramsBundle);
        handlePurchase(activity, purchaseInfo, callback);
    }

    private void handlePurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        // activity must be non-null, because its resources supply the error dialog color.
        int colorId = activity.getResources().getColor(ResourceUtils.getColorId(activity, "a1_purchase_error_dialog_theme_color"));
        // The PURCHASE slot receives the callback wrapped by GooglePayCallbackHelper with the
        // dialog color. GM99PurchaseManager receives the original callback.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, GooglePayCallbackHelper.wrap(activity, colorId, callback));
        GM99PurchaseManager.purchase(activity, purchaseInfo, callback);
    }

    /*****************登出相关Api接口***************/
    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " callback=" + callback);
        // The user type is read before logout so the manager can sign out the matching account
        // kind.
        UserType userType = UserInfo.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        Gm99LoginManagerImpl.getInstance().logout(context, userType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> resultMap) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                //游戏SDK登录退出时，相应的观察者状态消息清空
                com.lanrato.riversdk.gm99.floatview.FloatViewManager.getInstance().destroy();
                Gm99LoginDao.getInstance().saveFloatViewFunInfo(context, (FunctionInfo) null);
                //设置floatviewurl为空
                Gm99LoginDao.getInstance().setFloatViewUrl(context, "");
                //FCM清除Token
                FirebasePreferences.getInstance().setFcmToken(context, "");
                callback.onResult(code, resultMap);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode , String errorMsg) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    /*****************Facebook操作***************/

    @Override
    public void sqSDKFacebookShare(Activity activity, String id, String serverId, String roleId, String roleName, String path, final SDKCallback callback) {
        // Shares the file at path to Facebook with award info. The message and result code from
        // the share are forwarded unchanged in a "msg" map.
        LogHelper.d(TAG, "sqSDKFacebookShare activity=" + activity + " id=" + id + " serverId=" + serverId
                + " roleId=" + roleId + " roleName=" + roleName + " path=" + path + " callback=" + callback);

        // This config is rebuilt, and FacebookManager is re-initialized with it, on every share
        // call.
        Bundle params = new Bundle();
        params.putString("FBSOCIAL_APP_HOST", "https://fbapps.gamehost.example/");
        params.putString("SECRETKEY", "YOUR_SECRET_KEY");

        ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverId, roleId, roleName, id);
        FacebookManager.getInstance().init(params);
        FacebookManager.getInstance().shareContent(activity, shareAwardInfo, path, new ShareCallback() {
            @Override
            public void onFinished(int reusltCode, String message) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("msg", message);
                callback.onResult(reusltCode, map);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        // Opens the Facebook social page only for a logged-in user. It passes role data and the
        // app id under "PARAMS_BUNDLE", and the host and key under "REQUEST_BUNDLE".
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId
                + " roleId=" + roleId + " roleName=" + roleName);
        // 如果玩家未登录，则提示先登录
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        Bundle params = new Bundle();
        params.putString("serverId", serverId);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        // The app id comes from the SdkState config map loaded in sqSDKInit.
        params.putString("appId", SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));

        Bundle discountRequest = new Bundle();
        discountRequest.putString("FBSOCIAL_APP_HOST", "https://fbapps.gamehost.example/");
        discountRequest.putString("SECRETKEY", "YOUR_SECRET_KEY");

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", params);
        intent.putExtra("REQUEST_BUNDLE", discountRequest);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        // Opens the web float menu stored at login time. If no URL is stored, nothing happens and
        // no message is shown.
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId
                + " roleId=" + roleId + " roleName=" + roleName);
        // 如果玩家未登录，则提示先登录
        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        String floatViewUrl = Gm99LoginDao.getInstance().getFloatViewUrl(activity);
        LogHelper.i(TAG, "sqSDKOpenWebFloatView url = " + floatViewUrl);
        if (StringUtils.isNotEmpty(floatViewUrl)) {
            //打点
            new FloatViewPresenter().statisticClick(activity,"1","打开浮层","open_window");

            Bundle parambundle = new Bundle();
            parambundle.putString("url", floatViewUrl);
            parambundle.putString("roleId", roleId);
            parambundle.putString("serverId", serverId);
            parambundle.putString("roleName", roleName);
            GM99PaymentHelper.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, parambundle);
        }
    }

    /*****************Share 相关API接口***************/
    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String awardId, final String imagPath,
                                      final String serverId, final String roleId, final String roleName,
                                      final SDKCallback callback) {
        // All share work runs on a background thread. The share result reaches the game through
        // the ShareActionHandler built with callback.
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imagPath=" + imagPath
                + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback);
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverId, roleId, roleName, awardId);
                // shareAction is the inherited field, and each call replaces the previous handler.
                shareAction = new ShareActionHandler(activity, socialType, callback);
                shareAction.shareImageWithAward(shareAwardInfo, imagPath);
            }
        });
    }

    /*****************AdChannel Data Callback 相关***************/
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
        // forwardTo from the base class adapts the game's SDKCallback to the ad SDK's conversion
        // callback.
        AdSdkManager.getInstance().setConversionCallback(forwardTo(callback));
    }

    /**
     * SDK事件打点统计接口
     */
    @Override
    public void sqSDKTrackGameEvent(String eventName, final String eventKey, final String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventName=" + eventName + " eventKey=" + eventKey + " eventValue=" + eventValue);
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventName=" + eventName + ",eventKey=" + eventKey + ",eventValue=" + eventValue);
        // The event is tracked right away on the caller's thread. Only the review check is
        // deferred.
        com.lanrato.riversdk.core.monitor.RiverDataMonitor.getInstance().trackGameEvent(eventName, eventKey, eventValue);
        // 检查是否需要弹出评价弹窗
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // The review check uses whatever Activity the application proxy reports as current
                // at run time. eventName is not passed to it, only the key and value.
                Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                GameReviewManager.getInstance().checkShowReviewDialog(currentActivity, eventKey, eventValue);
            }
        });
    }

    /***********Activity周期方法***********/
    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        // The base lifecycle handling runs first, then any push that launched this Activity is
        // handled from its starting intent.
        super.onCreate(activity);

        //处理启动Push
        com.lanrato.riversdk.gm99.firebase.FirebaseManager.getInstance().handleLaunchIntent(activity, activity.getIntent());
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
        super.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
        super.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        super.onResume(activity);
        // The float view is told after the base class that the game screen is visible again.
        FloatViewManager.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        super.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        super.onStop(activity);
        // Mirrors onResume, so the float view can react when the screen leaves the foreground.
        FloatViewManager.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        super.onDestroy(activity);

        FloatViewManager.getInstance().destroy();
        // The float view is destroyed and login resources are released with the application
        // context, because the Activity is going away.
        Gm99LoginManagerImpl.getInstance().release(activity.getApplicationContext());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        super.onNewIntent(activity, intent);

        //处理启动Push
        com.lanrato.riversdk.gm99.firebase.FirebaseManager.getInstance().handleNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode
                + " resultCode=" + resultCode + " data=" + data);
        // After the base class, the result is forwarded to the login manager, which handles any
        // result codes from the login flows it started.
        super.onActivityResult(activity, requestCode, resultCode, data);
        //交给登录模块处理Activity回调
        Gm99LoginManagerImpl.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }
}
