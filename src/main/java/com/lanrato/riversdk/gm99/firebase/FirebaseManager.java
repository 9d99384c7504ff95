/*
 * Adds the channel's Firebase push handling to FirebaseManagerBase, behind a lazily created
 * singleton. dismissNoticeDialog fetches the FCM token, encodes it and uploads it only when it
 * differs from the cached value, which changes only after a successful upload. showNoticeDialog
 * offers to open notification settings. When a push is opened, onSendIdReceived reports the click.
 * handleOpenGameBundle sends the bundle to a web view, a browser, a Facebook share that then
 * requests a reward, or the Facebook social screen. Opening anything needs a login, a saved role
 * id and role data from FloatViewManager.
 */
package com.lanrato.riversdk.gm99.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManagerBase;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.util.PermissionUtils2;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99ApiConstants;
import com.lanrato.riversdk.gm99.constant.GM99Constants;
import com.lanrato.riversdk.gm99.helper.GM99PaymentHelper;
import com.lanrato.riversdk.gm99.helper.ServerReportApi;
import com.lanrato.riversdk.gm99.util.ShareRewardApi;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import java.util.Map;

import org.json.JSONObject;

/**
 * Tag: Firebase 的管理类，负责 GM99 渠道的 Firebase 相关工作实现
 */

public class FirebaseManager extends FirebaseManagerBase{

    /**
     * volatile, so that double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FirebaseManager instance;

    /**
     * Private, so getInstance is the only way to create one.
     */
    private FirebaseManager(){
        super();
    }

    public static FirebaseManager getInstance() {

        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two threads from both constructing it.
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void dismissNoticeDialog(final Activity activity) {
        // Gets the token from the core FirebaseManager in another package; it shares this simple
        // name, hence the full name.
        com.lanrato.riversdk.core.firebase.manager2.FirebaseManager.getInstance().getToken(activity, new com.lanrato.riversdk.core.firebase.manager2.FirebaseManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // 上报 Token
                String result = EncryptUtils.encode(token.getBytes());
                // The token is encoded and compared with the cached encoded value, so an unchanged
                // token is not uploaded again. Since the cache changes only on upload success, a
                // failed upload is retried on the next call.
                if (!cache.getFcmToken(activity.getApplicationContext()).equals(result))
                    uploadTokenToServer(activity.getApplicationContext(), result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A token failure is only logged; nothing is uploaded or cached.
                LogHelper.d("FirebaseManager", errorMsg);
            }
        });
    }

    @Override
    public void showNoticeDialog(final Activity activity) {
        // All three texts are looked up by resource name through ResourceUtils, so resources with
        // exactly these names must exist.
        NoticePermissionDialog.DialogConfig dialogConfig = new NoticePermissionDialog.DialogConfig();

        // Title
        dialogConfig.title = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_title"));

        // Content
        dialogConfig.content = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_content"));

        // 确认按钮文字
        dialogConfig.confirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_btn_text"));

        // 确认回调
        NoticePermissionDialog dialog = new NoticePermissionDialog(activity, dialogConfig);
        // Confirm opens the system notification settings; cancel does nothing.
        dialogConfig.callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                PermissionUtils2.openNotificationSettings(activity);
            }

