package com.lanrato.riversdk.core.task;

import android.os.Process;

/**
 * A unit of start-up work run by TaskLauncher.
 */
public abstract class SDKTask implements Runnable {

    private final String name;
    /**
     * Order among the tasks started together: a higher value starts earlier.
     */
    private final int priority;
    /**
     * When this is true, execute runs on the calling thread and threadPriority is ignored.
     */
    private final boolean runOnMainThread;
    /**
     * android.os.Process priority of the worker thread while the task runs.
     */
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    public SDKTask(String name, int priority, boolean runOnMainThread) {
        this.name = name;
        this.priority = priority;
        this.runOnMainThread = runOnMainThread;
    }

    public abstract void execute();

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunOnMainThread() {
        return runOnMainThread;
    }

    /**
     * The main thread keeps its own priority; a pool thread gets threadPriority back to its old
     * value after the task.
     */
    @Override
    public void run() {
        if (runOnMainThread) {
            execute();
            return;
        }
        // The old priority is read per thread id and restored in finally. This way a pooled thread
        // does not keep the task's priority for later tasks, even if execute throws.
        int tid = Process.myTid();
        int oldPriority = Process.getThreadPriority(tid);
        // This applies to the calling thread. Lower values mean higher priority; for example,
        // THREAD_PRIORITY_BACKGROUND is 10.
        Process.setThreadPriority(threadPriority);
        try {
            execute();
        } finally {
            Process.setThreadPriority(oldPriority);
        }
    }
}
