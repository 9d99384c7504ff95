/*
 * GM99 web view that installs its own GM99WebViewClient, tells the operation tracker which base
 * domain to watch, and reports the collected web operations when it is destroyed.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

public class GM99SDKWebview extends SDKWebView {
    public static final String TAG = GM99SDKWebview.class.getSimpleName();

    public GM99SDKWebview(Activity activity) {
        super(activity);
        init(activity, null);
    }

    public GM99SDKWebview(Activity activity, ProgressBar progressBar) {
        super(activity, progressBar);
        init(activity, null);
    }

    public GM99SDKWebview(Activity activity, Dialog dialog) {
        super(activity, dialog);
        init(activity, dialog);
    }

    private void init(Activity activity, Dialog dialog) {
        if (dialog != null) {
            // The dialog-taking client is used only when a dialog was given, so the plain
            // constructors never pass null into it.
            webViewClient = new GM99WebViewClient(activity, dialog);
        } else {
            webViewClient = new GM99WebViewClient(activity);
        }
        // The client must know this view before it is installed, because its URL handling reaches
        // the toolbar through it.
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);
        // Set on every construction, and the tracker is a singleton, so the last web view created
        // decides the value.
        WebOperationTrackManager.getInstance().setSDKBaseUrl("shop.example");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and reports the operations gathered by the tracker,
        // including those pushed from the page.
        WebOperationTrackManager.getInstance().reportOperations();
    }
}
