/*
 * Runs one image download described by a DownloadInfo on a thread pool, fetches the URL into
 * Glide's cache and counts attempts. On each call, execute either tears down a finished task,
 * removes it from the QueueManager and reports success, or does the same for a task that has used
 * MAX_RESUPPLY_TIME attempts and reports failure. Otherwise runTask builds the Runnable once and
 * hands the task to the DownloadThreadPoolManager. The Runnable marks the task running, counts the
 * attempt and calls download, which reports each attempt to the callback stored by the latest
 * execute. Calling execute again after a failed attempt is what starts the next attempt.
 */
package com.lanrato.riversdk.gm99.floatview.download.model;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.gm99.floatview.download.DownloadThreadPoolManager;
import com.lanrato.riversdk.gm99.floatview.download.QueueManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description:download task
 */

public class DownloadTask {

    public static final String TAG = "DownloadTask";

    /**
     * execute compares this cap with ==, and the counter rises inside the Runnable. With 2, the
     * first two execute calls after failures run attempts 1 and 2, and the third call ends the
     * task with onFailure without downloading again.
     */
    public static final int MAX_RESUPPLY_TIME = 2;

    private DownloadInfo mDownloadInfo;

    private AtomicInteger mRetryTimes = new AtomicInteger(0);  //下载错误后重试次数 包括第一次执行时的重试
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);//是否正在下载
    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);//是否下载成功

    /**
     * runTask builds this lazily and every attempt reuses it. getTask exposes it, and destory sets
     * it back to null.
     */
    private Runnable mTask = null;
    private Context mContext;
    private DownloadThreadPoolManager mDownloadThreadPoolManager = null;
    private QueueManager mQueueManager = null;

    public static final String FILE_DIR_NAME = "RIVER_SDK_FLOAT_VIEW";

    private DownloadCallback mCallback;  //上一级设置的回调响应

    public DownloadTask(DownloadInfo downloadInfo) {
        this.mDownloadInfo = downloadInfo;
    }

    public void execute(Activity activity,
                        DownloadThreadPoolManager downloadThreadPoolManager,
                        QueueManager queueManager) {
        execute(activity, downloadThreadPoolManager, queueManager, null);
    }

    /**
     * 开始执行任务，达到最大重试次数后回调失败
     */
    public void execute(
            Context activity,
            DownloadThreadPoolManager downloadThreadPoolManager,
            QueueManager queueManager,
            DownloadCallback callback) {
        // Without a context, pool manager or queue manager the call returns silently, and fields
        // and counters from any earlier call stay as they were.
        if (activity == null || downloadThreadPoolManager == null || queueManager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + mRetryTimes);
        mContext = activity;
        // Each call overwrites these fields, so download reports to the callback given last.
        // Passing null, as the Activity overload does, silences the per-attempt callbacks.
        mCallback = callback;
        mDownloadThreadPoolManager = downloadThreadPoolManager;
        mQueueManager = queueManager;
        // Success is checked before the retry cap, so a task whose last allowed attempt succeeded
        // still ends with onSuccess.
        if (isSuccess()) {
            destory();
            mQueueManager.remove(this);
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (getRetryTimes() == MAX_RESUPPLY_TIME ) {
            destory();
            mQueueManager.remove(this);
            if (callback != null) {
                callback.onFailure();
            }
        } else {
            runTask();
        }

    }

    /**
     * 初始化任务 开始执行任务
     */
    private void runTask() {
        // Only the first call allocates the Runnable. The pool manager is given the task itself
        // rather than the Runnable.
        if (mTask == null) {
            mTask = new Runnable() {
                @Override
                public void run() {
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }
                    if (mRetryTimes != null) {
                        // The attempt is counted when it starts, not when it fails, so the count
                        // execute checks includes successful attempts too.
                        mRetryTimes.getAndIncrement();
                    }
                    download();
                }
            };
        }
        mDownloadThreadPoolManager.runTask(this);
    }

    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + (mDownloadInfo == null ? "null" : mDownloadInfo.toString()));
        // Missing info, an empty filename or an empty URL ends the attempt with no callback, and
        // mIsRunning stays true because the Runnable already set it.
        if (mDownloadInfo != null && StringUtils.isNotEmpty(mDownloadInfo.getFilename()) && StringUtils.isNotEmpty(mDownloadInfo.getUrl())) {
            boolean isSuccess = false;
            try {
                // 原始尺寸下载到 Glide 缓存
                File file = Glide.with(mContext).load(mDownloadInfo.getUrl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                if (file != null) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "download[url=" + mDownloadInfo.getUrl() +" name=" + mDownloadInfo.getFilename()+ "] error = " + e);
                e.printStackTrace();
            } finally {
                // Only the success branch sets mIsSuccess and clears mIsRunning, and the next
                // execute reads these to finish the task with onSuccess. A failed attempt reports
                // onFailure here and leaves both flags unchanged.
                if (isSuccess) {
                    LogHelper.i(TAG, "download[url=" + mDownloadInfo.getUrl() +" name=" + mDownloadInfo.getFilename()+ "] success!");
                    if (mIsSuccess != null) {
                        mIsSuccess.set(true);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                } else {
                    LogHelper.i(TAG, "download[url=" + mDownloadInfo.getUrl() +" name=" + mDownloadInfo.getFilename()+ "] fail!");
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                }
            }
        }
    }

    public Runnable getTask() {
        return mTask;
    }

    public int getRetryTimes() {
        // The null checks keep the getters working after destory, which then report 0 attempts,
        // not running and not successful.
        return mRetryTimes == null ? 0 : mRetryTimes.get();
    }

    public boolean isRunning() {
        return mIsRunning == null ? false : mIsRunning.get();
    }

    public boolean isSuccess() {
        return mIsSuccess == null ? false : mIsSuccess.get();
    }

   public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }

    private String getFilePath (Context context) {
        File dir = FileUtil.getInternalDirectory(mContext, FILE_DIR_NAME);
        return dir != null ? dir.getAbsolutePath() : "/sdcard/riversdk/floatview/";
    }

    /**
     * Drops the Runnable and all three atomics. execute calls this before removing the task from
     * the QueueManager.
     */
    public void destory() {
        mTask = null;
        mRetryTimes = null;
        mIsSuccess = null;
        mIsRunning = null;
    }
}
