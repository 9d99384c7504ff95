package com.lanrato.riversdk.core.callback;

/**
 * Result of a business request: exactly one of the three methods is called.
 */
public interface ResultCallback<T> {

    /**
     * The request succeeded.
     */
    void onSuccess(int statusCode, T data);

    /**
     * The server answered with a failure.
     */
    void onFailure(int statusCode, String errorMsg);

    /**
     * The request could not be completed (network or internal error).
     */
    void onError(int errorCode, String errorMsg);
}
