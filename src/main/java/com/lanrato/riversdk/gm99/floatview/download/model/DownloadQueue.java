/*
 * Keeps DownloadTask objects in a list in the order they were added, and lets callers append,
 * insert at an index, remove a given task, take the head, clear and count. Every method is
 * synchronized on the instance, so these calls do not interleave across threads.
 */
package com.lanrato.riversdk.gm99.floatview.download.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列，所有等待下载的任务都先在这里。只对任务的添加删除进行处理。
 */

public class DownloadQueue {

    public static final String TAG = "DownloadQueue";

    private List<DownloadTask> mDownloadQueue = new ArrayList<>();

    private final Object lock = new Object();

    public DownloadQueue() {
        clear();
    }

    /**
     * 加载到底部
     * @param task
     */
    public synchronized void add(DownloadTask task) {
        // A null task is dropped silently instead of being stored.
        if (task != null && mDownloadQueue != null) {
            mDownloadQueue.add(task);
        }
    }

    /**
     * 根据索引插入到指定位置
     * @param task
     * @param pos
     */
    public synchronized void insert (DownloadTask task, int pos) {
        if (task != null && mDownloadQueue != null) {
            // On an empty list pos is ignored and the task is appended. Otherwise ArrayList needs
            // 0 <= pos <= size, so pos 5 on a 3-entry queue throws IndexOutOfBoundsException.
            if (mDownloadQueue.size() > 0) {
                mDownloadQueue.add(pos, task);
            } else {
                mDownloadQueue.add(task);
            }
        }
    }

    /**
     * 移除指定任务
     * @param task
     * @return  返回被移除的task
     */

    public synchronized DownloadTask remove (DownloadTask task) {
        // ArrayList matches with equals. The argument is returned whether or not it was found, so
        // the return value does not show that anything was removed.
        if (task != null && mDownloadQueue != null && mDownloadQueue.contains(task)) {
            mDownloadQueue.remove(task);
            return task;
        }
        return task;
    }

    /**
     * 弹出并移除队列头部的一个task
     * @return
     */
    public synchronized DownloadTask pop () {
        // An empty queue gives null, so callers must check the result before using it.
        if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
            DownloadTask task = mDownloadQueue.remove(0);
            return task;
        }
        return null;
    }

    /**
     * 清空队列
     */
    public synchronized  void clear () {
        if (mDownloadQueue != null) {
            mDownloadQueue.clear();
        }
    }

    public synchronized int size () {
        if (mDownloadQueue != null) {
            return mDownloadQueue.size();
        }
        return 0;
    }
}
