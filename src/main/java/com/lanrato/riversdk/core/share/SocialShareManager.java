/*
 * Routes share, friend-lookup, invite and deep-link requests to the Facebook and LINE wrappers,
 * and turns each wrapper callback into a flat string map passed to the caller's callback.
 * shareToSocialApp picks the channel, and the private per-channel methods check the link or image
 * path before calling a wrapper. A successful share or invite first logs an AppsFlyer event
 * through reportSocialEvent and then reports code 1. Friend lookup chains two asynchronous steps:
 * a Facebook login, whose result bundle is then merged with the in-game friend list. Deep-link
 * lookup reads the Intent, falls back to the URL saved in UserInfo, and logs a team-match event on
 * success.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.line.LineWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交分享的管理类
 */

public class SocialShareManager {

    private static final String TAG = SocialShareManager.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SocialShareManager instance;

    /**
     * AppsFlyer event name shared by every share, invite and team-match report; the three KEY_
     * constants below are the keys used in that event's value map.
     */
    public static final String EVENT_SOCIAL = "custom_sdk_social";
    public static final String KEY_INVITE_PLAY = "inviteplay";
    public static final String KEY_INVITE = "invite";
    public static final String KEY_TEAMMATCH = "teammatch";

    private SocialShareManager() {}

    /**
     * The null check outside the lock skips synchronization after the first call, and the check
     * inside the lock keeps two threads that both saw null from creating two instances.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 分享至Facebook、Messenger、Line
     *
     * @param activity
     * @param socialType Social分享渠道，SocialType
     * @param title      分享标题
     * @param shareUrl   分享连接
     * @param imgPath    本地图片路径，图片分享时必传
     * @param callback
     */
    public void shareToSocialApp(Activity activity, SocialType socialType, String title, String shareUrl, String imgPath,
                                 SDKCallback callback) {
        // On every path the outcome goes through callback.onResult: 1 for success, 0 for a local
        // validation error, -1 for a cancel, and otherwise the code passed through from the
        // wrapper's onFailed.
        if (socialType == SocialType.MESSENGER_TYPE) {
            shareToMessenger(activity, shareUrl, callback);
        } else if (socialType == SocialType.LINE_TYPE) {
            shareToLine(activity, title, shareUrl, imgPath, callback);
        } else if (socialType == SocialType.FACEBOOK_TYPE) {
            shareToFacebook(activity, shareUrl, imgPath, callback);
        } else {
            // Reached for any other SocialType, including null, since the branches compare with
            // ==; the message is looked up by resource name through ResourceUtils.
            Map<String, String> errorParams = new HashMap<>();
            String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_invalid_type"));
            errorParams.put("msg", msg);
            callback.onResult(0, errorParams);
        }
    }

