/*
 * Signs a user in by letting them pick a Google account already on the device, with no token
 * exchange. authorizeWithParams stores the callback in pendingCallback and starts the system
 * account chooser with a fixed request code. The host must forward the activity result to
 * onActivityResult, which takes the callback out, clears the field, and reports cancel, success
 * with the account name and type, or failure. Only one sign-in waits at a time: a second authorize
 * call before the result replaces the stored callback.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.constant.ErrorCodes;
import com.lanrato.riversdk.core.constant.ErrorMessages;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * Google Play 授权: the user picks the Google account of the device (the system account chooser);
 * the result Bundle holds "accountName" and "accountType".
 */
@RiverRoute(path = "/googleplay/auth")
public class GooglePlayAuthHandler extends AuthHandler {

    public static final String TAG = GooglePlayAuthHandler.class.getSimpleName();

    /**
     * Marks the chooser's result so onActivityResult can tell it apart. Results with any other
     * request code are left untouched for other handlers.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 0x6750;
    /**
     * The only account type passed to the chooser, so it offers only accounts of this type.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * The sign-in waiting for the chooser's activity result.
     */
    private AuthCallback<Bundle> pendingCallback;

    public GooglePlayAuthHandler() {
    }

    @Override
    public String getName() {
        return PlatformInfo.Platform.GOOGLEPLAY.name();
    }

    @Override
    public void init(Context context) {

    }

    /**
     * The account chooser needs no keys, so init always succeeds.
     */
    @Override
    public void initConfig(Context context, PlatformInfo.PlatformConfig platformConfig, AuthCallback<Integer> authCallback) {
        if (authCallback != null) {
            authCallback.onSuccess(1);
        }
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, AuthCallback<Bundle> authCallback) {
        // The plain call is the parameterised call with an empty Bundle. The chooser flow never
        // reads params.
        authorizeWithParams(activity, platformConfig, authType, new Bundle(), authCallback);
    }

    /**
     * Opens the chooser for Google accounts; the answer comes through onActivityResult.
     */
    @Override
    public void authorizeWithParams(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, Bundle params, AuthCallback<Bundle> authCallback) {
        LogHelper.d(TAG, "auth type = " + authType);
        // With no callback there is nobody to answer, so the chooser is not opened and
        // pendingCallback keeps any earlier value.
        if (authCallback == null) {
            return;
        }
        pendingCallback = authCallback;
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{GOOGLE_ACCOUNT_TYPE},
                null, null, null, null);
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result is handled only when it carries this handler's request code and a sign-in is
        // waiting. Anything else returns without touching state.
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT || pendingCallback == null) {
            return;
        }
        // The field is cleared before any callback runs, so a repeated or late result with the
        // same request code is ignored.
        AuthCallback<Bundle> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        // data can be null, for instance on an error result. In that case accountName is null and
        // the sign-in ends in failure rather than a NullPointerException.
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // Any result code other than RESULT_OK or RESULT_CANCELED, and an OK result with an empty
        // account name, both fall through to the failure branch with the Google login hint.
        if (resultCode == Activity.RESULT_OK && StringUtils.isNotEmpty(accountName)) {
            Bundle result = new Bundle();
            result.putString("accountName", accountName);
            // The account type is read from the same intent, which is non-null here because
            // accountName was found in it.
            result.putString("accountType", data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            callback.onSuccess(result);
        } else {
            callback.onFailure(ErrorCodes.GOOGLE_ACCOUNT_NOT_LOGGED_IN, ErrorMessages.GOOGLE_LOGIN_HINT);
        }
    }

    @Override
    public void onAppCreate(Context context) {

    }
}
