/*
 * Handles GM99's Firebase notification work: prompting for notification permission, routing a
 * tapped notification, reporting notification clicks, and uploading the push token. It is a lazily
 * created singleton that relies on mContext and mFirebaseDao from FirebaseManager. Routing and
 * click reporting cast mContext to Activity, so it must be an Activity by then. Opening a
 * notification's target requires a logged-in user, a stored role id, and role data from
 * FloatViewManager. Routing can end in a web view, the external browser, a Facebook share, or the
 * Facebook social center.
 */
package com.lanrato.riversdk.gm99.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.firebase.FirebaseWrapper;
import com.lanrato.riversdk.gm99.constant.GM99SDKConstant;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.FloatViewWebRequestUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import org.json.JSONObject;

/**
 * FirebaseManager
 */
public class GM99FirebaseManager extends FirebaseManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile GM99FirebaseManager instance;

    private GM99FirebaseManager() {
    }

    public static GM99FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (GM99FirebaseManager.class){
                if (instance == null) {
                    instance = new GM99FirebaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提示Notification权限的对话框
     * @param context
     */
    @Override
    public void showPermssionDialog(final Context context) {
        NoticePermissionDialog.DialogParams dialogParams = new NoticePermissionDialog.DialogParams();
        // Strings are looked up by resource name at runtime, so each named string resource must
        // exist in the app.
        dialogParams.title = context.getString(ResourceUtils.getStringId(context, "a1_sdk_notice_permission_dialog_title"));
        dialogParams.content = context.getString(ResourceUtils.getStringId(context, "a1_sdk_notice_permission_dialog_content"));
        dialogParams.comfirmText = context.getString(ResourceUtils.getStringId(context, "a1_sdk_notice_permission_dialog_btn_text"));
        NoticePermissionDialog dialog = new NoticePermissionDialog(context, dialogParams);
        dialogParams.onBtnClickListener = new DialogCallback() {
            @Override
            public void onConfirm() {
                // Confirm sends the user to the system notification settings. Cancel does nothing.
                NotificationUtil.openNotificationSettins(context);
            }

            @Override
            public void onCancel() {
            }
        };
        dialog.show();

    }

    /**
     * 接受到通知直接打开涉及Notification添加的相关功能
     * @param bundle
     */
    @Override
    protected void executeRoute(Bundle bundle) {
        // A null bundle is ignored without any message.
        if (bundle != null) {
            //没登录
            if (!UserInfo.getInstance().isLoggedIn()) {
                // The checks run in order: login first, then stored role id, then role data. The
                // first one that fails shows its toast and ends the route.
                ToastUtil.toastByResName(mContext, "a1_toast_login_info");
                return;
            }
            String roleId = Gm99LoginDao.getInstance().getRoleId(mContext);
            //没角色
            if (StringUtils.isEmpty(roleId)) {
                ToastUtil.toastByResName(mContext, "a1_toast_choose_role_info");
                return;
            }

            // Any of these four extras may be absent and therefore null.
            String functionType = bundle.getString("FUNCTION_TYPE");
            String functionOpen = bundle.getString("FUNCTION_OPEN");
            String forwardLink = bundle.getString("FORWARD_LINK");
            String jumpUrl = bundle.getString("JUMP_URL");

            Bundle paramsBundle = new Bundle();
            // Role data is read from FloatViewManager, not from the roleId checked above.
            RoleData roleData = FloatViewManager.getInstance().getRoleData();
            if (roleData == null) {
                ToastUtil.toastByResName(mContext, "a1_toast_choose_role_info");
                return;
            }
            paramsBundle.putString("roleId", roleData.getRoleId());
            paramsBundle.putString("roleName", roleData.getRoleName());
            paramsBundle.putString("roleLevel", roleData.getRoleLevel());
            paramsBundle.putString("serverId", roleData.getServerId());

            // forwardLink is the default target. Only the jumpUrl branch below replaces it.
            paramsBundle.putString("url",forwardLink);


            // Precedence: an empty FUNCTION_TYPE with a JUMP_URL wins, then the fb_share and
            // fb_social types, then FUNCTION_OPEN of browser or webview. For example,
            // FUNCTION_TYPE "fb_share" with FUNCTION_OPEN "webview" only shares. An unmatched
            // bundle opens nothing.
            if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {

                paramsBundle.putString("url",jumpUrl);
                openWebview((Activity) mContext, paramsBundle);
            } else if ("fb_share".equals(functionType)) {

                // The share link is forwardLink. The role data is fetched again from
                // FloatViewManager.
                facebookShare((Activity) mContext, FloatViewManager.getInstance().getRoleData(), forwardLink);
            } else if ("fb_social".equals(functionType)) {

                openFBSocialCenter((Activity) mContext);
            } else if ("browser".equals(functionOpen)) {

                GM99WebViewUtil.openBrowser((Activity) mContext, WebViewUtil.WebType.NOTIFICATION_FUNCTION, paramsBundle);
            } else if ("webview".equals(functionOpen)) {

                openWebview((Activity) mContext, paramsBundle);
            }

        }
    }

    @Override
    protected void statisticNotificationClick(String messageId) {
        // Every callback is empty, so the outcome of the click report is never acted on.
        BusinessCallUtil.statisticNotificationClick((Activity) mContext, messageId, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String param) {
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
            }
        });
    }

    /**
     * 打开FacebookSocial
     *
     * @param activity
     */
    public void openFBSocialCenter(Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();

        // Without role data, a toast is shown and the float view stays as it is. The float view is
        // hidden only before a launch.
        if (roleData == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        floatViewManager.hide();

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("serverId", roleData.getServerId());
        paramsBundle.putString("roleId", roleData.getRoleId());
        paramsBundle.putString("roleName", roleData.getRoleName());
        // The Facebook app id comes from the SDK config map under FACEBOOK_APP_ID.
        paramsBundle.putString("appId", SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", GM99URLConstant.MFBAPPS_HOST);
        requestBundle.putString("SECRETKEY", GM99SDKConstant.FB_SECRETKEY);

        // FacebookSocialActivity receives role and app data under PARAMS_BUNDLE and host and key
        // under REQUEST_BUNDLE.
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", paramsBundle);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);
        activity.startActivity(intent);
    }

    /**
     * facebook 分享
     *
     * @param activity
     * @param roleData
     * @param link
     */
    public void facebookShare(Activity activity, RoleData roleData, String link) {
        // Only the link is filled in; the other three text fields are empty strings. A share
        // reward is requested only on success, while failure and cancel are just logged.
        FacebookWrapper.getInstance().facebookShare(activity, "", "", "", link, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                LogHelper.i(TAG, "requestFBShare onSuccess postId=" + postId);
                getShareReward(activity, roleData);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);

            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
            }
        });
    }

    private void getShareReward(Activity activity, RoleData roleData) {
        // The reward result is only logged and never returned to the caller.
        FloatViewWebRequestUtil.getShareReward(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode + " data=" + (data == null ? "null" : data.toString()));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getShareReward onError code=" + code + " msg=" + msg);
            }
        });

    }


    /**
     * 打开网页
     *
     * @param activity
     * @param paramsBundle
     */
    public void openWebview(Context activity, Bundle paramsBundle) {
        // A no-op WEBVIEW callback is registered with SDKCallbackInstance before the view opens.
        ShowViewCallback callback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        // The parameter is typed Context but cast to Activity, so passing a non-Activity context
        // throws ClassCastException.
        GM99WebViewUtil.openWebView((Activity) activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, paramsBundle);
    }


    // 上传pushtoken到服务器
    @Override
    public void uploadFirebaseTokenToServer(final Activity activity, final ResultCallback<String> callback) {
        //获取FIREBASE_TOKEN
        FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseWrapper.FirebaseCallback<String>() {
            @Override
            public void onSuccess(String pushToken) {
                //Base64编码token
                String base64PushToken = Base64.encode(pushToken.getBytes());

                String oldToken = mFirebaseDao.getFirebaseToken(mContext);

                // The upload runs only when the encoded token differs from the stored one. If it
                // matches, the callback is never invoked.
                if(!oldToken.equals(base64PushToken)) {

                    BusinessCallUtil.uploadFirebaseTokenToServer(activity, base64PushToken, callback);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the error is only logged, and the caller's callback is never invoked.
                LogHelper.d(TAG, msg);
            }
        });
    }
}
