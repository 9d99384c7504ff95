/*
 * Fetches the privacy-page switch through BusinessCallUtil and saves it as a boolean in the
 * Gm99LoginDao singleton, keyed by the activity's application context.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import org.json.JSONObject;

/**
 * SDK 管理工具类
 *
 */
public class GM99SDKManager {
    public static final String TAG = "GM99SDKManager";

    /**
     * Fetches the privacy-page flag and stores it in Gm99LoginDao. Any outcome other than ZA_STATE
     * == 1 stores false.
     */
    public static void getZAState(final Activity activity) {
        // All three callback paths write the flag, except a success that carries a null JSON
        // object.
        BusinessCallUtil.getZAState(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // A null payload writes nothing, so whatever value was saved earlier stays in
                // effect.
                if (jsonObject != null) {
                    // optInt yields 0 for a missing or non-numeric ZA_STATE, so a payload of {}
                    // stores false.
                    int zaState = jsonObject.optInt("ZA_STATE");
                    LogHelper.d(TAG, "getZAState zaState=" + zaState);
                    if (zaState == 1) { // 显示用户隐私政策说明页面
                        Gm99LoginDao.getInstance().setShowPrivacy(activity.getApplicationContext(), true);
                    } else { // 不显示用户隐私政策说明页面
                        Gm99LoginDao.getInstance().setShowPrivacy(activity.getApplicationContext(), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Both onFailure and onError fall back to false, so a server refusal hides the
                // page just as a transport error does.
                LogHelper.w(TAG, "getZAState onFailure code=" + statusCode + "errorMsg=" + errorMsg);
                // 出现异常，默认不显示隐私政策
                Gm99LoginDao.getInstance().setShowPrivacy(activity.getApplicationContext(), false);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "getZAState onError code=" + statusCode + "errorMsg=" + errorMsg);
                // 出现异常，默认不显示隐私政策
                Gm99LoginDao.getInstance().setShowPrivacy(activity.getApplicationContext(), false);
            }
        });
    }
}
