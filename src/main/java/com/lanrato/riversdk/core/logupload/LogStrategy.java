/*
 * Starts the automatic log upload. init() submits one upload task whose handler is LogZipHandler.
 * AutoUploadListener logs each stage of the task, and when the task finishes it deletes the
 * uploaded file and stops the handler. Nothing is submitted while the SDK bundle's debug flag is
 * true, which is also the value used when the flag is absent.
 */
package com.lanrato.riversdk.core.logupload;

import android.util.Log;

import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.net.chunks.TaskListener;

public class LogStrategy {

    private static final String LOG_TAG = "LogStrategy";

    public static void init() {
        startUpload(new AutoUploadListener());
    }

    public static void startUpload(TaskListener listener) {
        // 开始上传日志文件
        enqueueUpload(listener);
    }

    private static void enqueueUpload(TaskListener listener) {
        // Because the default is true, uploads run only when the configuration sets
        // RiverSDK.DebugMode to false.
        boolean debug = SdkState.getInstance().getSdkBundle().getBoolData("RiverSDK.DebugMode", true);
        if (!debug) {
            DownloadTask task = new DownloadTask.Builder().setName("uploadLog")
                    .setType(1)
                    .setTargetUrl("https://logcenter.example/sdkLog/uploadPart")
                    .setHandler(new LogZipHandler())
                    .setTaskHandlerListener(listener)
                    .build();
            NetTaskPoolExecutor.getInstance().submit(task);
        }

    }

    /**
     * Deletes the file at filePath. AutoUploadListener calls it with the finished task's path,
     * which LogZipHandler points at the zip or the copied log.
     */
    public static void logDebug(String filePath) {//上传完毕后删除zip日志文件
        FileUtil.deleteFile(filePath);
    }

    private static class AutoUploadListener implements TaskListener {

        @Override
        public void onReady(DownloadTask task) {
            Log.e(LOG_TAG, "initAutoUpload onReady task=" + task.getTaskId());
        }

        @Override
        public void onStart(DownloadTask task) {
            Log.e(LOG_TAG, "initAutoUpload onStart task=" + task.getTaskId());
        }

        @Override
        public void onStop(DownloadTask task) {
            Log.e(LOG_TAG, "initAutoUpload onStop task=" + task.getTaskId());
        }

        @Override
        public void onError(int errorCode, DownloadTask task, Exception e) {
            Log.e(LOG_TAG, "initAutoUpload onError code=" + errorCode);
            Log.e(LOG_TAG, "initAutoUpload onError task=" + task.getTaskId());
            Log.e(LOG_TAG, "initAutoUpload onError Exception=" + e.toString());
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.e(LOG_TAG, "initAutoUpload onProgress completedSize=" + completedSize + " totalSize=" + totalSize);

        }

        @Override
        public void onFinished(DownloadTask task) {
            Log.e(LOG_TAG, "initAutoUpload onFinished task=" + task.getTaskId());

            // The file is deleted only on finish, before the handler is stopped. After onError the
            // file and its stored record stay, so a later run can resume them.
            logDebug(task.getFilePath());
            task.getHandler().stop();
        }
    }

}
