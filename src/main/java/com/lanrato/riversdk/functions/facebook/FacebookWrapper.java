package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Facebook share, Messenger share, login, in-game friends and game requests on the Facebook SDK.
 * The Facebook screens answer through onActivityResult of the activity that opened them, which has
 * to pass the result on to onActivityResult here.
 */
public class FacebookWrapper {
    public static final String TAG = "FacebookWrapper";
    /**
     * FAILED is the code for every failure raised here. Graph request errors pass Facebook's own
     * error code instead.
     */
    public static final int CANCEL = -1;
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;

    /**
     * loginType: the current session is dropped and the user signs in again.
     */
    public static final int LOGIN_FRESH = 0;

    /**
     * loginType: a valid session with the permissions asked for is used without showing Facebook.
     */
    public static final int LOGIN_REUSE_SESSION = 1;

    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String PERMISSION_USER_FRIENDS = "user_friends";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile FacebookWrapper instance;

    /**
     * One manager for every screen; each call registers its own callback, replacing the one left
     * by an earlier call of the same kind.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookWrapper() {
    }

    public static FacebookWrapper getInstance() {
        if (instance == null) {
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the Facebook SDK with the app id, unless it runs already. Throws when no app id is
     * given here nor in the manifest.
     */
    public void init(Context context, String appId) {
        // Once the SDK runs it keeps its app id, and a later call with another id changes nothing.
        if (FacebookSdk.isInitialized()) {
            return;
        }
        // An empty id leaves the app id to the manifest.
        if (!TextUtils.isEmpty(appId)) {
            FacebookSdk.setApplicationId(appId);
        }
        // The application context is used so the SDK holds no activity.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    /**
     * Shares a link in the share dialog; onSuccess gets the post id (null when Facebook keeps it).
     * The title, description and image are shown only where Facebook still reads them.
     */
    public void facebookShare(Activity activity, String title, String description, String imageUrl, String contentUrl,
                              final FBCallback<String> callback) {
        // When this returns false, ensureSdk has already called onFailed. Every method here calls
        // callback without a null check, so it must not be null.
        if (!ensureSdk(activity, callback)) {
            return;
        }
        if (TextUtils.isEmpty(contentUrl)) {
            callback.onFailed(FAILED, "share link is empty");
            return;
        }
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl));
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            builder.setContentDescription(description);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.setImageUrl(Uri.parse(imageUrl));
        }
        // Forward handles cancel and error; only success is written per call.
        show(new ShareDialog(activity), builder.build(), new Forward<Sharer.Result>(callback) {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

        }, callback, "Facebook share");
    }

    /**
     * Shares a local image; the result holds the post id under "postId".
     */
    public void facebookSharePhoto(Activity activity, String imgPath, final FBCallback<Bundle> callback) {
        if (!ensureSdk(activity, callback)) {
            return;
        }
        // A missing path, or one naming a directory, fails here before any dialog opens.
        if (TextUtils.isEmpty(imgPath) || !new File(imgPath).isFile()) {
            callback.onFailed(FAILED, "no image at " + imgPath);
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(imgPath))).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        show(new ShareDialog(activity), content, new Forward<Sharer.Result>(callback) {
            @Override
            public void onSuccess(Sharer.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", result.getPostId());
                callback.onSuccess(bundle);
            }

        }, callback, "Facebook photo share");
    }

    /**
     * Sends a link through Messenger; it needs the Messenger app.
     */
    public void messengerShare(Activity activity, String url, final FBCallback<String> callback) {
        if (!ensureSdk(activity, callback)) {
            return;
        }
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        show(new MessageDialog(activity), content, new Forward<Sharer.Result>(callback) {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

        }, callback, "Messenger share");
    }

    /**
     * Signs in with Facebook and reads the user; the result holds "fbid", "accessToken", "name",
     * "picture" and "businessToken" (the user's token for business).
     *
     * @param isReadFriends also asks for the friends permission that facebookGetInGameFriendsInfo needs
     * @param loginType     LOGIN_REUSE_SESSION or LOGIN_FRESH
     */
    public void facebookLogin(Activity activity, boolean isReadFriends, int loginType, final FBCallback<Bundle> callback) {
        if (!ensureSdk(activity, callback)) {
            return;
        }
        // For example, isReadFriends true asks for public_profile and user_friends.
        List<String> permissions = isReadFriends
                ? Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_USER_FRIENDS)
                : Collections.singletonList(PERMISSION_PUBLIC_PROFILE);
        AccessToken current = AccessToken.getCurrentAccessToken();
        // Reuse needs an unexpired token that holds every permission asked for; otherwise the
        // Facebook screen is shown anyway. A loginType other than the two constants skips both
        // reuse and logout.
        if (loginType == LOGIN_REUSE_SESSION && current != null && !current.isExpired()
                && current.getPermissions().containsAll(permissions)) {
            requestUserInfo(current, callback);
            return;
        }
        LoginManager loginManager = LoginManager.getInstance();
        if (loginType == LOGIN_FRESH) {
            // Drops the current token, so the login below starts with no session.
            loginManager.logOut();
        }
        // Registered before login starts, replacing any earlier login callback on the shared
        // manager. The result arrives only if the activity passes onActivityResult on.
        loginManager.registerCallback(callbackManager, new Forward<LoginResult>(callback) {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The caller hears success only after the Graph request has read the user.
                requestUserInfo(loginResult.getAccessToken(), callback);
            }

        });
        loginManager.logInWithReadPermissions(activity, permissions);
    }

    /**
     * Friends of the signed-in user who play the game, each with "fbid", "name", "picture" and
     * "inviteToken" (the id a game request is sent to).
     */
    public void facebookGetInGameFriendsInfo(final FBCallback<Bundle[]> callback) {
        // This does not start the SDK. Without a started SDK and an unexpired token it fails at
        // once.
        AccessToken token = FacebookSdk.isInitialized() ? AccessToken.getCurrentAccessToken() : null;
        if (token == null || token.isExpired()) {
            callback.onFailed(FAILED, "not signed in with Facebook");
            return;
        }
        // Needs the user_friends permission, which facebookLogin asks for when isReadFriends is
        // true.
        GraphRequest request = GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray friends, GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    callback.onFailed(error.getErrorCode(), error.getErrorMessage());
                    return;
                }
                // A null array gives an empty result, not a failure.
                int count = friends == null ? 0 : friends.length();
                Bundle[] bundles = new Bundle[count];
                for (int i = 0; i < count; i++) {
                    JSONObject friend = friends.optJSONObject(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("fbid", friend.optString("id"));
                    // The invite token is the friend's Graph id, the same value as fbid.
                    bundle.putString("inviteToken", friend.optString("id"));
                    bundle.putString("name", friend.optString("name"));
                    bundle.putString("picture", pictureUrl(friend));
                    bundles[i] = bundle;
                }
                callback.onSuccess(bundles);
            }
        });
        Bundle parameters = new Bundle();
        // picture comes in its default size; pictureUrl reads its data.url.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends a game request to the given friends, or to the ones the user picks when recipients is
     * null; the result holds "requestId" and the ids reached under "friendsId".
     */
    public void facebookInviteFriends(Activity activity, String message, String title, List<String> recipients,
                                      final FBCallback<Bundle> callback) {
        if (!ensureSdk(activity, callback)) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            callback.onFailed(FAILED, "invite message is empty");
            return;
        }
        GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message).setTitle(title);
        if (recipients != null) {
            builder.setRecipients(recipients);
        }
        show(new GameRequestDialog(activity), builder.build(), new Forward<GameRequestDialog.Result>(callback) {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("requestId", result.getRequestId());
                List<String> friendsId = result.getRequestRecipients();
                // Copied into an ArrayList because Bundle takes only that type. No recipients
                // gives an empty list.
                bundle.putStringArrayList("friendsId",
                        friendsId == null ? new ArrayList<String>() : new ArrayList<>(friendsId));
                callback.onSuccess(bundle);
            }

        }, callback, "Facebook game request");
    }

    /**
     * True when the result belonged to a Facebook screen.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen here answers only through this call, from the onActivityResult of the
        // activity that opened it. False means the result was not Facebook's.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private <C, R> void show(FacebookDialog<C, R> dialog, C content, FacebookCallback<R> facebookCallback,
                             FBCallback<?> callback, String name) {
        // Registered on the shared manager before showing, so this dialog's result reaches this
        // call's callback.
        dialog.registerCallback(callbackManager, facebookCallback);
        if (dialog.canShow(content)) {
            dialog.show(content);
        } else {
            LogHelper.w(TAG, name + " cannot be shown");
            // An unavailable dialog fails with FAILED, not as a cancel. For example, MessageDialog
            // fails when Messenger is missing.
            callback.onFailed(FAILED, name + " is not available on this device");
        }
    }

    private void requestUserInfo(final AccessToken token, final FBCallback<Bundle> callback) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                FacebookRequestError error = response.getError();
                // A reply with no error but no user still fails, with FAILED.
                if (error != null || user == null) {
                    callback.onFailed(error == null ? FAILED : error.getErrorCode(),
                            error == null ? "no Facebook user" : error.getErrorMessage());
                    return;
                }
                Bundle bundle = new Bundle();
                // fbid and accessToken come from the token. name, picture and businessToken come
                // from the Graph reply, and are "" when a field is missing.
                bundle.putString("fbid", token.getUserId());
                bundle.putString("accessToken", token.getToken());
                bundle.putString("name", user.optString("name"));
                bundle.putString("picture", pictureUrl(user));
                bundle.putString("businessToken", user.optString("token_for_business"));
                callback.onSuccess(bundle);
            }
        });
        Bundle parameters = new Bundle();
        // picture.type(large) asks for the large picture, and token_for_business fills
        // businessToken.
        parameters.putString("fields", "id,name,picture.type(large),token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Reads picture.data.url of a Graph user, or "" when any level is missing.
     */
    private static String pictureUrl(JSONObject user) {
        JSONObject picture = user.optJSONObject("picture");
        JSONObject data = picture == null ? null : picture.optJSONObject("data");
        return data == null ? "" : data.optString("url");
    }

    /**
     * Starts the SDK with the FACEBOOK_APP_ID of the SDK config when nothing started it yet.
     */
    private boolean ensureSdk(Context context, FBCallback<?> callback) {
        if (FacebookSdk.isInitialized()) {
            return true;
        }
        try {
            // init throws when neither the config nor the manifest gives an app id; the catch
            // below turns that into onFailed.
            init(context, SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
            return true;
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "Facebook SDK could not start: " + e);
            callback.onFailed(FAILED, e.getMessage());
            return false;
        }
    }

    /**
     * Passes a cancel or an error of a Facebook screen on to the caller's callback as they are.
     */
    private abstract static class Forward<R> implements FacebookCallback<R> {
        private final FBCallback<?> caller;

        Forward(FBCallback<?> callback) {
            this.caller = callback;
        }

        @Override
        public void onCancel() {
            caller.onCancel();
        }

        @Override
        public void onError(FacebookException error) {
            // A Facebook error gives no code here, so FAILED is used with its message.
            caller.onFailed(FAILED, error.getMessage());
        }
    }

    public interface FBCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);

        void onCancel();
    }
}
