/*
 * Handles LINE sharing under the route "/line/social" through one LineSocialApi. share sends an
 * image path and shareContent sends a text and a link. Both adapt LineCallback<Boolean> to
 * ResultCallback<Bundle>: success becomes an empty Bundle, while failure code, message and cancel
 * are forwarded. The handler reports that it supports sharing and names itself "LineSocial".
 */
package com.lanrato.riversdk.functions.line.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.line.LineSocialApi;
import com.lanrato.riversdk.functions.line.LineWrapper.LineCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * Tag: LINE 分享接口的具体处理器
 */
@RiverRoute(path = "/line/social")
public class LineSocialHandler extends SocialHandler {

    private static final String TAG = "LineSocialHandler";

    /**
     * Created with the handler; no setup step runs, since init(Context) is empty.
     */
    private LineSocialApi lineSocial = new LineSocialApi();

    @Override
    public void init(Context context) {

    }

    /**
     * The parameter s holds the image path that is passed to shareImage.
     */
    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig platformConfig, String s, String title, final ResultCallback<Bundle> resultCallback) {
        LogHelper.i(TAG, "share imgPath = " + s);
        // Without a result callback the share is not attempted.
        if (lineSocial == null || resultCallback == null) {
            return;
        }
        lineSocial.shareImage(activity, s, new LineCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean shareResult) {
                // The Boolean shareResult is not read; success always reaches the caller as an
                // empty Bundle.
                resultCallback.onSuccess(new Bundle());
            }

            @Override
            public void onFailed(int statusCode, String errorMessage) {
                resultCallback.onFailure(statusCode, errorMessage);
            }

            @Override
            public void onCancel() {
                resultCallback.onCancel();
            }
        });
    }

    @Override
    public void shareContent(Activity activity, PlatformInfo.PlatformConfig platformConfig, ShareContent shareContent, final ResultCallback<Bundle> resultCallback) {

        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(platformConfig));
        LogHelper.i(TAG, "share content = " + StringUtils.toJsonString(shareContent));

        if (lineSocial == null || resultCallback == null) {
            return;
        }
        // A null ShareContent returns without calling resultCallback, so the caller receives no
        // outcome.
        if (shareContent == null) {
            return;
        }
        // Only the text and link fields of ShareContent are passed to shareText.
        lineSocial.shareText(activity, shareContent.text, shareContent.link, new LineCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean shareResult) {
                resultCallback.onSuccess(new Bundle());
            }

            @Override
            public void onFailed(int statusCode, String errorMessage) {
                resultCallback.onFailure(statusCode, errorMessage);
            }

            @Override
            public void onCancel() {
                resultCallback.onCancel();
            }
        });
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public String getName() {
        return "LineSocial";
    }
}
