package com.lanrato.riversdk.core.auth.callback;

/**
 * Result of a platform init or sign-in: exactly one of the three methods is called.
 */
public interface AuthCallback<T> {

    /**
     * T is Integer for platform init and Bundle for sign-in.
     */
    void onSuccess(T result);

    void onFailure(int code, String msg);

    /**
     * The user left the platform's screen without signing in.
     */
    void onCancel();
}
