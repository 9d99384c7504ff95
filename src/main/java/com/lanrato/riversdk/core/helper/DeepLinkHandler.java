package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInfo;

/**
 * Keeps the URI of a deep link (an ACTION_VIEW Intent with data) that opened an activity, for the
 * game to read later through the deep-link API.
 */
public class DeepLinkHandler {

    private static final String TAG = "DeepLinkHandler";

    public static void handle(Activity activity, Intent intent) {
        // Only ACTION_VIEW intents count; any other start leaves the stored link as it is.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            LogHelper.i(TAG, "deep link=" + data + " activity=" + activity);
            // Replaces any earlier link, so only the latest deep link is kept.
            UserInfo.getInstance().setDeepLinkURL(data.toString());
        }
    }
}
