package com.lanrato.riversdk.gm99.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.constant.GM99Constants;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

/**
 * The GM99 pages under the names the newer callers use; URLs and the web view come from
 * GM99WebViewUtil (openWebView, openBrowser, getUrl are inherited from it).
 */
public class GM99PaymentHelper extends GM99WebViewUtil {
    public static final String TAG = GM99PaymentHelper.class.getSimpleName();

    /**
     * The page's URL wrapped in the passport session login (dirLogin), for pages that need the
     * user signed in on the web side.
     */
    public static String buildWebUrl(Activity activity, WebType type, Bundle extendsBundle) {
        return wrapperSessionRequestURL(activity, type, extendsBundle);
    }

    /**
     * openUrl and openLink are the same call. The URL is passed to openWebView as given.
     */
    public static void openUrl(Activity activity, String url) {
        openWebView(activity, url);
    }

    public static void openLink(Activity activity, String url) {
        openWebView(activity, url);
    }

    public static void openWebPage(Activity activity, WebType type, Bundle extendsBundle) {
        openWebView(activity, type, extendsBundle);
    }

    /**
     * The Intent that opens the page of this type in WebViewActivity with the GM99 web view,
     * toolbar and JS bridge; null when no URL can be built.
     */
    public static Intent buildWebIntent(Activity activity, WebType type, Bundle extendsBundle) {
        // A type with no page can give an empty URL. That case returns null, and startWebActivity
        // skips a null intent.
        String url = getUrl(activity, type, extendsBundle);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "buildWebIntent no url for " + type);
            return null;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEBVIEW_PATH, GM99Constants.WEBVIEW_CLASS);
        intent.putExtra(WebViewActivity.JS_METHOD_CLASS_PATH, GM99Constants.JS_METHOD_CLASS);
        intent.putExtra(WebViewActivity.ACTIVITY_PRESENTER_CLASS_PATH, GM99Constants.WEBVIEW_PRESENTER_CLASS);
        // Pages call the JS methods under this name, so renaming it breaks every page that uses
        // the bridge.
        intent.putExtra(WebViewActivity.INJECT_OBJECT_NAME, "sdkCtrl");
        intent.putExtra(WebViewActivity.EXTEND_VIEW_PATH, GM99Constants.WEBVIEW_TOOLBAR_CLASS);
        intent.putExtra(WebViewActivity.URL, url);
        return intent;
    }

    /**
     * Accepts buildWebIntent's null result directly, so the two can be chained without a check.
     */
    public static void startWebActivity(Activity activity, Intent intent) {
        if (intent == null) {
            LogHelper.i(TAG, "startWebActivity the intent is null!");
            return;
        }
        activity.startActivity(intent);
    }
}
