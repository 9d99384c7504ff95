/*
 * Bridge object exposed to page JavaScript in the GM99 web view. The WebView calls the annotated
 * methods on a background thread, so each one moves to the activity's UI thread before asking
 * GM99WebPresenter to close the page or open the FAQ, a chat, a VIP chat or a URL. The other
 * methods relay a Facebook share and send its result back into the page. They also feed page load
 * times, operation records and third-party payment status to the shared tracking singletons.
 */
package com.lanrato.riversdk.gm99.webview;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.presenter.GM99WebPresenter;

import java.util.Map;

public class GM99JSMethod extends SDKJSMethod {
    public static final String TAG = GM99JSMethod.class.getSimpleName();

    /**
     * Created with the object and never reassigned in this class.
     */
    private GM99WebPresenter mPresenter = new GM99WebPresenter();

    /**
     * 关闭Webview
     */
    @JavascriptInterface
    public void closeWebview() {
        // Nothing happens when no activity is attached; getActivity is read again inside the
        // Runnable, once it runs on the UI thread.
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.closeWebPage(getActivity());
                }
            });
        }
    }

    /**
     * 打开FAQ
     */
    @JavascriptInterface
    public void openFaqInBrowser() {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openFaq(getActivity());
                }
            });
        }
    }

    /**
     * 打开普通聊天窗
     */
    @JavascriptInterface
    public void openChatInBrowser(final String username, final String channel) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openChat(getActivity(), username, channel);
                }
            });
        }
    }

    /**
     * 打开Vip聊天窗
     */
    @JavascriptInterface
    public void openVIPChatInBrowser(final String username, final String channel) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openVipChat(getActivity(), username, channel);
                }
            });
        }
    }

    /**
     * 打开指定的链接
     */
    @JavascriptInterface
    public void openBrowserWithURL(final String url) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openUrl(getActivity(), url);
                }
            });
        }
    }

    /**
     * fb分享
     */
    public void fbShare(String params) {
        // This method is not annotated with @JavascriptInterface and does not switch threads, so
        // it runs on the caller's thread; the same holds for the three methods below.
        LogHelper.i(TAG, "fbShare params = " + params);
        // The share result comes back as a JavaScript method name and a JSON string, and
        // invokeJSMethod passes them on to the page.
        mPresenter.shareToFacebook(getActivity(), params, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(String methodName, String resultJson) {
                invokeJSMethod(methodName, resultJson);
            }
        });
    }

    /**
     * 统计web的加载时间
     */
    public void trackLoadTime(String params) {
        LogHelper.i(TAG, "trackLoadTime params = " + params);

        try {
            // The JSON object is parsed into a raw map. For input such as {"time":1200}, which has
            // no url key, the current web view URL is added before the map is reported.
            Map<String, Object> tempParams = GsonHelper.getGson().fromJson(params, Map.class);
            if (tempParams.get("url") == null) {
                tempParams.put("url", mWebViewWF.get().getUrl());
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(tempParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 用于收集web操作
     */
    public void pushOpStack(String operation){
        LogHelper.i(TAG, "pushOpStack="+operation);
        // Operations collect in the singleton until GM99SDKWebview.onDestroy reports them.
        WebOperationTrackManager.getInstance().addOperation(operation);
    }

    public void changeStoreStatus(String status){
        LogHelper.i(TAG, "changeStoreStatus="+status);
        // The status text goes to the tracker unparsed.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(status);
    }

}
