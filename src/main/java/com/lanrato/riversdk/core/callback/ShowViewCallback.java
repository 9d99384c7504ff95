package com.lanrato.riversdk.core.callback;

/**
 * Told when an SDK view (web page and the like) is shown and when it is closed.
 */
public interface ShowViewCallback {

    /**
     * Pairs with onViewDismiss, which is told when the same view is closed.
     */
    void onViewShow();

    void onViewDismiss();
}
