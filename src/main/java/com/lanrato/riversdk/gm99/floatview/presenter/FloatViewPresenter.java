/*
 * Handles taps on floating-menu items and loads the menu definition behind them. onClick checks
 * for a login, a non-null item and a role chosen in FloatViewManager, in that order. It then
 * clears the item's red point by telling the server and saving the whole FunctionInfo through
 * Gm99LoginDao, reports the click, and routes to a Facebook share, the Facebook social activity,
 * or a browser or in-app web view that carries role fields. getFunsList fetches the list, trims it
 * to SHOW_MENU_ITEM_NUM entries, stores it and hands it back, and getLogoRedPointState reads the
 * red-point flags of those same items. Role data is read from the FloatViewManager singleton each
 * time it is used, not held here.
 */
package com.lanrato.riversdk.gm99.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.utils.FloatViewWebRequestUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 从floatViewManager中抽取出部分功能点击统一处理
 * 浮层菜单中的点击事件需要通知服务器取消红点
 */
public class FloatViewPresenter {

    public static final String TAG = "FloatViewPresenter";

    /**
     * 浮层菜单最多显示5个功能
     */
    public static final int SHOW_MENU_ITEM_NUM = 5;

    public static final String HIDE_WINDOW = "hide_window";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";
    public static final String OPEN_WINDOW = "open_window";
    public static final String OPEN_WINDOW_STR = "打开浮层";

    /**
     * These values are compared against an item's FUNCTION_OPEN in onClick to choose between the
     * external browser and the SDK web view.
     */
    public static final String OPEN_WEBVIEW = "webview";
    public static final String OPEN_BROWSER = "browser";

    /**
     * 后台返回的功能类型：fb_share 为 Facebook 分享，fb_social 为跳转 Facebook 社区中心
     */
    public static final String FB_SHARE = "fb_share";
    public static final String FB_SOCIAL = "fb_social";

    /**
     * 有点击事件才会更新 json 文件和红点
     *
     * @param activity
     * @param functionInfo
     * @param menuInfo
     */
    public boolean onClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        LogHelper.i(TAG, "onClick functionInfo = " + (functionInfo == null ? "null" : functionInfo.toString()));
        // Stays false on each early return below, so a caller can tell a rejected tap from a
        // dispatched one.
        boolean isHandledClick = false;

        if (!UserInfo.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return isHandledClick;
        }

        // Login, a non-null item and a chosen role are all checked before any side effect, so a
        // rejected tap neither clears the red point nor sends a click report.
        if (menuInfo == null) {
            return isHandledClick;
        }

        //需先选择角色
        if (FloatViewManager.getInstance().getRoleData() == null) {
            //请选择角色
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return isHandledClick;
        }

        //先更新红点状态
        updateRedPointState(activity, functionInfo, menuInfo);
        //点击统计
        statisticClick(activity, "1", menuInfo.getFUNCTION_NAME(), menuInfo.getFUNCTION_TYPE());

        // Dispatch keys on FUNCTION_TYPE first. The ext "3" report with type "1" is sent as soon
        // as the share panel is requested, separately from the success report that facebookShare
        // sends later.
        if (FB_SHARE.equals(menuInfo.getFUNCTION_TYPE())) {
            facebookShare(activity, menuInfo, FloatViewManager.getInstance().getRoleData(), menuInfo.getFORWARD_LINK());
            //点击成功的统计
            statisticClick(activity, "3", "", "1");
            isHandledClick = true;
        } else if (FB_SOCIAL.equals(menuInfo.getFUNCTION_TYPE())) {
            openFBSocialCenter(activity);
            isHandledClick = true;
        } else {
            // Any other type opens FORWARD_LINK along with the current role's id, name, level and
            // server id, packed under the keys the web helpers receive.
            Bundle bundle = new Bundle();
            bundle.putString("url", menuInfo.getFORWARD_LINK());
            bundle.putString("roleId", FloatViewManager.getInstance().getRoleData().getRoleId());
            bundle.putString("roleName", FloatViewManager.getInstance().getRoleData().getRoleName());
            bundle.putString("roleLevel", FloatViewManager.getInstance().getRoleData().getRoleLevel());
            bundle.putString("serverId", FloatViewManager.getInstance().getRoleData().getServerId());

            if (OPEN_BROWSER.equals(menuInfo.getFUNCTION_OPEN())) {
                openBrowser(activity, bundle);
            } else if (OPEN_WEBVIEW.equals(menuInfo.getFUNCTION_OPEN())) {
                openWebview(activity, bundle);
            }
            // For these types the result is true whatever FUNCTION_OPEN holds. A value other than
            // browser or webview opens nothing yet still returns true.
            isHandledClick = true;
        }

