/*
 * Ends a purchase chain by handing the store purchases from an earlier step to ResupplyPlugin. A
 * single purchase with the dialog enabled goes through showResupplyDialog, whose callback turns
 * the outcome into either a success bundle holding the product id or a failure with code 10001 on
 * chain.callback. Several purchases, or one purchase with the dialog disabled, are queued as
 * plugin tasks. Those paths, and an empty or null list, end the chain through
 * failWithNetworkError. No path calls chain.proceed. The ActionChain passed in as the callback
 * supplies the context, the flow and the result callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyContactCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResupplyAction2  extends PurchaseAction<List<StorePurchaseData>>{

    public static final String RESUPPLY_ACTION_TAG = "ResupplyAction";

    /**
     * Defaults to true when the two-argument constructor is used.
     */
    private boolean showResupplyDialog = true; // whether to show the resupply customer-service dialog

    /**
     * May be null, in which case choosing contact service in the dialog only reports the failure.
     */
    private ContactServiceCallback contactCallback;

    public ResupplyAction2(String tag, ContactServiceCallback contactCallback) {
        super(tag);
        this.contactCallback = contactCallback;
    }

    public ResupplyAction2(String tag, ContactServiceCallback contactCallback, boolean showResupplyDialog) {
        super(tag);
        this.contactCallback = contactCallback;
        this.showResupplyDialog = showResupplyDialog;
    }

    @Override
    public void execute(ActionCallback actionCallback, List<StorePurchaseData> storePurchaseDatas) {
        // The callback must be the ActionChain running this action; its contextRef, flow and
        // callback are read on every path below.
        ActionChain chain = (ActionChain) actionCallback;
        if (storePurchaseDatas != null && storePurchaseDatas.size() != 0) {
            LogHelper.w(RESUPPLY_ACTION_TAG, "storePurchaseDatas = " + StringUtils.toJsonString(storePurchaseDatas));
            // Several purchases are queued as one batch and never shown in a dialog, yet the
            // caller still receives a network-error failure.
            if (storePurchaseDatas.size() > 1) {
                ResupplyPlugin.getInstance().addTasks(storePurchaseDatas);
                failWithNetworkError(chain.contextRef.get().getApplicationContext(), chain.callback);
            } else { // resupply is handled one purchase at a time
                StorePurchaseData purchaseData = storePurchaseDatas.get(0);
                if (showResupplyDialog) {
                    resupply(chain, purchaseData);
                } else {
                    // With the dialog off, the single purchase is queued just like the batch path,
                    // and the caller is again told the purchase failed.
                    ResupplyPlugin.getInstance().addTask(purchaseData);
                    failWithNetworkError(chain.contextRef.get().getApplicationContext(), chain.callback);
                }
            }
        } else {
            LogHelper.w(RESUPPLY_ACTION_TAG, "the storePurchaseDatas is empty!");
            failWithNetworkError(chain.contextRef.get().getApplicationContext(), chain.callback);
        }
    }

    public void resupply(final ActionChain chain, final StorePurchaseData data) {
        // The context must be an Activity because the dialog is shown on it; any other Context
        // type makes this cast throw ClassCastException.
        final Activity activity = (Activity) chain.contextRef.get();
        ResupplyPlugin.getInstance().showResupplyDialog(activity, data, chain.flow, new ResupplyContactCallback<JSONObject>() {
            @Override
            public void onContactService() {
                if (contactCallback != null) {
                    contactCallback.contactCS(activity);
                }
                // After the support callback runs, the chain still ends as a failure with the
                // default network-error text.
                onResupplyFailure(null);
            }

            @Override
            public void onResupplySuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String errorMsg = jsonObject.optString("msg");
                    // Only result 1 counts as delivered. For example, {"result":0,"msg":"x"} fails
                    // with "x", and a missing result key reads as 0 through optInt, so it also
                    // fails.
                    if (result == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PRODUCT_ID", data.getProductId());
                        chain.callback.onSuccess(bundle);
                    } else {
                        onResupplyFailure(errorMsg);
                    }
                } else {
                    onResupplyFailure(null);
                }
            }

            @Override
            public void onResupplyFailure(String errorMsg) {
                // A null or empty message falls back to the localized r1_network_error string, and
                // every failure from this dialog uses code 10001.
                String message = StringUtils.isEmpty(errorMsg) ? ResourceUtils.getString(activity.getApplicationContext(), "r1_network_error") : errorMsg;
                chain.callback.onFailure(10001, message);
            }

            @Override
            public void onResupplyCancel() {
                // Cancelling the dialog is reported as a failure, not as a cancel, so the caller
                // cannot tell these two outcomes apart.
                onResupplyFailure(null);
            }
        });
    }

    /**
     * Reports a resupply analytics event.
     */
    private void reportAnalytics(Context context, String productId, PlatformInfo.Platform platformId, Map<String, String> map) {
        // The same code 20060 is passed in both code positions of analyze.
        new PurchaseAnalyzeHandlerImpl().analyze(context, 20060, 20060, productId, platformId, map);
    }

    /**
     * Lets the host open its customer-service screen from the Activity that showed the resupply
     * dialog.
     */
    public interface ContactServiceCallback {
        void contactCS(Activity activity);
    }
}
