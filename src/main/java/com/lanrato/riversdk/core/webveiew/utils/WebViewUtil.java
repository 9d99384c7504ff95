package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * webview util: query strings and the ways a page is opened (SDK web view or browser).
 */
public class WebViewUtil {
    public static final String TAG = "WebViewUtil";

    /**
     * The pages the SDK opens; each channel maps a type to its URL.
     */
    public enum WebType {
        FAQ,
        RECHARGE,
        UPDATE,
        ACCOUNT,
        AUTOCHAT,
        FIND_PWD,
        CHATVIP,
        ANNOUNCEMENT,
        FLOATVIEW_MENU,
        NOTIFICATION_FUNCTION,
        CUSTOM
    }

    /**
     * Appends the map to the url as a query string; values are URL-encoded (a null value is sent
     * empty), so a whole URL can be passed as one value.
     */
    public static String parseMap2URL(String url, Map<String, Object> params) {
        // A null url counts as empty, so the result can be the query alone, such as "?a=1".
        if (url == null) {
            url = "";
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            Object value = entry.getValue();
            // Pairs follow the map's iteration order. URLEncoder writes a space as "+".
            query.append(encode(entry.getKey())).append('=').append(encode(value == null ? "" : value.toString()));
        }
        // For example, "page" becomes "page?k=v" and "page?a=1" becomes "page?a=1&k=v". A url
        // ending in "?" or "&" gets the query straight after.
        String separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + query;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 使用系统浏览器打开链接
     */
    public static void openBrowser(Activity activity, String url) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openBrowser the url is empty!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // With no app for the URL, the failure is only logged and the caller is not told.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openBrowser no browser for " + url);
        }
    }

    public static void openInBrowser(Activity activity, String url) {
        openBrowser(activity, url);
    }

    /**
     * Opens the url in the SDK web view, without a channel toolbar or JS bridge.
     */
    public static void openInWebView(Activity activity, String url) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openInWebView the url is empty!");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The activity builds this class by reflection with (Activity, ProgressBar). No extend
        // view, bridge or presenter extras are set.
        intent.putExtra(WebViewActivity.WEBVIEW_PATH, SDKWebView.class.getName());
        intent.putExtra(WebViewActivity.URL, url);
        activity.startActivity(intent);
    }
}
