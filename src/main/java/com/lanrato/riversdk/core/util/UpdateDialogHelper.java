/*
 * One static call runs the whole update check. It posts the game id, game code, package name,
 * installed version code and a timestamp to the given url. On a success answer it compares the
 * answer's version_code with the installed one. A dialog appears only when the server's version is
 * strictly greater and the Activity is still alive. The dialog's text is dialogText and message on
 * separate lines, and its confirm button opens the returned url in a browser. Errors and answers
 * without data are only logged, and the caller gets no result.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import org.json.JSONObject;

/**
 * SDK更新检测: asks the server for the game's current version and, when it is newer than the
 * installed one, shows the SDK's confirm-or-cancel dialog whose button opens the download link.
 */
public class UpdateDialogHelper {
    public static final String TAG = "UpdateDialogHelper";

    /**
     * url is the version-check endpoint, not the download link. btnText labels the confirm button.
     */
    public static void showUpdateDialog(final Activity activity, String url, final String dialogText,
                                        final String message, final String btnText) {
        final Context context = activity.getApplicationContext();
        // Sent as a string and parsed back to an int for the comparison below.
        final String versionCode = PackageUtil.getVersionCode(context);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", SdkState.getInstance().getConfigMap().getStringData("PRODUCTID"));
        bundle.putString("gameCode", SdkState.getInstance().getConfigMap().getStringData("GAMECODE"));
        bundle.putString("packageName", context.getPackageName());
        bundle.putString("versionCode", versionCode);
        bundle.putString("timeStamp", CommonUtils.getSystemTimeMillis());
        // The request gets the application context, while the Activity is kept only for building
        // the dialog.
        RequestManager.getInstance().doPostRequest(context, url, new RequestEntity(bundle), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // The answer needs result 1 and a data object, otherwise no dialog is shown.
                if (result.optInt("result") != 1 || data == null) {
                    LogHelper.i(TAG, "showUpdateDialog no version info, msg = " + result.optString("msg"));
                    return;
                }
                final String link = data.optString("url");
                // Example: installed "120" with a server version_code of 121 shows the dialog,
                // while 120 or lower returns. A missing version_code reads as 0, so no dialog is
                // shown. The Activity check covers an answer that arrives after the Activity has
                // closed.
                if (data.optInt("version_code") <= Integer.parseInt(versionCode) || !ActivityUtils.isActivityAlive(activity)) {
                    return;
                }
                // Built with the Activity, because a dialog needs an Activity window and cannot
                // use the application context.
                new ApplyPermissionDialog.Builder()
                        .setContent(dialogText + "\n" + message)
                        .setComfirmText(btnText)
                        .setOnBtnClickListener(new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                WebViewUtil.openBrowser(activity, link);
                            }

                            // Cancel does nothing beyond what the dialog itself does on a click.
                            @Override
                            public void onCancel() {
                            }
                        })
                        .build(activity)
                        .show();
            }

            @Override
            public void callbackError(String msg) {
                // Only logged, so a failed check shows nothing and is not retried here.
                LogHelper.e(TAG, "showUpdateDialog error: " + msg);
            }
        });
    }
}
