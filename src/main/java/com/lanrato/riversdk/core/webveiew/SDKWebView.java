package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * The SDK's web view: JavaScript and DOM storage on, page progress shown on the optional
 * ProgressBar, a BaseWebViewClient (subclasses install their own), and the page actions the
 * toolbar (extend view) calls.
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";

    private Activity mActivity;
    protected BaseWebViewClient webViewClient;
    private ProgressBar mProgressBar;
    private IExtendView mExtendView;

    public SDKWebView(Activity activity) {
        super(activity);
        init(activity, null, null);
    }

    public SDKWebView(Activity activity, ProgressBar progressBar) {
        super(activity);
        init(activity, progressBar, null);
    }

    /**
     * The dialog is the loading indicator: the client shows it while a page loads.
     */
    public SDKWebView(Activity activity, Dialog dialog) {
        super(activity);
        init(activity, null, dialog);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Activity activity, ProgressBar progressBar, Dialog dialog) {
        mActivity = activity;
        mProgressBar = progressBar;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    // The bar is hidden at 100 and shown again when the next page reports less
                    // than 100.
                    mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });

        // Without a dialog the client's mDialog stays null, so no loading dialog is shown. The
        // field is protected so subclasses can replace the client.
        webViewClient = dialog != null ? new BaseWebViewClient(activity, dialog) : new BaseWebViewClient(activity);
        // This back-link lets the client reach the extend view, which is set later through
        // setExtendView.
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);
    }

    public IExtendView getExtendView() {
        return mExtendView;
    }

    public void setExtendView(IExtendView extendView) {
        mExtendView = extendView;
    }

    /**
     * Does nothing when there is no history, so a toolbar button can call it at any time.
     */
    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void reloadPage() {
        reload();
    }

    /**
     * Closes the page by finishing the activity that shows it.
     */
    public void closePage() {
        // The guard skips finish when the activity is already closing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    /**
     * Detaches and destroys the view; called when its activity is destroyed.
     */
    public void onDestroy() {
        // Loading stops and the chrome client is dropped first, so no progress reaches the bar of
        // a dying activity. The view is detached from its parent before destroy().
        stopLoading();
        setWebChromeClient(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
