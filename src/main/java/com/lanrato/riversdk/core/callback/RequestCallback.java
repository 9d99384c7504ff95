package com.lanrato.riversdk.core.callback;

/**
 * Result of an SDK request: the name the account, purchase and share code give to
 * {@link ResultCallback}, so one can be passed where the other is asked for.
 */
public interface RequestCallback<T> extends ResultCallback<T> {
}
