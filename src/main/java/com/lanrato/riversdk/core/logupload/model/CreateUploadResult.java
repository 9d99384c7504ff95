package com.lanrato.riversdk.core.logupload.model;

/**
 * Answer of createUpload: code 1 is success, -1 means no answer came back. The token and uploadId
 * are set only when the upload is allowed.
 */
public class CreateUploadResult {

    private static final int CODE_SUCCESS = 1;
    private static final int CODE_NETWORK_ERROR = -1;

    /**
     * code and allowed start at 0, so an answer that never set them is neither success, network
     * error nor allowed.
     */
    private int code;
    private int result;
    private String msg;
    private int allowed;
    private String token;
    private String uploadId;

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 1 when the server allows this device to upload.
     */
    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Only -1 counts here; any other code but 1 is a failure that is not a network error.
     */
    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isAllowed() {
        return allowed == 1;
    }
}
