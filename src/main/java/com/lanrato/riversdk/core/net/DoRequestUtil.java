/*
 * Singleton that runs HTTP GET, POST, upload and download requests through one lazily built
 * HttpClientWrapper. The GET, POST and upload callbacks turn a non-empty string body into a
 * JSONObject and pass it to the caller's NetCallback; download passes the resulting File. Every
 * request that goes through the builder uses its URL as its tag, so cancelRequest(url) can target
 * it. The same URL is the key for an optional progress dialog. Show and dismiss requests are
 * posted as messages to a main-looper Handler, so the static dialog map and dialog calls are
 * handled on the main thread. mActivity holds the last Activity that asked for a progress dialog.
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
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.HttpClientWrapper;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.progress.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringParser;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 访问网络工具类
 * 类描述：使用okhttp进行访问网络的工具类提供get、post、上传文件、下载文件等功能，支持显示请求进度条，同时支持指定取消当前的请求
 */

public class DoRequestUtil {
    public static final String TAG = "DoRequestUtil";
    /**
     * volatile is needed by the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly built instance.
     */
    private static volatile DoRequestUtil instance;

    /**
     * Built once on first use by initOKHttpProxy and then shared by every request method.
     */
    private HttpClientWrapper mOkHttpProxy;
    /**
     * Message what codes handled by NetWorkHandler; msg.obj carries the URL tag.
     */
    public static final int SHOW_PROGRESS = 10000;
    public static final int DISMISS_PROGRESS = 10001;
    /**
     * Maps a URL tag to the dialog currently shown for it. It is read and written only by
     * showProgress and dismissProgress, which run from mHandler.
     */
    private static Map<String, SDKProgressDialog> mProgressDialogMap = new LinkedHashMap<>();

    /**
     * Bound to the main looper, so dialog work runs on the UI thread whichever thread the network
     * callbacks arrive on.
     */
    private NetWorkHandler mHandler;
    /**
     * Overwritten by each sendShowProgressMessage call that has a live Activity. showProgress
     * reads it when the message is handled, so the dialog opens on the most recently set Activity.
     */
    private Activity mActivity;


    private DoRequestUtil() {
        mHandler = new NetWorkHandler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the first check avoids taking the lock once the instance exists, and
     * the second check stops two threads that both saw null from creating two instances.
     */
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same DoRequestUtil.class lock as getInstance and the same double check, so only one
     * HttpClientWrapper is created.
     */
    public HttpClientWrapper initOKHttpProxy() {
        if (mOkHttpProxy == null) {
            synchronized (DoRequestUtil.class) {
                if (mOkHttpProxy == null) {
                    mOkHttpProxy = new HttpClientWrapper(new HttpConfig());
                }
            }
        }
        return mOkHttpProxy;
    }

    /**
     * Non-static inner class so it can call the outer instance's showProgress and dismissProgress.
     */
    private class NetWorkHandler extends Handler{
        public NetWorkHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A missing obj becomes an empty tag, which dismissProgress ignores.
            String tag=(msg.obj==null?"":msg.obj.toString());
            switch (msg.what) {
                case SHOW_PROGRESS:
                	showProgress(tag);
                    break;

                case DISMISS_PROGRESS:
                	dismissProgress(tag);
                    break;

                default:
                    break;
            }
        }
    }

    private void showProgress(String tag) {
        if (!ActivityUtils.isActivityAlive(mActivity)) {
            return;
        }

        // Only one dialog is shown per tag, so a second concurrent request to the same URL shares
        // the dialog already stored in this map.
        if (mProgressDialogMap.containsKey(tag)) {
            return;
        }
        // The dialog is attached to whatever mActivity holds at handling time, not necessarily
        // when the message was sent.
        SDKProgressDialog dialog = new SDKProgressDialog(mActivity);
        dialog.showDialog();
        mProgressDialogMap.put(tag, dialog);
    }

    private void dismissProgress(String tag) {
        // An empty tag can never match a stored dialog, so it returns early.
        if (!StringUtils.isNotEmpty(tag)) {
            return;
        }

        // A missing key means the dialog was already dismissed or never shown, for example when
        // the context was not an Activity. This makes the repeated dismiss messages from the
        // progress and success callbacks harmless.
        if (mProgressDialogMap.containsKey(tag)) {
            SDKProgressDialog remove = mProgressDialogMap.remove(tag);
            ActivityUtils.dismissDialog(remove);
        }
    }

