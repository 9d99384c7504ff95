/*
 * Shows three non-cancelable ResupplyDialog prompts: a purchase resupply confirmation, an in-game
 * resupply confirmation and a contact-customer-service prompt. Each public show method posts work
 * to the UI thread through TaskExecutor and calls a private builder. Any exception thrown while
 * building is printed and passed to callback.onError. Each builder first checks that the activity
 * is still alive; if it is not, it calls callback.onCancel instead of showing anything. The user's
 * button choice reaches the same callback through setClickListener.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyErrorCallback;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ResupplyDialogs {

    // 用于购买补单流程直接出现的对话框弹出确认后再发起补单请求
    public static void showPurchaseResupply(final Activity activity, final ResupplyErrorCallback callback) {
        // Building is posted to the UI thread so callers may invoke this from any thread.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    buildPurchaseResupplyDialog(activity, callback);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // The caller learns of a failure to build or show the dialog only through
                    // onError; the dialog's own button results go to onConfirm or onCancel.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The parameter is typed as DialogCallback, so this builder can only reach onConfirm and
     * onCancel; onError stays with the catch block in the caller.
     */
    private static void buildPurchaseResupplyDialog(Activity activity, DialogCallback callback) {
        if (ActivityUtils.isActivityAlive(activity)) {
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, callback)
                    .show();
        } else {
            // A finished or destroyed activity ends the flow as a cancel, so the callback still
            // gets an answer.
            callback.onCancel();
        }
    }

    // 用于游戏进入服务器时出现的对话框弹出确认后再发起补单请求
    public static void showInGameResupply(final Activity activity, final ResupplyErrorCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    buildInGameResupplyDialog(activity, callback);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    callback.onError(e);
                }
            }
        });
    }

    private static void buildInGameResupplyDialog(Activity activity, ResupplyErrorCallback callback) {
        if (ActivityUtils.isActivityAlive(activity)) {
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, callback)
                    .show();
        } else {
            callback.onCancel();
        }
    }

    // 联系客服对话框
    public static void showContactServiceDialog(final Activity activity, final ResupplyErrorCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    buildContactServiceDialog(activity, callback);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    callback.onError(e);
                }
            }
        });
    }

    private static void buildContactServiceDialog(Activity activity, ResupplyErrorCallback callback) {
        if (ActivityUtils.isActivityAlive(activity)) {
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), callback)
                    .show();
        } else {
            // Same dead-activity rule as the builders above.
            callback.onCancel();
        }
    }

}
