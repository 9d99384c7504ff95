package com.lanrato.riversdk.core.callback;

/**
 * Callback of DoRequestUtil requests: the parsed response body or an error message.
 */
public interface NetCallback<T> {

    /**
     * Same shape as JsonCallback, but the two types are not interchangeable.
     */
    void callbackSuccess(T result);

    void callbackError(String errorMsg);
}