    public synchronized void doGetRequest(final Context context, final String url,Map<String, String> params
            , final NetCallback<JSONObject> callback) {
        doGetRequest(context, url, params, false, callback);
    }

    /**
     * The request is dropped with no callback at all when the URL is empty. The lock covers only
     * building and handing off the request; the wrapper invokes okCallback separately.
     */
    public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params
                                             , final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        //1.校验参数
        LogHelper.i(TAG, "doGetRequest url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }

        //2.判断是否需要显示进度条
        if (isShowProgress) {
            // Posted before the request is enqueued, so the show message reaches the handler queue
            // ahead of any dismiss message the same request sends.
            sendShowProgressMessage(context,url);
        }

        //3.构造OkCallback响应回调：
        RequestCallback okCallback=new RequestCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String response) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code=" + code + " result=" + (response == null ? "null" : response));
                // An empty body or a null callback means no callback is made. A body that is not
                // JSON, for example "OK", throws inside new JSONObject and reaches callbackError
                // with the parse message.
                if(StringUtils.isNotEmpty(response) && callback != null) {
                    try {
                        JSONObject paramObject = new JSONObject(response);
                        callback.callbackSuccess(paramObject);
                    }catch(Exception e){
                        LogHelper.e(TAG, "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure:" + throwable.toString());
                requestFailureCallback(context,throwable,callback);
            }

        };

