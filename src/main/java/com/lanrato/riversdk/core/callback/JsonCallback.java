package com.lanrato.riversdk.core.callback;

/**
 * Callback of RequestManager requests: the parsed response body or an error message.
 */
public interface JsonCallback<T> {

    /**
     * Used only by RequestManager; DoRequestUtil takes NetCallback of the same shape.
     */
    void callbackSuccess(T result);

    void callbackError(String errorMsg);
}
