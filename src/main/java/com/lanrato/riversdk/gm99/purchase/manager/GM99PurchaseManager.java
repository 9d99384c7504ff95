/*
 * Drives in-app purchases and the Google Play pre-registration reward for a logged-in user.
 * purchase checks login, saves and reports the purchase info, and then takes one of three routes:
 * it sends an unbound guest through a bind check, starts the Google purchase screen directly, or
 * shows a dialog to choose between Google Play and a web payment page. requestOrderId and
 * deliverToServer are the two server calls of a Google purchase: the first asks for an order id
 * using the product's local price, and the second posts the store receipt built by
 * buildDeliverRequest. Results reach the game through SDKCallback or RequestCallback. Login,
 * binding and pre-registration state live in the shared UserInfo singleton.
 */
package com.lanrato.riversdk.gm99.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.listener.PaymentChoiceListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.helper.GM99PaymentHelper;
import com.lanrato.riversdk.gm99.helper.ServerReportApi;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付相关管理类
 */
public class GM99PurchaseManager extends PurchaseManager {
    public static final String TAG3 = "GM99PurchaseManagerImpl";

    /**
     * The callback is used here only for the not-logged-in case and by the later dialogs and bind
     * check; when Google billing is launched directly, this method calls no callback.
     */
    @RiverLogger
    public static void purchase(final Activity activity, final PurchaseInfo info, final SDKCallback callback) {
        LogHelper.i(TAG3, "purchase info = " + info.toString());
        // Without a login the caller gets code 2 and a localized message under "msg", and nothing
        // is saved or reported.
        if (!UserInfo.getInstance().isLoggedIn()) {
            LogHelper.w(TAG3, "sqSDKInAppPurchase error msg = not login!");

            Map<String, String> data = new HashMap<>();
            data.put("msg", activity.getString(ResourceUtils.getStringId(activity, "a1_toast_login_info")));
            callback.onResult(2, data);
        } else {
            // The info is saved and reported before the branch below. The report is asynchronous
            // and the flow does not wait for it. When a guest bind succeeds, purchase runs again
            // from the top, so these two calls run a second time for the same purchase.
            savePurchaseInfo(activity, info);
            verifyPurchase(activity, info);

            PurchaseDao purchaseDao = GM99PurchaseDao.getInstance();

            // An anonymous account that is not bound goes through bindUserThenPurchase. That
            // method sets the bound flag on success and calls purchase again, so the second pass
            // reaches the else branch.
            if (UserInfo.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE && !UserInfo.getInstance().isBound()) {
                LogHelper.i(TAG3, "sqSDKInAppPurchase userType:" + UserInfo.getInstance().getUserType() + " isBind:" + UserInfo.getInstance().isBound());
                purchaseDao.setGuestPurchase(activity, true);
                bindUserThenPurchase(activity, info, callback);
            } else {
                // For example, publish platform "googlePlay" with no third-party payment stored
                // goes straight to Google billing. Any other platform value, or "googlePlay" with
                // a third payment available, shows the choice dialog.
                final String googlePlay = SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform");
                boolean hasPayment = purchaseDao.hasThirdPayment(activity);
                if ("googlePlay".equals(googlePlay) && !hasPayment) {
                    // 直接拉起谷歌支付
                    launchGooglePurchaseView(activity, info);
                } else {
                    LogHelper.i(TAG3, "sqSDKInAppPurchase googlePlay:" + googlePlay);
                    showChooseRechargeModeDialog(activity, info, callback);
                }
            }
        }
    }

    /**
     * Claims the pre-registration reward for the given server and role. Every outcome is only
     * logged, so the game gets no result back from this call.
     */
    @RiverLogger
    public static void getGooglePreRegisterReward(final Activity activity, String serverId, String roleId, String roleName) {
        Context context = activity.getApplicationContext();

        if (!isPreRegisterEnabled(context)) {
            LogHelper.d(TAG3, "checkUserFromGooglePreRegister invalid pre register!!");
            return;
        }

        // The method continues only when no purchase is stored or the user is marked as purchased.
        // checkUserFromGooglePreRegister sets that mark after it finds a pre-registration record.
        if (!UserInfo.getInstance().hasNoStoredPurchase() && !UserInfo.getInstance().isPurchased()) {
            LogHelper.d(TAG3, "用户不是来自于预注册！");
            return;
        }

        final String productId = getPreRegisterId(context);
        LogHelper.i(TAG3, "getGooglePreRegisterRewardIfNeed productId=" + productId);

        // Once savePreRegisterReward has recorded a claim in the DAO, this check stops every later
        // call before any request is made.
        if (GM99PurchaseDao.getInstance().hasPreRegisterReward(activity)) {
            LogHelper.i(TAG3, "you had get the pre-register reward. id=" + productId);
            return;
        }

        PurchaseInfo info = new PurchaseInfo(roleId, roleName, "1", serverId, productId, "", "", "1");

        PlatformInfo.setGooglePlayKey(SdkState.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));

