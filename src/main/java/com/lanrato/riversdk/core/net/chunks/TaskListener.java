/*
 * Lifecycle callbacks for a task. In the pool, onError and onFinished also release that task's
 * slot.
 */
package com.lanrato.riversdk.core.net.chunks;

public interface TaskListener {
    void onReady(DownloadTask task);
    void onStart(DownloadTask task);
    void onStop(DownloadTask task);
    void onError(int errorcode, DownloadTask task, Exception e);
    void onProgress(long downloaded, long total);
    void onFinished(DownloadTask task);
}
