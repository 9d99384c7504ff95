/*
 * Carries the outcome of a resupply call: a code matching one of the three constants, a message,
 * and a JSON body. The body is set only through setData, so hasData separates a parsed response
 * from every failure result.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

public class ResupplyResult {

    public static final int CODE_INVALID_PARAMS = 20060;
    public static final int CODE_REQUEST_FAILED = 10001;
    public static final int CODE_SUCCESS = 1;
    private int code;
    private String message;
    private JSONObject data;

    public ResupplyResult(int code, String message){
        this.code = code;
        this.message = message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasData(){
        return data != null;
    }
}