    private void shareToMessenger(final Activity activity, String shareUrl, final SDKCallback callback) {
        // Only a link is shared here, so an empty or null shareUrl fails at once with code 0,
        // imgPath plays no part, and the wrapper is never called.
        if (TextUtils.isEmpty(shareUrl)) {
            Map<String, String> errorParams = new HashMap<>();
            String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_link_is_empty"));
            errorParams.put("msg", msg);
            callback.onResult(0, errorParams);
        } else {
            // The wrapper answers later, so activity and callback are final in order to be
            // captured by the anonymous callback.
            FacebookWrapper.getInstance().messengerShare(activity, shareUrl, new FacebookWrapper.FBCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The event is logged before the caller is told; the wrapper's success string
                    // is returned unchanged as msg.
                    reportSocialEvent(activity, SocialType.MESSENGER_TYPE);
                    Map<String, String> sucessParams = new HashMap<>();
                    sucessParams.put("msg", s);
                    callback.onResult(1, sucessParams);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("msg", msg);
                    callback.onResult(code, errorParams);
                }

                @Override
                public void onCancel() {
                    // A cancel returns -1 with an empty map, so callers cannot rely on a msg key
                    // in this case.
                    callback.onResult(-1, new HashMap<String, String>());
                }
            });
        }
    }

    private void shareToLine(final Activity activity, String title, String shareUrl, String imgPath,
                             final SDKCallback callback) {
        // The link takes priority: a non-empty shareUrl shares title and link and ignores imgPath
        // even if set. For example, shareUrl "" with imgPath set gives a photo share, and both
        // empty give code 0 with the invalid-params message.
        if (!TextUtils.isEmpty(shareUrl)) {
            LineWrapper.getInstance().lineShare(activity, title, shareUrl, new LineWrapper.LineCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    reportSocialEvent(activity, SocialType.LINE_TYPE);
                    Map<String, String> sucessParams = new HashMap<>();
                    // LINE success returns a local success string instead of a value from the
                    // wrapper; the Boolean the wrapper passes is not inspected.
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_success"));
                    sucessParams.put("msg", msg);
                    callback.onResult(1, sucessParams);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("msg", msg);
                    callback.onResult(code, errorParams);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (!TextUtils.isEmpty(imgPath)) {
            // The path is handed to the wrapper unchanged, and title is not used for a photo
            // share.
            LineWrapper.getInstance().lineSharePhoto(activity, imgPath, new LineWrapper.LineCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    reportSocialEvent(activity, SocialType.LINE_TYPE);
                    Map<String, String> sucessParams = new HashMap<>();
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_success"));
                    sucessParams.put("msg", msg);
                    callback.onResult(1, sucessParams);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("msg", msg);
                    callback.onResult(code, errorParams);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Map<String, String> errorParams = new HashMap<>();
            String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_invalid_params"));
            errorParams.put("msg", msg);
            callback.onResult(0, errorParams);
        }
    }

    /**
     * Facebook 分享
     *
     * @param activity
     * @param shareUrl
     * @param imgPath
     * @param callback
     */
    private void shareToFacebook(final Activity activity, String shareUrl, String imgPath, final SDKCallback callback) {
        // Same priority rule as LINE: a non-empty link wins over imgPath, and both empty fail with
        // code 0.
        if (!TextUtils.isEmpty(shareUrl)) {
            // Only shareUrl carries caller data here; the three preceding arguments are empty
            // strings, and shareToFacebook never receives the title.
            FacebookWrapper.getInstance().facebookShare(activity, "", "", "", shareUrl,
                    new FacebookWrapper.FBCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);
                            Map<String, String> sucessParams = new HashMap<>();
                            sucessParams.put("msg", s);
                            callback.onResult(1, sucessParams);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Map<String, String> errorParams = new HashMap<>();
                            errorParams.put("msg", msg);
                            callback.onResult(code, errorParams);
                        }

                        @Override
                        public void onCancel() {
                            callback.onResult(-1, new HashMap<String, String>());
                        }
                    });
        } else if (!TextUtils.isEmpty(imgPath)) {
            FacebookWrapper.getInstance().facebookSharePhoto(activity, imgPath, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);
                    Map<String, String> sucessParams = new HashMap<>();
                    // The photo path returns a Bundle, so the success map carries postId from it
                    // and, unlike the other shares, has no msg key.
                    sucessParams.put("postId", bundle.getString("postId"));
                    callback.onResult(1, sucessParams);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("msg", msg);
                    callback.onResult(code, errorParams);
                }

                @Override
                public void onCancel() {
                    callback.onResult(-1, new HashMap<String, String>());
                }
            });
        } else {
            Map<String, String> errorParams = new HashMap<>();
            String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_invalid_params"));
            errorParams.put("msg", msg);
            callback.onResult(0, errorParams);
        }
    }


    /**
     * 获取FB的好友信息
     *
     * @param activity
     * @param callback
     */
    public void getFBFriendInfo(final Activity activity, final SDKCallback callback) {
        // Logs in to Facebook first and, only on success, chains to facebookLoginSuccess with the
        // login's result bundle.
        FacebookWrapper.getInstance().facebookLogin(activity, true, 1,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        facebookLoginSuccess(activity, bundle, callback);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Any login failure is reported as code 0 and the wrapper's own code is
                        // dropped, unlike the share methods, which pass it through.
                        Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("msg", msg);
                        callback.onResult(0, errorParams);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel here sends -1 with a localized message, whereas share cancels
                        // send an empty map.
                        String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel"));
                        Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("msg", msg);
                        callback.onResult(-1, errorParams);
                    }
                });
    }

    private void facebookLoginSuccess(final Activity activity, final Bundle bundle,final SDKCallback callback) {
        FacebookWrapper.getInstance().facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] bundles) {
                Map<String, String> sucessParams = new HashMap<>();
                // These four entries come from the outer login bundle; the user's name is read
                // from its name key but returned as fb_name.
                sucessParams.put("fbid", bundle.getString("fbid"));//获取当前用户openId
                sucessParams.put("accessToken", bundle.getString("accessToken"));//获取当前用户accessToken
                sucessParams.put("picture", bundle.getString("picture"));//获取当前用户头像URL
                sucessParams.put("fb_name", bundle.getString("name"));//获取当前用户名

                if (bundles != null && bundles.length > 0) {
                    List<Friend> friendList = new ArrayList<>();
                    // The loop variable shadows the login bundle, so inside the loop bundle is
                    // each friend's entry, not the current user's.
                    for (Bundle bundle : bundles) {
                        Friend friend = new Friend();
                        friend.setToken(bundle.getString("inviteToken"));//获取邀请Token
                        friend.setName(bundle.getString("name"));//获取好友名
                        friend.setPicture(bundle.getString("picture"));//获取好友头像
                        friend.setFbId(bundle.getString("fbid"));//获取好友OpenId
                        friendList.add(friend);
                    }

                    // The result map holds only strings, so the whole friend list is returned as
                    // one JSON array string built by Gson from the Friend objects.
                    String friendsInfo = new Gson().toJson(friendList);
                    sucessParams.put("friendsInfo", friendsInfo);
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_get_fb_friendinfo_success"));
                    sucessParams.put("msg", msg);
                    callback.onResult(1, sucessParams);
                } else {
                    // A null or empty friend list is still code 1: the user's own fields are
                    // returned, friendsInfo is absent, and msg says the list is empty.
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_fb_friendinfo_empty"));
                    sucessParams.put("msg", msg);
                    callback.onResult(1, sucessParams);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Map<String, String> errorParams = new HashMap<>();
                errorParams.put("msg", msg);
                // As with the login step, a failure reports 0 whatever code the wrapper gave.
                callback.onResult(0, errorParams);
            }

            @Override
            public void onCancel() {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel"));
                Map<String, String> errorParams = new HashMap<>();
                errorParams.put("msg", msg);
                callback.onResult(-1, errorParams);
            }
        });
    }

    /**
     * 获取深度链接数据，Intent中没有时使用已保存的深度链接
     *
     * @param activity
     * @param intent
     * @param callback
     */
    public void getDeepLinkData(final Activity activity, Intent intent, final ResultCallback<Map<String, String>> callback) {
        // A null Intent fails at once with code 0, and the saved URL is not tried in this case.
        if (null == intent) {
            String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_get_deeplink_fail"));
            callback.onFailure(0, msg);
        } else {
            Uri targetUrl = intent.getData();
            if (targetUrl == null) {
                // With no Intent data, the saved deep-link URL is used instead, when one was saved.
                String url = UserInfo.getInstance().getDeepLinkURL();
                // An empty or null saved URL leaves targetUrl null, so the failure branch below
                // runs.
                targetUrl = TextUtils.isEmpty(url) ? null : Uri.parse(url);
            }

            if (targetUrl != null) {
                Map<String, String> successParams = new HashMap<>();
                String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_get_deepklink_success"));
                successParams.put("msg", msg);
                successParams.put("deeplink_url", targetUrl.toString());
                // The team-match event is logged only on success and after the caller has the URL,
                // whether that URL came from the Intent or from the saved value.
                callback.onSuccess(1, successParams);
                reportTeamMatchEvent(activity);
            } else {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_get_deeplink_fail"));
                callback.onFailure(0, msg);
            }
        }
    }

    /**
     * 邀请FB好友一起游戏功能
     *
     * @param activity
     * @param title
     * @param message
     * @param callback
     */
    public void inviteFBFriends(final Activity activity, String title, String message, final SDKCallback callback) {
        // message is passed before title, the reverse of this method's own parameter order, and
        // null fills the fourth argument.
        FacebookWrapper.getInstance().facebookInviteFriends(activity, message, title, null,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // A completed invite is logged under the same invite=facebook value as a
                        // Facebook share.
                        reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);
                        Map<String, String> sucessParams = new HashMap<>();
                        String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_success"));
                        sucessParams.put("msg", msg);
                        ArrayList<String> friendsIdList = bundle.getStringArrayList("friendsId");
                        // friendsId is added only when the wrapper returned a non-empty id list,
                        // as a JSON array string such as ["id1","id2"]; otherwise the map carries
                        // only msg.
                        if (null != friendsIdList && friendsIdList.size() > 0) {
                            String friendsId = new Gson().toJson(friendsIdList);
                            sucessParams.put("friendsId", friendsId);
                        }
                        callback.onResult(1, sucessParams);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("msg", msg);
                        callback.onResult(code, errorParams);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 上报分享事件
     *
     * @param activity
     */
    private void reportSocialEvent(Activity activity, SocialType type) {
        Log.i(TAG, "reportSocialEvent: socialType=" + type);
        Map<String, Object> eventValue = new HashMap();
        // Messenger and LINE are logged under inviteplay and Facebook under invite, with the
        // channel name as the value; any other type leaves the map empty, and the event is still
        // logged with no values.
        if (type == SocialType.MESSENGER_TYPE) {
            eventValue.put(KEY_INVITE_PLAY, "messenger");
        } else if (type == SocialType.LINE_TYPE) {
            eventValue.put(KEY_INVITE_PLAY, "line");
        } else if (type == SocialType.FACEBOOK_TYPE) {
            eventValue.put(KEY_INVITE, "facebook");
        }
        AppsFlyerLib.getInstance().logEvent(activity, EVENT_SOCIAL, eventValue);
    }

    /**
     * Logs the shared event name with teammatch=1; called only from getDeepLinkData after a
     * successful lookup.
     */
    private void reportTeamMatchEvent(Activity activity) {
        Log.i(TAG, "reportTeamMatchEvent");
        Map<String, Object> eventValue = new HashMap();
        eventValue.put(KEY_TEAMMATCH, 1);
        AppsFlyerLib.getInstance().logEvent(activity, EVENT_SOCIAL, eventValue);
    }
}
