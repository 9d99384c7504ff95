/*
 * Runs GET, POST, upload and download requests through a lazily built HttpClientWrapper held by a
 * singleton, and tags each request with its URL so cancelRequest can stop it. Asynchronous calls
 * parse a text response into a JSONObject and report through a JsonCallback, while the sync
 * variants return the OkHttp Response directly. When showLoading is set and the context is an
 * Activity, a progress dialog keyed by URL is shown and later hidden. Show and hide requests are
 * posted to a main-looper handler, so dialogs are only created and dismissed on the UI thread. The
 * dialog map is static and shared, while the activity reference belongs to the instance and is
 * replaced by each new showing request.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.HttpClientWrapper;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringParser;
import com.lanrato.riversdk.net.okhttp.plus.progress.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * HTTP请求统一处理类
 */
public class RequestManager {

    public static final String TAG = "DoRequestUtil";

    private RequestManager() {
    }

    /**
     * Message codes for the main-thread handler; msg.obj carries the URL that keys the dialog.
     */
    public static final int MSG_SHOW_PROGRESS = 10000;
    public static final int MSG_HIDE_PROGRESS = 10001;

    private static volatile RequestManager instance;


    /**
     * Double-checked locking on the class object; the volatile field makes the constructed
     * instance visible to other threads.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private volatile HttpClientWrapper httpClient = null;

    /**
     * Created on first use under the same class lock as getInstance, with debug enabled in its
     * config, and reused by every later request.
     */
    private HttpClientWrapper getClient() {
        if (httpClient == null) {
            synchronized (RequestManager.class) {
                if (httpClient == null) {
                    HttpConfig config = new HttpConfig();
                    config.setDebug(true);
                    httpClient = new HttpClientWrapper(config);
                }
            }
        }
        return httpClient;
    }

    /**
     * Exposes the wrapped OkHttp client, building the wrapper first if needed, so outside callers
     * use the same client as this class.
     */
    public OkHttpClient getOkHttpClient(){
        return getClient().getOkHttpClient();
    }

