/*
 * Declares the login screen's actions, whose outcomes come back through a RequestCallback with a
 * string map, plus the lifecycle and activity-result calls of its host activity.
 */
package com.lanrato.riversdk.core.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * Actions of the login screen, with the lifecycle of the activity hosting it.
 */
public interface IloginPresenter {

    void login(Activity activity, UserType userType, String userName, String password,
               RequestCallback<Map<String, String>> callback);

    /**
     * Registration takes no UserType, unlike login.
     */
    void doRegisterAction(Activity activity, String userName, String password,
                          RequestCallback<Map<String, String>> callback);

    /**
     * Terms of service page.
     */
    void showService(Activity activity);

    void showPrivacy(Activity activity);

    void showFindPwdDialog(Activity activity);

    void close(Activity activity);

    /**
     * These lifecycle methods have the same signatures as ActivityLifecycleListener's, but this
     * interface does not extend it.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
