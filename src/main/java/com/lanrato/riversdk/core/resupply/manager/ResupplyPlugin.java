/*
 * Keeps a deque of BaseRequest delivery tasks for store purchases and delivers them through a
 * PurchaseService, held in a lazily created singleton. init sets the DAO and service and, in the
 * background, queues store purchase data saved earlier without delivering it. Each task pairs the
 * purchase with its OrderInfo, found by developer payload or, when that is empty, by product id
 * and timestamp, which also fills the payload in. deliverNextTask polls the head and reDeliver
 * executes it, requeues a failure while attempts remain, posts any user callback to the UI thread
 * and then calls deliverNextTask again until the deque is empty. addTask and addTasks start
 * delivery directly; handleEnterServer and showResupplyDialog ask the user first.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyContactCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyErrorCallback;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.model.ResupplyRecord;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;
import com.lanrato.riversdk.core.resupply.request.BaseRequest;
import com.lanrato.riversdk.core.resupply.request.RetryRequest;
import com.lanrato.riversdk.core.resupply.storage.ResupplyDispatcher;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class ResupplyPlugin {

    private final static String TAG = "ResupplyPlugin";

    /**
     * A failed task goes back into the deque only while its getAttemptCount() is below 2; at 2 it
     * is dropped from the deque.
     */
    private final static int MAX_DELIVER_RETRY = 2;

    private static volatile ResupplyPlugin instance;

    private ResupplyDao store;
    private PurchaseService serverAction;
    /**
     * LinkedBlockingDeque is thread-safe and unbounded by default, so background delivery and
     * UI-thread checks share it without extra locking and offer never fails for capacity.
     */
    private final LinkedBlockingDeque<BaseRequest> taskQueue = new LinkedBlockingDeque<BaseRequest>();

    private ResupplyPlugin() {}

    public static ResupplyPlugin getInstance() {
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }
        return instance;
    }

    @RiverLogger
    public void init(Context context, PurchaseService serverAction) {
        LogHelper.d(TAG, "init context=" + context + " serverAction=" + serverAction);
        // store must be set before other methods run; restoreTasks checks for null, but the
        // dispatcher calls elsewhere receive whatever store holds.
        this.store = new ResupplyDao(context);
        this.serverAction = serverAction;
        // Restored tasks are only queued here; delivery starts on a later addTask, addTasks,
        // in-game confirm or purchase confirm.
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                restoreTasks();
            }
        });
    }

    private void restoreTasks() {
        if (store != null) {
            List<StorePurchaseData> allStorePurchaseData = store.getAllStorePurchaseData();
            if (allStorePurchaseData == null || allStorePurchaseData.size() == 0) {
                return;
            }
            // 从本地恢复还未处理完毕的补单记录
            for (final StorePurchaseData storePurchaseData : allStorePurchaseData) {
                // saveData is false because this data came from the store already.
                addDeliverTask(storePurchaseData, false);
            }
        }
    }

    @RiverLogger
    private void addDeliverTask(StorePurchaseData storePurchaseData, boolean saveData) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData + " insertDB="
                + (saveData ? 1 : 0));
        // Null data is skipped, so it is neither saved nor queued.
        if (storePurchaseData == null) {
            return;
        }
        // 本地数据如果DeveloperPayload为空，则以productId和purchaseTimeStamp匹配OrderInfo
        OrderInfo orderInfo = null;
        boolean remove = false;
        // A payload present means a direct lookup by it; an empty payload means matching by
        // product id and timestamp.
        if (!TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
            orderInfo = ResupplyDispatcher.getRecord(store, storePurchaseData.getDeveloperPayload());
        } else {
            remove = true;
            orderInfo = fixMissingDeveloperPayload(storePurchaseData);
        }
        // 本地数据修复了DeveloperPayload后需要更新，外部请求的数据需要保存
        remove = remove && !TextUtils.isEmpty(storePurchaseData.getDeveloperPayload());
        // New data from callers is added to the store; restored data is updated through
        // finishStoreData only when its payload was just repaired.
        if (saveData) {
            ResupplyDispatcher.addStoreData(store, storePurchaseData);
        } else if (remove) {
            ResupplyDispatcher.finishStoreData(store, storePurchaseData);
        }
        // orderInfo may be null when neither lookup finds a record; the task is queued anyway.
        ResupplyRecord resupplyRecord = new ResupplyRecord(orderInfo, storePurchaseData);
        BaseRequest deliverTask = new BaseRequest(resupplyRecord);
        taskQueue.offer(deliverTask);
    }

    @RiverLogger
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData != null) {
            // Runs in the background because it writes to the store and may execute server
            // requests.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    //更新本地要发货的商品信息
                    addDeliverTask(storePurchaseData, true);
                    //从任务队列中取数据，发起补单请求
                    deliverNextTask();
                }
            };
            TaskExecutor.getInstance().runInBackground(action);
        }
    }

    @RiverLogger
    public void addTasks(final List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(TAG, "addTaskPatch storePurchaseDataList=" + storePurchaseDatas);
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            return;
        } else {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
                        addDeliverTask(storePurchaseData, true);
                    }
                    // One call after all tasks are added is enough, since each delivery chains to
                    // the next.
                    deliverNextTask();
                }
            };
            TaskExecutor.getInstance().runInBackground(action);
        }
    }

    @RiverLogger
    public void saveOrderInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        // Saved asynchronously, so the record may not exist yet when this returns.
        ResupplyDispatcher.addRecordAsync(store, orderInfo);
    }

    /**
     * Must be called off the main thread; unlike saveOrderInfo it uses the dispatcher's non-Async
     * method.
     */
    @WorkerThread
    @RiverLogger
    public void deleteOrderInfo(OrderInfo orderInfo) {
        ResupplyDispatcher.addRecord(store,orderInfo);
    }

    @RiverLogger
    public void removeOrderInfo(String developerPayload) {
        LogHelper.d(TAG, "removeOrderInfo orderId=" + developerPayload);
        ResupplyDispatcher.removeRecordAsync(store, developerPayload);
    }

    @RiverLogger
    public boolean ensureDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        // Returns false when there is nothing to repair: null data or a payload already set.
        if (storePurchaseData == null || StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            return false;
        }
        OrderInfo orderInfo = fixMissingDeveloperPayload(storePurchaseData);
        // True whenever a matching OrderInfo is found; the payload is filled only if that record's
        // order id is also non-empty.
        return orderInfo != null;
    }

    @RiverLogger
    private OrderInfo fixMissingDeveloperPayload(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "fixMissingDeveloperPayload storePurchaseData=" + storePurchaseData);
        OrderInfo orderInfo = null;
        // With a payload already present this returns null without any lookup.
        if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
            // 以productId和购买时间匹配本地的OrderInfo信息
            String productId = storePurchaseData.getProductId();
            orderInfo = ResupplyDispatcher.findRecord(store, productId, storePurchaseData.getTimestamp());
            // 修复DeveloperPayload
            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getOrderId())) {
                // Mutates the caller's object, so callers read the repaired payload from
                // storePurchaseData after this returns.
                storePurchaseData.setDeveloperPayload(orderInfo.getOrderId());
            }
        }
        return orderInfo;
    }

    @RiverLogger
    public void handleEnterServer(Activity activity) {
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        // Prompts only when tasks are waiting, such as those restored during init.
        if (!isTaskQueueEmpty()) {
            ResupplyDialogs.showInGameResupply(activity, new ResupplyErrorCallback() {
                @Override public void onConfirm() {
                    scheduleDeliverTask();
                }

                // Declining leaves the tasks queued for a later prompt or addTask.
                @Override public void onCancel() {

                }

                @Override
                public void onError(Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
        }
    }

    private boolean isTaskQueueEmpty() {
        return taskQueue.isEmpty();
    }

    private void scheduleDeliverTask() {
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                deliverNextTask();
            }
        });
    }

    @WorkerThread
    @RiverLogger
    private void deliverNextTask() {
        LogHelper.d();
        //有数据才发出补单请求
        BaseRequest task = taskQueue.pollFirst();
        if (task != null) {
            reDeliver(task);
        }
    }

    // 执行补单请求，失败时在重试次数内重新入队
    @RiverLogger
    private void reDeliver(BaseRequest task) {
        LogHelper.d(TAG, "reDeliver task=" + task);
        // With no serverAction the polled task is neither executed nor requeued, and the chain
        // stops.
        if (serverAction != null) {
            final ResupplyResult result = task.execute(serverAction);
            // hasData is the success test; any result without data counts as a failure.
            if (result.hasData()) {
                //补单成功处理
                handleResupplySuccess(task.getRecord());
            } else {
                if (task.isEnabled() && (task.getAttemptCount() < MAX_DELIVER_RETRY)) {
                    // offerLast sends the retry behind the other waiting tasks, so they get a turn
                    // first.
                    taskQueue.offerLast(task);
                }
            }
            //用户结果回调
            if (task.getCallback() != null) {
                final ResupplyCallback<JSONObject> callback = task.getCallback();
                Runnable action = new Runnable() {
                    @Override public void run() {
                        if (result.hasData()) {
                            callback.onResupplySuccess(result.getData());
                        } else {
                            callback.onResupplyFailure(result.getMessage());
                        }
                    }
                };
                // The callback is posted to the UI thread while delivery continues here at once,
                // so it may run after the next task has started.
                TaskExecutor.getInstance().runOnUiThread(action);
            }
            // Each delivery calls deliverNextTask again, so one call drains the deque, including
            // requeued retries.
            deliverNextTask();
        }
    }

    @RiverLogger
    private void handleResupplySuccess(ResupplyRecord resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess resupplyInfo=" + resupplyInfo);
        // Null records or records without store data leave the store untouched.
        if (resupplyInfo != null && resupplyInfo.getStoreData() != null) {
            //从本地的数据库当中删除这条数据
            String developerPayload = resupplyInfo.getStoreData().getDeveloperPayload();
            // Both calls are keyed by the developer payload, so a record whose payload stayed
            // empty is looked up by that empty value.
            ResupplyDispatcher.removeRecord(store, developerPayload);
            ResupplyDispatcher.clearRecord(store, developerPayload);
        }
    }

    @RiverLogger
    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData,
            PurchaseService serverAction, final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData="
                + storePurchaseData + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction);
        // A non-null serverAction replaces the one from init for all later deliveries.
        if (serverAction != null) {
            this.serverAction = serverAction;
        }
        // Without purchase data no dialog is shown and the caller is told the flow was cancelled.
        if (storePurchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }
        ResupplyDialogs.showPurchaseResupply(activity, new ResupplyErrorCallback() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage());
                }
            }
        });
    }

    @RiverLogger
    private void addResupplyTask(final Activity activity, final StorePurchaseData storePurchaseData,
            final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData="
                + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // Held weakly so a queued task does not keep the activity alive; if it is gone when
        // delivery fails, the failure is reported as a cancel.
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // Same lookup rule as addDeliverTask: repair by product id and timestamp if the
                // payload is empty, otherwise look up by payload.
                final OrderInfo orderInfo = TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())
                        ? fixMissingDeveloperPayload(storePurchaseData)
                        : ResupplyDispatcher.getRecord(store, storePurchaseData.getDeveloperPayload());
                // The purchase is always saved before delivery, so it can still be restored if the
                // process ends mid-request.
                ResupplyDispatcher.addStoreData(store, storePurchaseData);
                if (TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
                }
                ResupplyCallback<JSONObject> callback = new ResultCallback(weakActivity, contactServiceAction);
                BaseRequest baseRequest = new RetryRequest(new ResupplyRecord(orderInfo, storePurchaseData));
                baseRequest.setCallback(callback);
                // offerFirst puts this user-confirmed task ahead of any restored or retried tasks.
                taskQueue.offerFirst(baseRequest);
                deliverNextTask();
            }
        };
        TaskExecutor.getInstance().runInBackground(action);
    }

    @RiverLogger
    private void showRemindDialog(final Activity activity, final String originalError,
            final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originalError
                + " contactServiceAction=" + contactServiceAction);
        // Contact service maps to onContactService, the other choice to onResupplyCancel, and a
        // failure to show the dialog to onResupplyFailure with the original message.
        ResupplyDialogs.showContactServiceDialog(activity, new ResupplyErrorCallback() {
            @Override public void onConfirm() {
                // 联系客服
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(originalError);
                }
            }
        });
    }

    /**
     * Turns a delivery result into the caller's callbacks: success is forwarded, a failure opens
     * the contact-service dialog while the activity is still referenced, and otherwise becomes a
     * cancel.
     */
    private class ResultCallback implements ResupplyCallback<JSONObject> {

        private ResupplyContactCallback<JSONObject> callback;
        private WeakReference<Activity> activityRef;

        public ResultCallback(WeakReference<Activity> activityRef, ResupplyContactCallback<JSONObject> callback) {
            this.callback = callback;
            this.activityRef = activityRef;
        }

        @Override public void onResupplySuccess(JSONObject data) {
            if (callback != null) {
                callback.onResupplySuccess(data);
            }
        }

        @Override public void onResupplyFailure(String msg) {
            if (activityRef.get() != null) {
                showRemindDialog(activityRef.get(), msg, callback);
            } else {
                onResupplyCancel();
            }
        }

        @Override public void onResupplyCancel() {
            if (callback != null) {
                callback.onResupplyCancel();
            }
        }
    }
}
