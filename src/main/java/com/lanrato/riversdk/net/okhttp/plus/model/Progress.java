package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Bytes transferred so far out of the total; the total is -1 when the length is unknown.
 */
public class Progress {

    private final long currentBytes;
    /**
     * -1 when the length is unknown, so check it before computing a percentage.
     */
    private final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
