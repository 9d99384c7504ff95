/*
 * Singleton that pre-downloads the float menu icons. download turns a FunctionInfo into one
 * DownloadInfo per icon, queues a DownloadTask for each in QueueManager, then pops each task and
 * passes it to DownloadTask.execute with the shared thread pool. Two counters start at the task
 * count: a success lowers both, a failure only the finish counter. When the finish counter reaches
 * zero the latest FinishCallback runs, and isDownloadSuccess reports whether the success counter
 * also reached zero.
 */
package com.lanrato.riversdk.gm99.floatview.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadInfo;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description：下载图片组件，管理子方法List
 *                  单例模式：DCL优化
 *
 */
public class DownloadManager {

    /*************************************** ----- 单例相关 ----- ***************************************************/

    public static final String TAG = DownloadManager.class.getSimpleName();

    private QueueManager mQueueManager;
    private DownloadThreadPoolManager mThreadPoolManager;
    /**
     * Only one callback is kept; each download call replaces the previous one.
     */
    private FinishCallback mCallback;
    private AtomicInteger mSuccessFlag = new AtomicInteger(0); // 尚未成功下载的 task 数，为 0 表示全部下载成功
    private AtomicInteger mFinishFlag = new AtomicInteger(0); // 尚未完成的 task 数

    /**
     * 默认构造函数
     * 同一时间可能多个线程同时调用，因此采用DCL-Double Check Lock
     * 同时需定义成静态私有变量
     */
    private DownloadManager() {
        mQueueManager = new QueueManager();
        mThreadPoolManager = new DownloadThreadPoolManager();
    }

    private static volatile DownloadManager instance;

    public static DownloadManager getInstance(){
        if(instance == null){
            synchronized (DownloadManager.class){
                if(instance == null){
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void download(final Context context, FunctionInfo functionInfo, FinishCallback callback) {
        // An empty menu list stops the download even when an sdk icon is set.
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());
        if (mThreadPoolManager == null || mQueueManager == null)
            return;

        mCallback = callback;
        List<DownloadInfo> resultMap = getIconUrlList(functionInfo);
        for (DownloadInfo downloadInfo : resultMap) {
            DownloadTask downloadTask = new DownloadTask(downloadInfo);
            mQueueManager.add(downloadTask);
        }

        // Example: an sdk icon plus 3 menu entries gives 4 tasks, so both counters start at 4.
        if (mQueueManager.getQueueSize() > 0) {
            mSuccessFlag.set(mQueueManager.getQueueSize());
            mFinishFlag.set(mQueueManager.getQueueSize());
        }

        // Drains the queue on the calling thread; each task's own execute does the download work.
        while (mQueueManager.getQueueSize() > 0) {
            LogHelper.i(TAG, "download queue size = " + mQueueManager.getQueueSize());
            DownloadTask task = mQueueManager.pop();
            LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
            task.execute(context, mThreadPoolManager, mQueueManager, new DownloadTask.DownloadCallback() {
                @Override
                public void onSuccess() {
                    updateSuccessFlag();
                    // With 4 tasks and 1 failure, the finish counter reaches 0 and fires the
                    // callback, while the success counter stays at 1.
                    updateTaskFlag();
                }

                @Override
                public void onFailure() {
                    updateTaskFlag();
                }
            });
        }
    }

    /**
     * Synchronized together with updateTaskFlag, so the two decrements from one task's result
     * never interleave with another task's check.
     */
    public synchronized void updateSuccessFlag() {
        if (mSuccessFlag != null) {
            LogHelper.i(TAG, "updateSuccessFlag" + " mSuccessFlag = " + mSuccessFlag.get());
            mSuccessFlag.getAndDecrement();
        }
    }

    public synchronized void updateTaskFlag() {
        if (mFinishFlag != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + mFinishFlag.get());
            mFinishFlag.getAndDecrement();
            // The callback runs on whatever thread reports the last result, not necessarily the UI
            // thread.
            if (mFinishFlag.get() == 0 && mCallback != null) {
                mCallback.onFinished();
            }
        }
    }

    public synchronized boolean isDownloadSuccess() {
        // Also true before any download, when the counter is still 0.
        return (mSuccessFlag == null || mSuccessFlag.get() == 0);
    }

    /**
     * 获取图片的下载路径集合
     * @param functionInfo
     * @return
     */
    private List<DownloadInfo> getIconUrlList(FunctionInfo functionInfo) {
        List<DownloadInfo> resultMap = new ArrayList<>();
        DownloadInfo downloadInfo;
        if(functionInfo != null) {
            if(StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
                downloadInfo = new DownloadInfo("sdk_icon", functionInfo.getSdk_icon());
                resultMap.add(downloadInfo);
            }

            if(functionInfo.getFunction_lists()!= null && functionInfo.getFunction_lists().size() > 0) {
                MenuFunctionInfo menuFunctionInfo;
                for(int i=0;i<functionInfo.getFunction_lists().size();i++){
                    menuFunctionInfo = functionInfo.getFunction_lists().get(i);
                    // Menu entries are added even when their icon is empty, unlike the sdk icon
                    // above.
                    downloadInfo = new DownloadInfo(menuFunctionInfo.getFUNCTION_NAME(), menuFunctionInfo.getFUNCTION_ICON());
                    resultMap.add(downloadInfo);
                }
            }
        }
        return resultMap;
    }

    public interface FinishCallback {
        void onFinished();
    }
}