        //4.构造Request进行访问
        HttpClientWrapper okHttpProxy = initOKHttpProxy();
        // The URL doubles as the request tag, which is what cancelRequest passes to the wrapper.
        okHttpProxy.get().url(url).tag(url).params(params).enqueue(okCallback);
    }


    /**
     * Returns the raw Response, or null when the URL is empty or an IOException occurs, so callers
     * must check for null. The call finishes before this method returns, and the instance lock is
     * held throughout, so the synchronized request methods wait meanwhile.
     */
    public synchronized Response doGetRequestSync(String url,Map<String, String> params) {
        //1.校验参数
        LogHelper.i(TAG, "doGetRequestSync url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return null;
        }
        //2.直接访问同步请求返回相应参数
        try {
            HttpClientWrapper okHttpProxy = initOKHttpProxy();
            return  okHttpProxy.get().url(url).tag(url).params(params).execute();
        }catch(IOException e){
            e.printStackTrace();
        }
        return null;
    }

    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params
            , final NetCallback<JSONObject> callback) {
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * Same flow as the progress-aware doGetRequest, but built with post(), so params go out as a
     * POST request.
     */
    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params,
                                           final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        //1.校验参数
        LogHelper.i(TAG, "doPostRequest url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }

        //2.判断是否需要显示进度条
        if (isShowProgress) {
            sendShowProgressMessage(context,url);
        }
        //3.构造OkCallback响应回调：
        RequestCallback okCallback=new RequestCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String response) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code=" + code + " result=" + (response == null ? "null" : response));
                if(StringUtils.isNotEmpty(response) && callback != null) {
                    try {
                        JSONObject paramObject = new JSONObject(response);
                        callback.callbackSuccess(paramObject);
                    }catch(Exception e){
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure:" + throwable.toString());
                requestFailureCallback(context,throwable,callback);
            }

        };
        //4.构造Request进行访问
        HttpClientWrapper okHttpProxy = initOKHttpProxy();
        okHttpProxy.post().url(url).tag(url).params(params).enqueue(okCallback);
    }


    public synchronized void uploadFile(final Context context, final String url, String fileParamsKey,
                                        String filePath, Map<String, String> params, final boolean isShowProgress, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "uploadFile url = " + url+" fileParamsKey = " + fileParamsKey+" filePath = " + filePath);
        File upFile = new File(filePath);
        // A missing file is reported through callbackError before any progress dialog is shown or
        // request is made.
        if (!upFile.exists()) {
            callback.callbackError("file is not exist!");
            return;
        }
        //显示进度条
        if (isShowProgress) {
            sendShowProgressMessage(context,url);
        }
        // fileParamsKey is the form field name under which the file is sent.
        Pair<String, File> pair=new Pair<>(fileParamsKey, upFile);
        //创建UploadListener
        UploadCallback uploadListener=new UploadCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String response) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + code + " result=" + (response == null ? "null" : response));
                if(StringUtils.isNotEmpty(response) && callback != null) {
                    try {
                        JSONObject paramObject = new JSONObject(response);
                        callback.callbackSuccess(paramObject);
                    }catch(Exception e){
                        LogHelper.e(TAG, "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure:" + throwable.toString());
                // Unlike GET and POST, the raw throwable message is passed on, so a timeout is not
                // turned into the localized timeout text.
                if(callback!=null){
                    callback.callbackError(throwable.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // The dialog is closed as soon as every byte has been sent; the dismiss sent again
                // in onSuccess then finds nothing to remove.
                if (progress != null
                        && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowProgress) {
                        sendDismissProgressMessage(context, url);
                    }
                }
                // Example: 512 of 2048 bytes gives 25. A null progress or a total of 0 skips the
                // percentage.
                if (progress == null || progress.getTotalBytes() <= 0) {
                    return;
                }
                long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent +"%");
            }
        };

        //进行文件上传
        HttpClientWrapper okHttpProxy = initOKHttpProxy();
        okHttpProxy.upload().url(url).tag(url)
                .file(pair).params(params).enqueue(uploadListener);
    }

    public synchronized void downloadFile(final Context context, final String url, String fileName, String filePath,
                               final boolean isShowProgress, final NetCallback<File> callback) {
        LogHelper.i(TAG, "downloadFile url = " + url+" fileName = " + fileName+" filePath = " + filePath);
        // filePath names the target directory, which is created with any missing parents before
        // the download starts.
        File upFile = new File(filePath);
        if (!upFile.exists()) {
            upFile.mkdirs();
        }
        //显示进度条
        if (isShowProgress) {
            sendShowProgressMessage(context,url);
        }

        HttpClientWrapper okHttpProxy = initOKHttpProxy();
        // DownloadCallback receives the directory and file name, and onSuccess is given the
        // resulting File.
        DownloadCallback downloadListener=new DownloadCallback(filePath,fileName) {

            @Override
            public void onSuccess(File file) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.i(TAG, "downFile[url=" + url + "] onSuccess");
                callback.callbackSuccess(file);
            }

            @Override
            public void onFailure(Exception e) {
                if(isShowProgress){
                    sendDismissProgressMessage(context,url);
                }
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
                if(callback!=null){
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Same early dismissal as for upload, once the current byte count reaches the
                // total.
                if (progress != null
                        && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowProgress) {
                        sendDismissProgressMessage(context, url);
                    }
                }
                if (progress == null || progress.getTotalBytes() <= 0) {
                    return;
                }
                // The product is computed in long before dividing, so large byte counts do not
                // overflow an int.
                long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent +"%");
            }
        };
        okHttpProxy.download(url,downloadListener);
    }

    /**
     * 请求失败回调
     */
    private void requestFailureCallback(final Context context, final Throwable throwable,final NetCallback<JSONObject> callback){
        if(callback!=null){
            String errorMessage=throwable.getMessage();
            if(context!=null && throwable instanceof SocketTimeoutException){
                errorMessage=context.getString(ResourceUtils.getStringId(context,"r1_sdk_request_timeout"));
            }
            callback.callbackError(errorMessage);
        }
    }

    /**
     * 发送显示进度条的消息
     */
    private void sendShowProgressMessage(Context context,String tag) {
        // Only an Activity can host the dialog; with any other context nothing is shown, and the
        // later dismiss finds no entry.
        if (!(context instanceof Activity)) {
            return;
        }

        // Stored before the liveness check, so even a dead Activity replaces the previous one.
        mActivity = (Activity) context;
        if (!ActivityUtils.isActivityAlive(mActivity)) {
            return;
        }

        if(mHandler!=null && StringUtils.isNotEmpty(tag)){
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = tag;
            msg.what = SHOW_PROGRESS;//传给handle的消息
            mHandler.sendMessage(msg);
        }

    }

    /**
     * 发送隐藏进度条的消息
     */
    private void sendDismissProgressMessage(Context context,String tag) {
        // The context is not checked here, so a dismiss is always posted for a non-empty tag;
        // dismissProgress ignores tags that have no dialog.
        if(mHandler!=null && StringUtils.isNotEmpty(tag)){
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = tag;
            msg.what = DISMISS_PROGRESS;//传给handle的消息
            mHandler.sendMessage(msg);
        }

    }
    /**
     * 通过网络请求的地址取消当前的请求
     * @param tag 请求地址
     */
    public void cancelRequest(String tag){
        // An empty tag returns early; otherwise the wrapper cancels by the URL that the request
        // methods used as the tag.
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        HttpClientWrapper okHttpProxy = initOKHttpProxy();
        okHttpProxy.cancel(tag);
    }

}
