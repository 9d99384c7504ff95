/*
 * Downloads one remote file over HTTP as byte ranges fetched in parallel, and records each range's
 * progress in the database so a later run can resume. prepare builds the request URL from the
 * task's parameters, sizes the file with a HEAD request, and binds the task to an output file and
 * a file record. startDownload then either divides the file into new chunks or resumes the stored
 * ones. Each ChunkDownloadTask runs in the background, writes its range into the shared output
 * file and counts down a latch. The calling thread waits on that latch and reports onFinished only
 * while the running flag is still set.
 */
package com.lanrato.riversdk.core.net.chunks.multipart;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.multipart.db.DownloadDatabase;
import com.lanrato.riversdk.core.net.chunks.multipart.model.DownloadChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multipart.model.FileStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 分块下载，支持断点续传
 */
public class MultiChunksHttpDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";

    /**
     * Each read moves up to 1 MB, and each read causes one chunk-progress write and one
     * file-progress write to the database.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;//缓冲区大小1MB

    /**
     * Set by prepare from the HEAD Content-Length and cleared by reset; divideChunks uses it as
     * the total to split.
     */
    private long fileSize = 0;
    /**
     * Either the path stored by an earlier run for the same target URL, or filePath/fileName.
     * Every chunk task opens this file on its own.
     */
    private File outputFile;

    /**
     * Set to true when a batch of chunks starts and to false when a chunk gives up. The completion
     * check after the latch reads it, so one failed chunk stops onFinished being reported.
     */
    private volatile boolean running = false;//写入状态标记


    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected byte[] loadCachedData(DownloadTask task) {
        //可以支持从断点开始下载，不需要把已经下载的部分全部读出来
        return null;
    }

    @Override
    protected void saveCachedData(byte[] content, DownloadTask task) {
        //不需要把内容缓存起来，直接由输入流写入到文件
    }

    /**
     * Throws to stop the task before any range is requested; afterwards fileSize, outputFile and
     * the request URL are all set.
     */
    @Override
    protected void prepare(DownloadTask task) throws Exception {
        String targetUrl = getTask().getTargetUrl();
        Map<String, String> requestParams = task.getRequestParams();
        if (null != requestParams) {
            StringBuilder sb = new StringBuilder(targetUrl);
            if (!targetUrl.contains("?")) {
                sb.append("?");
            } else if (!requestParams.isEmpty() && !targetUrl.endsWith("?") && !targetUrl.endsWith("&")) {
                sb.append("&");
            }

            // Each pair is appended as key=value followed by "&", in the map's iteration order.
            for (String k : requestParams.keySet()) {
                sb.append(k).append("=").append(requestParams.get(k)).append("&");
            }
            // Removes the trailing "&" left by the loop. With an empty map and no "?" in the URL,
            // it removes the lone "?" instead, so the URL stays unchanged.
            if (sb.length() > targetUrl.length()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            targetUrl = sb.toString();
        }

        // downloadChunk uses this URL, with the parameters, for every Range request. Database rows
        // are keyed by the target URL without the parameters.
        task.setRequestUrl(targetUrl);

        //1.检测下载地址是否有效
        fileSize = fetchContentLength(targetUrl);
        // A zero length means there is nothing to fetch and -1 means the HEAD request failed, so
        // the task stops before any file or database row is created.
        if (fileSize <= 0) {
            throw new FileNotExistsException("file does not exist，please check your url！！");
        }

        //如果该文件之前被下载过，继续进行下载，否则新建下载文件信息
        FileStatus fileStatus = DownloadDatabase.getInstance().queryFileStatus(task.getTargetUrl());
        // A stored record for the target URL takes priority over the task's current path and name,
        // so a resumed download keeps writing to the same file.
        if (null != fileStatus) {
            outputFile = new File(fileStatus.getFilePath());
        } else {
            outputFile = new File(task.getFilePath() + File.separator + task.getFileName());
            // A new record starts with completed size 0 and status 0.
            fileStatus = new FileStatus(task.getFileName(), outputFile.getAbsolutePath(),
                    task.getTargetUrl(), 0, fileSize, 0);
            DownloadDatabase.getInstance().insertFileStatus(fileStatus);
        }


        //2.检测是否已下载完毕（即断点续传，如果间断点结束，数据还未记录）
        FileUtil.createDirectory(outputFile.getParentFile().getAbsolutePath());//确保输出文件目录存在
        // A local file of exactly the remote size counts as already downloaded. Without cover this
        // fails the task; with cover, the file and every stored row for the URL are removed first.
        if (outputFile.length() == fileSize && fileSize != 0) {
            if (!task.isCoverFile()) {
                throw new FileAlreadyExistsException();
            } else {
                outputFile.delete();
                DownloadDatabase.getInstance().deleteByUrl(task.getTargetUrl());
            }
        }
    }

    @Override
    protected boolean isResumable() {
        return false;
    }

    @Override
    protected void reset() {
        super.reset();
        outputFile = null;
        fileSize = 0;
    }

    /**
     * Chunk tasks clear the flag read here when they give up, and the completion checks read it
     * after the latch.
     */
    @Override
    protected boolean isRunning() {
        return running;
    }

    @Override
    protected long getFileSize() {
        return fileSize;
    }

    @Override
    protected void startDownload(DownloadTask task) throws IOException {

        // With no chunk rows for the URL there is nothing to resume, so the file is divided from
        // byte 0.
        if (DownloadDatabase.getInstance().isUrlNew(task.getTargetUrl())) {
            divideChunks(task.getTargetUrl(), fileSize);
        } else {
            List<DownloadChunkInfo> downloadInfos = DownloadDatabase.getInstance().queryChunks(task.getTargetUrl());
            if (downloadInfos == null || downloadInfos.size() == 0) {
                divideChunks(task.getTargetUrl(), fileSize);
            } else {
                for (DownloadChunkInfo downloadInfo : downloadInfos) {
                    // One invalid stored row discards every chunk row for the URL, so progress
                    // made by the other chunks is lost too and the file is divided again.
                    if (!downloadInfo.isValid()) {
                        DownloadDatabase.getInstance().deleteChunks(task.getTargetUrl());
                        divideChunks(task.getTargetUrl(), fileSize);
                        return;
                    }
                }
                // Reached only when every stored row passed isValid.
                downloadChunks(task, downloadInfos);
            }

        }

    }


    private void divideChunks(String fileUrl, long fileSize) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);
        // A file smaller than one chunk is fetched on the calling thread as chunk 1, without the
        // retry wrapper. An IOException propagates to the caller, and onFinished follows as soon
        // as downloadChunk returns.
        if (fileSize < getChunkSize()) {
            DownloadChunkInfo downloadInfo = new DownloadChunkInfo(1, fileUrl, 0,
                    fileSize, 0);
            insertChunk(downloadInfo);
            downloadChunk(downloadInfo);
            if (listener != null) {
                listener.onFinished(task);
            }
        } else {
            long multiSize = getChunkSize();
            List<DownloadChunkInfo> downloadChunkInfos = new ArrayList<>();
            // Ceiling division: a fileSize of 10 with a chunk size of 4 gives 10 / 4 + 1 = 3
            // chunks.
            long threadCount = fileSize % multiSize == 0 ? fileSize / multiSize : fileSize / multiSize + 1;
            int chunkId = 0;
            long start = 0;
            CountDownLatch downloadLatch = new CountDownLatch((int) threadCount);
            // With 10 bytes and a chunk size of 4, the loop builds ranges [0,3], [4,7] and [8,9].
            // The last end is clamped to fileSize before the minus one.
            while (fileSize - start > 0) {
                chunkId++;
                long end = start + multiSize;
                if (end > fileSize) {
                    end = fileSize;
                }
                // end - 1 because HTTP byte ranges include their end position.
                DownloadChunkInfo downloadInfo = new DownloadChunkInfo(chunkId, fileUrl, start,
                        end - 1, 0);
                downloadChunkInfos.add(downloadInfo);
                start = start + multiSize;
            }
            // The rows are inserted before any task starts, so the progress updates in
            // downloadChunk have rows to update.
            insertChunks(downloadChunkInfos);
            // Set before the tasks are queued, so a chunk that fails at once can still clear the
            // flag.
            running = true;
            for (DownloadChunkInfo downloadInfo : downloadChunkInfos) {
                TaskExecutor.getInstance().runInBackground(new ChunkDownloadTask(downloadInfo, downloadLatch));
            }
            try {
                // Every chunk counts down exactly once, on success in downloadOnce or on giving up
                // in handleError, so this wait ends either way.
                downloadLatch.await();
            } catch (InterruptedException e) {
                // An interrupt skips the rest of the wait and goes straight to the completion
                // check.
                e.printStackTrace();
            }

            // onFinished is reported only if no chunk gave up. deleteByUrl removes both the chunk
            // rows and the file record for the URL.
            if (isRunning() && listener != null) {
                DownloadDatabase.getInstance().deleteByUrl(task.getTargetUrl());
                listener.onFinished(task);
            }
        }
    }

    private void insertChunk(DownloadChunkInfo downloadInfo) {
        DownloadDatabase.getInstance().insertChunk(downloadInfo);
    }

    private void insertChunks(List<DownloadChunkInfo> downloadInfos) {
        DownloadDatabase.getInstance().insertChunks(downloadInfos);
    }


    /**
     * Runs one chunk on a background thread, retrying up to maxRetries times with retryDelayMillis
     * between attempts. The retry count belongs to this instance, so every chunk gets its own
     * retries.
     */
    private class ChunkDownloadTask implements Runnable {

        private CountDownLatch latch;
        private DownloadChunkInfo chunk;

        // 定义最大重试次数
        private int maxRetries = 2;
        // 记录当前重试次数
        private int retryCount = 0;
        // 重试间隔时间：单位毫秒
        private long retryDelayMillis = 2000L;

        public ChunkDownloadTask(DownloadChunkInfo chunk, CountDownLatch latch) {
            this.latch = latch;
            this.chunk = chunk;
        }

        @Override
        public void run() {
            runWithRetry();
        }


        /**
         * Gives up on this chunk. It clears running so the completion check skips onFinished, and
         * it releases the latch so the waiting thread is not left blocked.
         */
        private void handleError(Exception e) {
            e.printStackTrace();
            running = false;
            if (latch != null) {
                latch.countDown();
            }
            if (listener != null) {
                listener.onError(100003, task, e);
            }
        }

        /**
         * The delay and the next attempt run on the same background thread, through recursion
         * whose depth is bounded by maxRetries.
         */
        private void retryAfterDelay() {
            try {
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The task is marked stopped before each retry attempt.
            task.setStatus(DownloadTask.Status.STOPPED);
            runWithRetry();
        }


        /**
         * Trace: the first failure sets retryCount to 1 and the second to 2, and both lead to a
         * retry. The third failure sets it to 3, which is more than 2, so handleError runs.
         */
        private void runWithRetry() {
            try {
                downloadOnce();
            } catch (Exception e) {
                retryCount++;
                if (retryCount > maxRetries) {
                    handleError(e);
                } else {
                    retryAfterDelay();
                }
            }
        }

        private void downloadOnce() throws IOException {
            // Example: start 1000, with 0 completed before this attempt. If the attempt writes 300
            // bytes and then fails, start becomes 1300, so the next Range request skips the bytes
            // already written.
            long completedBefore = chunk.getCompletedSize();
            try {
                downloadChunk(chunk);
            } finally {
                // A retry resumes after the bytes this attempt already wrote.
                chunk.setStartPosition(chunk.getStartPosition() + chunk.getCompletedSize() - completedBefore);
            }
            // The row is removed only after the whole range has arrived, so a restart fetches only
            // the chunks that did not finish.
            DownloadDatabase.getInstance().deleteChunk(chunk.getUrl(), chunk.getChunkId());
            if (latch != null) {
                latch.countDown();
            }
        }
    }


    /**
     * Resumes stored chunks with the same latch and running-flag protocol as divideChunks.
     */
    private void downloadChunks(DownloadTask task, List<DownloadChunkInfo> downloadInfos) {
        int chunkCount = downloadInfos.size();
        CountDownLatch downloadLatch = new CountDownLatch(chunkCount);
        running = true;
        for (int i = 0; i < chunkCount; i++) {

            DownloadChunkInfo downloadInfo = downloadInfos.get(i);
            // Stored rows keep their original start. Moving it forward by the completed size skips
            // the bytes already written: start 4 with 2 completed resumes at 6. completedSize
            // keeps its stored value, so the later progress updates stay cumulative.
            downloadInfo.setStartPosition(downloadInfo.getStartPosition() + downloadInfo.getCompletedSize());
            TaskExecutor.getInstance().runInBackground(new ChunkDownloadTask(downloadInfo, downloadLatch));
        }

        try {
            downloadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isRunning() && listener != null) {
            DownloadDatabase.getInstance().deleteByUrl(task.getTargetUrl());
            listener.onFinished(this.task);
        }
    }


    private void downloadChunk(DownloadChunkInfo downloadInfo) throws IOException {
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + downloadInfo.toString());
        // The Range covers startPosition through endPosition inclusive. Headers from the caller
        // are added after it.
        Request.Builder requestBuilder = new Request.Builder()
                .url(task.getRequestUrl())
                .header("Range", "bytes=" + downloadInfo.getStartPosition() + "-" +
                        downloadInfo.getEndPosition());

        Map<String, String> requestHeaders = task.getRequestHeaders();
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                requestBuilder.addHeader(key, requestHeaders.get(key));
            }
        }

        // Uses the base handler's client, not the RequestManager client used for the HEAD request.
        Response response = getHttpClient().newCall(requestBuilder.build()).execute();

        // An unsuccessful response or a missing body writes nothing and throws, so the chunk is
        // retried or reported as failed.
        if (response.isSuccessful() && response.body() != null) {
            InputStream inputStream = response.body().byteStream();
            if (inputStream != null) {
                // Each call opens its own RandomAccessFile in "rw" mode, which creates the file if
                // it is missing. Concurrent chunks then write to separate regions of the same
                // file.
                RandomAccessFile threadfile = new RandomAccessFile(outputFile, "rw");
                threadfile.seek(downloadInfo.getStartPosition());
                try {
                    int readLen;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((readLen = inputStream.read(buffer)) != -1) {
                        threadfile.write(buffer, 0, readLen);
                        // The completed size grows with every read, so the chunk row always holds
                        // the running total for this range.
                        downloadInfo.setCompletedSize(downloadInfo.getCompletedSize() + readLen);
                        updateProgress(downloadInfo);
                        onProgress(readLen);//每次写入多少，就更新一次
                    }
                } finally {
                    threadfile.close();
                }
            }
        } else {
            throw new IOException("chunk request failed, code=" + response.code());
        }

    }


    /**
     * Stores the chunk's cumulative completed size, matched by URL and chunk id.
     */
    private void updateProgress(DownloadChunkInfo downloadInfo) {
        DownloadDatabase.getInstance().updateChunkProgress(downloadInfo.getUrl(), downloadInfo.getChunkId(),
                downloadInfo.getCompletedSize());
    }


    /**
     * Passes the byte count of this single read as the file record's completedSize and sets status
     * 0.
     */
    @Override
    protected void onProgress(long readLen) {
        super.onProgress(readLen);
        DownloadDatabase.getInstance().updateFileProgress(task.getTargetUrl(), readLen, 0);
    }

    /**
     * 获取目标文件大小，同时检测下载路径的有效性
     *
     * @param url 下载地址
     * @return 目标文件大小，或者-1（请求未成功）
     * @throws IOException           请求失败
     * @throws IllegalStateException 服务器未返回Content-Length
     */
    private long fetchContentLength(String url) throws Exception {

        // A HEAD request returns headers only, so the size is known before any body is fetched.
        Request request = new Request.Builder().url(url).head().build();

        Response response = RequestManager.getInstance().getOkHttpClient().newCall(request).execute();

        long length;
        // A non-2xx reply gives -1, which prepare treats as a missing file.
        if (!response.isSuccessful()) {
            length = -1;
        } else {
            //3.获取下载链接长度
            String contentLength = response.header("Content-Length");
            if (contentLength != null) {
                // Long.parseLong throws NumberFormatException if the header is not a plain number.
                length = Long.parseLong(contentLength);
            } else {
                throw new IllegalStateException("Please check whether the server supports the HEAD request!");
            }
        }
        return length;
    }


}
