package com.lanrato.riversdk.gm99.util;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.gm99.utils.FloatViewWebRequestUtil;

import org.json.JSONObject;

/**
 * 分享奖励: the fb_share award request of FloatViewWebRequestUtil under the name the newer callers
 * use.
 */
public class ShareRewardApi {

    public static void getShareReward(Activity activity, RoleData roleData, final RequestCallback<JSONObject> callback) {
        FloatViewWebRequestUtil.getShareReward(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                callback.onSuccess(statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }
}
