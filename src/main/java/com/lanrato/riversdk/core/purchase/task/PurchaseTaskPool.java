/*
 * Serializes purchase tasks through a singleton. A task whose name is new starts at once while the
 * running counter is below one; otherwise it is queued or dropped. Before a task runs, its
 * request's result callback is wrapped, so any outcome clears the task's bookkeeping and
 * dispatches the next queued task. Tasks run on the calling thread or through TaskExecutor. A
 * timeout posted on the main looper can force the current task to fail when a named task is still
 * waiting after five seconds.
 */
package com.lanrato.riversdk.core.purchase.task;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseRequest;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseTaskPool {
    private static final String TAG = "PurchaseTaskPool";
    // 任务队列上限
    private static final int QUEUE_LIMIT = 3;
    /**
     * A new name runs at once only while runningCount is below this value. Otherwise it is queued
     * while runningCount is below QUEUE_LIMIT, or it is dropped.
     */
    private static final int RUN_THRESHOLD = 1;
    private AtomicInteger runningCount = new AtomicInteger(0);
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Names of tasks registered as running or queued. A second task with a registered name is
     * queued behind the first.
     */
    private final ConcurrentHashMap<String, PurchaseTask> tasksByName = new ConcurrentHashMap<>();

    private static volatile PurchaseTaskPool INSTANCE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 当前正在执行的任务
    private PurchaseTask currentTask;

    private PurchaseTaskPool() {
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when several
     * threads call this first.
     */
    public static PurchaseTaskPool getInstance() {
        if (INSTANCE == null) {
            synchronized (PurchaseTaskPool.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseTaskPool();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 任务调度入口
     */
    public void submitTask(PurchaseTask purchaseTask) {
        if (purchaseTask == null) {
            LogHelper.e(TAG, "PurchaseTask is null!!");
            return;
        }
        // 如果正在执行同样的Task,则把新Task放到队列，等待前一个执行完后,继续执行新加入队列中的Task
        if (tasksByName.containsKey(purchaseTask.getName())) {
            LogHelper.e(TAG, "PurchaseTask[" + purchaseTask.getName() + "] is running!!");
            // 把新Task放入队列，等待前一个执行完后继续执行
            waitingQueue.offer(purchaseTask);
        } else {
            // Example: with runningCount 0 the task runs and the count becomes 1. A second,
            // different name then finds 1 not below RUN_THRESHOLD and is queued, since 1 is below
            // QUEUE_LIMIT.
            tasksByName.put(purchaseTask.getName(), purchaseTask);
            if (runningCount.get() < RUN_THRESHOLD) {
                runTask(purchaseTask);
                runningCount.getAndIncrement();
            } else {
                if (runningCount.get() < QUEUE_LIMIT) {
                    // 如果当前任务数小于队列上限,则加入队列
                    waitingQueue.offer(purchaseTask);
                } else {
                    // 否则把任务从tasksByName删掉, 显示提示
                    tasksByName.remove(purchaseTask.getName());
                    showWaitMessage();
                }
            }
        }
    }

    private void showWaitMessage() {
        LogHelper.e(TAG, "please wait a minutes!!");
    }

    private void runTask(PurchaseTask purchaseTask) {
        LogHelper.i(TAG, "PurchaseTask[" + purchaseTask.getName() + "] run!!");
        currentTask = purchaseTask;
        final PurchaseTask task = purchaseTask;
        // 替换原来的callback
        PurchaseRequest action = task.getAction();
        PurchaseCallback callback = action.getResultCallback();
        // The wrapper passes every outcome to the original callback and then calls onTaskFinished,
        // which is how the pool learns that a task ended.
        action.setResultCallback(new TaskCallback(task.getName(), callback));
        // Without the flag, the task runs on the caller's thread before submitTask returns.
        if (purchaseTask.runOnWorkThrad()) {
            TaskExecutor.getInstance().runInBackground(new Runnable() {

                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            task.run();
        }
    }

    private void dispatchNextTask() {
        // 队列不空则执行下一个，否则不执行
        if (!waitingQueue.isEmpty()) {
            PurchaseTask task = waitingQueue.poll();
            if (task != null) {
                LogHelper.i(TAG, "dispatchTask[" + task.getName() + "] ready to run!!");
                runTask(task);
            }
        } else {
            LogHelper.i(TAG, "dispatchTask the queue is empty!!");
        }
    }

    private void onTaskFinished(String taskName) {
        LogHelper.i(TAG, "PurchaseTask[" + taskName + "] finished!!");
        if (currentTask != null) {
            // The finished request is re-initialized with the application before the next task is
            // dispatched.
            currentTask.getAction().initialize(RiverSDKApplicationProxy.getApplication());
        }
        currentTask = null;
        tasksByName.remove(taskName);
        runningCount.getAndDecrement();
        dispatchNextTask();
    }


    /**
     * Nothing cancels this check later. It always runs after TIMEOUT_MS, 5000 ms, and acts only if
     * the named task is still queued.
     */
    public void scheduleTimeout(String taskName) {
        // 延时检测该任务是否仍在等待
        handler.postDelayed(new TimeoutChecker(taskName), TimeoutChecker.TIMEOUT_MS);
    }

    private class TimeoutChecker implements Runnable {
        private String taskName;
        // 超时时间
        public static final int TIMEOUT_MS = 5*1000;

        public TimeoutChecker(String taskName) {
            this.taskName = taskName;
        }

        @Override
        public void run() {
            try {
                PurchaseTask task = tasksByName.get(taskName);
                // Acts only when the instance registered under the name is itself in the queue, so
                // a task that is running or finished is left alone.
                if (task != null && waitingQueue.contains(task)) {
                    // 任务仍在等待,强制结束当前任务
                    forceFinishTask(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the waiting task to the tail of the queue, then ends the current task through its
     * wrapped callback, which runs onTaskFinished and dispatches the queue head. With no current
     * task, it releases a run slot and dispatches directly.
     */
    private void forceFinishTask(PurchaseTask task) {
        if (task != null) {
            // 将该任务移到队列最后
            waitingQueue.remove(task);
            waitingQueue.add(task);
        }

        // 有当前任务则强制结束,否则执行下一个
        if (currentTask != null) {
            LogHelper.w(TAG, "PurchaseTask[" + currentTask.getName() + "] forceFinished!!");
            // getResultCallback returns the TaskCallback set in runTask, so this failure reaches
            // the original callback with code 0 before the pool moves on.
            currentTask.getAction().getResultCallback().onFailure(0, "timeout!!forceing finish.");
        } else {
            runningCount.getAndDecrement();
            task.getAction().initialize(RiverSDKApplicationProxy.getApplication());
            dispatchNextTask();
        }
    }

    private class TaskCallback implements PurchaseCallback {
        private PurchaseCallback callback;
        private String taskName;

        public TaskCallback(String taskName, PurchaseCallback callback) {
            this.callback = callback;
            this.taskName = taskName;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // The original callback hears the outcome before the next task starts. When there is
            // no original callback, the task is still finished.
            if (callback != null) {
                callback.onFailure(errorCode, errorMsg);
            }
            onTaskFinished(taskName);
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
            onTaskFinished(taskName);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map extras) {
            if (callback != null) {
                callback.onError(errorCode, errorMsg, extras);
            }
            onTaskFinished(taskName);
        }

        @Override
        public void onSuccess(Object result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            onTaskFinished(taskName);
        }

    }

}
