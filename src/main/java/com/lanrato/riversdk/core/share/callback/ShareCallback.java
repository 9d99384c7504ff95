package com.lanrato.riversdk.core.share.callback;

/**
 * End of a share with award: 1 success, 0 failure, -1 cancelled, 10001 network error.
 */
public interface ShareCallback {

    /**
     * The message is text for the player, for example the image-not-found string that comes with
     * code 0.
     */
    void onFinished(int resultCode, String message);
}
