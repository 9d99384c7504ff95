package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

/**
 * Base of a page's JS bridge object. WebViewActivity builds the subclass named by its
 * JS_METHOD_CLASS_PATH extra with the no-arg constructor, attaches the activity and the web view,
 * and injects it under INJECT_OBJECT_NAME. Pages call the subclass's @JavascriptInterface methods
 * directly, and its other public one-String methods through callMethod(name, params).
 */
public class SDKJSMethod {
    public static final String TAG = "SDKJSMethod";

    /**
     * The references start empty, so calls made before attach find no activity or web view. They
     * are weak so the bridge does not keep a closed activity alive.
     */
    protected WeakReference<Activity> mActivityWF = new WeakReference<>(null);
    protected WeakReference<WebView> mWebViewWF = new WeakReference<>(null);

    public void attach(Activity activity, WebView webView) {
        mActivityWF = new WeakReference<>(activity);
        mWebViewWF = new WeakReference<>(webView);
    }

    public Activity getActivity() {
        return mActivityWF.get();
    }

    /**
     * Page entry for the bridge methods without the annotation, e.g.
     * sdkCtrl.callMethod("fbShare", "{...}"): runs the public method of that name that takes one
     * String.
     */
    @JavascriptInterface
    public void callMethod(String methodName, String params) {
        LogHelper.i(TAG, "callMethod " + methodName + " params=" + params);
        try {
            // Finds only public methods, inherited ones included, that take exactly one String.
            // For example, callMethod("fbShare", p) runs fbShare(p).
            getClass().getMethod(methodName, String.class).invoke(this, params);
        } catch (NoSuchMethodException e) {
            LogHelper.w(TAG, "callMethod no bridge method " + methodName);
        } catch (IllegalAccessException e) {
            LogHelper.e(TAG, "callMethod " + methodName + " failed: " + e);
        } catch (InvocationTargetException e) {
            // The cause is what the bridge method itself threw.
            LogHelper.e(TAG, "callMethod " + methodName + " failed: " + e.getCause());
        }
    }

    /**
     * Calls the page's function jsMethod with the JSON as its argument, on the UI thread.
     */
    public void invokeJSMethod(String jsMethod, String json) {
        final WebView webView = mWebViewWF.get();
        if (webView == null || StringUtils.isEmpty(jsMethod)) {
            LogHelper.w(TAG, "invokeJSMethod no web view or method name, method=" + jsMethod);
            return;
        }
        // For example, "onShare" with {"code":1} gives onShare({"code":1}), and an empty json
        // gives onShare(). The json is inserted as a literal, not quoted.
        final String script = jsMethod + "(" + (StringUtils.isEmpty(json) ? "" : json) + ")";
        LogHelper.i(TAG, "invokeJSMethod " + script);
        // Bridge methods run on a background thread of the web view, and evaluateJavascript has to
        // run on the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
