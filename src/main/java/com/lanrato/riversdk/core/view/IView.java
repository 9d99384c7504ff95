package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A screen hosted by an SDK Activity (e.g. GooglePlayV3Activity): built by reflection with
 * (Activity, Bundle of the Intent extras), set as the content view, and sent every lifecycle call
 * of its host.
 */
public abstract class IView extends FrameLayout {

    /**
     * Copy of the host Intent's extras.
     */
    protected Bundle mBundle;

    /**
     * The host builds the view by reflection with this exact signature, so subclasses must keep an
     * (Activity, Bundle) constructor.
     */
    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mBundle = bundle;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    /**
     * These are results of Activities started from the host, with the host's own request codes.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onBackPressed();
}
