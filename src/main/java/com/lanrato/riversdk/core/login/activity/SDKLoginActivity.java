/*
 * Reads a class path from the launching intent, gets an IView from ReflectInvoker with this
 * activity and a bundle of the intent's extras, and makes it the content view. From then on, the
 * view receives each lifecycle call, activity result and back press. notifyLoginResult is how the
 * login outcome leaves the screen. When the path is empty or no view comes back, onCreate finishes
 * the activity, and each later forward is skipped by its null check.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.util.ReflectInvoker;
import com.lanrato.riversdk.core.view.IView;

import java.util.Map;

/**
 * Hosts the login view named by the IVIEW_CLASS_PATH extra, forwards every lifecycle callback to
 * it and hands its result to the game's LOGIN callback.
 */
public class SDKLoginActivity extends BaseActivity {
    public static final String TAG = "SDKLoginActivity";

    /**
     * Stays null when onCreate finishes early, which is why every forwarding method checks it
     * first.
     */
    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String viewClassPath = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
            return;
        }
        // getExtras cannot be null here, because the class path extra was just read as non-empty.
        // The view gets all extras, including IVIEW_CLASS_PATH itself.
        Bundle bundle = new Bundle();
        bundle.putAll(getIntent().getExtras());
        iView = (IView) ReflectInvoker
                .invokeMethod(viewClassPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundle});
        if (null == iView) {
            finish();
            return;
        }
        // setContentView takes the IView as a View, so iView.onCreate runs only after the view is
        // attached to this window.
        setContentView(iView);
        iView.onCreate(this);
    }

    /**
     * Gives the result to the LOGIN callback registered by the game, which is then unregistered,
     * and closes the screen. Without a registered callback the result is only logged.
     */
    public void notifyLoginResult(int code, Map<String, String> result) {
        SDKCallbackInstance callbackInstance = SDKCallbackInstance.getInstance();
        Object callback = callbackInstance.getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.LOGIN, null);
        LogHelper.i(TAG, "notifyLoginResult code=" + code + " result=" + result + " callback=" + callback);
        if (callback instanceof SDKCallback) {
            // The callback is removed before onResult runs, so a LOGIN callback registered from
            // inside onResult is kept. A registered value that is not an SDKCallback is neither
            // removed nor called.
            callbackInstance.unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            ((SDKCallback) callback).onResult(code, result);
        }
        // Runs whether or not a callback was found, so every result closes the screen.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != iView) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != iView) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != iView) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != iView) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != iView) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != iView) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != iView) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a view present, only the view gets the back press and super is not called, so the
        // activity stays open unless the view closes it.
        if (null != iView) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
