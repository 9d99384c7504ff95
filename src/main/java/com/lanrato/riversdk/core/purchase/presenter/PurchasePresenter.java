/*
 * Implements the purchase presenter on top of PurchaseInstrumentation, acting as both the
 * PurchaseService and the ContactServiceCallback that it hands to each request. purchase unpacks a
 * Bundle, starts the flow, and turns the Bundle-based purchase callbacks into SDKCallback results,
 * closing a GooglePlayV3Activity when done. The pre-register calls pass straight through. The
 * activity-result, destroy and cancel hooks forward to the singleton so its shared purchase
 * request follows the activity. Helpers convert between PurchaseInfo and OrderInfo for subclasses.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction2;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PurchasePresenter
        extends BasePurchasePresenter
        implements ResupplyAction2.ContactServiceCallback, PurchaseService {
    public static final String TAG2 = "PurchasePresenter";

    @Override
    public void purchase(Activity activity, Bundle params, SDKCallback callback) {
        // params must be non-null; a missing key gives a null info or platform, which is passed on
        // unchecked.
        PurchaseInfo purchaseInfo = (PurchaseInfo) params.getSerializable("PURCHASEINFO");
        Platform platform = (Platform) params.getSerializable("PURCHASE_PLATFORM");
        startPurchase(activity, purchaseInfo, platform, callback);
    }

    @RiverLogger
    private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final Platform platform, final SDKCallback callback) {
        LogHelper.d(TAG2, "startPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " purchaseCallback=" + callback);
        // A weak reference, so the pending callbacks do not keep the activity alive; each get may
        // return null once the activity has been collected.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo, PurchasePresenter.this, PurchasePresenter.this, new PurchaseCallback<Bundle>() {
            @Override
            public void onFailure(int resultCode, String result) {
                // errorMsg is only logged; the caller gets the raw code and result.
                String errorMsg = "[ code = " + resultCode + " ] " + result;
                LogHelper.w(TAG2, "purchase onFailure msg = " + errorMsg);
                notifyResult(resultCode, result, callback);
                closeGooglePlayActivity(activityRef.get());
            }

            @Override
            public void onCancel() {
                // Cancellation becomes a failure with code -1 and the r1_user_cancel string
                // resource, so callers see it through the same path as other failures.
                onFailure(-1, ResourceUtils.getString(activityRef.get(), "r1_user_cancel"));
            }

            @Override
            public void onError(int resultCode, String result, Map<String, Object> errorResults) {
                // errorResults is dropped; only the code and message reach the caller.
                onFailure(resultCode, result);
            }

            @Override
            public void onSuccess(Bundle result) {
                LogHelper.i(TAG2, "purchaseSuccess result:" + StringUtils.toJsonString(result));
                // When callback or result is null, nothing is reported and the activity is not
                // closed.
                if (callback != null) {
                    if (result != null) {
                        // Prefers the product id that the flow reports and falls back to the
                        // requested one; for example, a result without PRODUCT_ID reports
                        // purchaseInfo's id.
                        String productId = result.containsKey("PRODUCT_ID") ? result.getString("PRODUCT_ID") : purchaseInfo.getProductId();
                        Map<String, String> params = new HashMap<>();
                        params.put("productId", productId);
                        callback.onResult(1, params);
                        //返回购买具体的产品id

                        if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                            // Tracked only while the monitor says first_purchase has not been
                            // reported.
                            RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                        }

                        closeGooglePlayActivity(activityRef.get());
                    }
                }
            }
        });

    }

    @Override
    @RiverLogger
    public void getPreRegisterReward(final Activity activity, Platform platform, PurchaseInfo purchaseInfo, StorePurchaseData preStorePurchaseData, PurchaseCallback<Bundle> listener) {
        LogHelper.d(TAG2, "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " preStorePurchaseData=" + preStorePurchaseData + " listener=" + listener);
        // Passes this presenter twice: once as the server callbacks and once as the
        // contact-service callback.
        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, platform, purchaseInfo, PurchasePresenter.this, preStorePurchaseData, PurchasePresenter.this, listener);
    }

    @Override
    @RiverLogger
    public void checkUserFromPreRegister(Context context, Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> listener) {
        LogHelper.d(TAG2, "checkUserFromPreRegister context=" + context + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " listener=" + listener);
        PurchaseInstrumentation.getInstance().checkUserFromPreRegister(context, platform, purchaseInfo, listener);
    }

    private void closeGooglePlayActivity(Activity activity) {
        // Finishes only a live GooglePlayV3Activity; any other activity type is left open.
        if (ActivityUtils.isActivityAlive(activity) && activity instanceof GooglePlayV3Activity) {
            activity.finish();
        }
    }

    @Override
    public String extractName(String msg) {
        // Takes the shortest text between "[" and the next ":]", so "[Billing:] fail" gives
        // "Billing"; returns "" when there is no match. msg must not be null.
        Matcher matcher = Pattern.compile("\\[(.*?)\\:]").matcher(msg);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * 是否阻断当前用户购买
     */
    public boolean isBlocked(Activity activity) {
        // isAllowed returns true for every context, so this returns false.
        return !isAllowed(activity);
    }

    private boolean isAllowed(Context context) {
        return true;
    }

    /**
     * Copies the purchase fields into a new order and adds the order id, the product details and
     * the SDK unique id as gpId.
     */
    protected OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails details) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setProductDetails(details);
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
        orderInfo.setRemark(purchaseInfo.getRemark());
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        orderInfo.setGpId(SdkState.getInstance().getUniqueId());
        orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
        orderInfo.setUserId(purchaseInfo.getUserId());
        return orderInfo;
    }

    /**
     * Reverses buildOrderInfo for the user, role, server and product fields and maps ext to
     * reward; the order id, product details and gpId are not carried over. A null argument returns
     * null.
     */
    protected PurchaseInfo toPurchaseInfo(OrderInfo info) {
        if (info == null) return null;
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setUserId(info.getUserId());
        purchaseInfo.setLoginAccount(info.getLoginAccount());
        purchaseInfo.setRoleId(info.getRoleId());
        purchaseInfo.setRoleName(info.getRoleName());
        purchaseInfo.setRoleLevel(info.getRoleLevel());
        purchaseInfo.setServerId(info.getServerId());
        purchaseInfo.setRemark(info.getRemark());
        purchaseInfo.setCpOrderId(info.getCpOrderId());
        purchaseInfo.setProductId(info.getProductId());
        purchaseInfo.setPurchaseType(info.getPurchaseType());
        purchaseInfo.setReward(info.getExt());
        return purchaseInfo;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Forwards the result so the shared purchase request can handle it.
        PurchaseInstrumentation.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Releases the shared purchase request; the next purchase builds a new one.
        PurchaseInstrumentation.getInstance().destroy(activity);
    }

    @Override
    public void cancel() {
        // Sets this presenter's cancelled flag and marks the shared purchase request finished.
        super.cancel();
        PurchaseInstrumentation.getInstance().cancel();
    }
}
