/*
 * Mutable holder for one row of the file table: display name, absolute file path, URL key,
 * completed size, total size and an integer status. The handler and DownloadDatabase build it and
 * read it back to decide where to resume writing. It has no logic besides its accessors and
 * toString.
 */
package com.lanrato.riversdk.core.net.chunks.multipart.model;

/**
 * 文件下载状态：每个文件对应一条数据
 */
public class FileStatus {

    //文件信息
    private String name;

    /**
     * Absolute path; prepare reopens this path when a record for the URL already exists.
     */
    private String filePath;

    private String url;

    private long completedSize;

    private long fileSize;

    /**
     * Integer status code; the handler shown writes 0 for new records and on each progress update.
     */
    private int status;

    /**
     * The argument order matches the column order that DownloadDatabase selects: name, filePath,
     * url, completedSize, fileSize, status.
     */
    public FileStatus(String name, String filePath, String url,
                      long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }
}