        // Passes the store purchase data that checkUserFromGooglePreRegister stored in UserInfo.
        // On success the reward is recorded and that data is cleared, so it is not sent again.
        GM99PurchasePresenter.getInstance().getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY, info, UserInfo.getInstance().getStorePurchaseData(), new PurchaseCallback<Bundle>() {
            @Override
            public void onFailure(int code, String message) {
                String msg = "[ code = " + code + " ] " + message;
                LogHelper.w(TAG3, "getPreRegisterReward onFailure msg = " + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG3, "getPreRegisterReward onCancel");
            }

            @Override
            public void onError(int code, String message, Map<String, Object> info) {
                String msg = "[ code = " + code + " ] " + message;
                LogHelper.w(TAG3, "getPreRegisterReward onError msg = " + msg);
            }

            @Override
            public void onSuccess(Bundle result) {
                LogHelper.w(TAG3, "getPreRegisterReward onSuccess");

                GM99PurchaseDao.getInstance().savePreRegisterReward(context);

                UserInfo.getInstance().clearStorePurchaseData();
            }
        });
    }

    public static void checkUserFromGooglePreRegister(final Activity activity) {
        Context context = activity.getApplicationContext();

        if (!isPreRegisterEnabled(context)) {
            LogHelper.d(TAG3, "checkUserFromGooglePreRegister invalid pre register!!");
            return;
        }

        // The lookup runs only while no purchase is stored; otherwise this method does nothing.
        if (UserInfo.getInstance().hasNoStoredPurchase()) {
            String productId = getPreRegisterId(context);
            LogHelper.i(TAG3, "checkUserFromGooglePreRegister productId=" + productId);

            final PurchaseInfo info = new PurchaseInfo();
            info.setProductId(productId);

            PlatformInfo.setGooglePlayKey(SdkState.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));

            GM99PurchasePresenter.getInstance().checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, info, new PurchaseCallback<Bundle>() {
                @Override
                public void onFailure(int code, String message) {
                    String msg = "[ code = " + code + " ] " + message;
                    LogHelper.w(TAG3, "checkUserFromGooglePreRegister onFailure msg = " + msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG3, "checkUserFromGooglePreRegister onCancel");
                }

                @Override
                public void onError(int code, String message, Map<String, Object> info) {
                    String msg = "[ code = " + code + " ] " + message;
                    LogHelper.w(TAG3, "checkUserFromGooglePreRegister onFailure msg = " + msg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    LogHelper.i(TAG3, "checkUserFromGooglePreRegister onSuccess");

                    // A null or empty result clears the purchased flag. After that,
                    // getGooglePreRegisterReward proceeds only while no purchase is stored.
                    if (result == null || result.size() == 0) {
                        LogHelper.i(TAG3, "checkUserFromGooglePreRegister success, but not found preRegisterId!!!");

                        UserInfo.getInstance().setPurchased(false);
                    } else {
                        RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register", "");

                        // The store data is optional in the result; when it is present it is kept
                        // in UserInfo for the later reward claim.
                        if (result.containsKey("STORE_PURCHASE_DATA")) {
                            StorePurchaseData data = (StorePurchaseData) result.getSerializable("STORE_PURCHASE_DATA");
                            UserInfo.getInstance().setStorePurchaseData(data);
                        }

                        UserInfo.getInstance().setPurchased(true);
                    }
                }
            });
        }
    }


    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo info, final SDKCallback callback) {
        LogHelper.i(TAG3, "showChooseRechargeModeDialog");

        GM99ThirdPaymentDialog dialog = new GM99ThirdPaymentDialog(activity, new PaymentChoiceListener() {
            @Override
            public void onGooglePlayPayment() {
                // channelSource=thirdPage 表示是第三页支付
                info.setChannelSource("thirdPage");
                // Reaches the same Google purchase screen as the direct route, but with the
                // channel source marked as coming from the choice dialog.
                launchGooglePurchaseView(activity, info);
            }

            @Override
            public void onThridPayment() {
                // The game receives code 10007 with a localized message through showViewThenNotify
                // before the recharge web page opens. The web payment itself then happens outside
                // this flow.
                showViewThenNotify(10007, activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close")), callback);

                RiverDataMonitor.getInstance().trackConcretePurchase(info, "third_part");

                String url = GM99PaymentHelper.buildWebUrl(activity, WebViewUtil.WebType.RECHARGE, null);
                GM99PaymentHelper.openUrl(activity, url);
            }

            @Override
            public void onCancel() {
                // Closing the chooser reports -1 with the localized cancel text.
                notifyResult(-1, activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text")), callback);
            }
        });

        dialog.show();
    }

    /**
     * The outcome of the report is stored only as a boolean flag in the DAO, and network errors
     * also go to trackFailure with their status. Nothing is returned to the caller.
     */
    public static void verifyPurchase(final Activity activity, final PurchaseInfo info) {
        ServerReportApi.reportPurchase(activity, info, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                GM99PurchaseDao.getInstance().setReportResult(activity, true);
            }

            @Override
            public void onFailure(int code, String message) {
                GM99PurchaseDao.getInstance().setReportResult(activity, false);
            }

            @Override
            public void onError(int statusCode, String statusPhrase) {
                GM99PurchaseDao.getInstance().setReportResult(activity, false);
                GM99PurchaseManager.trackFailure(info, statusCode, statusPhrase);
            }
        });
    }

    /**
     * 游客支付模式下，支付前校验是否已经绑定
     */
    private static void bindUserThenPurchase(final Activity activity, final PurchaseInfo info, final SDKCallback callback) {
        ServerReportApi.queryBindInfo(activity, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                LogHelper.i(TAG3, "sqSDKInAppPurchase bind success!");
                UserInfo.getInstance().setBound(true);
                // The account name from BINDING_USER is stored (an empty string if the field is
                // missing), and purchase is re-entered as a bound user.
                UserInfo.getInstance().setUserAccount(data.optString("BINDING_USER"));
                purchase(activity, info, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.w(TAG3, "sqSDKInAppPurchase bind failed!");
                // Code 90001 marks the account unbound and offers the upgrade dialog instead of a
                // payment. Any other failure code and message go to the game unchanged.
                if (code == 90001) {
                    UserInfo.getInstance().setBound(false);
                    showUpgradeAccountDialog(activity, callback);
                } else {
                    notifyResult(code, message, callback);
                }
            }

            @Override
            public void onError(int statusCode, String statusPhrase) {
                LogHelper.e(TAG3, "sqSDKInAppPurchase request user bind info fail! net error=" + statusPhrase);

                // A transport error passes its status code and phrase straight to the game, and
                // the bound flag is left as it was.
                notifyResult(statusCode, statusPhrase, callback);
            }
        });
    }

    private static void showUpgradeAccountDialog(final Activity activity, final SDKCallback callback) {
        String cancelText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
        String confirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"));
        String alertTitle = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"));
        String alertContent = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"));

        // Both buttons end the purchase with code -1 and the cancel text; confirm also opens the
        // account upgrade web page.
        DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                showViewThenNotify(-1, cancelText, callback);
                GM99PaymentHelper.openWebPage(activity, WebViewUtil.WebType.UPDATE, null);
            }

            @Override
            public void onCancel() {
                notifyResult(-1, cancelText, callback);
            }
        };

        new ApplyPermissionDialog.Builder()
                .setCancelText(cancelText)
                .setComfirmText(confirmText)
                .setContent(alertContent)
                .setOnBtnClickListener(dialogCallback)
                .build(activity)
                .show();
    }

    /**
     * 拉起谷歌支付
     */
    private static void launchGooglePurchaseView(Activity activity, PurchaseInfo info) {

        RiverDataMonitor.getInstance().trackConcretePurchase(info, "google");

        // The purchase screen is named by a class string, so renaming or moving GM99PurchaseView
        // breaks this call without a compile error.
        openPurchase(activity, "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView", info);
    }

    /**
     * 向Server请求orderId
     */
    public static void requestOrderId(final Activity activity, final PurchaseInfo info,
                                      final PurchaseProductDetails details, final RequestCallback<String> callback) {

        LogHelper.d(TAG3, "getOrderId purchaseProductDetails:" + details);

        // Account fields are filled into info before any value is read from it for the request.
        fillAccountInfo(info);

        String localCurrency = details.getCurrencyCode();
        // The price comes from the store product details in micros, so 4.99 is sent as "4990000",
        // together with its currency code.
        String localMoney = details.getPriceMicros();

        String timestamp = CommonUtils.getSystemTimeMillis();
        String accountId = UserInfo.getInstance().getAccountId();
        String appKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInfo.getInstance().getServerToken();
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");

        // The signature hashes nine values joined with no separator, in this exact order: key,
        // game id, server id, login token, product id, game order id, micros, currency and
        // timestamp. The key itself is not sent as a field. Reordering or changing any value
        // changes the sign.
        String sign = EncryptUtils.encrypt(appKey + gameId + info.getServerId() + loginAccount + info.getProductId() +
                info.getCpOrderId() + localMoney + localCurrency + timestamp);

        Bundle bundle = new Bundle();
        bundle.putString("productId", info.getProductId());
        bundle.putString("serverId", info.getServerId());
        bundle.putString("roleId", info.getRoleId());
        bundle.putString("roleName", info.getRoleName());
        bundle.putString("roleLevel", info.getRoleLevel());
        bundle.putString("cpOrderId", info.getCpOrderId());
        bundle.putString("remark", info.getRemark());
        bundle.putString("channelSource", info.getChannelSource());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", accountId);

        bundle.putString("localMoney", localMoney);
        bundle.putString("localCurrency", localCurrency);
        bundle.putString("sign", sign);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", info.getServerId());

        RequestEntity entity = new RequestEntity(bundle);

        RequestManager.getInstance().doPostRequest(activity, "https://shop.example/google_play/submit",
                entity, false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Success needs result == 1; the order id is then read from data.orderId and
                // handed back with code 1. Any other result reports failure code 0 with the
                // server's msg, and a transport error reports 10001.
                if (result != null) {
                    int statusCode = result.optInt("result");
                    String statusMessage = result.optString("msg");

                    if (statusCode == 1) {
                        JSONObject obj = result.optJSONObject("data");
                        callback.onSuccess(1, obj.optString("orderId"));
                    } else {
                        callback.onFailure(0, statusMessage);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(10001, errorMsg);
            }
        });
    }

    public static void deliverToServer(final Activity activity, final PurchaseInfo info,
                                       final StorePurchaseData storePurchaseData,
                                       final RequestCallback<StorePurchaseData> callback) {
        LogHelper.d(TAG3, "requestServerDeliver storePurchaseData:"
                + storePurchaseData);
        RequestEntity entity = buildDeliverRequest(info, storePurchaseData);
        // retry is "0" for this direct call. The url is taken out of the entity, so it serves as
        // the endpoint and is not posted as a field.
        entity.put("retry", "0");
        String url = entity.remove("url");
        RequestManager.getInstance().doPostRequest(activity, url, entity, false,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        if (result != null) {
                            int statusCode = result.optInt("result");
                            String statusMessage = result.optString("msg");

                            // The dollar amount from data.money is tracked only after the callback
                            // has received code 1.
                            if (statusCode == 1) {
                                callback.onSuccess(1, storePurchaseData);
                                // 投放了多少钱
                                trackDollars(result.optJSONObject("data"));
                            } else {
                                callback.onFailure(0, statusMessage);
                            }
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        if (callback != null) {
                            callback.onError(10001, errorMsg);
                        }
                    }
                });
    }

    /**
     * For example, money "4.99" tracks 4.99. A missing or empty money field tracks nothing, and a
     * non-numeric value is caught and only printed.
     */
    private static void trackDollars(JSONObject data) {
        if (data != null) {
            String dollars = data.optString("money");

            LogHelper.i(TAG3, "purchase dollars=" + dollars);

            if (!TextUtils.isEmpty(dollars)) {
                // 美元
                try {
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollars));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the deliver request. The sign covers the raw purchase JSON, its store signature, the
     * developer payload and the timestamp, joined in that order with the key in front. The
     * developer payload is also sent as orderId.
     */
    public static RequestEntity buildDeliverRequest(PurchaseInfo info, StorePurchaseData storePurchaseData) {
        fillAccountInfo(info);

        String timestamp = CommonUtils.getSystemTimeMillis();

        String appKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String sign = EncryptUtils.encrypt(appKey + storePurchaseData.getOriginPurchaseData()
                + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload()
                + timestamp);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("productId", storePurchaseData.getProductId());
        bundle.putString("timeStamp", timestamp);

        bundle.putString("sign", sign);
        bundle.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", storePurchaseData.getSignature());
        bundle.putString("orderId", storePurchaseData.getDeveloperPayload());
        bundle.putString("gameCode", gameCode);
        // The endpoint travels in the bundle under "url", and deliverToServer removes it before
        // posting.
        bundle.putString("url", "https://shop.example/google_play/callback");

        // When info is null, the account and role fields are left out and only the store and game
        // fields are sent.
        if (info != null) {
            bundle.putString("loginAccount", info.getLoginAccount());
            bundle.putString("isReward", info.isReward());
            bundle.putString("userId", info.getUserId());
            bundle.putString("serverId", info.getServerId());
            bundle.putString("roleName", info.getRoleName());
            bundle.putString("roleId", info.getRoleId());
        }

        return new RequestEntity(bundle);
    }
}
