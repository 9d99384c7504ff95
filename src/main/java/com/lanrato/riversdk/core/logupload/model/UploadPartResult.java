package com.lanrato.riversdk.core.logupload.model;

/**
 * Answer of uploadPart: code 1 means the part was stored, code 2 that the upload token is no longer
 * valid; part is the number of the part the server stored.
 */
public class UploadPartResult {

    private static final int CODE_SUCCESS = 1;
    private static final int CODE_TOKEN_INVALID = 2;

    private int code;
    private int result;
    /**
     * Stays 0 when the answer carries no part number.
     */
    private int part;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public int getPart() {
        return part;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * A token-invalid answer is not a success; codes other than 1 and 2 match neither check.
     */
    public boolean isTokenInvalid() {
        return code == CODE_TOKEN_INVALID;
    }
}
