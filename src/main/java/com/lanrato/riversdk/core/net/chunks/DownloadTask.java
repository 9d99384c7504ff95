/*
 * Holds one download's settings and state: the source URL with its query params and headers, the
 * destination path and name, byte counters, timestamps, a status code and a type code, a listener,
 * an optional handler and an extra object. Instances come only from Builder, because the
 * constructor is private. Builder fills the fields of one object and build() returns that same
 * object. Public setters allow any field to change after build(). NetTaskPoolExecutor reads the
 * id, type, handler and listener to decide how a task runs.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask {
    /**
     * Codes for the status field. Nothing in this file checks that status holds one of them, and a
     * new task starts at 0, which matches none of them.
     */
    public static final class Status {
        public static final int ERROR = -1;
        public static final int READY = 1;
        public static final int RUNNING = 2;
        public static final int PAUSED = 3;
        public static final int STOPPED = 4;
        public static final int FINISHED = 5;
    }

    /**
     * Codes for the type field. With no handler set, the pool runs a CHUNKED task with
     * MultiChunksHttpDownloadHandler and reports any other type as an error.
     */
    public static final class Type {
        public static final int SINGLE = 1;
        public static final int CHUNKED = 2;
    }

    /**
     * Key of the pool's running map. A submit whose id is already in that map is rejected. Builder
     * sets it through setName.
     */
    private String taskId;
    private String filePath;
    private String targetUrl;
    /**
     * The target URL with the request params appended, as the HEAD request was sent to it.
     */
    private String requestUrl;
    private Map<String, String> requestParams;
    private Map<String, String> requestHeaders;
    private String fileName;
    /**
     * Starts as true, so it stays true unless the builder or the setter clears it.
     */
    private boolean coverFile = true;
    /**
     * This and totalBytes start at 0. Builder sets neither of them.
     */
    private long downloadedBytes;
    private long totalBytes;
    private long startTime;
    private long endTime;
    private int status;
    private int type;
    private TaskListener listener;
    private BaseTaskHandler handler;
    /**
     * Carried with the task and never read in this file.
     */
    private Object ext;

    /**
     * Private, so only this class and its Builder can create a task.
     */
    private DownloadTask() {

    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isCoverFile() {
        return coverFile;
    }

    public void setCoverFile(boolean coverFile) {
        this.coverFile = coverFile;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public void setHandler(BaseTaskHandler handler) {
        this.handler = handler;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    /**
     * Each Builder owns one task from the moment it is constructed. build() returns that instance,
     * not a copy, so a setter called on the builder after build() still changes the returned task,
     * and two build() calls give the same object.
     */
    public static final class Builder {

        private DownloadTask task;

        public Builder() {
            task = new DownloadTask();
        }

        /**
         * Stores into taskId, the key that submit checks for duplicates.
         */
        public Builder setName(String name) {
            this.task.taskId = name;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.task.filePath = filePath;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            this.task.targetUrl = targetUrl;

            return this;
        }

        public Builder setFileName(String fileName) {
            this.task.fileName = fileName;

            return this;
        }

        public Builder setType(int type) {
            this.task.type = type;

            return this;
        }

        /**
         * Stores the map as passed, without encoding its values, unlike addRequestParam. Later
         * addRequestParam calls put into this same map.
         */
        public Builder setRequestParams(Map<String,String> requestParams) {
            this.task.requestParams = requestParams;

            return this;
        }

        public Builder setRequestHeaders(Map<String,String> requestHeaders) {
            this.task.requestHeaders = requestHeaders;

            return this;
        }

        /**
         * The value is stored as given, so it reaches the server as it was written.
         */
        public Builder addRequestHeader(String key, String value) {
            // The map is created on the first header added, if none was set before.
            if (this.task.requestHeaders == null) {
                this.task.requestHeaders = new HashMap<>();
            }
            this.task.requestHeaders.put(key, value);

            return this;
        }

        /**
         * The value is URL-encoded as UTF-8, for example "a b" becomes "a+b". The same key given
         * twice keeps only the last value.
         */
        public Builder addRequestParam(String key, String value) {
            // UTF-8 is a charset every Java platform must support, so the catch should not be
            // reached. If it were, the raw value would be stored. A null value makes encode throw
            // NullPointerException, which is not caught here. Keys are stored without encoding.
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (this.task.requestParams == null) {
                this.task.requestParams = new HashMap<>();
            }
            this.task.requestParams.put(key, value);

            return this;
        }

        public Builder setCoverFile(boolean coverFile) {
            this.task.coverFile = coverFile;

            return this;
        }

        /**
         * May be null, because the pool wraps it and skips a null delegate.
         */
        public Builder setTaskHandlerListener(TaskListener listener) {
            this.task.listener = listener;

            return this;
        }

        /**
         * When a handler is set, dispatch uses it whatever the type is.
         */
        public Builder setHandler(BaseTaskHandler handler) {
            this.task.handler = handler;

            return this;
        }

        public Builder setExt(Object ext) {
            this.task.ext = ext;

            return this;
        }

        /**
         * No field is checked, so an unset field stays null, 0 or false, except coverFile.
         */
        public DownloadTask build() {
            return this.task;
        }

    }

}
