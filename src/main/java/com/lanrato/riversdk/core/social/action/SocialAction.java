/*
 * Carries the chosen platform and forwards every operation to the SocialManager singleton, passing
 * itself so the manager can route by getPlatform(). No state besides the platform is kept, so one
 * instance can serve repeated calls for the same platform.
 */
package com.lanrato.riversdk.core.social.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

public class SocialAction {
   public static final String NAME = "SocialAction";
   /**
    * Read by SocialManager on every call to pick both the handler and the platform config; it is
    * null until setPlatform runs.
    */
   private PlatformInfo.Platform platform;

   public SocialAction() {
   }

   /**
    * Returns this so an instance can be created and pointed at a platform in one expression, for
    * example new SocialAction().setPlatform(p).authorize(...).
    */
   public SocialAction setPlatform(PlatformInfo.Platform platform) {
      this.platform = platform;
      return this;
   }

   public PlatformInfo.Platform getPlatform() {
      return this.platform;
   }

   public void logout(Activity activity) {
      SocialManager.getInstance().logout(activity, this);
   }

   public void authorize(Activity activity, String appId, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().authorize(activity, this, appId, callback);
   }

   public void share(Activity activity, String imagePath, String sharetitle, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().share(activity, this, imagePath, sharetitle, callback);
   }

   public void shareContent(Activity activity, ShareContent shareContent, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().shareContent(activity, this, shareContent, callback);
   }

   public void uploadImage(Activity activity, String imagePath, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().uploadImage(activity, this, imagePath, callback);
   }

   public void getFriends(Context context, ResultCallback<Bundle[]> callback) {
      SocialManager.getInstance().getFriends(context, this, callback);
   }

   public void queryFriends(Context context, ResultCallback<Bundle[]> callback) {
      SocialManager.getInstance().queryFriends(context, this, callback);
   }

   public void inviteFriends(Activity activity, String title, String message, String[] ids, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().inviteFriends(activity, this, title, message, ids, callback);
   }

   /**
    * The parameters named to and datas fill the manager's message and ids positions respectively.
    */
   public void sendInvite(Activity activity, String appLinkUrl, String previewImageUrl, String to, String[] datas, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().sendInvite(activity, this, appLinkUrl, previewImageUrl, to, datas, callback);
   }

   /**
    * The manager expects noUse before the action, so the argument order here differs from the
    * other forwarders.
    */
   public void bindAccount(Activity activity, String noUse, ResultCallback<Bundle> callback) {
      SocialManager.getInstance().bindAccount(activity, noUse, this, callback);
   }

   public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      SocialManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
   }

   public void init(Context context) {
      SocialManager.getInstance().init(context, this);
   }
}
