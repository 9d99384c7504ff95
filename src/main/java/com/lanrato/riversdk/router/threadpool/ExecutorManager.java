/*
 * Lazily creates one process-wide manager that runs router tasks on a fixed pool of two threads,
 * or on an executor installed through setExecutor. Both submit and execute go through dispatch. It
 * logs and drops null tasks and tasks aimed at an executor that is already shut down. shutdown
 * stops the pool at once and clears it, so the next dispatch builds a fresh pool.
 */
package com.lanrato.riversdk.router.threadpool;

import com.lanrato.riversdk.router.utils.RouterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {

    public static final String TAG = "ThreadPoolExecutor";

    public static final int POOL_SIZE = 2;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private volatile static ExecutorManager instance;

    private ExecutorService executor = null;

    private ExecutorManager() {

    }

    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }

        return instance;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }


    public void submit(Runnable runnable) {
        dispatch(runnable, false);
    }

    public void execute(Runnable runnable) {
        dispatch(runnable, true);
    }

    // Falls back to a plain thread when no executor could be created.
    private void dispatch(Runnable runnable, boolean isExecute) {
        if (runnable == null) {
            RouterLog.error(TAG, "the runnable is null!");
            return;
        }

        ExecutorService s = ensureExecutor();
        if (s == null) {
            new Thread(runnable).start();
            return;
        }

        if (s.isTerminated() || s.isShutdown()) {
            RouterLog.error(TAG, "the executor is shutDown!");
            return;
        }

        if (isExecute) {
            s.execute(runnable);
        } else {
            // submit wraps the task in a Future that is discarded here, so anything the runnable
            // throws is held in that Future; execute lets it reach the pool thread.
            s.submit(runnable);
        }
    }


    private ExecutorService ensureExecutor() {
        if (executor == null) {
            try {
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return executor;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }

}
