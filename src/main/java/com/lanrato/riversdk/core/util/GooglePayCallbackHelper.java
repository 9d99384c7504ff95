/*
 * Wraps a purchase SDKCallback so that a failure message of the form "[code]text" is shown in a
 * PurchaseErrorTipDialog before the wrapped callback receives the map. Where the code has a string
 * resource, the message is first rewritten to "[code]" plus the localized text. The static
 * tipsDisabled flag turns off dialogs for all wrappers but leaves the rewriting in place, and each
 * wrapper holds its activity only weakly.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.util.Map;

public class GooglePayCallbackHelper {
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    /**
     * Maps error codes to string resource names; several codes share one name, and a code absent
     * here leaves the message unchanged.
     */
    public static SparseArray<String> ERROR_MESSAGES;
    private static boolean tipsDisabled;

    public GooglePayCallbackHelper() {
    }

    public static void setTipsDisabled(boolean tipsDisabled) {
        GooglePayCallbackHelper.tipsDisabled = tipsDisabled;
    }

    /**
     * A null delegate gives back null rather than a wrapper, so a wrapper always has a target to
     * call.
     */
    public static SDKCallback wrap(Activity activity, int dialogType, SDKCallback delegate) {
        return delegate == null ? null : new GooglePayCallbackHelper.PurchaseTipCallback(activity, dialogType, delegate);
    }

    static {
        ERROR_MESSAGES = new SparseArray<>(16);
        ERROR_MESSAGES.put(-3, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(-2, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(-1, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(1, "r1_gp_user_canceled");
        ERROR_MESSAGES.put(2, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(3, "r1_gp_service_unavailable");
        ERROR_MESSAGES.put(4, "r1_gp_item_unavailable");
        ERROR_MESSAGES.put(5, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(6, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(7, "r1_gp_item_already_owned");
        ERROR_MESSAGES.put(8, "r1_gp_item_not_owned");
    }

    public static class PurchaseTipCallback extends SDKCallback {
        private WeakReference<Activity> activityRef;
        private SDKCallback delegate;
        private int dialogType;

        public PurchaseTipCallback(Activity activity, int dialogType, SDKCallback delegate) {
            this.activityRef = new WeakReference<>(activity);
            this.dialogType = dialogType;
            this.delegate = delegate;
        }

        public void onResult(int resultCode, Map<String, String> msgMap) {
            String msg = msgMap.get("msg");
            // resultCode 1 and an empty msg pass straight through with no dialog; msgMap must be
            // non-null because msg is read from it first.
            if(1 == resultCode || TextUtils.isEmpty(msg)) {
                this.delegate.onResult(resultCode, msgMap);
            } else if(msg.contains("[") && msg.contains("]")) {
                try {
                    // For msg "[4]Item gone" this parses 4 and msgPart2 becomes "Item gone"; a
                    // non-numeric code, or a "]" before the first "[", throws and lands in the
                    // catch below.
                    int errorCode = Integer.parseInt(msg.substring(msg.indexOf("[") + 1, msg.indexOf("]")));
                    String msgPart2 = msg.substring(msg.indexOf("]") + 1);
                    // Code 6 with exactly this remainder gets the permission dialog instead of the
                    // table lookup.
                    if(errorCode == 6 && "data is null".equals(msgPart2)) {
                        this.showLackPermTip(errorCode, msgMap);
                    } else {
                        String errorKey = GooglePayCallbackHelper.ERROR_MESSAGES.get(errorCode);
                        if(!TextUtils.isEmpty(errorKey)) {
                            String errorMsg = ResourceUtils.getString(this.activityRef.get(), errorKey);
                            // If the resource lookup yields nothing, the text after the bracket is
                            // kept, so "[4]Item gone" stays "[4]Item gone".
                            if(TextUtils.isEmpty(errorMsg)) {
                                errorMsg = msgPart2;
                            }

                            StringBuilder msgBuilder = new StringBuilder();
                            msgBuilder.append("[").append(errorCode).append("]").append(errorMsg);
                            msgMap.put("msg", msgBuilder.toString());
                            this.showErrorTip(msgBuilder.toString());
                        } else {
                            this.showErrorTip(msg);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // On a parse failure the original msg is shown and the map is passed on as it
                    // was.
                    this.showErrorTip(msg);
                }

                // Reached on every path through the bracket branch, so the delegate is called once
                // whether or not a dialog was shown.
                this.delegate.onResult(resultCode, msgMap);
            } else {
                this.showErrorTip(msg);
                this.delegate.onResult(resultCode, msgMap);
            }

        }

        private void showLackPermTip(int errorCode, Map<String, String> msgMap) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("[").append(errorCode).append("]").append(ResourceUtils.getString(this.activityRef.get(), "r1_gp_store_lack_of_perm"));
            String btnText = ResourceUtils.getString(this.activityRef.get(), "r1_goto_activate");
            if(!GooglePayCallbackHelper.tipsDisabled) {
                (new PurchaseErrorTipDialog(this.activityRef.get(), this.dialogType, PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM)).setText(msgBuilder.toString()).setButtonText(btnText).show();
            }

            // The map is rewritten even when tips are disabled, so the delegate sees the same text
            // the dialog would have shown.
            msgMap.put("msg", msgBuilder.toString());
        }

        private void showErrorTip(String msg) {
            if(!GooglePayCallbackHelper.tipsDisabled) {
                (new PurchaseErrorTipDialog(this.activityRef.get(), this.dialogType)).setText(msg).show();
            }

        }
    }
}
