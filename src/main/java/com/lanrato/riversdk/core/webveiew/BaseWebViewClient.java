/*
 * Decides for each navigation whether the WebView loads a URL itself or hands it to another app,
 * and ties an optional loading dialog and the extend view to page loads. Both
 * shouldOverrideUrlLoading overloads end in handleUrl, and both onReceivedError overloads end in
 * onLoadError, so the request-based and string-based platform callbacks behave alike. The extend
 * view is reached through the SDKWebView given to setSDKWebView.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * Client of the SDK web view: http(s) pages load in the view, other schemes (market:, mailto:,
 * ...) go to the app that handles them; the loading dialog, if any, shows while a page
 * loads; the extend view is shown when a page has finished; load errors are tracked.
 */
public class BaseWebViewClient extends WebViewClient {
    public static final String TAG = "BaseWebViewClient";

    private Activity mActivity;
    private Dialog mDialog;
    protected SDKWebView sdkWebView;

    public BaseWebViewClient(Activity activity) {
        mActivity = activity;
    }

    public BaseWebViewClient(Activity activity, Dialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A missing request or URL becomes the empty string, which handleUrl answers with false,
        // so the WebView handles the load itself.
        Uri uri = request == null ? null : request.getUrl();
        return handleUrl(uri == null ? "" : uri.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    private boolean handleUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        LogHelper.i(TAG, "open outside the web view: " + url);
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app for " + url);
        }
        // True is returned even when no app took the intent, so the view itself never loads a
        // non-http scheme.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A later page start while the dialog is up does not show it again; a finishing activity
        // is skipped because its window can no longer take a dialog.
        if (mDialog != null && !mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissDialog();
        // The dialog goes before the extend view is shown, so the toolbar appears once loading has
        // ended; a null sdkWebView or extend view shows nothing.
        IExtendView extendView = sdkWebView == null ? null : sdkWebView.getExtendView();
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        onLoadError(failingUrl, description, errorCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the page itself counts; a failed image or script of the page is not a load error.
        if (request != null && request.isForMainFrame()) {
            onLoadError(request.getUrl().toString(), String.valueOf(error.getDescription()), error.getErrorCode());
        }
    }

    private void onLoadError(String url, String description, int errorCode) {
        LogHelper.e(TAG, "onReceivedError url=" + url + " code=" + errorCode + " msg=" + description);
        dismissDialog();
        RiverDataMonitor.getInstance().trackWebLoadError(url, description, errorCode);
    }

    private void dismissDialog() {
        // Does nothing when there is no dialog or it is already hidden, so both the finish and
        // error paths can call it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
