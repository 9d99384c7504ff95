package com.lanrato.riversdk.functions.kakao.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.io.File;

/**
 * Tag: Kakao 分享接口的具体处理器. There is no Kakao SDK here: the content is handed to the
 * KakaoTalk app by an intent, and an image keeps its own address on the device.
 */
@RiverRoute(path = "/kakao/social")
public class KakaoSocialHandler extends SocialHandler {

    private static final String TAG = "KakaoSocialHandler";

    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    @Override
    public void init(Context context) {

    }

    /**
     * Answers a content URI of the image under RESOURCE_URL, which KakaoTalk is let read; a missing
     * image, or one outside the folders in a1_sdk_share_file_paths, fails.
     */
    @Override
    public void uploadImage(Activity activity, PlatformInfo.PlatformConfig platformConfig, String imagePath, ResultCallback<Bundle> resultCallback) {
        LogHelper.i(TAG, "uploadImage imgPath = " + imagePath);
        File image = new File(imagePath == null ? "" : imagePath);
        if (!image.isFile()) {
            resultCallback.onFailure(0, "image not found: " + imagePath);
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
        } catch (IllegalArgumentException e) {
            resultCallback.onFailure(0, "image not shareable: " + imagePath);
            return;
        }
        Bundle result = new Bundle();
        result.putString("RESOURCE_URL", uri.toString());
        resultCallback.onSuccess(result);
    }

    /**
     * Success means that KakaoTalk took the content, not that a message was sent.
     */
    @Override
    public void shareContent(Activity activity, PlatformInfo.PlatformConfig platformConfig, ShareContent shareContent, ResultCallback<Bundle> resultCallback) {
        LogHelper.i(TAG, "share content = " + StringUtils.toJsonString(shareContent));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(KAKAOTALK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shareContent.description) ? shareContent.target
                : shareContent.description + "\n" + shareContent.target);
        if (!TextUtils.isEmpty(shareContent.imageUrl)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareContent.imageUrl));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
            resultCallback.onSuccess(new Bundle());
        } catch (Exception e) {
            resultCallback.onFailure(0, e.toString());
        }
    }

    @Override
    public String getName() {
        return "KakaoSocial";
    }
}
