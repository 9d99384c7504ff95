/*
 * Acts as the single dispatcher between SocialAction and the platform handlers. SocialAction
 * passes itself, and each method reads its platform and asks the SOCIAL component checker whether
 * that platform is accepted. If it is, the method casts the handler stored under that platform to
 * SocialHandler and forwards the call with that platform's config. The instance is created lazily
 * with double-checked locking on a volatile field. authorize, share, shareContent, uploadImage,
 * inviteFriends, sendInvite, logout and bindAccount also require ActivityUtils.isActivityAlive,
 * while getFriends, queryFriends, onActivityResult and init skip that check.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.ComponentManager;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Routes social calls to the per-platform SocialHandler registered in the inherited componentHandlers map,
 * with the platform config taken from PlatformInfo.platformConfigs. Every public method is a no-op, with
 * no callback invoked, when the action is null, the activity is invalid where one is checked, or
 * the SOCIAL component does not accept the platform.
 */
public class SocialManager extends ComponentManager {
   /**
    * Declared volatile so that a thread skipping the lock in getInstance sees a fully constructed
    * object once the reference is non-null.
    */
   private static volatile SocialManager instance;

   private SocialManager() {
   }

   /**
    * The outer null check avoids locking after the first call; the inner one stops two threads
    * that both saw null from each creating an instance.
    */
   public static SocialManager getInstance() {
      if(instance == null) {
         synchronized(SocialManager.class) {
            if(instance == null) {
               instance = new SocialManager();
            }
         }
      }

      return instance;
   }

   public void authorize(Activity activity, SocialAction socialAction, String appId, ResultCallback<Bundle> callback) {
      // The conditions short-circuit left to right, so the checker is asked only once the action
      // is non-null and the activity alive; the handler and the config are both looked up by the
      // same platform value.
      if(socialAction != null && ActivityUtils.isActivityAlive(activity) && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).authorize(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), appId, callback);
      }

   }

   public void share(Activity activity, SocialAction socialAction, String imagePath, String sharetitle, ResultCallback<Bundle> callback) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity) && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).share(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), imagePath, sharetitle, callback);
      }

   }

   public void shareContent(Activity activity, SocialAction socialAction, ShareContent shareContent, ResultCallback<Bundle> callback) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity) && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).shareContent(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), shareContent, callback);
      }
   }

   public void uploadImage(Activity activity, SocialAction socialAction, String imagePath, ResultCallback<Bundle> callback) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity) && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).uploadImage(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), imagePath, callback);
      }
   }

   /**
    * Takes a Context rather than an Activity, so only a null action or a refusal from the checker
    * can stop the call; the callback receives an array of Bundles.
    */
   public void getFriends(Context context, SocialAction socialAction, ResultCallback<Bundle[]> callback) {
      if(socialAction != null && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).getFriends(context, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), callback);
      }
   }

   public void queryFriends(Context context, SocialAction socialAction, ResultCallback<Bundle[]> callback) {
      if(socialAction != null && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).queryFriends(context, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), callback);
      }

   }

   public void inviteFriends(Activity activity, SocialAction socialAction, String title, String message, String[] ids, ResultCallback<Bundle> callback) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity) && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).inviteFriends(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), title, message, ids, callback);
      }

   }

   public void sendInvite(Activity activity, SocialAction socialAction, String appLinkUrl, String previewImageUrl, String message, String[] ids, ResultCallback<Bundle> callback) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity) && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).sendInvite(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), appLinkUrl, previewImageUrl, message, ids, callback);
      }

   }

   /**
    * Unlike the other activity methods, the caller passes no callback: success is ignored, while
    * cancellation and both failure kinds are reported to the user as toasts.
    */
   public void logout(Activity activity, SocialAction socialAction) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity)) {
         // The anonymous callback reaches the activity only through this weak reference, so a
         // handler that keeps the callback does not keep the activity alive; a toast fired after
         // the activity is collected is given a null context.
         final WeakReference activityRef = new WeakReference<>(activity);
         if(this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).logout((Activity)activityRef.get(), PlatformInfo.platformConfigs.get(socialAction.getPlatform()), new ResultCallback<Bundle>() {

               public void onFailure(int errorCode, String errorMessage) {
                  ToastUtil.toastByData((Context)activityRef.get(), errorMessage);
               }

               public void onSuccess(Bundle result) {
               }

               public void onCancel() {
                  // Cancellation carries no message from the handler, so a fixed text is shown
                  // instead.
                  ToastUtil.toastByData((Context)activityRef.get(), "user cancel!");
               }

               public void onError(int errorCode, String errorMessage, Map<String, Object> extData) {
                  ToastUtil.toastByData((Context)activityRef.get(), errorMessage);
               }
            });
         }
      }

   }

   /**
    * noUse is forwarded to the handler as the last argument after the config; the weak reference
    * still holds the activity when read here because the activity parameter is in scope.
    */
   public void bindAccount(Activity activity, String noUse, SocialAction socialAction, ResultCallback<Bundle> callback) {
      if(socialAction != null && ActivityUtils.isActivityAlive(activity)) {
         final WeakReference activityRef = new WeakReference<>(activity);
         if(this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).bindAccount((Activity)activityRef.get(), PlatformInfo.platformConfigs.get(socialAction.getPlatform()), noUse, callback);
         }
      }

   }

   /**
    * Skips the liveness check and passes no platform config; the handler receives the request
    * code, result code and Intent exactly as given.
    */
   public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SocialAction socialAction) {
      if(socialAction != null && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).onActivityResult(activity, requestCode, resultCode, data);
      }

   }

   /**
    * Only the context reaches the handler here; unlike the operation methods, no platform config
    * is passed.
    */
   public void init(Context context, SocialAction socialAction) {
      if(socialAction != null && this.getComponentChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
         ((SocialHandler)this.componentHandlers.get(socialAction.getPlatform())).init(context);
      }

   }
}
