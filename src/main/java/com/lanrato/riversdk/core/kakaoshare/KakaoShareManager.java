/*
 * Runs a Kakao share as a chain of asynchronous steps that share one Bundle of parameters. share()
 * builds the parameters and asks the server for its time. The time callback stores the clock
 * offset, then either uploads the local image through socialHandler or goes straight to the
 * content request. The content reply becomes a ShareContent sent through socialHandler, and a
 * completed share triggers the reward request. init() has to run first, because it sets the
 * serverHost, secretKey and socialHandler that every later step reads. After the time request,
 * outcomes reach the ShareCallback as 1 for reward success, -1 for user cancel, 10001 for a
 * network error on a signed request and 0 for any other failure.
 */
package com.lanrato.riversdk.core.kakaoshare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareBase;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

public class KakaoShareManager extends ShareBase {
    public static final String LOG_TAG = "KakaoShare";
    private static volatile KakaoShareManager instance;
    private String serverHost;
    private String secretKey;
    private String imagePath;

    private KakaoShareManager () {}

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance. The second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static KakaoShareManager getInstance() {
        if (instance == null) {
            synchronized (KakaoShareManager.class) {
                if (instance == null) {
                    instance = new KakaoShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * Endpoint names are appended to serverHost with no separator, so the host value has to carry
     * its own trailing one. socialHandler is assigned before the emptiness check, so it is set
     * even when init then throws IllegalArgumentException.
     */
    public void init(Bundle params) {
        serverHost = params.getString("SOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");

        PlatformInfo.getInstance();
        socialHandler = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);
        if (StringUtils.isEmpty(serverHost) ||
                StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * The image check and prepareAwardInfo run only when an image path is given; with no image,
     * awardInfo goes straight to buildShareParams. When checkImagePath returns false, share()
     * itself sends nothing further to the callback.
     */
    public void share(final Activity activity, final ShareAwardInfo awardInfo, String imagePath, final
    ShareCallback callback)
    {
        // Stored on the instance, and the time callback reads this field rather than the
        // argument; a share without image clears it. A second share before the first finishes
        // replaces it.
        this.imagePath = imagePath;
        if (TextUtils.isEmpty(imagePath)) {
            // 直接请求服务器时间
            Bundle params = buildShareParams(awardInfo);
            requestServerTime(activity, params, callback);

        } else {
            if (checkImagePath(activity, imagePath, callback)) {
                prepareAwardInfo(awardInfo);
                // 获取分享需要的参数
                Bundle params = buildShareParams(awardInfo);
                // 请求服务器时间
                requestServerTime(activity, params, callback);
            }
        }

    }

    /**
     * 请求服务器时间
     *
     * @param params
     * @param callback
     */
    private void requestServerTime(Activity activity, final Bundle params, final ShareCallback callback) {
        String timeUrl = serverHost + "common/time";
        // 请求服务器时间
        requestTimestamp(activity, timeUrl, secretKey, params, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long timestamp) {
                long localTimestamp = System.currentTimeMillis() / 1000;
                // The offset is the server timestamp minus local seconds. For example, server 1000
                // and local 990 give 10, and each signed request then sends local seconds plus 10
                // so that it follows the server clock.
                long difference = timestamp - localTimestamp;
                LogHelper.i(LOG_TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"+timestamp + " " +
                        "difference:"+difference);
                // Kept in params so that both the content and the reward requests can read it back
                // with getLong("difference").
                params.putLong("difference", difference);

                // Reads the field, not a parameter, so the branch depends on the path stored by
                // the last share().
                if (!TextUtils.isEmpty(imagePath)) {
                    uploadImage(activity, imagePath, params, callback);
                } else {
                    requestKakaoContent(activity, null, params, callback);
                }
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                // Time-request failures pass their own code and message straight to the callback,
                // not through notifyResult.
                callback.onFinished(code, failureMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                callback.onFinished(code, errorMsg);
            }
        });
    }

    /**
     * 上传图片
     *
     * @param activity
     * @param imagePath
     * @param params
     * @param callback
     */
    private void uploadImage(final Activity activity, String imagePath, final Bundle params, final
    ShareCallback callback) {
        LogHelper.i(LOG_TAG, "uploadImage");

        socialHandler.uploadImage(activity, imagePath, new ResultCallback<Bundle>() {
            @Override
            public void onCancel() {
                notifyResult(-1, "user cancel!", callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // The platform's errorCode is dropped, so every image upload failure reports 0
                // with the platform's message; onError forwards here and ignores exts.
                notifyResult(0, message, callback);
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> exts) {
                onFailure(errorCode, message);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The uploaded image URL is carried to the content request, where it takes
                // priority over the server's thumbnail.
                String imageUrl = bundle.getString("RESOURCE_URL");

                requestKakaoContent(activity, imageUrl, params, callback);
            }
        });
    }

    /**
     * 向服务器请求所需内容
     *
     * @param params
     * @param callback
     */
    private void requestKakaoContent(final Activity activity, final String imageUrl, final Bundle params, final
    ShareCallback callback) {
        // The same params Bundle is reused by every request. It already holds the share fields and
        // "difference", and after the content reply it also holds "token" for the reward step.
        RequestEntity request = new RequestEntity(params);
        String url = serverHost + "ingame/get_kakao_content";

        // 设置时间戳
        String timestamp = String.valueOf((System.currentTimeMillis() / 1000) + params.getLong
                ("difference"));
        request.put("timestamp", timestamp);

        // 设置签名
        String encryptStr = buildSign(request, secretKey);
        request.put("sign", encryptStr);

        RequestManager.getInstance().doPostRequest(activity, url, request, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                handleContentResponse(activity, imageUrl, params, json, callback);
            }
            @Override
            public void callbackError(String errorStr) {
                notifyResult(10001, ResourceUtils.getString(activity, "r1_network_error"),
                    callback);
            }
        });
    }

    /**
     * 处理内容返回
     *
     * @param json
     * @param callback
     */
    private void handleContentResponse(Activity activity, String imageUrl, Bundle params, JSONObject json, final
    ShareCallback callback) {
        if (json == null) {
            notifyResult(0, "server error!",
                    callback);
        } else {
            // optInt gives 0 when "result" is missing, so only an explicit 1 counts as success. A
            // reply with result 1 but no "data" object is reported like a null reply.
            int result = json.optInt("result");
            if (1 == result)
            {
                JSONObject dataJsonObj = json.optJSONObject("data");
                if (dataJsonObj != null) {
                    String title = dataJsonObj.optString("TITLE");
                    String target = dataJsonObj.optString("LINK");
                    String url = dataJsonObj.optString("THUMB");
                    String description = dataJsonObj.optString("DESCRIPTION");
                    String token = dataJsonObj.optString("TOKEN");
                    // Written into params so that the reward request, which is built from params,
                    // sends the token returned here.
                    params.putString("token", token);
                    ShareContent content = new ShareContent();
                    content.title = title;
                    // With no upload, imageUrl is null and the server's THUMB value is used;
                    // otherwise the uploaded URL wins.
                    if (null == imageUrl) {
                        content.imageUrl = url;
                    } else {
                        content.imageUrl = imageUrl;
                    }
                    content.target = target;
                    content.description = description;

                    sendShareContent(activity, content, params, callback);
                } else {
                    notifyResult(0, "server error!",
                            callback);
                }

            }else {
                String msg = json.optString("msg");
                notifyResult(0, msg,
                        callback);
            }
        }
    }

    /**
     * 分享内容到社交平台
     *
     * @param content
     * @param callback
     */
    private void sendShareContent(final Activity activity, ShareContent content, final Bundle params, final
    ShareCallback callback)
    {
        if (null != socialHandler) {
            socialHandler.shareContent(activity, content, new ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    notifyResult(-1, "user cancel!", callback);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    notifyResult(0, message, callback);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> exts) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onSuccess(Bundle bundle) {

                    // Only a completed share leads to the reward request. Cancel and failure end
                    // the flow with no reward request.
                    requestKakaoReward(activity, params, callback);
                }
            });

        }
    }

    /**
     * 向服务器请求奖励
     *
     * @param params
     * @param callback
     */
    private void requestKakaoReward(final Activity activity, Bundle params, final ShareCallback callback) {
        // Uses the same timestamp-then-sign order as the content request, with a freshly computed
        // timestamp.
        RequestEntity request = new RequestEntity(params);
        String url = serverHost + "ingame/get_kakao_reward";

        // 设置时间戳
        String timestamp = String.valueOf((System.currentTimeMillis() / 1000) + params.getLong
                ("difference"));
        request.put("timestamp", timestamp);

        // 设置签名
        String encryptStr = buildSign(request, secretKey);
        request.put("sign", encryptStr);

        RequestManager.getInstance().doPostRequest(activity, url, request, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                handleRewardResponse(json, callback);
            }
            @Override
            public void callbackError(String errorStr) {
                notifyResult(10001,ResourceUtils.getString(activity, "r1_network_error"),
                    callback);
            }
        });
    }

    /**
     * 处理奖励返回数据
     *
     * @param json
     * @param callback
     */
    private void handleRewardResponse(JSONObject json, ShareCallback callback) {
        if (json == null) {
            notifyResult(0, "server error!",
                    callback);
        } else {
            String message = json.optString("msg");
            //1-- 成功 其他均为失败
            int result = json.optInt("result");
            // A result of 1 maps to callback code 1. Any other value, including a missing field
            // read as 0, maps to 0; both carry the server's msg.
            if (1 == result)
            {
                notifyResult(1, message, callback);
            }
            else
            {
                notifyResult(0, message, callback);
            }
        }
    }

    /**
     * All reports in this class except the time request's failures go through here, which skips a
     * null callback.
     */
    private void notifyResult(int errorCode, String message, ShareCallback callback) {
        if (null != callback) {
            callback.onFinished(errorCode, message);
        }
    }

}
