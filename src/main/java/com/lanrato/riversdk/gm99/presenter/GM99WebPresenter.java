/*
 * A thin layer over GM99JSPresenter, where each method calls the matching inherited method with
 * the same arguments. Only closeWebPage acts by itself, by finishing the activity.
 */
package com.lanrato.riversdk.gm99.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.share.ShareHelper;

/**
 * The GM99 web page actions under the names GM99JSMethod uses; the work is GM99JSPresenter's.
 */
public class GM99WebPresenter extends GM99JSPresenter {

    /**
     * 关闭网页
     */
    public void closeWebPage(Activity activity) {
        // Ends the whole hosting activity, not just the page it shows.
        activity.finish();
    }

    public void openFaq(Activity activity) {
        openFaqInBrowser(activity);
    }

    public void openChat(Activity activity, String username, String channel) {
        openChatInBrowser(activity, username, channel);
    }

    public void openVipChat(Activity activity, String username, String channel) {
        openVIPChatInBrowser(activity, username, channel);
    }

    public void openUrl(Activity activity, String url) {
        openBrowserWithURL(activity, url);
    }

    public void shareToFacebook(Activity activity, String jsonParams, final ShareHelper.ShareCallback callback) {
        // Adapts the inherited BusinessCallback to ShareHelper.ShareCallback, passing the JS
        // method name and the result JSON through unchanged.
        fbShare(activity, jsonParams, new BusinessCallback() {
            @Override
            public void onFinished(String jsMethodName, String resultJson) {
                callback.onFinished(jsMethodName, resultJson);
            }
        });
    }
}
