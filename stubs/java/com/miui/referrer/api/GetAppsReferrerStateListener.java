// Stand-in for the listener type of Xiaomi's install-referrer library, which no registry here
// serves. AppsFlyer's code names it; AppsFlyer uses that library only when its client class is
// present, and it is not, so the Xiaomi referrer is skipped as on a device without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
