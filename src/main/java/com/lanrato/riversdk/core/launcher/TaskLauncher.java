/*
 * Runs SDKTasks in descending priority. A caller gets a Builder from newBuilder and adds tasks;
 * start sorts a copy and hands each task to launch. launch sends background tasks to the
 * TaskExecutor pool, runs main-thread tasks inline when already on the main looper, and otherwise
 * posts them to a Handler on the main looper. The launcher itself is a lazily created singleton.
 */
package com.lanrato.riversdk.core.launcher;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.task.SDKTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Starts SDKTasks: main-thread tasks on the main looper, the others on the TaskExecutor pool.
 */
public class TaskLauncher {

    private static final String TAG = "TaskLauncher";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile TaskLauncher instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskLauncher() {
    }

    public static TaskLauncher getInstance() {
        if (instance == null) {
            synchronized (TaskLauncher.class) {
                if (instance == null) {
                    instance = new TaskLauncher();
                }
            }
        }
        return instance;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    private void launch(SDKTask task) {
        LogHelper.d(TAG, "launch task=" + task.getName() + " priority=" + task.getPriority() + " main=" + task.isRunOnMainThread());
        if (!task.isRunOnMainThread()) {
            TaskExecutor.getInstance().runInBackground(task);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Collects the tasks of one start; start() launches them in priority order.
     */
    public class Builder {

        /**
         * addTask drops null tasks, so start never sees one.
         */
        private final List<SDKTask> tasks = new ArrayList<>();

        public Builder addTask(SDKTask task) {
            if (task != null) {
                tasks.add(task);
            }
            return this;
        }

        public void start() {
            // Sorting a copy leaves the builder's own list in insertion order.
            List<SDKTask> ordered = new ArrayList<>(tasks);
            // stable sort, so tasks of equal priority keep the order they were added in
            Collections.sort(ordered, new Comparator<SDKTask>() {
                @Override
                public int compare(SDKTask a, SDKTask b) {
                    // Higher priority comes first: e.g. priorities 1, 5, 3 launch as 5, 3, 1.
                    return b.getPriority() - a.getPriority();
                }
            });
            for (SDKTask task : ordered) {
                // launch does not wait for a task to finish, so priority fixes the order in which
                // tasks start, not the order in which they finish.
                launch(task);
            }
        }
    }
}
