package com.lanrato.riversdk.gm99.util;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.gm99.utils.FloatViewWebRequestUtil;

import org.json.JSONObject;

/**
 * 分享奖励: the fb_share award request of FloatViewWebRequestUtil under the name the newer callers
 * use.
 */
public class ShareRewardApi {

    public static void getShareReward(Activity activity, RoleData roleData, RequestCallback<JSONObject> callback) {
        // The role data is passed on as given, and the callback gets what FloatViewWebRequestUtil
        // returns.
        FloatViewWebRequestUtil.getShareReward(activity, roleData, callback);
    }
}
