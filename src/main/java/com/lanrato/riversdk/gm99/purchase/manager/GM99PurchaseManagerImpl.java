/*
 * Runs the in-app purchase flow. purchase rejects logged-out users, saves the order and queries
 * third-party payment status. It sends anonymous unbound accounts through a bind check that
 * re-enters purchase on success, and otherwise opens Google Play billing directly or shows a
 * dialog offering Google Play or a web recharge page. Around Google Play billing, getSDKOrderId
 * posts a signed order to obtain an order id, and requestServerDeliver posts Google's purchase
 * data and signature, signed again by getDeliverParams, for delivery. State is shared through the
 * UserInfo, SdkState and GM99PurchaseDao singletons, and outcomes reach callers as SDKCallback or
 * ResultCallback codes.
 */
package com.lanrato.riversdk.gm99.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理GM99渠道的充值数据
 */
public class GM99PurchaseManagerImpl extends PurchaseManager {

    public static final String TAG = "GM99PurchaseManagerImpl";

    /**
     * 统一的收费窗口
     * @param activity 上下文环境
     * @param purchaseInfo 充值数据
     * @param callback 充值结果回调
     */
    public static void purchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {

        // purchaseInfo, activity and callback are used without null checks, so all three must be
        // non-null.
        LogHelper.i(TAG,"purchase info = " + purchaseInfo.toString());
        // Without a login, the caller gets code 2 and a map whose msg holds the localized login
        // prompt; nothing is saved or requested.
        if(!UserInfo.getInstance().isLoggedIn()){
            LogHelper.w(TAG, "sqSDKInAppPurchase error msg = not login!");

            Map<String,String> maps = new HashMap<>();
            String noLogin = activity.getString(ResourceUtils.getStringId(activity,"a1_toast_login_info"));
            maps.put("msg",noLogin);
            callback.onResult(2,maps);
            return;
        }

        //保存当前的充值数据
        savePurchaseInfo(activity,purchaseInfo);

        // Starts the third-party payment status query for this order; its callback only writes
        // true or false into GM99PurchaseDao and returns nothing to this method.
        getThirdPaymentStatus(activity,purchaseInfo);

        final PurchaseDao purchaseDao = GM99PurchaseDao.getInstance();
        // Anonymous accounts that are not bound go through the bind check first. The
        // guest-purchase flag is stored, and the early return leaves payment to the purchase call
        // that is re-entered after a successful bind.
        if(UserInfo.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE && !UserInfo.getInstance().isBound()){
            LogHelper.i(TAG, "sqSDKInAppPurchase userType:" + UserInfo.getInstance().getUserType() + " isBind:" + UserInfo.getInstance().isBound());

            //设置当前触发了升级的标志
            purchaseDao.setGuestPurchase(activity, true);
            //执行用户升级的操作
            handleUserUpgrade(activity, purchaseInfo, callback);
            return;
        }

        //googleplay包且未开启第三方支付时直接拉起谷歌支付窗口，否则展示充值方式选择界面
        String googlePlay = SdkState.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform");
        boolean thridPayEnable = purchaseDao.hasThirdPayment(activity);
        if ("googlePlay".equals(googlePlay) && !thridPayEnable) {
            openPurchaseActivity(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG,"sqSDKInAppPurchase googlePlay:" + googlePlay);
            showChooseRechargeModeDialog(activity,purchaseInfo,callback);
        }
    }

    /**
     * 展示收费渠道选择界面
     */
    private static void showChooseRechargeModeDialog(final Activity activity,final PurchaseInfo info,final SDKCallback callback) {
        LogHelper.i(TAG,"showChooseRechargeModeDialog");
        //充值方式选择弹框
        GM99ThirdPaymentDialog dialog = new GM99ThirdPaymentDialog(activity,new OnPurchaseAction() {
            @Override
            public void onGooglePlayPayment() {
                GM99PurchaseManagerImpl.openPurchaseActivity(activity, info);
            }

            @Override
            public void onThridPayment() {

                //设置第三方充值网页关闭时的回调结果
                String res = activity.getString(ResourceUtils.getStringId(activity,"r1_thrid_payment_close"));
                setWebviewCallback(10007,res,callback);
                // The recharge address comes from the RECHARGE web type with no extra parameters
                // and opens in the in-app web view, not the external browser; the 10007 result set
                // just above is registered before the page opens.
                String rechargeUrl = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.RECHARGE, null);
                GM99WebViewUtil.openWebView(activity, rechargeUrl);
            }

            @Override
            public void onCancel() {
                //取消充值，回调错误结果
                String res = activity.getString(ResourceUtils.getStringId(activity,"a1_sdk_cancel_text"));
                // Cancelling the chooser reports code -1 with the localized cancel text.
                errorCallback(-1,res, callback);
            }
        });

