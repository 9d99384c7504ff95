/*
 * Extends DialogCallback, requiring subclasses to handle an exception in onError.
 */
package com.lanrato.riversdk.core.resupply.callback;

import com.lanrato.riversdk.core.callback.DialogCallback;

public abstract class ResupplyErrorCallback extends DialogCallback {
    public abstract void onError(final Exception e);
}
