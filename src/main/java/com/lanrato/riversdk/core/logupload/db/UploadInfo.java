package com.lanrato.riversdk.core.logupload.db;

import android.text.TextUtils;

import java.io.File;

/**
 * One log file being uploaded in parts: the server's upload id and token, and how many of its
 * totalPart parts (1-based) the server has taken.
 */
public class UploadInfo {

    private String uploadId;
    private String token;
    /**
     * Number of parts the server has confirmed; 0 before the first one.
     */
    private int uploadedPart;
    private int totalPart;
    private String fileName;
    private String filePath;
    private long fileLength;

    public UploadInfo(String uploadId, String token, int uploadedPart, int totalPart, String fileName,
                      String filePath, long fileLength) {
        this.uploadId = uploadId;
        this.token = token;
        this.uploadedPart = uploadedPart;
        this.totalPart = totalPart;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileLength = fileLength;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUploadedPart() {
        return uploadedPart;
    }

    public void setUploadedPart(int uploadedPart) {
        this.uploadedPart = uploadedPart;
    }

    public int getTotalPart() {
        return totalPart;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    /**
     * True once the server has taken every part.
     */
    public boolean isFinished() {
        // Example: totalPart 5 with uploadedPart 5 gives true. A totalPart of 0 counts as finished
        // at once.
        return uploadedPart >= totalPart;
    }

    /**
     * A record can be continued only while it has its server ids and its file is still there.
     */
    public boolean isValid() {
        // Reads the file system on every call; a path naming a directory or a missing file makes
        // the record invalid.
        return !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(token) && totalPart > 0
                && !TextUtils.isEmpty(filePath) && new File(filePath).isFile();
    }

    @Override
    public String toString() {
        // The token is not part of this string.
        return "UploadInfo{" +
                "uploadId='" + uploadId + '\'' +
                ", uploadedPart=" + uploadedPart +
                ", totalPart=" + totalPart +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileLength=" + fileLength +
                '}';
    }
}
