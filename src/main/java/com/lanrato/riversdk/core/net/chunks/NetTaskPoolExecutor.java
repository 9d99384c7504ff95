/*
 * Runs DownloadTasks with a cap on how many run at once. submit records the task by id in
 * runningTasks, then dispatches it, queues it or drops it, based on runningCount. dispatch uses
 * the task's own handler, or a multi-chunk handler for CHUNKED tasks, or reports an error, and it
 * wraps the task's listener in ForwardingListener. The onFinished and onError of that wrapper
 * release the id and the count and start the next queued task, so a handler has to end each task
 * through exactly one of them for the counts to stay right.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.chunks.multipart.MultiChunksHttpDownloadHandler;
import com.lanrato.riversdk.core.net.chunks.multipart.db.DownloadDatabase;
import com.lanrato.riversdk.core.logupload.db.DownloadEnv;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class NetTaskPoolExecutor {
    private static final String TAG = "NetTaskPoolExecutor";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile NetTaskPoolExecutor instance = null;
    private final BlockingQueue<DownloadTask> waitingQueue;
    private final ConcurrentHashMap<String, DownloadTask> runningTasks;
    private final ExecutorService executor;
    /**
     * Counts dispatched tasks that have not ended. Queued tasks are in runningTasks but not in
     * this count.
     */
    private AtomicInteger runningCount = new AtomicInteger(0);
    private volatile int maxRunning;
    /**
     * maxQueued is compared with runningCount, not with the size of waitingQueue. With the
     * defaults 3 and 6 and three tasks running, runningCount stays at 3, so both the fourth and
     * the tenth submit see 3 < 6 and are queued.
     */
    private volatile int maxQueued;

    private NetTaskPoolExecutor(int maxRunning, int maxQueued) {
        this(maxRunning, maxQueued, TaskExecutor.getInstance().getExecutorService());
    }

    private NetTaskPoolExecutor(int maxRunning, int maxQueued, ExecutorService executorService) {
        this.maxRunning = maxRunning;
        this.maxQueued = maxQueued;
        this.executor = executorService;
        waitingQueue = new LinkedBlockingQueue<DownloadTask>();
        runningTasks = new ConcurrentHashMap<>();
    }

    private NetTaskPoolExecutor() {
        this(3, 6);
    }

    /**
     * Passes the application context on, not the given one, so an Activity passed in is not kept
     * alive.
     */
    public static void init(Context context) {
        DownloadDatabase.init(context.getApplicationContext());
        DownloadEnv.init(context.getApplicationContext());
    }

    public static NetTaskPoolExecutor getInstance() {
        if (instance == null) {
            synchronized (NetTaskPoolExecutor.class) {
                if (instance == null) {
                    instance = new NetTaskPoolExecutor();
                }
            }
        }
        return instance;
    }

    public void submit(DownloadTask task) {
        if (task == null) {
            LogHelper.e(TAG, "Task is null!!");
            return;
        }
        // The error is sent to the task's own listener, not through ForwardingListener, so the
        // slot and id of the task already running stay untouched.
        if (runningTasks.containsKey(task.getTaskId())) {
            String msg = "Task[" + task.getTaskId() + "] is running!!";
            LogHelper.e(TAG, msg);
            if (task.getListener() != null) {
                task.getListener().onError(100001, task, new Exception(msg));
            }
            return;
        }

        // Put before dispatch, so that a handler ending the task inside execute finds the id to
        // remove.
        runningTasks.put(task.getTaskId(), task);
        if (runningCount.get() < maxRunning) {
            dispatch(task);
            // Raised after dispatch. If dispatch ends the task at once, as its error branch does,
            // the count first drops from 0 to -1 and then returns to 0.
            runningCount.getAndIncrement();
        } else if (runningCount.get() < maxQueued) {
            waitingQueue.offer(task);
        } else {
            // A dropped task gets no listener callback, only a log line.
            runningTasks.remove(task.getTaskId());

            logWaiting();
        }
    }

    private void logWaiting() {
        LogHelper.e(TAG, "please wait a minutes!!");
    }

    private void dispatch(DownloadTask task) {
        if (task.getHandler() != null) {
            BaseTaskHandler handler = task.getHandler();
            handler.setTaskListener(new ForwardingListener(task.getListener()));
            handler.execute(task);
        } else if (task.getType() == DownloadTask.Type.CHUNKED) {
            MultiChunksHttpDownloadHandler handler = new MultiChunksHttpDownloadHandler();
            handler.setTaskListener(new ForwardingListener(task.getListener()));
            handler.execute(task);
        } else {
            // A task with no handler and a non-chunked type is never started. It is reported as an
            // error, which frees its id and slot.
            String msg = "please set a handler in Task[" + task.getTaskId() + "]";
            LogHelper.e(TAG, msg);
            new ForwardingListener(task.getListener()).onError(100001, task, new Exception(msg));
        }
    }

    /**
     * Unlike submit, the count rises before dispatch, so a task that ends inside dispatch lowers a
     * count that was already raised.
     */
    private void runNextQueued() {
        if (!waitingQueue.isEmpty()) {
            DownloadTask task = waitingQueue.poll();
            // poll can still return null if another thread empties the queue after the isEmpty
            // check.
            if (task != null) {
                runningCount.getAndIncrement();
                dispatch(task);
            }
        }
    }

    // Forwards callbacks to the task's own listener and releases the task's slot when it ends.
    private class ForwardingListener implements TaskListener {
        /**
         * May be null, and every callback then skips forwarding but still does its own work.
         */
        private TaskListener delegate;

        public ForwardingListener(TaskListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onReady(DownloadTask task) {
            if (delegate != null) {
                delegate.onReady(task);
            }
        }

        @Override
        public void onStart(DownloadTask task) {
            if (delegate != null) {
                delegate.onStart(task);
            }
        }

        @Override
        public void onStop(DownloadTask task) {
            if (delegate != null) {
                delegate.onStop(task);
            }
        }

        @Override
        public void onError(int errorcode, DownloadTask task, Exception e) {
            if (delegate != null) {
                delegate.onError(errorcode, task, e);
            }

            // Errors free the slot and start a queued task, as onFinished does.
            runningTasks.remove(task.getTaskId());
            runningCount.getAndDecrement();
            runNextQueued();
        }

        /**
         * Forwarded unchanged. No task is passed, so progress cannot be tied to an id here.
         */
        @Override
        public void onProgress(long downloaded, long total) {
            if (delegate != null) {
                delegate.onProgress(downloaded, total);
            }
        }

        @Override
        public void onFinished(DownloadTask task) {
            if (delegate != null) {
                delegate.onFinished(task);
            }

            runningTasks.remove(task.getTaskId());
            runningCount.getAndDecrement();
            // This runs after the slot is released, and the next task takes the slot by raising
            // runningCount.
            runNextQueued();
        }
    }
}
