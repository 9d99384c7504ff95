/*
 * Runs a Facebook share that earns an in-game award as a chain of asynchronous calls. shareContent
 * fetches the social host's clock, requestShareContent gets the link and token, share opens the
 * Facebook dialog on the UI thread, and a finished share makes rewardOnShare call
 * requestShareReward. The host and secret key set by init are shared by all steps. One Bundle of
 * share params is carried along and grows as it goes (difference, then token). signedRequest
 * stamps each request with the server-adjusted time and signs it.
 */
package com.lanrato.riversdk.core.facebook.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareBase;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import org.json.JSONObject;

/**
 * Facebook share with award, as a chain of steps: the social host's time, the share content,
 * the Facebook share dialog, the award request. Every step ends with exactly one result on the
 * ShareCallback.
 */
public class FacebookManager extends ShareBase {
    public static final String LOG_TAG = "FacebookShare";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FacebookManager instance;
    /**
     * Every URL is this host plus a path, e.g. host + "common/time", so the host has to end with
     * "/" for the two to join.
     */
    private String serverHost;
    private String secretKey;

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (FacebookManager.class) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before shareContent, since every request URL is built from the host.
     */
    public void init(Bundle params) {
        serverHost = params.getString("FBSOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");
        // An empty host or key throws IllegalArgumentException; FacebookSocialActivity catches it
        // and shows an invalid-params toast.
        if (StringUtils.isEmpty(serverHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * With an image path the image is shared, otherwise the link the social host gives.
     */
    public void shareContent(final Activity activity, ShareAwardInfo awardInfo, final String imagePath,
                             final ShareCallback callback) {
        // Only an image share checks the path and prepares the award info. When checkImagePath
        // returns false, the chain stops here before any request is made. A link share passes
        // awardInfo to buildShareParams unchanged.
        if (!TextUtils.isEmpty(imagePath)) {
            if (!checkImagePath(activity, imagePath, callback)) {
                return;
            }
            prepareAwardInfo(awardInfo);
        }
        // This one Bundle is reused by every later step, which adds keys to it instead of copying
        // it.
        final Bundle params = buildShareParams(awardInfo);
        requestTimestamp(activity, serverHost + "common/time", secretKey, params, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long timestamp) {
                // Seconds on both sides; later requests add the difference to the local clock.
                long difference = timestamp - System.currentTimeMillis() / 1000;
                LogHelper.i(LOG_TAG, "server time " + timestamp + " difference " + difference);
                // E.g. a host time of 5000 and a local time of 4900 give a difference of 100,
                // which signedRequest later adds back to the local clock.
                params.putLong("difference", difference);
                requestShareContent(activity, imagePath, params, callback);
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                // Failure and error both end the chain with the time request's own code.
                notifyResult(code, failureMsg, callback);
            }

            @Override
            public void onError(int code, String errorMsg) {
                notifyResult(code, errorMsg, callback);
            }
        });
    }

    /**
     * The host answers the link to share and the token the award request must carry.
     */
    private void requestShareContent(final Activity activity, final String imagePath, final Bundle params,
                                     final ShareCallback callback) {
        RequestManager.getInstance().doPostRequest(activity, serverHost + "ingame/get_fb_content",
                signedRequest(params), true, new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        // A reply counts as a server error when it is missing, or when it says
                        // result 1 but has no data object. Any other result passes the host's msg
                        // through with code 0.
                        if (json == null || (json.optInt("result") == 1 && data == null)) {
                            notifyResult(0, "server error!", callback);
                        } else if (json.optInt("result") != 1) {
                            notifyResult(0, json.optString("msg"), callback);
                        } else {
                            // The token goes into params so that the signed body of
                            // requestShareReward carries it.
                            params.putString("token", data.optString("TOKEN"));
                            share(activity, imagePath, data, params, callback);
                        }
                    }

                    @Override
                    public void callbackError(String errorStr) {
                        // Transport errors report NETWORK_ERROR, inherited from ShareBase, with a
                        // localized message instead of errorStr.
                        notifyResult(NETWORK_ERROR, ResourceUtils.getString(activity, "r1_network_error"), callback);
                    }
                });
    }

    /**
     * Opens the Facebook share dialog on the UI thread; only a finished share asks for the award.
     */
    private void share(final Activity activity, final String imagePath, final JSONObject content,
                       final Bundle params, final ShareCallback callback) {
        // Posted to the UI thread so that the dialog opens there whatever thread the response
        // arrived on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A link share takes its title, description, thumbnail and link from the host's
                // data; a photo share uses only the local image.
                if (TextUtils.isEmpty(imagePath)) {
                    FacebookWrapper.getInstance().facebookShare(activity, content.optString("TITLE"),
                            content.optString("DESCRIPTION"), content.optString("THUMB"), content.optString("LINK"),
                            rewardOnShare(activity, params, callback));
                } else {
                    FacebookWrapper.getInstance().facebookSharePhoto(activity, imagePath,
                            rewardOnShare(activity, params, callback));
                }
            }
        });
    }

    /**
     * Generic in T so the same award wiring serves both the link share and the photo share
     * callbacks; their result value is ignored.
     */
    private <T> FacebookWrapper.FBCallback<T> rewardOnShare(final Activity activity, final Bundle params,
                                                             final ShareCallback callback) {
        return new FacebookWrapper.FBCallback<T>() {
            @Override
            public void onSuccess(T result) {
                requestShareReward(activity, params, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Result codes: 0 for a Facebook failure and -1 for a user cancel, which lets the
                // caller tell them apart from an award success of 1.
                notifyResult(0, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyResult(-1, "user cancel!", callback);
            }
        };
    }

    private void requestShareReward(final Activity activity, Bundle params, final ShareCallback callback) {
        RequestManager.getInstance().doPostRequest(activity, serverHost + "ingame/get_fb_reward",
                signedRequest(params), true, new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject json) {
                        // A missing reply is reported as a server error with code 0.
                        if (json == null) {
                            notifyResult(0, "server error!", callback);
                        } else {
                            // 1 is success, anything else a failure.
                            notifyResult(json.optInt("result") == 1 ? 1 : 0, json.optString("msg"), callback);
                        }
                    }

                    @Override
                    public void callbackError(String errorStr) {
                        notifyResult(NETWORK_ERROR, ResourceUtils.getString(activity, "r1_network_error"), callback);
                    }
                });
    }

    /**
     * The share params with the server-adjusted timestamp and the sign over both.
     */
    private RequestEntity signedRequest(Bundle params) {
        RequestEntity request = new RequestEntity(params);
        // E.g. a local time of 4900 s plus a difference of 100 gives 5000, matching the host's
        // clock. Params without difference read 0 from getLong, which sends the plain local time.
        request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference")));
        // The sign is computed after timestamp is put into the request, so it covers the timestamp
        // too; putting the sign first would leave the time unsigned.
        request.put("sign", buildSign(request, secretKey));
        return request;
    }

    private void notifyResult(int resultCode, String message, ShareCallback callback) {
        // With a null callback the result is dropped.
        if (callback != null) {
            callback.onFinished(resultCode, message);
        }
    }
}
