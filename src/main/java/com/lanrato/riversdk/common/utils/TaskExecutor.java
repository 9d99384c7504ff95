package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared background pool plus a main-thread handler.
 */
public class TaskExecutor {

    /**
     * volatile is what makes the double-checked locking below work: other threads never see a
     * half-built instance.
     */
    private static volatile TaskExecutor instance = null;

    /**
     * Cached pool: idle threads are reused, new ones start when all are busy, so a blocking task
     * never holds up the others.
     */
    private final ExecutorService executorService;
    private final Handler mainHandler;

    private TaskExecutor() {
        executorService = Executors.newCachedThreadPool(new ThreadFactory() {
            // Numbers the threads from 1, giving names "RiverSDK-Task-1", "RiverSDK-Task-2" and so
            // on, so they are easy to spot in traces.
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "RiverSDK-Task-" + count.getAndIncrement());
            }
        });
        // Bound to the main looper whatever thread first creates the instance.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                // Checked again under the lock so two racing threads create only one instance.
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void runInBackground(Runnable runnable) {
        // Tasks run in no fixed order, and several may run at once.
        executorService.execute(runnable);
    }

    /**
     * Always posted to the main looper, also when called on the main thread.
     */
    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