        return isHandledClick;
    }

    /**
     * Linear search by FUNCTION_NAME that returns the first match. It returns null for a null or
     * empty list, or for an empty tag.
     */
    private MenuFunctionInfo getMenuInfoByTag(FunctionInfo functionInfo, String tag) {
        MenuFunctionInfo menuInfo;
        if (functionInfo == null
                || functionInfo.getFunction_lists() == null
                || functionInfo.getFunction_lists().size() == 0
                || StringUtils.isEmpty(tag)) {
            return null;
        }

        int len = functionInfo.getFunction_lists().size();
        for (int i = 0; i < len; i++) {
            menuInfo = functionInfo.getFunction_lists().get(i);
            if (tag.equals(menuInfo.getFUNCTION_NAME())) {
                return menuInfo;
            }
        }

        return null;
    }

    /**
     * Only an item whose HAS_RED_POINT is exactly "1" is touched. It is set to "0" on the
     * in-memory object, the server is told by config id, and the whole FunctionInfo is saved. If
     * menuInfo is an element of that list, the saved copy carries the cleared flag: flags
     * ["1","0"] become ["0","0"], after which getLogoRedPointState returns false.
     */
    private void updateRedPointState(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        if (menuInfo == null) {
            return;
        }

        if (!"1".equals(menuInfo.getHAS_RED_POINT())) {
            //没有红点直接返回
            return;
        }
        menuInfo.setHAS_RED_POINT("0");
        setUnreadState(activity, menuInfo.getFUNCTION_CONFIG_ID());

        updateFunctionInfo(activity, functionInfo);
    }

    //更新FunctionInfo json文件
    private void updateFunctionInfo(Activity activity, FunctionInfo functionInfo) {
        Gm99LoginDao.getInstance().saveFloatViewFunInfo(activity, functionInfo);
    }

    public void openBrowser(Activity activity, Bundle bundle) {
        LogHelper.i(TAG, "openBrowser");
        GM99WebViewUtil.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    public void openWebview(Activity activity, Bundle bundle) {
        // Registered under the WEBVIEW callback type before the page opens, so the float icon
        // hides when the view shows and comes back when it is dismissed.
        ShowViewCallback callback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                //隐藏浮标
                FloatViewManager.getInstance().hide();
            }

            @Override
            public void onViewDismiss() {
                //显示浮标
                FloatViewManager.getInstance().show();
            }
        };

        SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);

        GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    /**
     * 打开对应 web
     *
     * @param activity
     * @param webType  web页面类型
     * @param bundle   url地址和参数
     */
    public void openWebView(Activity activity, WebViewUtil.WebType webType, Bundle bundle) {
        // Same hide and show pairing as openWebview, except that the caller picks the WebType
        // instead of FLOATVIEW_MENU.
        ShowViewCallback callback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                //隐藏浮标
                FloatViewManager.getInstance().hide();
            }

            @Override
            public void onViewDismiss() {
                //显示浮标
                FloatViewManager.getInstance().show();
            }
        };

        SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);

        GM99WebViewUtil.openWebView(activity, webType, bundle);
    }


    public void openFBSocialCenter(Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();
        // Checked again here because this public method can also be reached without going through
        // onClick's role check.
        if (roleData == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
        } else {
            // The float icon is hidden before the social activity starts. The game's onResume
            // shows it again on return (FloatViewManager.onResume).
            floatViewManager.hide();

            // Role fields and the Facebook app id from the SDK config map travel as the
            // PARAMS_BUNDLE extra, while the host and key entries travel separately as the
            // REQUEST_BUNDLE extra.
            Bundle paramsBundle = new Bundle();
            paramsBundle.putString("serverId", roleData.getServerId());
            paramsBundle.putString("roleId", roleData.getRoleId());
            paramsBundle.putString("roleName", roleData.getRoleName());
            paramsBundle.putString("appId", SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));

            Bundle requestBundle = new Bundle();
            requestBundle.putString("FBSOCIAL_APP_HOST", "https://social-apps.example/");
            requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

            //打开FaceBook社区中心
            Intent intent = new Intent(activity, FacebookSocialActivity.class);
            intent.putExtra("PARAMS_BUNDLE", paramsBundle);
            intent.putExtra("REQUEST_BUNDLE", requestBundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 响应点击事件时发生 告知点击 红点消失
     *
     * @param activity
     * @param function_config_id
     */
    public void setUnreadState(Activity activity, String function_config_id) {
        LogHelper.w(TAG, "setUnreadState configId=" + function_config_id);
        // An empty config id skips the server request, but it is still logged above.
        if (!StringUtils.isEmpty(function_config_id)) {
            FloatViewWebRequestUtil.setUnreadState(activity, function_config_id);
        }
    }

    /**
     * 点击时统计
     *
     * @param activity
     * @param ext
     * @param function_name
     * @param functionType  功能类型
     */
    public void statisticClick(Activity activity, String ext, String function_name, String functionType) {
        LogHelper.w(TAG, "statisticClick "
                + "ext=" + ext
                + " function_name=" + function_name
                + " functionType=" + functionType);

        // Reporting is skipped only for an empty functionType. An empty function_name, as in both
        // share reports, is still sent.
        if (!StringUtils.isEmpty(functionType)) {
            FloatViewWebRequestUtil.reportClick(activity, ext, function_name, functionType);
        }
    }

    public void getFunsList(Context context, final ResultCallback<FunctionInfo> callback) {
        FloatViewWebRequestUtil.getFunctionList(context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode
                        + " jsonObject = " + (jsonObject == null ? "null" : jsonObject.toString()));

                // Gson parses the raw JSON text into FunctionInfo. A null jsonObject makes
                // toString throw inside the try, so it reaches callback.onError with code 0 like
                // any parse failure.
                Gson gson = new Gson();

                FunctionInfo functionInfo;
                try {
                    functionInfo = gson.fromJson(jsonObject.toString(), FunctionInfo.class);
                    if (functionInfo != null) {
                        // Trimming comes before both saves, so the stored function list holds at
                        // most SHOW_MENU_ITEM_NUM items. Success is reported with status 1 rather
                        // than the received statusCode.
                        handleFunctionInfo(functionInfo);
                        Gm99LoginDao.getInstance().setFloatViewUrl(context, functionInfo.getSdk_url());
                        Gm99LoginDao.getInstance().saveFloatViewFunInfo(context, functionInfo);
                        callback.onSuccess(1, functionInfo);
                    }
                } catch (Exception e) {
                    //json解析失败
                    callback.onError(0, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Network failures and errors are passed to the caller's callback with their codes
                // and messages unchanged.
                LogHelper.w(TAG, "getFunsList onFailure statusCode = "
                        + statusCode + " error msg = " + errorMsg);
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getFunsList onError code=" + code + " msg = " + msg);
                callback.onError(code, msg);
            }
        });
    }

    //由于sdk只支持显示5个功能菜单，需要将超出的截掉
    private void handleFunctionInfo(FunctionInfo functionInfo) {
        if (functionInfo == null) {
            return;
        }

        List<MenuFunctionInfo> list = functionInfo.getFunction_lists();
        if (list == null) {
            return;
        }

        // subList(...).clear() removes the tail from the backing list in place: with 7 items,
        // indices 5 and 6 are removed, leaving 5. Gson fills List fields with an ArrayList, which
        // supports this removal.
        if (list.size() > SHOW_MENU_ITEM_NUM) {
            list.subList(SHOW_MENU_ITEM_NUM, list.size()).clear();
        }

    }

    /**
     * 检查是否有功能红点
     * 任一功能 has_red_point = 1 时，logo 显示红点
     *
     * @param functionInfo
     * @return
     */
    public boolean getLogoRedPointState(final FunctionInfo functionInfo) {
        // A single item flagged "1" is enough to light the logo, and scanning stops at the first
        // one. A null or empty list means no red point.
        if (functionInfo == null
                || functionInfo.getFunction_lists() == null
                || functionInfo.getFunction_lists().size() == 0) {
            return false;
        }

        int len = functionInfo.getFunction_lists().size();
        for (int i = 0; i < len; i++) {
            MenuFunctionInfo menuInfo = functionInfo.getFunction_lists().get(i);
            if ("1".equals(menuInfo.getHAS_RED_POINT())) {
                return true;
            }
        }
        return false;
    }

    //弹出分享面板，fb分享成功后请求分享奖励
    public void facebookShare(final Activity activity, final MenuFunctionInfo menuFunctionInfo,
                              final RoleData roleData, String shareContentUrl) {
        // The first three text arguments are empty strings, and only shareContentUrl carries
        // content. Only onSuccess asks for the reward and sends the ext "3", type "2" report;
        // failure and cancel just log.
        FacebookWrapper.getInstance().facebookShare(activity, "", "", "", shareContentUrl, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                //发送分享成功通知服务器
                LogHelper.i(TAG, "requestFBShare onSuccess postId=" + postId);

                getShareReward(activity, menuFunctionInfo, roleData);

                //分享成功的统计
                statisticClick(activity, "3", "", "2");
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

    private void getShareReward(final Activity activity,
                                final MenuFunctionInfo menuFunctionInfo,
                                final RoleData roleData) {
        // The reward request uses only the role data. Its result is logged and never passed back
        // to onClick or facebookShare.
        FloatViewWebRequestUtil.getShareReward(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode
                        + " data=" + (jsonObject == null ? "null" : jsonObject.toString()));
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


}