        dialog.show();
    }

    /**
     * 获取当前的第三方充值状态
     * @param activity
     * @param purchaseInfo
     */
    public static void getThirdPaymentStatus(final Activity activity,final PurchaseInfo purchaseInfo){

        // Sends the order's server, product and role fields; success stores true in the DAO, while
        // both failure and network error store false.
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(), purchaseInfo.getProductId(),
                purchaseInfo.getRoleId(),purchaseInfo.getRoleName(),purchaseInfo.getRoleLevel(), new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonData) {
                        //此处存储已经能够使用第三方付费了
                        GM99PurchaseDao.getInstance().setReportResult(activity,true);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        GM99PurchaseDao.getInstance().setReportResult(activity,false);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        GM99PurchaseDao.getInstance().setReportResult(activity,false);
                    }
                });
    }

    /**
     * Asks the server for the account's bind status and turns the answer into a retry, an upgrade
     * prompt or an error callback.
     */
    private static void handleUserUpgrade(final Activity activity,final PurchaseInfo purchaseInfo, final SDKCallback callback) {

        BusinessCallUtil.getUserBindStatus(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject jsonData) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind success!");

                //更新登入账号的绑定状态以及绑定用户名的数据
                UserInfo.getInstance().setBound(true);
                // A missing BINDING_USER stores an empty account name. Because bound is set before
                // purchase is re-entered, the retry skips the guest branch as long as isBound
                // reports this flag; the retry also saves the order and queries third-party status
                // again.
                UserInfo.getInstance().setUserAccount(jsonData.optString("BINDING_USER"));
                //绑定成功，重新发起支付
                purchase(activity, purchaseInfo, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code 90001 resets bound to false and shows the upgrade dialog; every other
                // failure passes its code and message to errorCallback unchanged.
                LogHelper.w(TAG, "sqSDKInAppPurchase bind failed!");

                //拉取绑定状态失败，但是没有抛出异常
                if (code == 90001) {
                    //需要升级账号
                    UserInfo.getInstance().setBound(false);
                    showUpgradeDialog(activity,callback);
                } else {
                    //抛出异常值，充值失败的回调
                    errorCallback(code, msg, callback);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogHelper.e(TAG, "sqSDKInAppPurchase request user bind info fail! net error=" + errorMsg);
                // Network errors pass their own code and message through.
                errorCallback(code, errorMsg, callback);
            }
        });
    }

    /**
     * 弹出用户升级的对话框
     *
     * @param activity 上下文环境
     * @param callback 充值回调接口
     */
    private static void showUpgradeDialog(final Activity activity, final SDKCallback callback) {
        // cancelText serves both as the cancel button label and as the message for code -1 on
        // either button.
        final String cancelText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
        String comfirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"));
        String infoTitle = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"));
        String infoTitle1 = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"));

        DialogCallback listener = new DialogCallback() {
            @Override
            public void onConfirm() {
                // Confirming registers -1 and the cancel text with setWebviewCallback, the same
                // pair that onCancel reports directly, and then opens the UPDATE page.
                setWebviewCallback(-1, cancelText, callback);
                GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.UPDATE, null);
            }

            @Override
            public void onCancel() {
                errorCallback(-1, cancelText, callback);
            }
        };

        new ApplyPermissionDialog.Builder().setCancelText(cancelText).setComfirmText(comfirmText).setContent(infoTitle1).setOnBtnClickListener(listener).build(activity).show();
    }

    /**
     * 拉去谷歌支付的界面
     *
     * @param activity 上下文环境
     * @param purchaseInfo 充值数据，用于记录充值状态信息
     */
    private static void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        String googlePlyKey = SdkState.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
        // The view is named by a string, so moving or renaming GM99PurchaseView means changing
        // this literal too; the Google API key comes from the config map.
        String iviewClassName = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";
        openGooglePlayPurchase(activity, googlePlyKey, iviewClassName,purchaseInfo);
    }


    /**
     * 获取渠道发货单号
     *
     * @param activity     上下文环境
     * @param purchaseInfo 充值数据
     * @param skuDetails   googleplay中的商品信息
     * @param callback     结果回调
     */
    public static void getSDKOrderId(final Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback) {
        // skuDetails must be non-null. getPriceMicros is the price times one million, so 0.99
        // arrives as 990000, and this value is signed and sent as localMoney.
        LogHelper.d(TAG, "getOrderId skuDetails:" + skuDetails);
        String localCurrency = skuDetails.getCurrencyCode();
        String localMoney = skuDetails.getPriceMicros();
        String timestamp = CommonUtils.getSystemTimeMillis();
        String userId = UserInfo.getInstance().getAccountId();
        String secretKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInfo.getInstance().getServerToken();
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");

        //sign = md5(secretKey + gameId + serverId + loginAccount + 商品id + cp订单号 + localMoney + localCurrency + timeStamp)
        String sign = secretKey + productId + purchaseInfo.getServerId() + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency + timestamp;
        // Example: SECRETKEY k, PRODUCTID 7, server s1, token t, product p, CP order c, 990000 and
        // USD give k7s1tpc990000USD followed by the timestamp, and the MD5 of that string is sent
        // as sign.
        String encrytionSign = MD5Util.getMd5(sign);

        Bundle bundle = new Bundle();
        //商品信息
        bundle.putString("productId", purchaseInfo.getProductId());
        //区服ID
        bundle.putString("serverId", purchaseInfo.getServerId());
        //游戏角色ID
        bundle.putString("roleId", purchaseInfo.getRoleId());
        //游戏角色名称
        bundle.putString("roleName", purchaseInfo.getRoleName());
        //游戏角色等级
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        //cp对应的订单号
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        //透传信息
        bundle.putString("remark", purchaseInfo.getRemark());
        //登录账户
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        //交易金额
        bundle.putString("localMoney", localMoney);
        //交易币种
        bundle.putString("localCurrency", localCurrency);
        bundle.putString("sign", encrytionSign);

        bundle.putString("timeStamp", timestamp);
        // The PRODUCTID config value goes out as gameId, the same value that sits second in the
        // sign; the same timestamp string is both signed and sent.
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", purchaseInfo.getServerId());

        RequestEntity requestEntity = new RequestEntity(bundle);
        String url = "https://store.vendor.example/google_play/submit";

        // A body with result 1 yields onSuccess(1, data.orderId); any other result yields
        // onFailure(0, msg); a null body invokes no callback. Transport errors map to
        // onError(10001).
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonData) {
                if (jsonData != null) {
                    int result = jsonData.optInt("result");
                    String msg = jsonData.optString("msg");
                    if (result == 1) {
                        JSONObject data = jsonData.optJSONObject("data");
                        String orderId = data.optString("orderId");
                        callback.onSuccess(1, orderId);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorInfo) {
                callback.onError(10001, errorInfo);
            }
        });

    }

    /**
     * 请求服务端发货
     *
     * @param activity 上下文环境
     * @param purchase 谷歌支付明细
     * @param callback 结果回调
     */
    public static void requestServerDeliver(final Activity activity, final Purchase purchase, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "requestServerDeliver purchase:" + purchase);
        RequestEntity requestEntity = getDeliverParams(purchase);
        // retry is always 0 from here. The endpoint travels inside the entity under url and is
        // removed before posting, so it is not sent as a form field.
        requestEntity.put("retry", "0");
        String url = requestEntity.remove("url");
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonData) {
                if (jsonData != null) {
                    int result = jsonData.optInt("result");
                    String msg = jsonData.optString("msg");
                    // Result 1 reports success with the purchased SKU rather than an order id; any
                    // other result reports failure code 0 with the server's message.
                    if (result == 1) {
                        callback.onSuccess(1, purchase.getSku());
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorInfo) {
                if (callback != null) {
                    callback.onError(10001, errorInfo);
                }
            }
        });
    }

    /**
     * Builds the delivery request: sign is the MD5 of SECRETKEY, Google's original JSON, its
     * signature, the developer payload and the timestamp, joined in that order. The returned
     * entity still holds the endpoint under url, so a caller must remove it before posting, as
     * requestServerDeliver does.
     */
    public static RequestEntity getDeliverParams(Purchase purchase) {
        String url = "https://store.vendor.example/google_play/callback";
        String timestamp = CommonUtils.getSystemTimeMillis();
        String secrectKey = SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String sign = secrectKey + purchase.getOriginalJson() + purchase.getSignature() +
                purchase.getDeveloperPayload() + timestamp;
        String encrytionSign = MD5Util.getMd5(sign);
        /*
         sign = md5(secretKey + purchaseData + dataSignature + orderId + timeStamp)
         secretKey：密钥
         purchaseData: 谷歌返回的purchaseData
         dataSignature: 谷歌返回的dataSignature
         orderId: 发起充值前提交订单时获取的发货单号
         timeStamp：请求时间
         */

        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("productId", purchase.getSku());
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", encrytionSign);
        bundle.putString("purchaseData", purchase.getOriginalJson());
        bundle.putString("dataSignature", purchase.getSignature());
        // The developer payload is sent as orderId, the delivery order number that the block above
        // says was obtained before paying.
        bundle.putString("orderId", purchase.getDeveloperPayload());

        bundle.putString("gameCode", gameCode);
        bundle.putString("url", url);

        return new RequestEntity(bundle);
    }
}
