package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the lifecycle calls of the Activity that hosts an SDK screen.
 */
public interface ActivityLifecycleListener {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Android calls this before onStart when a stopped activity returns, never on first creation.
     */
    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
