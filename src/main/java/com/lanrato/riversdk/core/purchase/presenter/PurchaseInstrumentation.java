/*
 * Routes each purchase-related request from presenters to a background task pool. Each entry point
 * fills a PurchaseRequest with the platform, purchase details, result callback and follow-up
 * actions, then submits a named PurchaseTask that runs the request's matching operation. Only
 * purchase keeps its request in the shared request field, so cancel, handleActivityResult and
 * destroy act on the latest purchase and not on the query or pre-register requests. A nested
 * observer keeps the order and store purchase seen during one purchase, and keeps ResupplyPlugin's
 * saved orders and resupply tasks in step with the store and delivery results.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.purchase.PurchaseRequest;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction2;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;
import com.lanrato.riversdk.core.purchase.task.PurchaseTask;
import com.lanrato.riversdk.core.purchase.task.PurchaseTaskPool;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 支付中控，同一拦截点维护一个唯一action，绑定callback
 */
@RiverLogger
public class PurchaseInstrumentation {
    private static final String TAG = "PInstrumentation";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PurchaseInstrumentation instance;
    //拦截action
    private PurchaseRequest request;

    private PurchaseInstrumentation() {

    }

    public static PurchaseInstrumentation getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }

        return instance;
    }

    public void purchase(final Activity activity, final Platform purchasePlatform, PurchaseInfo purchaseInfo, PurchaseService serverAction, ResupplyAction2.ContactServiceCallback contactServiceAction, PurchaseCallback<Bundle> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + purchasePlatform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction + " purchaseListener=" + purchaseListener);
        // The request is created once and then reused, so each call overwrites the platform, info,
        // callbacks, observer and post actions on the same object that cancel,
        // handleActivityResult and destroy reach.
        if (request == null) {
            request = new PurchaseRequest();
        }
        // The observer gets the application context, so it does not hold the activity.
        // serverAction supplies the service callbacks, and a ResupplyAction2 built around
        // contactServiceAction is attached as the post action.
        request.setPlatform(purchasePlatform).setPurchaseInfo(purchaseInfo).setResultCallback(purchaseListener).setObserver(new CustomPurchaseActionListener(activity.getApplicationContext())).setCallbacks(serverAction).setPostActions(new ResupplyAction2("ResupplyAction", contactServiceAction));
        addExtParams(request);

        PurchaseTask purchaseTask = new PurchaseTask("purchase", request) {
            @Override
            public void run() {
                // Reads the request field when run executes; it does not use a copy captured at
                // submit time.
                request.startPurchase(activity);
            }
        };

        PurchaseTaskPool.getInstance().submitTask(purchaseTask);
        // Only this entry point calls scheduleTimeout, using the same "purchase" name given to the
        // task above.
        PurchaseTaskPool.getInstance().scheduleTimeout("purchase");
    }

    public void queryProductIdDetails(final Context context, Platform platform, final int type, final List<String> productIds, PurchaseCallback<JSONObject> listener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform + " type=" + type + " productIds=" + productIds + " listener=" + listener);
        // A fresh request is built for each call, so cancel, handleActivityResult and destroy
        // never reach this query.
        final PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform).setResultCallback(listener);
        addExtParams(request);

        PurchaseTask purchaseTask = new PurchaseTask("queryProductIdDetails", request) {
            @Override
            public void run() {
                request.queryProducts(context, type, productIds);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(purchaseTask);
    }

    public void getPreRegisterReward(final Activity activity, Platform purchasePlatform, PurchaseInfo purchaseInfo, PurchaseService serverAction, final StorePurchaseData prePurchaseData, ResupplyAction2.ContactServiceCallback contactServiceAction, PurchaseCallback<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + purchasePlatform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " prePurchaseData=" + prePurchaseData + " contactServiceAction=" + contactServiceAction + " listener=" + listener);
        final PurchaseRequest request = new PurchaseRequest();
        // Two post actions are attached: a PreRegisterEndAction, and a ResupplyAction2 built with
        // an extra false argument, unlike the one in purchase.
        request.setPlatform(purchasePlatform)
                .setPurchaseInfo(purchaseInfo)
                .setCallbacks(serverAction)
                .setResultCallback(listener)
                .setPostActions(new PreRegisterEndAction("PreRegisterEndAction"), new ResupplyAction2("ResupplyAction", contactServiceAction, false));
        addExtParams(request);

        PurchaseTask purchaseTask = new PurchaseTask("getPreRegisterReward", request) {
            @Override
            public void run() {
                // Works on the supplied prePurchaseData. No observer is set on this request, so
                // the CustomPurchaseActionListener bookkeeping does not apply here.
                request.startStorePurchase(activity, prePurchaseData);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(purchaseTask);
    }

    public void checkUserFromPreRegister(final Context context, Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkUserFromPreRegister context=" + context + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " listener=" + listener);
        final PurchaseRequest request = new PurchaseRequest();
        // Carries only the platform, purchase info and result listener; it has no callbacks,
        // observer or post actions.
        request.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setResultCallback(listener);
        addExtParams(request);

        PurchaseTask purchaseTask = new PurchaseTask("checkUserFromPreRegister", request) {
            @Override
            public void run() {
                request.checkSpecificPurchase(context);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(purchaseTask);
    }

    public void cancel() {
        LogHelper.d();
        LogHelper.e(TAG, "cancel");
        // Only marks the shared purchase request finished and leaves the separate query and
        // pre-register requests alone. Does nothing before the first purchase or after destroy.
        if (request != null) {
            request.setFinished(true);
        }
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity
                + " requestCode=" + requestCode
                + " resultCode=" + resultCode
                + " data=" + data);
        // Forwarded only to the purchase request; a result arriving before any purchase or after
        // destroy is dropped.
        if (request != null) {
            request.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destory context=" + context);
        // Calls initialize on the old request with the given context, then drops it so the next
        // purchase builds a new one.
        if (request != null) {
            request.initialize(context);
        }
        request = null;
    }

    private void addExtParams(PurchaseRequest action) {
        LogHelper.d("PurchaseInstrumentation", "addExtParams action=" + action);
        if (action != null) {
            // The flag is set only when PTCODE is exactly "global" and PRODUCTID is exactly "173".
            // A missing or different value makes the equals check false, so nothing is added.
            String channel = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
            String ptcode = SdkState.getInstance().getConfigMap().getStringData("PTCODE");
            if ("global".equals(ptcode) && "173".equals(channel)) {
                action.putBoolean("useOldStatusCode", true);
            }
        }
    }

    /**
     * Holds state across one purchase flow: getOrderIdEnd records the order, inAppPurchaseEnd
     * records the store purchase, and deliverStart and deliverEnd use both. The purchase method
     * sets a new instance on each call, so this state does not carry over between purchases.
     */
    private static class CustomPurchaseActionListener extends PurchaseListener {
        private static final String TAG = "CPActionListener";

        private StorePurchaseData purchaseData;
        private OrderInfo orderInfo;

        private Context context;

        public CustomPurchaseActionListener(Context context) {
            this.context = context;
        }

        @Override
        public void queryPurchaseEnd(int errorCode, List<StorePurchaseData> storePurchaseDatas) {
            LogHelper.i(TAG, "CustomPurchaseActionListener queryPurchaseEnd code:" + errorCode + " storePurchaseDatas:" + StringUtils.toJsonString((Object) storePurchaseDatas));
            // Nothing to resupply for a null or empty list.
            if (storePurchaseDatas == null || storePurchaseDatas.size() <= 0) return;
            // Works on a copy so that removing entries does not disturb the loop over the original
            // list. For example, three purchases, one of them the pre-register product, leave two
            // tasks for ResupplyPlugin.
            List<StorePurchaseData> removeData = new ArrayList<StorePurchaseData>(storePurchaseDatas);
            String preRegisterProductId = PurchaseManager.getPreRegisterId(context);
            for (StorePurchaseData purchaseData : storePurchaseDatas) {
                // Every entry must have a non-null product id, since equals is called on it.
                if (purchaseData.getProductId().equals(preRegisterProductId)) {
                    removeData.remove(purchaseData);
                }
            }
            if (removeData.size() > 0) {
                ResupplyPlugin.getInstance().addTasks(removeData);
            }
        }

        @Override
        public void getOrderIdEnd(int errorCode, OrderInfo orderInfo) {
            LogHelper.i(TAG, "CustomPurchaseActionListener getOrderIdEnd code:" + errorCode + " orderInfo:" + StringUtils.toJsonString(orderInfo));
            if (orderInfo != null) {
                // Kept so that a later failure or delivery can find the order id; a null orderInfo
                // leaves the earlier value in place.
                this.orderInfo = orderInfo;
                ResupplyPlugin.getInstance().saveOrderInfo(orderInfo);
            }
        }

        @Override
        public void inAppPurchaseEnd(int errorCode, StorePurchaseData storePurchaseData) {
            //清理中途失败的订单
            LogHelper.i(TAG, "CustomPurchaseActionListener inAppPurchaseEnd code:" + errorCode + " storePurchaseData:" + StringUtils.toJsonString(storePurchaseData));
            purchaseData = storePurchaseData;
            if (orderInfo != null) {
                // Any code other than 1 removes the saved order by its id. With no recorded order
                // nothing is removed, and purchaseData is kept in either case.
                if (errorCode != 1) {
                    ResupplyPlugin.getInstance().removeOrderInfo(orderInfo.getOrderId());
                }
            }
        }

        @Override
        public void deliverStart(List<StorePurchaseData> originalPurchases) {
            LogHelper.i(TAG, "CustomPurchaseActionListener deliverStart originalPurchases:" + StringUtils.toJsonString((Object) originalPurchases));
            // Matching uses StorePurchaseData.equals through contains. A missing developer payload
            // is filled with the recorded order id when one exists; otherwise ResupplyPlugin is
            // asked to ensure one.
            if (purchaseData != null && originalPurchases.contains(purchaseData)) {
                if (StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
                    if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getOrderId())) {
                        purchaseData.setDeveloperPayload(orderInfo.getOrderId());
                    } else {
                        ResupplyPlugin.getInstance().ensureDeveloperPayload(purchaseData);
                    }
                }
            }
        }

        @Override
        public void deliverEnd(int errorCode, List<StorePurchaseData> successPurchases, List<StorePurchaseData> failedPurchases) {
            LogHelper.i(TAG, "CustomPurchaseActionListener deliverEnd code:" + errorCode + " successPurchases:" + StringUtils.toJsonString((Object) successPurchases));
            LogHelper.i(TAG, "CustomPurchaseActionListener deliverEnd code:" + errorCode + " failedPurchases:" + StringUtils.toJsonString((Object) failedPurchases));
            if (purchaseData != null) {
                // Removes the saved order keyed by the purchase's developer payload, which
                // deliverStart may have set to the order id; failed deliveries leave the order
                // saved.
                if (successPurchases.contains(purchaseData)) {
                    ResupplyPlugin.getInstance().removeOrderInfo(purchaseData.getDeveloperPayload());
                }
            }
        }
    }


}
