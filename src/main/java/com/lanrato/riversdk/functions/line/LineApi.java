package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.functions.line.LineWrapper.LineCallback;

import java.util.UUID;

/**
 * LINE Login through LINE's authorization page (authorization code flow), opened in the LINE app
 * or in the browser. A successful result carries the code for the game server to exchange.
 */
public class LineApi {

    public static final String TAG = "LineApi";

    /**
     * onActivityResult acts only on results with this request code, so it must not equal another
     * request code the host activity uses.
     */
    public static final int REQUEST_CODE_LOGIN = 0x4c49;

    private static final String LINE_PACKAGE = "jp.naver.line.android";

    private static final String AUTHORIZE_URL = "https://access.line.me/oauth2/v2.1/authorize";

    private String channelId;
    private String redirectUri;
    private String state;
    private LineCallback<Bundle> loginCallback;

    public LineApi() {
    }

    /**
     * The result comes back to lineauth://{package}, which the login page redirects to.
     */
    public void init(Context context, String channelId) {
        this.channelId = channelId;
        // This same value is sent as redirect_uri and returned in the success bundle, because the
        // code can only be exchanged with the redirect URI it was issued for.
        this.redirectUri = "lineauth://" + context.getPackageName();
    }

    /**
     * Opens the authorization page in the LINE app; the result arrives through onActivityResult.
     */
    public void login(Activity activity, LineCallback<Bundle> callback) {
        if (TextUtils.isEmpty(channelId)) {
            callback.onFailed(LineWrapper.FAILED, "LINE channel id is not set");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, buildAuthorizeUri());
        // Tied to the LINE app, so ActivityNotFoundException here means LINE is missing and never
        // that a browser was chosen.
        intent.setPackage(LINE_PACKAGE);
        // Set before starting, and cleared again if the start fails, so a later result never
        // reaches a callback that already got onFailed.
        loginCallback = callback;
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } catch (ActivityNotFoundException e) {
            loginCallback = null;
            callback.onFailed(LineWrapper.FAILED, "LINE is not installed");
        }
    }

    /**
     * Opens the authorization page in the browser; nothing is called back here.
     */
    public void loginWithBrowser(Activity activity) {
        if (TextUtils.isEmpty(channelId)) {
            LogHelper.w(TAG, "loginWithBrowser: LINE channel id is not set");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, buildAuthorizeUri()));
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "loginWithBrowser: no browser " + e);
        }
    }

    /**
     * Reads the redirect the LINE app hands back: code and state on success, error otherwise.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests, and a second result for one login, are ignored.
        if (requestCode != REQUEST_CODE_LOGIN || loginCallback == null) {
            return;
        }
        LineCallback<Bundle> callback = loginCallback;
        // Cleared before any callback runs, so each login is answered at most once even if the
        // callback starts a new login.
        loginCallback = null;

        Uri result = data == null ? null : data.getData();
        if (result == null) {
            // No redirect and RESULT_CANCELED means the user backed out of LINE.
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onFailed(LineWrapper.FAILED, "LINE login returned no result");
            }
            return;
        }
        String error = result.getQueryParameter("error");
        String code = result.getQueryParameter("code");
        // access_denied is the OAuth error for a refused consent, so it is reported as a cancel
        // and not as a failure.
        if ("access_denied".equals(error)) {
            callback.onCancel();
        } else if (error != null) {
            String description = result.getQueryParameter("error_description");
            callback.onFailed(LineWrapper.FAILED, TextUtils.isEmpty(description) ? error : description);
        } else if (TextUtils.isEmpty(code) || !TextUtils.equals(state, result.getQueryParameter("state"))) {
            callback.onFailed(LineWrapper.FAILED, "LINE login result does not match the request");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putString("redirectUri", redirectUri);
            bundle.putString("channelId", channelId);
            callback.onSuccess(bundle);
        }
    }

    /**
     * A new state for each page opened, so that only the answer to the last one is taken.
     */
    private Uri buildAuthorizeUri() {
        // loginWithBrowser also replaces this, so opening the browser page after the LINE app
        // makes the app's answer fail the state check.
        state = UUID.randomUUID().toString();
        return Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", channelId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", "profile openid")
                .build();
    }
}
