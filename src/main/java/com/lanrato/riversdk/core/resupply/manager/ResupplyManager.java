/*
 * Drives an older, deprecated resupply flow through a single ResupplyQueueManager of ResupplyTask
 * objects, held by a lazily created singleton. Tasks come either from purchase infos restored
 * through PurchaseFileUtils (built with 1) or from a new purchase inserted at the head (built with
 * 2), whose info is also saved in the background. The purchase flow clears the queue, queues the
 * purchase, shows a confirmation dialog and, on confirm, pops and executes every task, sending
 * results to the ResupplyContactCallback stored by startPurchaseResupply. A failure opens a
 * contact-service dialog. The in-game flow shows its dialog only when the queue is non-empty and
 * runs the tasks with no result callback.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyContactCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.storage.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import org.json.JSONObject;

@Deprecated
public class ResupplyManager {
    public static final String TAG = "ResupplyManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ResupplyManager instance;
    private ResupplyQueueManager queue;
    /**
     * A single shared field: each startPurchaseResupply call replaces it, and every dialog and
     * task callback reads the current value when it fires.
     */
    private ResupplyContactCallback<JSONObject> resupplyCallback;

    private ResupplyManager() {
        queue = new ResupplyQueueManager();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    // 从本地恢复任务
    public void restoreQueue(Context context) {
        // A null or empty list adds nothing; otherwise each saved info becomes a task appended at
        // the tail in list order.
        List<ResupplyPurchaseInfo> infoList = PurchaseFileUtils.loadAllInfos(context);
        if (null != infoList && infoList.size() > 0) {
            for (ResupplyPurchaseInfo info : infoList) {
                ResupplyTask task = new ResupplyTask(1, info);
                queue.add(task);
            }
        }
    }

    // 从本地异步恢复任务
    public void restoreQueueAsync(final Context context) {
        // The application context is captured so the background task keeps no reference to an
        // Activity.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                restoreQueue(appContext);
            }
        });
    }

    // 放到队首，并异步保存补单信息
    private void queueResupplyAtFront(Context context, ResupplyPurchaseInfo info) {
        // A null info is ignored, so nothing is queued or saved.
        if (info != null && queue != null) {
            ResupplyTask task = new ResupplyTask(2, info);
            // Position 0 puts the new purchase ahead of any restored tasks.
            queue.insert(task, 0);
            resupplyPurchaseAsync(context.getApplicationContext(), info);
        }
    }

    /**
     * 购买补单(异步记录补单信息)
     */
    public void resupplyPurchaseAsync(final Context context, final ResupplyPurchaseInfo info) {
        // Saving runs on a background thread, so this returns before the info is written.
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                PurchaseFileUtils.saveInfo(context.getApplicationContext(), info);
            }
        });
    }

    // 游戏内补单（主线程弹提示框）
    public void checkInGameResupply(final Activity activity) {
        // A dead activity means no dialog and no callback; the queued tasks stay in place.
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 提示框
                    try {
                        showInGameResupplyDialog(activity);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }

    }

    // 游戏内补单提示框，队列为空时不显示
    private void showInGameResupplyDialog(final Activity activity) {
        // An empty queue shows no dialog, so there is nothing to confirm when no tasks were
        // restored.
        if ((queue != null) && (queue.size() > 0) && ActivityUtils.isActivityAlive(activity)) {
            LogHelper.e(TAG, "show dialog");
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1,
                            new DialogCallback() {

                                @Override
                                public void onConfirm() {
                                    // 恢复补单任务，逐个执行
                                    runInGameResupply(activity);
                                }

                                // Declining leaves every task in the queue for the next check.
                                @Override
                                public void onCancel() {

                                }

                            })
                    .show();
        }
    }

    // 循环处理队列当中的所有任务
    private void runInGameResupply(Activity activity) {
        // The loop rechecks size after each task and execute also receives the queue, so anything
        // placed back into the queue during execute is processed in this same loop.
        if (queue != null) {
            while (queue.size() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + queue.size());
                ResupplyTask task = queue.pop();
                task.execute(activity, queue);
            }
        }
    }

    /**
     * 购买补单：清空队列，放入补单任务并弹出提示框
     */
    public void startPurchaseResupply(final Activity activity, final ResupplyPurchaseInfo info,
                                      ResupplyContactCallback<JSONObject> callback) {
        // Stored before the alive check, so even when no dialog can be shown this callback
        // replaces the previous one.
        resupplyCallback = callback;
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPurchaseResupplyDialog(activity, info);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    // 购买补单提示框
    private void showPurchaseResupplyDialog(final Activity activity, ResupplyPurchaseInfo info) {
        // Clearing first drops any restored tasks, so this flow executes only the new purchase.
        queue.clear();
        queueResupplyAtFront(activity, info);
        // 进行任务补单,用户处理结果回调
        showResupplyDialog(activity);
    }

    // 购买补单任务，用户处理结果回调
    private void showResupplyDialog(final Activity activity) {
        if (ActivityUtils.isActivityAlive(activity)) {
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1,
                            new DialogCallback() {

                                @Override
                                public void onConfirm() {
                                    // 恢复补单任务，逐个执行
                                    runPurchaseResupply(activity);
                                }

                                @Override
                                public void onCancel() {
                                    // Declining the confirmation is reported as a cancel; with no
                                    // callback nothing happens.
                                    if (resupplyCallback != null) {
                                        resupplyCallback.onResupplyCancel();
                                    }
                                }

                            })
                    .show();
        }

    }


    // 依次处理任务队列中的补单请求
    private void runPurchaseResupply(final Activity activity) {
        // Each popped task gets its own callback: success and cancel go to resupplyCallback, or
        // finish the activity when none is set, and failure opens the contact-service dialog.
        if (queue != null) {
            while (queue.size() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + queue.size());
                ResupplyTask task = queue.pop();
                task.execute(activity, queue, new ResupplyCallback<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject result) {
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplySuccess(result);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure(String msg) {
                        // 弹框提示联系客服
                        handleResupplyError(activity, msg);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyCancel();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                });
            }
        }
    }

    /**
     * 错误处理
     */
    public void handleResupplyError(final Activity activity, final String msg) {
        // A dead activity ends here with no dialog and no failure callback.
        if (ActivityUtils.isActivityAlive(activity)) {
            // Posted to the UI thread so the dialog is built there no matter which thread reported
            // the failure.
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //显示错误提示框，操作联系客服
                    try {
                        showContactServiceDialog(activity, msg);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        // If the contact dialog cannot be shown, the original failure message is
                        // reported instead.
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyFailure(msg);
                        }
                    }
                }
            });
        }

    }

    /**
     * 显示错误提示框，操作联系客服
     */
    private void showContactServiceDialog(final Activity activity, final String msg) {
        if (ActivityUtils.isActivityAlive(activity)) {
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                            new DialogCallback() {

                                // Without a callback both buttons simply finish the activity.
                                @Override
                                public void onConfirm() {
                                    // 联系客服
                                    if (resupplyCallback != null) {
                                        resupplyCallback.onContactService();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Choosing to retry later reports the original message as a
                                    // failure, leaving the next step to the caller.
                                    if (resupplyCallback != null) {
                                        resupplyCallback.onResupplyFailure(msg);
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                            })
                    .show();
        }
    }
}
