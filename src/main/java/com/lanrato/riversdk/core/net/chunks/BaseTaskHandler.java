package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.RequestManager;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * Runs one DownloadTask on the SDK's background pool and reports it to the TaskListener. A
 * download handler (getType() TYPE_DOWNLOAD) prepares and starts the download, which reports its
 * own end. An upload handler opens the file and sends it chunk by chunk: readChunk fills
 * getBytesRead() bytes, uploadChunk sends them, supportsResume() tells that the server took the
 * chunk, and at the end of the file supportsChunkedUpload() tells that the upload is complete.
 * The task's downloadedBytes carry the bytes done, its endTime the file offset to continue from.
 */
public abstract class BaseTaskHandler {

    private static final String TAG = "BaseTaskHandler";

    protected static final int TYPE_DOWNLOAD = 0;
    protected static final int TYPE_UPLOAD = 1;

    /**
     * Error code of a task that failed in the handler itself (100001 is a duplicate task, 100003 a
     * failed download chunk).
     */
    private static final int ERROR_TASK_FAILED = 100002;

    /**
     * One MiB (1,048,576 bytes), the default size of both download and upload chunks.
     */
    private static final int DEFAULT_CHUNK_SIZE = 1024 * 1024;

    /**
     * execute sets task, uploadTask and config to the same object.
     */
    protected DownloadTask task;
    /** The same task; upload handlers read the file path and store the resume point through it. */
    protected DownloadTask uploadTask;
    /** The same task; upload requests take its file name, request params and headers. */
    protected DownloadTask config;
    protected TaskListener listener;

    /**
     * cancelled and executing are volatile because the caller's thread writes them and the pool
     * thread reads them; released is read and written only under this object's lock.
     */
    private volatile boolean cancelled;
    private volatile boolean executing;
    private boolean released;

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public DownloadTask getTask() {
        return task;
    }

