package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.core.social.action.SocialAction;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Steps the share-with-award flows have in common: the role and award sent with each request, the
 * local image check, the social host's time and the request sign.
 */
public abstract class ShareBase {

    private static final String TAG = "ShareBase";

    /**
     * Result code for a request that got no usable answer from the network.
     */
    public static final int NETWORK_ERROR = 10001;

    /**
     * The platform the content is shared to; set by the subclass's init.
     */
    protected SocialAction socialHandler;

    /**
     * Game, user, role and award of the share, as every request of the flow sends them.
     */
    protected Bundle buildShareParams(ShareAwardInfo awardInfo) {
        DataMap configMap = SdkState.getInstance().getConfigMap();
        Bundle params = new Bundle();
        params.putString("gameCode", configMap.getStringData("GAMECODE"));
        params.putString("gameId", configMap.getStringData("PRODUCTID"));
        params.putString("userId", UserInfo.getInstance().getAccountId());
        // The role fields are sent as they stand. Empty ones are filled only if prepareAwardInfo
        // ran on this object first.
        params.putString("serverId", awardInfo.getServerId());
        params.putString("roleId", awardInfo.getRoleId());
        params.putString("roleName", awardInfo.getRoleName());
        params.putString("awardId", awardInfo.getAwardId());
        return params;
    }

    /**
     * True when the image is a readable file; otherwise the flow ends here with result 0.
     */
    protected boolean checkImagePath(Activity activity, String imagePath, ShareCallback callback) {
        // imagePath must not be null, because new File(null) throws a NullPointerException.
        File image = new File(imagePath);
        // A directory or an unreadable file fails the check just like a missing path.
        if (image.isFile() && image.canRead()) {
            return true;
        }
        LogHelper.w(TAG, "checkImagePath no image at " + imagePath);
        if (callback != null) {
            // With a null callback, only the false return tells the caller to stop.
            callback.onFinished(0, ResourceUtils.getString(activity, "r1_social_image_not_found"));
        }
        return false;
    }

    /**
     * Role fields the game left empty are taken from the role last reported to the SDK.
     */
    protected void prepareAwardInfo(ShareAwardInfo awardInfo) {
        UserInfo userInfo = UserInfo.getInstance();
        // isEmpty covers both null and "". If UserInfo has no value either, the field stays empty.
        if (TextUtils.isEmpty(awardInfo.getServerId())) {
            awardInfo.setServerId(userInfo.getServerCode());
        }
        if (TextUtils.isEmpty(awardInfo.getRoleId())) {
            awardInfo.setRoleId(userInfo.getRoleId());
        }
        if (TextUtils.isEmpty(awardInfo.getRoleName())) {
            awardInfo.setRoleName(userInfo.getRoleName());
        }
    }

    /**
     * Asks the social host for its time in seconds; the request carries the share params, the local
     * time and the sign.
     */
    protected void requestTimestamp(final Activity activity, String url, String secretKey, Bundle params,
                                    final RequestCallback<Long> callback) {
        RequestEntity request = new RequestEntity(params);
        // The time is in seconds: 1700000000123 ms gives "1700000000". It is added before the sign
        // so that it is part of the signed content.
        request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign must be the last put. Any entry added after it would be missing from the signed
        // text.
        request.put("sign", buildSign(request, secretKey));

        RequestManager.getInstance().doPostRequest(activity, url, request, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                // Success needs result 1 and a data object with "time". Any other answer goes to
                // onFailure with code 0.
                if (json != null && json.optInt("result") == 1 && data != null && data.has("time")) {
                    callback.onSuccess(1, data.optLong("time"));
                } else {
                    callback.onFailure(0, json == null ? "server error!" : json.optString("msg"));
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(TAG, "requestTimestamp error=" + errorMsg);
                callback.onError(NETWORK_ERROR, ResourceUtils.getString(activity, "r1_network_error"));
            }
        });
    }

    /**
     * md5 of "key=value" pairs sorted by key and joined with '&', followed by the secret key; a
     * "sign" entry already in the request is left out.
     */
    protected String buildSign(RequestEntity request, String secretKey) {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts keys in String order, which is case-sensitive, so "Z" comes before "a".
        // Example: {roleId=7, gameId=3, sign=x} with secret K gives "gameId=3&roleId=7K".
        for (Map.Entry<String, String> entry : new TreeMap<>(request).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            // Values are appended without encoding. A null value is written as the text "null".
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The secret follows the last pair directly, with no '&' or key name.
        content.append(secretKey);
        return EncryptUtils.encrypt(content.toString());
    }
}
