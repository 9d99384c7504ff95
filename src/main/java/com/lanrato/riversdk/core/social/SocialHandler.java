package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * A platform's social plugin, found by SocialManager at "/{platform}/social". A platform overrides
 * the calls it supports; any other call answers onFailure with NOT_SUPPORTED.
 */
public abstract class SocialHandler implements ComponentHandler {

    /**
     * Error code of a call the platform does not offer.
     */
    public static final int NOT_SUPPORTED = -2;

    public void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, String appId, ResultCallback<Bundle> callback) {
        notSupported("authorize", callback);
    }

    /**
     * Shares a local image; the title goes with it where the platform shows one.
     */
    public void share(Activity activity, PlatformInfo.PlatformConfig platformConfig, String imagePath, String title, ResultCallback<Bundle> callback) {
        notSupported("share", callback);
    }

    public void shareContent(Activity activity, PlatformInfo.PlatformConfig platformConfig, ShareContent shareContent, ResultCallback<Bundle> callback) {
        notSupported("shareContent", callback);
    }

    /**
     * Uploads a local image to the platform; the result holds its address under "RESOURCE_URL".
     */
    public void uploadImage(Activity activity, PlatformInfo.PlatformConfig platformConfig, String imagePath, ResultCallback<Bundle> callback) {
        notSupported("uploadImage", callback);
    }

    public void getFriends(Context context, PlatformInfo.PlatformConfig platformConfig, ResultCallback<Bundle[]> callback) {
        notSupported("getFriends", callback);
    }

    public void queryFriends(Context context, PlatformInfo.PlatformConfig platformConfig, ResultCallback<Bundle[]> callback) {
        notSupported("queryFriends", callback);
    }

    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig platformConfig, String title, String message, String[] ids, ResultCallback<Bundle> callback) {
        notSupported("inviteFriends", callback);
    }

    public void sendInvite(Activity activity, PlatformInfo.PlatformConfig platformConfig, String appLinkUrl, String previewImageUrl, String message, String[] ids, ResultCallback<Bundle> callback) {
        notSupported("sendInvite", callback);
    }

    public void logout(Activity activity, PlatformInfo.PlatformConfig platformConfig, ResultCallback<Bundle> callback) {
        notSupported("logout", callback);
    }

    public void bindAccount(Activity activity, PlatformInfo.PlatformConfig platformConfig, String noUse, ResultCallback<Bundle> callback) {
        notSupported("bindAccount", callback);
    }

    /**
     * This is empty by default. Only a platform that needs Activity results overrides it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * This is separate from share(). A subclass that overrides share alone still reports false
     * here.
     */
    public boolean supportsShare() {
        return false;
    }

    /**
     * With a null callback, an unsupported call does nothing and reports nothing.
     */
    private void notSupported(String call, ResultCallback<?> callback) {
        if (callback != null) {
            // An unsupported call is reported through onFailure, not onError, so callers see code
            // -2 as a refusal.
            callback.onFailure(NOT_SUPPORTED, getName() + " does not support " + call);
        }
    }
}
