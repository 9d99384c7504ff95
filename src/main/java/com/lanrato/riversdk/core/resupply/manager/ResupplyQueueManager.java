/*
 * Wraps a ResupplyQueue so that every operation is synchronized on the manager, letting the
 * background restore and the UI-thread dialogs share it. Each mutating method logs and ignores a
 * null task. pop returns whatever poll returns, and size reports 0 when no queue is set.
 */
package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.resupply.model.ResupplyQueue;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

@Deprecated
public class ResupplyQueueManager {
    public static final String TAG = "QueueManager";
    private ResupplyQueue queue;

    public ResupplyQueueManager() {
        queue = new ResupplyQueue();
    }

    public synchronized void add(ResupplyTask task) {
        LogHelper.i(TAG, "add");
        if (task != null && queue != null) {
            queue.enqueue(task);
        }
    }

    /**
     * pos is passed through unchanged; ResupplyManager uses 0 to put a task at the head.
     */
    public synchronized void insert(ResupplyTask task, int pos) {
        LogHelper.i(TAG, "insert pos = " + pos);
        if (task != null && queue != null) {
            queue.insert(task, pos);
        }
    }

    /**
     * Callers check size first, since an empty queue makes this return whatever poll gives for no
     * element.
     */
    public synchronized ResupplyTask pop() {
        LogHelper.i(TAG, "pop");
        return (queue != null) ? queue.poll() : null;
    }

    public synchronized void remove(ResupplyTask task) {
        LogHelper.i(TAG, "remove");
        if (task != null && queue != null) {
            queue.remove(task);
        }
    }

    public synchronized void clear() {
        LogHelper.i(TAG, "clear");
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Synchronized like the mutators, but a loop that checks size and then pops takes the lock
     * twice, so another thread can change the queue in between.
     */
    public synchronized int size() {
        return (queue != null) ? queue.size() : 0;
    }
}