    /**
     * Holds at most one dialog per URL string. Keys are held weakly, so an entry can disappear
     * once no other code still references that String.
     */
    private static WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap<String, SDKProgressDialog>();
    /**
     * The last Activity passed to showProgress with an Activity context. It is held weakly so a
     * finished Activity can be collected, and it is shared by all pending requests.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Bound to the main looper, so dialog work runs on the UI thread whichever thread posts the
     * message.
     */
    private RequestHandler handler = new RequestHandler(Looper.getMainLooper());

    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // toString on a String returns the same object, so the map key is the String the
            // request passed in; a null obj becomes an empty key.
            String url = msg.obj == null ? "" : msg.obj.toString();
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    showProgressDialog(url);
                    break;
                case MSG_HIDE_PROGRESS:
                    dismissProgressDialog(url);
                    break;
            }
        }
    }

    /**
     * 展示对话框
     */
    private void showProgressDialog(String url) {
        // The dialog uses the last recorded Activity, not necessarily the one for this request; if
        // none is alive, nothing is shown.
        if (activityRef != null && ActivityUtils.isActivityAlive(activityRef.get())) {
            // A second show for the same URL first dismisses the earlier dialog, which keeps at
            // most one dialog per URL.
            if (progressDialogs.containsKey(url)) {
                SDKProgressDialog progressDialog = progressDialogs.remove(url);
                ActivityUtils.dismissDialog(progressDialog);
            }
            SDKProgressDialog progressDialog = new SDKProgressDialog(activityRef.get());
            progressDialog.showDialog();
            progressDialogs.put(url, progressDialog);
        }
    }

    /**
     * 隐藏对话框
     */
    private void dismissProgressDialog(String url) {
        // An empty URL, or one with no entry, is ignored, so repeated hides, such as one from
        // upload progress and one from onSuccess, do nothing extra.
        if (StringUtils.isNotEmpty(url) && progressDialogs.containsKey(url)) {
            SDKProgressDialog progressDialog = progressDialogs.remove(url);
            ActivityUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * 发送GET请求，不显示进度条
     *
     * @param context  Context上下文
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 请求结果回调
     */
    public void doGetRequest(final Context context, final String url, Map<String, String> params,
                             final JsonCallback<JSONObject> callback) {
        doGetRequest(context, url, params, false, callback);
    }

    /**
     * 发送GET请求
     *
     * @param context  Context上下文
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 请求结果回调
     */
    public void doGetRequest(final Context context, final String url, Map<String, String> params,
                             final boolean showLoading, final JsonCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, params, showLoading, callback);
        // An empty URL returns at once without calling callback, so the caller gets no result at
        // all.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }
        if (showLoading) {
            showProgress(context, url);
        }

        // Each outcome hides the dialog first, so the dialog closes on both success and failure.
        RequestCallback<String> callback1 = new RequestCallback<String>(new StringParser()) {

            @Override
            public void onSuccess(int code, String result) {
                if (showLoading) {
                    hideProgress(context, url);
                }

                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code="
                        + code + " result=" + StringUtils.toJsonString(result));
                // An empty body or a null callback ends here with no callback. A body that is not
                // a JSON object goes to callbackError with the parse message instead of
                // callbackSuccess.
                if (StringUtils.isNotEmpty(result) && callback != null) {
                    JSONObject resultObj = null;
                    try {
                        resultObj = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }
                    callback.callbackSuccess(resultObj);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (showLoading) {
                    hideProgress(context, url);
                }

                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure:" + throwable.toString());
                // handleError passes the failure on and turns a socket timeout into a localized
                // message.
                handleError(context, throwable, callback);
            }
        };
        // The URL doubles as the request tag that cancelRequest later hands to the client, so
        // concurrent requests to the same URL share a tag.
        getClient().get().url(url).tag(url).params(params).enqueue(callback1);
    }

    /**
     * 发送同步GET请求
     */
    public Response doGetRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.i(TAG, url, params);

        Response response = null;
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            // Returns null for an empty URL. Otherwise the caller owns the returned Response and
            // should close it, as OkHttp requires.
            return response;
        }
        response = getClient().get().url(url).tag(url).params(params).execute();
        return response;
    }

    /**
     * 发送同步POST请求
     */
    public Response doPostRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.i(TAG, url, params);

        Response response = null;
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequestSync the url is empty");
            return response;
        }
        // Same contract as the GET variant: null for an empty URL, otherwise a Response the caller
        // must close.
        response = getClient().post().url(url).tag(url).params(params).execute();
        return response;
    }

    /**
     * 发送POST请求，不显示进度条
     */
    public void doPostRequest(final Context context, final String url, Map<String, String> params,
                              final JsonCallback<JSONObject> callback) {
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * 发送POST请求
     *
     * @param context  Context上下文
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 请求结果回调
     */
    public void doPostRequest(final Context context, final String url, Map<String, String> params,
                              final boolean showLoading, final JsonCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, params, showLoading, callback);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }

        if (showLoading) {
            showProgress(context, url);
        }

        RequestCallback<String> callback1 = new RequestCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (showLoading) {
                    hideProgress(context, url);
                }

                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code="
                        + code + " result=" + StringUtils.toJsonString(result));
                // Same handling as the GET path: no callback for an empty body or a null callback,
                // and callbackError when the body does not parse.
                if (StringUtils.isNotEmpty(result) && callback != null) {
                    JSONObject resultObj = null;
                    try {
                        resultObj = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }
                    callback.callbackSuccess(resultObj);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (showLoading) {
                    hideProgress(context, url);
                }
                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure:" + throwable.toString());
                handleError(context, throwable, callback);
            }
        };
        // Tagged with the URL as well, so cancelRequest applies to POST requests too.
        getClient().post().url(url).tag(url).params(params).enqueue(callback1);
    }


    /**
     * 发送文件上传请求
     *
     * @param context   Context上下文
     * @param url       请求地址
     * @param fieldName 上传字段Key
     * @param filePath  上传文件路径，包括路径+文件名称
     * @param params    请求参数
     * @param callback  请求结果回调
     */

    public void uploadFile(final Context context, final String url, String fieldName, String filePath,
                           Map<String, String> params, final boolean showLoading, final JsonCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, fieldName, filePath, params, showLoading, callback);
        // A missing file is reported through callbackError before any dialog or request starts, so
        // callback must be non-null in that case.
        File file1 = new File(filePath);
        if (!file1.exists()) {
            callback.callbackError("file does not exist!");
            return;
        }
        if (showLoading) {
            showProgress(context, url);
        }
        // fieldName is the form field under which the file is sent, together with params.
        Pair<String, File> file = new Pair<String, File>(fieldName, file1);
        UploadCallback<String> callback1 = new UploadCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (showLoading) {
                    hideProgress(context, url);
                }

                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code="
                        + code + " result=" + StringUtils.toJsonString(result));
                if (StringUtils.isNotEmpty(result) && callback != null) {
                    JSONObject resultObj = null;
                    try {
                        resultObj = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }
                    callback.callbackSuccess(resultObj);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                if (showLoading) {
                    hideProgress(context, url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure:" + throwable.toString());
                if (callback != null) {
                    callback.callbackError(throwable.getMessage());
                }

            }

            @Override
            public void onUIProgress(Progress progress) {
                // The dialog closes as soon as all bytes are sent, before the server answers; the
                // later hide from onSuccess or onFailure then finds no entry.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (showLoading) {
                        hideProgress(context, url);
                    }
                }
                // A zero total is skipped to avoid dividing by zero; 512 of 2048 bytes logs 25%.
                if (progress.getTotalBytes() != 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();

                    LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }
            }
        };

        getClient().upload().url(url).tag(url).file(file).params(params).enqueue(callback1);
    }

    /**
     * 发送文件下载请求
     *
     * @param context     Context上下文
     * @param url         请求地址
     * @param fileName    下载文件名称
     * @param destFileDir 下载文件存储路径
     * @param callback    请求结果回调
     */
    public void downloadFile(final Context context, final String url, final String fileName, final String destFileDir,
                             final boolean showLoading, final JsonCallback<File> callback) {
        LogHelper.i(TAG, context, url, fileName, destFileDir, showLoading, callback);
        // The destination directory is created before the download starts if it does not exist
        // yet.
        File file = new File(destFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (showLoading) {
            showProgress(context, url);
        }

        // DownloadCallback receives the directory and file name, and onSuccess gets the resulting
        // File; callback must be non-null for the success path.
        getClient().download(url, new DownloadCallback(destFileDir, fileName) {
            @Override
            public void onSuccess(File response) {
                if (showLoading) {
                    hideProgress(context, url);
                }
                LogHelper.i(TAG, "downloadFile[url=" + url + "] onSuccess");
                callback.callbackSuccess(response);
            }

            @Override
            public void onUIProgress(Progress progress) {
                // As with uploads, the dialog is hidden once the current bytes equal the total.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (showLoading) {
                        hideProgress(context, url);
                    }
                }
                if (progress.getTotalBytes() != 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }

            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                if (showLoading) {
                    hideProgress(context, url);
                }
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure:" + exception.toString());
                if (callback != null) {
                    callback.callbackError(exception.getMessage());
                }
            }
        });
    }

    /**
     * 处理错误类型
     */
    private void handleError(Context context, Throwable e, JsonCallback<JSONObject> callback) {
        // With a null callback the error is only printed. Otherwise the throwable's message is
        // passed on, except that a SocketTimeoutException with a non-null context is replaced by
        // the r1_sdk_request_timeout string resource.
        e.printStackTrace();
        if (callback != null) {
            String errorMsg = e.getMessage();

            if (context != null && e instanceof SocketTimeoutException) {
                errorMsg = ResourceUtils.getString(context, "r1_sdk_request_timeout");
            }

            callback.callbackError(errorMsg);
        }
    }

    /**
     * 展示进度条
     */
    private void showProgress(Context context, String tag) {
        // Only an Activity context can show a dialog; any other context leaves activityRef
        // unchanged and shows nothing. The message is posted rather than run directly, so callers
        // on worker threads can use this method.
        if (context instanceof Activity) {
            activityRef = new WeakReference<Activity>((Activity) context);
            if (ActivityUtils.isActivityAlive(activityRef.get()) && handler != null && StringUtils.isNotEmpty(tag)) {
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_PROGRESS, tag));
            }
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress(Context context, String tag) {
        // Hiding needs no Activity, so the dialog can still be dismissed after the requesting
        // context is gone.
        if (handler != null && StringUtils.isNotEmpty(tag)) {
            handler.sendMessage(handler.obtainMessage(MSG_HIDE_PROGRESS, tag));
        }
    }

    /**
     * 取消HTTP请求
     *
     * @param url 请求地址，作为请求的tag
     */
    public void cancelRequest(String url) {
        // An empty URL is ignored. Otherwise the URL is passed to the client's cancel as the tag
        // each request was built with.
        if (!StringUtils.isEmpty(url)) {
            getClient().cancel(url);
        }
    }

}
