package com.lanrato.riversdk.gm99.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.kakaoshare.KakaoShareManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.gm99.constant.GM99ApiConstants;
import com.lanrato.riversdk.gm99.constant.GM99Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * One share of an image to a social app for the game. Facebook and Kakao shares go through the
 * social host, which grants the award; Messenger and LINE shares have no award and go straight to
 * the app. The game's callback gets the code and "msg" of the flow.
 */
public class ShareActionHandler {

    private static final String TAG = "ShareActionHandler";

    private final Activity activity;
    private final SocialType socialType;
    private final SDKCallback callback;

    public ShareActionHandler(Activity activity, SocialType socialType, SDKCallback callback) {
        this.activity = activity;
        this.socialType = socialType;
        this.callback = callback;
    }

    public void shareImageWithAward(ShareAwardInfo awardInfo, final String imagePath) {
        LogHelper.i(TAG, "shareImageWithAward socialType=" + socialType + " imagePath=" + imagePath);
        if (socialType == SocialType.FACEBOOK_TYPE) {
            // init runs before every share, so the host and key are in place even on the first
            // share. Facebook takes the host under FBSOCIAL_APP_HOST.
            FacebookManager.getInstance().init(buildHostParams("FBSOCIAL_APP_HOST"));
            FacebookManager.getInstance().shareContent(activity, awardInfo, imagePath, shareCallback);
        } else if (socialType == SocialType.KAKAO_TYPE) {
            // Kakao takes the same host under SOCIAL_APP_HOST instead.
            KakaoShareManager.getInstance().init(buildHostParams("SOCIAL_APP_HOST"));
            KakaoShareManager.getInstance().share(activity, awardInfo, imagePath, shareCallback);
        } else {
            // The app is opened from the UI thread; a type that is none of these is refused there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title and text are empty, so only the image is shared.
                    SocialShareManager.getInstance().shareToSocialApp(activity, socialType, "", "", imagePath,
                            new SDKCallback() {
                                @Override
                                public void onResult(int statusCode, Map<String, String> result) {
                                    finish(statusCode, result);
                                }
                            });
                }
            });
        }
    }

    /**
     * Facebook and Kakao both end here. Their message is put under "msg", the same key the other
     * path returns.
     */
    private final ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onFinished(int resultCode, String message) {
            Map<String, String> result = new HashMap<>();
            result.put("msg", message);
            finish(resultCode, result);
        }
    };

    private Bundle buildHostParams(String hostKey) {
        Bundle params = new Bundle();
        // The host and secret key come from the GM99 constants, so the award server used is the
        // same for both apps.
        params.putString(hostKey, GM99ApiConstants.MFB_APPS_HOST);
        params.putString("SECRETKEY", GM99Constants.SECRET_KEY);
        return params;
    }

    private void finish(int resultCode, Map<String, String> result) {
        // Every outcome is tracked with its code as text before the game hears of it, including
        // failures.
        RiverDataMonitor.getInstance().trackShare(socialType, String.valueOf(resultCode));
        callback.onResult(resultCode, result);
    }
}
