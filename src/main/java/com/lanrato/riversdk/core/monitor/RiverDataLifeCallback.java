/*
 * Turns the app's activity lifecycle callbacks into one foreground/background signal for an
 * AppStatusListener. Started activities are counted in onActivityStarted and subtracted in
 * onActivityStopped; a stop caused by a configuration change, such as a rotation, is skipped
 * together with the start that follows it. The foreground signal is raised in onActivityResumed
 * rather than on start, and only while the device is interactive; the first one carries isLaunch
 * true and later ones false. The background signal fires when the count drops back to zero.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanrato.riversdk.common.log.LogHelper;

public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "RiverDataLifeCallback";

    /**
     * Activities started and not yet stopped, leaving out any that are only being recreated for a
     * configuration change.
     */
    private int foregroundActivityCount = 0;
    /**
     * Set by a configuration-change stop so that the restart right after it skips the increment,
     * which keeps the count unchanged across a rotation.
     */
    private boolean isChangingConfigActivity = false;
    /**
     * Pending foreground switch, armed on start and consumed on the first interactive resume.
     */
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    /**
     * True until the first foreground signal has been sent, so only that signal reports a launch.
     */
    private boolean isLaunch = true;

    private AppStatusListener mAppStatusListener;

    public interface AppStatusListener{
        void onForeground(boolean isLaunch);
        void onBackground();
    }

    public RiverDataLifeCallback(AppStatusListener appStatusListener) {
        this.mAppStatusListener = appStatusListener;
        LogHelper.i(TAG, "RiverDataLifeCallback init thread id=" + Thread.currentThread());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivityCreated" + getActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogHelper.d(TAG, "onActivityStarted " + getActivityName(activity));
        // Arms the switch when no activity was started yet, or when the app has not been reported
        // as foreground, e.g. a resume that happened while the screen was off.
        if (foregroundActivityCount == 0 || !isForegroundNow) {
            willSwitchToForeground = true;
        }

        if (isChangingConfigActivity) {
            isChangingConfigActivity = false;
        } else {
            foregroundActivityCount += 1;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.d(TAG, "onActivityResumed" + getActivityName(activity));
        // If the screen is not interactive, the flag stays armed, so a later resume can still send
        // the foreground signal.
        if (willSwitchToForeground && isInteractive(activity)) {
            isForegroundNow = true;
            LogHelper.d(TAG, "switch to foreground");
            mAppStatusListener.onForeground(isLaunch);
            isLaunch = false;
        }

        // Clears the pending switch once the app is foreground, so resumes of further activities,
        // e.g. returning from a second screen, send nothing.
        if (isForegroundNow) {
            willSwitchToForeground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogHelper.d(TAG, "onActivityPaused" + getActivityName(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogHelper.d(TAG, "onActivityStopped" + getActivityName(activity));
        // Example: rotating A while only A is visible stops A with this flag set, so the count
        // stays at 1 and no background signal is sent; the recreated A's start then resets the
        // flag without incrementing.
        if (activity.isChangingConfigurations()) {
            //屏幕旋转导致不处理
            isChangingConfigActivity = true;
        } else {
            foregroundActivityCount -= 1;
            // Only the last real stop sends the background signal, e.g. stops that take the count
            // from 2 to 1 and then to 0 send it once.
            if (foregroundActivityCount == 0) {
                isForegroundNow = false;
                mAppStatusListener.onBackground();

            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivitySaveInstanceState" + getActivityName(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogHelper.d(TAG, "onActivityDestroyed" + getActivityName(activity));
    }



    private boolean isInteractive(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 (KITKAT_WATCH), and isScreenOn on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }


    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

}
