/*
 * GM99 web view client. Before each navigation it hides the toolbar for good on forum pages and
 * re-enables it elsewhere, then lets the base client decide how the URL loads. When a page
 * finishes loading, its URL is passed to the operation tracker.
 */
package com.lanrato.riversdk.gm99.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.BaseWebViewClient;

public class GM99WebViewClient extends BaseWebViewClient {
    public GM99WebViewClient(Activity activity) {
        super(activity);
    }

    public GM99WebViewClient(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    /**
     * Request-based overload; the String overload below goes through the same toolbar update
     * before deferring to the base client.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = "";

        // A null request leaves the toolbar untouched. A request with a null URI counts as an
        // empty URL, which clears the never-show flag.
        if (request != null) {
            Uri requestUri = request.getUrl();
            url = requestUri == null ? "" : requestUri.toString();
            updateExtendViewForUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        updateExtendViewForUrl(url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Called after the base handling, with the URL of the page that finished loading.
        WebOperationTrackManager.getInstance().interceptUrl(url);
    }

    // forum pages hide the toolbar for good
    private void updateExtendViewForUrl(String url) {

        // A URL matches if bbs appears anywhere in it, such as a /bbs/ path segment or a query
        // value; an empty or null URL never matches.
        if (StringUtils.isNotEmpty(url) && url.contains("bbs")) {
            sdkWebView.getExtendView().setNeverShow(true);
            sdkWebView.getExtendView().hide();
        } else {
            // Clearing the flag does not show the toolbar by itself; it only lets the next show()
            // make it visible.
            sdkWebView.getExtendView().setNeverShow(false);
        }
    }
}
