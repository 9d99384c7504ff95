package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports every activity that becomes visible as a UI show; the ignore list in RiverDataMonitor
 * applies.
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Only onActivityStarted reports; the other callbacks are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fires each time the activity becomes visible again, so coming back from the background
        // reports the same activity once more.
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
