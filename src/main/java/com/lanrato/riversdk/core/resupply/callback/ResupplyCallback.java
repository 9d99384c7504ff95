/*
 * Receives a resupply outcome: success with a value, a failure message, or cancellation.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface ResupplyCallback<T> {
    void onResupplySuccess(final T t);

    void onResupplyFailure(final String msg);

    void onResupplyCancel();
}
