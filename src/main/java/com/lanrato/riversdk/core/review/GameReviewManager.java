/*
 * Fetches a review config from the server and shows a review dialog when a matching game event
 * arrives. getSDKReviewConfig downloads the config and stores its JSON and its version in
 * preferences, and checkShowReviewDialog reads that stored JSON. A second key records which config
 * version has already produced a dialog, so each new version from the server allows one more
 * showing. The dialog is a CustomDialog built from the config's "dialog" object. Its link goes to
 * the ReviewDialogListener held by the singleton, and with no listener set the link does nothing.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.model.PreferenceKeys;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.RequestManager;

import org.json.JSONObject;

/**
 * 评价弹窗管理: the server's review config names the game event (key and value) after which a
 * dialog asks the player to review the game; the dialog is shown once per config version and its
 * link opens through the listener the game entry sets.
 */
public class GameReviewManager {
    public static final String TAG = "GameReviewManager";

    /**
     * Single endpoint, where the "action" parameter picks the operation.
     */
    private static final String REVIEW_CONFIG_URL = "https://events.gameportal.example/river_sdk/execute";
    private static final String GET_REVIEW_CONFIG = "get_review_config";
    /**
     * Separate from the stored config version: the config version says what is stored, and this
     * key says which version was already shown.
     */
    private static final String KEY_REVIEW_SHOWN_VERSION = "PREF_REVIEW_SHOWN_VERSION";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile GameReviewManager instance;

    /**
     * Read when the link is clicked, not when the dialog is built, so a listener set after the
     * dialog appears still receives the link.
     */
    private ReviewDialogListener reviewDialogListener;

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the review link; set by the game entry when a role enters a server.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String url);
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    /**
     * Fetches the review config newer than the stored version and stores it; an unchanged config
     * comes back without data and leaves the stored one.
     */
    public void getSDKReviewConfig(Activity activity) {
        // The request callback keeps only the application context, not the Activity.
        final Context context = activity.getApplicationContext();
        Bundle bundle = new Bundle();
        bundle.putString("game_id", SdkState.getInstance().getConfigMap().getStringData("PRODUCTID"));
        bundle.putString("action", GET_REVIEW_CONFIG);
        // Empty string before any config has been stored.
        bundle.putString("version", PreferenceUtils.getString(context, PreferenceKeys.KEY_REVIEW_CONFIG_VERSION, ""));
        JSONObject params = new JSONObject();
        // A failure here is only logged, and params is still sent with whatever keys were added
        // before it.
        try {
            params.put("device", SdkState.getInstance().getDeviceType());
            params.put("user", UserInfo.getInstance().getServerToken());
        } catch (Exception e) {
            LogHelper.e(TAG, e.toString());
        }
        bundle.putString("params", params.toString());
        // GET request, with the device and user JSON sent as a single string field named "params".
        RequestManager.getInstance().doGetRequest(context, REVIEW_CONFIG_URL, new RequestEntity(bundle), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // A result other than 1, or a missing data object, leaves the stored config and
                // version as they are.
                if (result.optInt("result") != 1 || data == null) {
                    LogHelper.i(TAG, "getSDKReviewConfig no new config, msg = " + result.optString("msg"));
                    return;
                }
                // The whole data object is stored, so version, event_key, event_value and dialog
                // are all available to checkShowReviewDialog. The version saved next is sent with
                // the following request.
                PreferenceUtils.putString(context, PreferenceKeys.KEY_REVIEW_CONFIG, data.toString());
                PreferenceUtils.putString(context, PreferenceKeys.KEY_REVIEW_CONFIG_VERSION, data.optString("version"));
            }

            @Override
            public void callbackError(String msg) {
                // Only logged, so the config stored earlier stays in use.
                LogHelper.e(TAG, "getSDKReviewConfig error: " + msg);
            }
        });
    }

    /**
     * Shows the review dialog when the event matches the stored config (an empty config value
     * matches any value) and this config version has not been shown yet.
     */
    public void checkShowReviewDialog(final Activity activity, String eventKey, String eventValue) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        String configJson = PreferenceUtils.getString(context, PreferenceKeys.KEY_REVIEW_CONFIG, "");
        // Nothing has been fetched yet, so there is nothing to match.
        if (StringUtils.isEmpty(configJson)) {
            return;
        }
        final JSONObject config;
        try {
            config = new JSONObject(configJson);
        } catch (Exception e) {
            LogHelper.e(TAG, "checkShowReviewDialog bad config: " + e);
            return;
        }
        final String version = config.optString("version");
        String configValue = config.optString("event_value");
        // Example: with event_key "level" and event_value "10", the event ("level","10") passes
        // and ("level","9") returns. With an empty event_value, ("level","9") passes. Before the
        // first showing the stored shown version is null, and version.equals(null) is false, so
        // the first match shows.
        if (!config.optString("event_key").equals(eventKey)
                || (StringUtils.isNotEmpty(configValue) && !configValue.equals(eventValue))
                || version.equals(PreferenceUtils.getString(context, KEY_REVIEW_SHOWN_VERSION, null))) {
            return;
        }
        // Parsed before posting, so the Runnable only needs final locals.
        final DialogParams dialogParams = GsonHelper.getGson().fromJson(config.optString("dialog"), DialogParams.class);
        // The dialog is created on the UI thread. The Activity may finish before the Runnable
        // runs, which is why it is checked again inside.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isActivityAlive(activity)) {
                    return;
                }
                // The version is marked as shown before show(), so it is not offered again however
                // the dialog ends up being closed.
                PreferenceUtils.putString(context, KEY_REVIEW_SHOWN_VERSION, version);
                new CustomDialog(activity, dialogParams).setOpenLinkAction(new CustomDialog.OpenLinkListener() {
                    @Override
                    public void openLink(Activity activity, String url, boolean isUriMatcher) {
                        // With no listener set, a link click does nothing, and isUriMatcher is not
                        // used.
                        if (reviewDialogListener != null) {
                            reviewDialogListener.openBrowserWithSession(activity, url);
                        }
                    }
                }).show();
            }
        });
    }
}
