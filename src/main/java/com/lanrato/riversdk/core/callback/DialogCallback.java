package com.lanrato.riversdk.core.callback;

/**
 * Button callback of SDK dialogs.
 */
public abstract class DialogCallback {

    /**
     * The confirm button was pressed.
     */
    public abstract void onConfirm();

    /**
     * The dialog was cancelled (cancel/close button or back).
     */
    public abstract void onCancel();
}