            @Override
            public void onCancel() {

            }
        };
        dialog.show();
    }

    /**
     * Uploads the encoded token, and on success stores it so that later comparisons skip duplicate
     * uploads.
     */
    private void uploadTokenToServer(final Context context, final String token){
        ServerReportApi.uploadFirebaseToken(context, token, new RequestCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String message) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess");
                // The cache is written only when present; failure and error only log, leaving the
                // old value.
                if (cache != null) {
                    cache.setFcmToken(context, token);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + errorMsg);
            }
        });
    }


    @Override
    protected void onSendIdReceived(Context context, String sendId) {
        // 探针统计
        RiverDataMonitor.getInstance().trackEvent("custom_push",  "firebase_push_clicked", "{}");
        // All three outcomes of the click report are ignored; the probe event above is recorded
        // regardless.
        ServerReportApi.reportPushClick(context, sendId, new RequestCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String message) {

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    protected void handleOpenGameBundle(Activity activity, Bundle bundle) {
        // Opening anything needs a login, a saved role id and role data. Otherwise a toast is shown
        // and nothing opens.
        if (bundle != null) {
            // 需要登录才能执行 Open Game 事件
            if (!UserInfo.getInstance().isLoggedIn()) {
                ToastUtil.toastByResName(activity, "a1_toast_login_info");
            } else if (StringUtils.isEmpty(Gm99LoginDao.getInstance().getRoleId(activity.getApplicationContext()))
                    || FloatViewManager.getInstance().getRoleData() == null) {
                ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            } else {
                // Four bundle keys are read; a missing key yields null, which the checks below
                // treat as no match.
                String functionType = bundle.getString("FUNCTION_TYPE");
                String functionOpen = bundle.getString("FUNCTION_OPEN");
                String forwardLink = bundle.getString("FORWARD_LINK");
                String jumpUrl = bundle.getString("JUMP_URL");
                // Carries the role fields from FloatViewManager's role data, with url defaulting
                // to FORWARD_LINK.
                Bundle params = new Bundle();
                params.putString("roleId", FloatViewManager.getInstance().getRoleData().getRoleId());
                params.putString("roleName", FloatViewManager.getInstance().getRoleData().getRoleName());
                params.putString("roleLevel", FloatViewManager.getInstance().getRoleData().getRoleLevel());
                params.putString("serverId", FloatViewManager.getInstance().getRoleData().getServerId());
                params.putString("url", forwardLink);

                // Checked in order: an empty FUNCTION_TYPE with a JUMP_URL opens a web view, with
                // JUMP_URL replacing url. Otherwise "fb_share" shares FORWARD_LINK, "fb_social"
                // opens the social screen, and then FUNCTION_OPEN "browser" or "webview" opens
                // url. For example, "fb_share" together with "webview" only shares. With no match,
                // nothing opens.
                if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
                    params.putString("url", jumpUrl);
                    openWebview(activity, params);
                } else if ("fb_share".equals(functionType)) {
                    shareToFacebook(activity, FloatViewManager.getInstance().getRoleData(), forwardLink);
                } else if ("fb_social".equals(functionType)) {
                    recordPermissionPrompt(activity);
                } else if ("browser".equals(functionOpen)) {
                    GM99PaymentHelper.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, params);
                } else if ("webview".equals(functionOpen)){
                    openWebview(activity, params);
                }
            }
        }
    }

    /**
     * Starts FacebookSocialActivity with a params bundle (role, server and Facebook app id) and a
     * request bundle (host and secret key). Without role data it shows a toast and returns.
     */
    public void recordPermissionPrompt(Activity activity){
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();
        if (roleData == null){
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        // The float view is hidden before the activity starts.
        floatViewManager.hide();

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("serverId", roleData.getServerId());
        paramsBundle.putString("roleId", roleData.getRoleId());
        paramsBundle.putString("roleName", roleData.getRoleName());
        // The Facebook app id is read from the SDK config map under the key FACEBOOK_APP_ID.
        paramsBundle.putString("appId", SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));

        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", GM99ApiConstants.MFB_APPS_HOST);
        requestBundle.putString("SECRETKEY", GM99Constants.SECRET_KEY);

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", paramsBundle);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);

        activity.startActivity(intent);
    }

    /**
     * Shares only forwardLink to Facebook through SocialAction. Success requests the share reward
     * for roleData. Cancel and error both go to onFailure, which only logs.
     */
    public void shareToFacebook(final Activity activity, final RoleData roleData, String forwardLink){

        ShareContent shareContent = new ShareContent();
        shareContent.link = forwardLink;
        new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK).shareContent(activity, shareContent, new ResultCallback<Bundle>() {

            @Override
            public void onFailure(int statusCode, String message) {
                LogHelper.w("FirebaseManager", "facebookShare onFailed code = " + statusCode + " msg = " + message);
            }

            @Override
            public void onCancel() {
                // A cancel is logged as code -1 with the message "user cancel!".
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int errorCode, String errMsg, Map<String, Object> certification) {
                onFailure(errorCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle data) {
                // postId is only logged, then the share reward is requested.
                String postId = data.getString("postId");
                LogHelper.i("FirebaseManager", "requestFBShare onSuccess postId=" + postId);
                requestShareReward(activity, roleData);
            }
        });

    }

    /**
     * The reward request's result is only logged and is not passed back to any caller.
     */
    private void requestShareReward(Activity activity, RoleData roleData) {
        ShareRewardApi.getShareReward(activity, roleData, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i("FirebaseManager", "getShareReward onSuccess statusCode=" + statusCode + " data=" + StringUtils.toJsonString(data));

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

                LogHelper.w("FirebaseManager", "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "getShareReward onError code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    /**
     * Passes the bundle unchanged to GM99PaymentHelper with the NOTIFICATION_FUNCTION type;
     * handleOpenGameBundle fills in url and the role fields.
     */
    public void openWebview(Activity activity, Bundle bundle){
        GM99PaymentHelper.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }
}
