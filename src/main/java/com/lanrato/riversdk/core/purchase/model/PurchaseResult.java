/*
 * Outcome of a purchase: a numeric code, a message and a success flag. Neither constructor sets
 * success, so a result counts as failed until setSuccess(true) is called.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseResult {
    private int code;
    private String msg;
    private boolean success = false;

    public PurchaseResult() {
    }

    public PurchaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Always the negation of success, so exactly one of isSuccess and isFailed is true.
     */
    public boolean isFailed() {
        return !success;
    }


    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // success is left out, so two results differing only in that flag print the same.
        return "PurchaseResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
