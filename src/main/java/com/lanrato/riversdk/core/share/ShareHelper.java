package com.lanrato.riversdk.core.share;

/**
 * Share started from a web page.
 */
public class ShareHelper {

    /**
     * Result of a page's share, handed back to the page's JS method as a JSON string.
     */
    public interface ShareCallback {

        /**
         * This is a different type from core.share.callback.ShareCallback, which the ShareBase
         * flows use.
         */
        void onFinished(String methodName, String resultJson);
    }
}
