/*
 * onCreate checks the URL first and finishes at once when it is empty. Otherwise it stacks the web
 * view, progress bar and optional extend view in one FrameLayout, injects the JS bridge, tells the
 * registered show callback, and loads the URL last, so the client, extend view and bridge are all
 * in place before the first page event. The other lifecycle methods forward to the extend view
 * and, for pause and resume, to the web view; each checks for null because the early finish leaves
 * these fields unset. onDestroy closes the show callback's session.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.util.ReflectInvoker;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * Shows one web page. The Intent names the classes to build: the web view (WEBVIEW_PATH, built
 * with (Activity, ProgressBar)), the view laid over it (EXTEND_VIEW_PATH, with (Activity,
 * SDKWebView)), the JS bridge object (JS_METHOD_CLASS_PATH, injected as INJECT_OBJECT_NAME) and an
 * activity presenter (ACTIVITY_PRESENTER_CLASS_PATH); it then loads URL. The WEBVIEW
 * ShowViewCallback registered at start is told when the page shows and when it is closed.
 */
public class WebViewActivity extends BaseActivity {
    public static final String TAG = "WebViewActivity";

    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public static final String URL = "URL";

    private SDKWebView mWebView;
    private IExtendView mExtendView;
    private ShowViewCallback mShowViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        // Returning here leaves mWebView, mExtendView and mShowViewCallback null, which is what
        // the lifecycle methods and onDestroy test for.
        if (StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "the url is empty!");
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        // Horizontal style with a max of 100 matches the 0 to 100 progress that SDKWebView's
        // chrome client writes.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);

        String webViewPath = intent.getStringExtra(WEBVIEW_PATH);
        mWebView = (SDKWebView) ReflectInvoker.invokeMethod(webViewPath,
                new Class[] { Activity.class, ProgressBar.class }, new Object[] { this, progressBar });
        // When the named class yields no view, a plain SDKWebView with the same progress bar is
        // used instead, so the page still loads.
        if (mWebView == null) {
            LogHelper.w(TAG, "no web view built from " + webViewPath + ", using SDKWebView");
            mWebView = new SDKWebView(this, progressBar);
        }
        // FrameLayout draws later children on top, so the progress bar, added after the web view,
        // stays visible along its top edge.
        root.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        String extendViewPath = intent.getStringExtra(EXTEND_VIEW_PATH);
        if (StringUtils.isNotEmpty(extendViewPath)) {
            mExtendView = (IExtendView) ReflectInvoker.invokeMethod(extendViewPath,
                    new Class[] { Activity.class, SDKWebView.class }, new Object[] { this, mWebView });
        }
        // Added last, the extend view draws over both; it is handed to the web view before loadUrl
        // so BaseWebViewClient can show it when the first page finishes.
        if (mExtendView != null) {
            mWebView.setExtendView(mExtendView);
            root.addView(mExtendView);
            mExtendView.onCreate(this);
        }

        // Runs before loadUrl, since an object added with addJavascriptInterface is only visible
        // to pages loaded after it was added.
        injectJSMethod(intent.getStringExtra(JS_METHOD_CLASS_PATH), intent.getStringExtra(INJECT_OBJECT_NAME));

        // The channel may name an activity presenter that is not part of this build; the page
        // works without it.
        String presenterPath = intent.getStringExtra(ACTIVITY_PRESENTER_CLASS_PATH);
        // The value from ReflectInvoker is only tested for null and logged; it is not kept or used
        // further.
        if (StringUtils.isNotEmpty(presenterPath) && ReflectInvoker.getValue(presenterPath) == null) {
            LogHelper.w(TAG, "no activity presenter " + presenterPath);
        }

        setContentView(root);

        Object callback = SDKCallbackInstance.getInstance()
                .getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null);
        // Any other type registered under WEBVIEW is ignored; onViewShow fires here, before the
        // page has loaded.
        if (callback instanceof ShowViewCallback) {
            mShowViewCallback = (ShowViewCallback) callback;
            mShowViewCallback.onViewShow();
        }

        LogHelper.i(TAG, "load url = " + url);
        mWebView.loadUrl(url);
    }

    private void injectJSMethod(String jsMethodPath, String objectName) {
        // Both the class and the JS name are needed; with either one missing, the page gets no
        // bridge.
        if (StringUtils.isEmpty(jsMethodPath) || StringUtils.isEmpty(objectName)) {
            return;
        }
        Object jsMethod = ReflectInvoker.getValue(jsMethodPath);
        // attach comes before injection so that bridge methods called by the page already have the
        // activity and web view; with objectName "sdkCtrl", the page calls
        // sdkCtrl.callMethod(...).
        if (jsMethod instanceof SDKJSMethod) {
            ((SDKJSMethod) jsMethod).attach(this, mWebView);
            mWebView.addJavascriptInterface(jsMethod, objectName);
        } else {
            LogHelper.w(TAG, "no JS bridge built from " + jsMethodPath);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mExtendView != null) {
            mExtendView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mExtendView != null) {
            mExtendView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mExtendView != null) {
            mExtendView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mExtendView != null) {
            mExtendView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mExtendView != null) {
            mExtendView.onStop(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mExtendView != null) {
            mExtendView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Back goes to the previous page while there is one, then closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        if (mExtendView != null) {
            // The extend view is torn down before the web view it holds, which is then detached
            // from root and destroyed.
            mExtendView.onDestroy(this);
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        super.onDestroy();
        // The callback belongs to this page: it is told once and then dropped, unless another one
        // was registered since.
        if (mShowViewCallback != null) {
            SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
            // The callbacks are compared by reference: if another page registered callback B after
            // this one took A, B stays registered while A is still told of the dismiss.
            if (instance.getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null) == mShowViewCallback) {
                instance.unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
            }
            mShowViewCallback.onViewDismiss();
        }
    }
}
