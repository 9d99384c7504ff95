package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * Result of a social platform call: exactly one of the four methods is called.
 */
public interface ResultCallback<T> {

    /**
     * T is a Bundle for most SocialHandler calls and a Bundle[] for the friend lists.
     */
    void onSuccess(T result);

    /**
     * The platform refused or the call failed.
     */
    void onFailure(int errorCode, String errorMessage);

    /**
     * The user backed out.
     */
    void onCancel();

    /**
     * The call could not run; extData holds what the platform gave with the error.
     */
    void onError(int errorCode, String errorMessage, Map<String, Object> extData);
}