    /**
     * Returns at once; the work runs on TaskExecutor's pool.
     */
    public void execute(final DownloadTask downloadTask) {
        this.task = downloadTask;
        this.uploadTask = downloadTask;
        this.config = downloadTask;
        // Taken under the lock releaseOnce uses, so this run's release is not skipped because the
        // previous run already freed its resources.
        synchronized (this) {
            released = false;
        }
        cancelled = false;
        executing = true;
        // Runs after cancelled is cleared and before READY is reported, so subclass state from a
        // previous run is gone when the listener hears of the task.
        reset();
        downloadTask.setStatus(DownloadTask.Status.READY);
        downloadTask.setStartTime(System.currentTimeMillis());
        // onReady is called on the caller's thread, before the work is queued.
        if (listener != null) {
            listener.onReady(downloadTask);
        }
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getType() == TYPE_DOWNLOAD) {
                        download(downloadTask);
                    } else {
                        upload(downloadTask);
                    }
                } catch (Exception e) {
                    // A read or request cut short by cancel() may throw. Once cancelled, any
                    // exception ends the task with onStop rather than onError.
                    if (cancelled) {
                        notifyStopped(downloadTask);
                    } else {
                        LogHelper.e(TAG, "Task[" + downloadTask.getTaskId() + "] failed: " + e);
                        downloadTask.setStatus(DownloadTask.Status.ERROR);
                        if (listener != null) {
                            listener.onError(ERROR_TASK_FAILED, downloadTask, e);
                        }
                    }
                } finally {
                    // Resources are freed before executing is cleared. A stop() arriving at this
                    // point only sets cancelled, and releaseOnce's flag keeps release from running
                    // twice.
                    releaseOnce();
                    executing = false;
                }
            }
        });
    }

    private void download(DownloadTask downloadTask) throws Exception {
        prepare(downloadTask);
        // Set before onStart; it is 0 while the handler does not know the size.
        downloadTask.setTotalBytes(getFileSize());
        if (isResumable()) {
            // A handler that keeps the part fetched before hands it back; the download goes on from
            // its end.
            byte[] cached = loadCachedData(downloadTask);
            if (cached != null) {
                // A resumed download counts the cached bytes as already done, so progress starts
                // from their length.
                downloadTask.setDownloadedBytes(cached.length);
            }
        }
        notifyStarted(downloadTask);
        // The download handler reports onFinished or onError itself.
        startDownload(downloadTask);
    }

    private void upload(DownloadTask downloadTask) throws Exception {
        openFile(downloadTask);
        downloadTask.setTotalBytes(getTotalLength());
        notifyStarted(downloadTask);
        // cancelled is checked once per chunk, so a chunk already being sent finishes first.
        while (!cancelled) {
            byte[] chunk = readChunk(downloadTask);
            if (getBytesRead() <= 0) {
                break;
            }
            uploadChunk(chunk, downloadTask);
            // A rejected chunk throws, so the task ends in onError with ERROR_TASK_FAILED unless
            // it was cancelled.
            if (!supportsResume()) {
                throw new ServerReturnException("chunk at " + getCompletedSize() + " was not accepted");
            }
            // Example: three accepted 1 MiB chunks (3,145,728) plus a 500,000-byte chunk give
            // 3,645,728. endTime keeps the same value as the offset to resume from.
            long done = getCompletedSize() + getBytesRead();
            downloadTask.setDownloadedBytes(done);
            downloadTask.setEndTime(done);
        }
        if (cancelled) {
            notifyStopped(downloadTask);
        } else if (supportsChunkedUpload()) {
            downloadTask.setStatus(DownloadTask.Status.FINISHED);
            if (listener != null) {
                listener.onFinished(downloadTask);
            }
        } else {
            // Thrown into execute's catch, which reports onError.
            throw new ServerReturnException("upload of " + downloadTask.getFilePath() + " is incomplete");
        }
    }

    private void notifyStarted(DownloadTask downloadTask) {
        downloadTask.setStatus(DownloadTask.Status.RUNNING);
        if (listener != null) {
            listener.onStart(downloadTask);
        }
    }

    private void notifyStopped(DownloadTask downloadTask) {
        downloadTask.setStatus(DownloadTask.Status.STOPPED);
        if (listener != null) {
            listener.onStop(downloadTask);
        }
    }

    /**
     * Synchronized so release runs once per execute, even when stop() and the end of the work
     * race.
     */
    private synchronized void releaseOnce() {
        if (!released) {
            released = true;
            release();
        }
    }

    /**
     * Asks the running work to end; the task then ends with onStop.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Ends the handler: work still running is cancelled (and frees its resources when it ends);
     * otherwise the resources are freed now.
     */
    public void stop() {
        // While work runs, only the cancel flag is set; execute's finally block then frees the
        // resources.
        if (executing) {
            cancel();
        } else {
            releaseOnce();
        }
    }

    /**
     * Frees what the handler holds for its task. Runs once per execute.
     */
    protected void release() {
        // release calls reset, which clears cancelled; execute's catch has already read the flag
        // by then.
        reset();
    }

    /**
     * Returns the handler to the state it had before its task started.
     */
    protected void reset() {
        cancelled = false;
    }

    protected OkHttpClient getHttpClient() {
        return RequestManager.getInstance().getOkHttpClient();
    }

    protected int getType() {
        // With this default a handler is treated as an upload handler unless it overrides getType.
        return TYPE_UPLOAD;
    }

    /**
     * Size of one download chunk.
     */
    protected int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }

    /**
     * Size of one upload chunk.
     */
    protected int getChunkSize2() {
        return DEFAULT_CHUNK_SIZE;
    }

    /**
     * Bytes read for one upload chunk, so each read is sent as one request.
     */
    protected int getBufferSize() {
        // 1 MiB by default, following getChunkSize2.
        return getChunkSize2();
    }

    /**
     * Bytes done so far: the chunks the server took, or the bytes written by a download.
     */
    protected long getCompletedSize() {
        // 0 before any task has been executed.
        return task == null ? 0 : task.getDownloadedBytes();
    }

    protected long getUploadedOffset() {
        return getCompletedSize();
    }

    /**
     * A download handler reports each write here; the listener gets the running total.
     */
    protected void onProgress(long readLen) {
        long done;
        // Locked so that writes reported from several threads do not lose counts. Example: 2,000
        // done plus 512 gives 2,512.
        synchronized (this) {
            done = task.getDownloadedBytes() + readLen;
            task.setDownloadedBytes(done);
        }
        if (listener != null) {
            // The total is getFileSize, which is 0 while the size is unknown.
            listener.onProgress(done, getFileSize());
        }
    }

    /**
     * An upload handler reports each write of a chunk here.
     */
    protected void onUploadProgress(long len) {
        if (listener != null) {
            // Reports the offset of the chunks already accepted, not the bytes of the chunk being
            // written.
            listener.onProgress(getUploadedOffset(), getTotalLength());
        }
    }

    protected boolean isRunning() {
        // True from execute until the background work ends.
        return executing;
    }

    // Download hooks.

    protected void prepare(DownloadTask task) throws Exception {
    }

    /**
     * Size of the file being downloaded; 0 while it is not known.
     */
    protected long getFileSize() {
        return 0;
    }

    protected boolean isResumable() {
        return false;
    }

    /**
     * The part of the content a resumable handler fetched before, or null.
     */
    protected byte[] loadCachedData(DownloadTask task) {
        return null;
    }

    /**
     * Where a resumable handler keeps the content it fetched, for loadCachedData on the next run; a
     * handler that writes straight to its file has nothing to keep.
     */
    protected void saveCachedData(byte[] content, DownloadTask task) {
    }

    protected void startDownload(DownloadTask task) throws IOException {
        // This exception reaches execute's catch and ends the task with onError.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not download");
    }

    // Upload hooks.

    protected void openFile(DownloadTask task) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not upload");
    }

    protected byte[] readChunk(DownloadTask task) throws IOException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not upload");
    }

    protected void uploadChunk(byte[] chunk, DownloadTask task) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not upload");
    }

    /**
     * Bytes held by the last readChunk; 0 or less at the end of the file.
     */
    protected int getBytesRead() {
        // With this default the upload loop ends before sending anything.
        return 0;
    }

    /**
     * Length of the file being uploaded.
     */
    protected long getTotalLength() {
        return 0;
    }

    /**
     * True when the server took the chunk just sent, so the upload moves on to the next one.
     */
    protected boolean supportsResume() {
        return false;
    }

    /**
     * Asked at the end of the file: true when the whole upload is complete.
     */
    protected boolean supportsChunkedUpload() {
        // With this default an upload that reaches the end of the file fails as incomplete.
        return false;
    }

    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
            super("file does not exist!!");
        }

        public FileNotExistsException(String message) {
            super(message);
        }
    }

    public static class FileAlreadyExistsException extends Exception {
        public FileAlreadyExistsException() {
            super("file already exists!!");
        }
    }

    public static class NetException extends Exception {
        public NetException() {
            super("network error!!");
        }

        public NetException(String message) {
            super(message);
        }
    }

    public static class ServerReturnException extends Exception {
        public ServerReturnException(String message) {
            super(message);
        }
    }
}
