/*
 * Mutable holder for one byte range of a download, matching one row of the chunk table. Chunk id
 * and URL identify the row, start and end give the inclusive range to request, and completedSize
 * counts the bytes written so far. The handler moves startPosition forward when it resumes or
 * retries a range.
 */
package com.lanrato.riversdk.core.net.chunks.multipart.model;

import android.text.TextUtils;

public class DownloadChunkInfo {

    private int chunkId;            //分块编号

    private String url;             //文件下载地址

    private long startPosition;      //开始写入文件的位置

    private long endPosition;        //结束写入文件的位置

    private long completedSize;      // 完成的大小

    public DownloadChunkInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getChunkId() {
        return chunkId;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }



    /**
     * Requires a non-empty URL, 0 <= start < end, and start + completed <= end. For example, start
     * 0, end 99 and completed 40 is valid, while a row with start equal to end is rejected.
     */
    public boolean isValid() {
        boolean valid = false;
        if (url != null && !TextUtils.isEmpty(url) &&
                startPosition >= 0 && endPosition > 0 &&
                startPosition < endPosition &&
                (startPosition + completedSize <= endPosition)) {
            valid = true;
        }

        return valid;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }
}
