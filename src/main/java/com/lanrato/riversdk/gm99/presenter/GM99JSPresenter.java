/*
 * Handles actions requested by web pages: opening the FAQ, chat, VIP chat or any given URL in the
 * external browser, and running a Facebook link share whose outcome goes back to the page. The
 * share path runs through fbShare, which parses the JS arguments, then facebookShare, which calls
 * FacebookWrapper, then shareCallback2JS, which shows a toast and hands a JSON reply to
 * BusinessCallback.onFinished under the page's callback name. GM99WebViewUtil builds the FAQ and
 * chat browser addresses from a web type with session wrapping.
 */
package com.lanrato.riversdk.gm99.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GM99JSPresenter extends IJSBusinessPresenter {

    public static final String TAG = "GM99JSPresenter";

    /**
     * Keys read from the page's JSON arguments; optString turns a missing key into an empty
     * string.
     */
    public static final String CALLBACK = "callback";
    public static final String FB_SHARE_LINK = "link";//facebook分享链接

    /**
     * Keys of the JSON reply sent back to the page, for example
     * {"result":"1","postId":"123","msg":"..."}.
     */
    public static final String RESULT = "result";
    public static final String POSTID = "postId";
    public static final String MSG = "msg";

    /**
     * 打开浏览器，拉去常见问题网页
     * @param activity 上下文环境
     */
    public void openFaqInBrowser(Activity activity){
        // The FAQ address is the session-wrapped FAQ web type with no extra parameters; when it
        // comes back empty, no intent is started and the caller gets no feedback.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = GM99WebViewUtil.wrapperSessionRequestURL(activity,WebViewUtil.WebType.FAQ,null);
        LogHelper.i(TAG,"openFaqInBrowser the url = " + url);
        if(StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开浏览器，拉去游戏客服页面
     * @param activity 上下文环境
     * @param gameID 游戏ID
     * @param serverID 区服ID
     */
    public void openChatInBrowser(Activity activity,String gameID,String serverID){
        Map<String,String> requestChatParams = new HashMap<>();
        requestChatParams.put("serverId",serverID);
        requestChatParams.put("gameId",gameID);

        //TODO:拼接实际的请求参数
        String url = GM99WebViewUtil.wrapperSessionRequestURL(activity,WebViewUtil.WebType.AUTOCHAT,null);
        GM99WebViewUtil.openBrowser(activity,url);
    }

    /**
     * 打开浏览器，拉去游戏客服页面(VIP客服)
     * @param activity 上下文环境
     * @param gameID 游戏ID
     * @param serverID 区服ID
     */
    public void openVIPChatInBrowser(Activity activity,String gameID,String serverID){
        Map<String,String> requestChatParams = new HashMap<>();
        requestChatParams.put("serverId",serverID);

        //TODO:拼接实际的请求参数
        String url = GM99WebViewUtil.wrapperSessionRequestURL(activity,WebViewUtil.WebType.CHATVIP,null);
        GM99WebViewUtil.openBrowser(activity,url);
    }

    /**
     * 使用url链接在浏览器中打开游戏对应的网页
     * @param activity 上下文环境
     * @param url 浏览器中打开的url地址
     *
     * 拼接的url地址使用体验必须是浏览器，而非webview
     */
    public void openBrowserWithURL(Activity activity,String url){
        // The url is passed on as given, with no session wrapping, unlike the FAQ and chat
        // methods.
        GM99WebViewUtil.openBrowser(activity,url);
    }

    /**
     * 处理js的分享功能
     * @param activity 上下文环境
     * @param jsParams js传入的json数据
     * @param businessCallback web的回调接口
     */
    public void fbShare(Activity activity, String jsParams, BusinessCallback businessCallback) {
        LogHelper.i(TAG,"fbShare params = " + jsParams);
        try {
            // Example: {"callback":"onShareResult","link":...} with a non-empty link shares that
            // link and replies to onShareResult. Malformed JSON is caught and logged, and the page
            // then receives no reply.
            JSONObject params = new JSONObject(jsParams);
            String jsCallBack = params.optString(CALLBACK);
            String fbShareURL = params.optString(FB_SHARE_LINK);
            facebookShare(activity,fbShareURL,jsCallBack,businessCallback);
        } catch (Exception e) {
            LogHelper.e(TAG,"fbShare Exception = " + e);
        }
    }

    /**
     * facebook分享接口
     * @param activity 上下文环境
     * @param contentUrl facebook分享的链接地址
     * @param callbackMethod js的回调method名字
     * @param businessCallback 回调接口
     */
    private void facebookShare(final Activity activity, String contentUrl, final String callbackMethod, final BusinessCallback businessCallback) {

        LogHelper.i(TAG,"facebookShare contentUrl=" + contentUrl + " callbackMethod=" + callbackMethod);
        // An empty link, including a missing link key, returns after logging and sends no reply to
        // the page.
        if (StringUtils.isEmpty(contentUrl)) {
            LogHelper.e(TAG,"facebookShare the contentUrl is empty!");
            return;
        }

        //分享照片和标题默认为空不展示
        FacebookWrapper.getInstance().facebookShare(activity,"","","",contentUrl, new FacebookWrapper.FBCallback<String>(){

            @Override
            public void onSuccess(String data) {
                // Success replies with result 1, the post id from Facebook and the localized
                // success text.
                LogHelper.i(TAG,"facebookShare onSuccess postId=" + data);
                String msg = activity.getString(ResourceUtils.getStringId(activity,"a1_sdk_share_success"));
                shareCallback2JS(activity,"1",msg,data,callbackMethod,businessCallback);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Failure replies with result 0, Facebook's message and an empty postId; errorCode
                // is only logged.
                LogHelper.w(TAG,"facebookShare onFailed code=" + errorCode + " msg=" + errorMsg);
                shareCallback2JS(activity,"0",errorMsg,"",callbackMethod,businessCallback);
            }

            @Override
            public void onCancel() {
                // Cancel replies with result 0, the localized cancel text and an empty postId.
                String msg = activity.getString(ResourceUtils.getStringId(activity,"a1_sdk_share_cancel"));
                shareCallback2JS(activity,"0",msg,"",callbackMethod,businessCallback);
            }
        });
    }

    /**
     * 分享回调至JS
     */
    private void shareCallback2JS(Activity activity,String result, String msg, String postId, String jsMethodName, BusinessCallback businessCallback){

        //展示分享结果
        ToastUtil.toastByData(activity,msg);
        // The toast always shows the message first; the reply JSON string then reaches the page
        // through onFinished under jsMethodName, which is empty if the page sent no callback key.
        JSONObject params = new JSONObject();

        try {
            params.put(RESULT,result);
            params.put(POSTID, postId);
            params.put(MSG, msg);
            businessCallback.onFinished(jsMethodName,params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
