/*
 * String constants for the GM99 module: fully qualified class names, a log tag, storage names, a
 * Facebook key, and a root path under external storage.
 */
package com.lanrato.riversdk.gm99.constant;

import android.os.Environment;

public final class GM99SDKConstant {
    /**
     * These class names are plain strings, so renaming or moving those classes does not update
     * them.
     */
    public static final String WEBVIEW_JS_METHOD_PATH = "com.lanrato.riversdk.gm99.webview.GM99JSMethod";
    public static final String WEBVIEW_ACTIVITY_PRESENTER_CLASS_PATH = "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter";
    public static final String LOGIN_VIEW_PATH = "com.lanrato.riversdk.gm99.login.view.GM99LoginView";
    public static final String PURCHASE_VIEW_PATH = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";
    public static final String WEBVIEW_PATH = "com.lanrato.riversdk.gm99.webview.GM99SDKWebview";
    public static final String WEBVIEW_TOOLBAR_VIEW_PATH = "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar";

    public static final String LOG_TAG = "RiverSDK_GM99";

    public static final String RIVERSDK_GM99_LOGIN_SP_STORAGE = "RIVERSDK_GM99_LOGIN_SP_STORAGE";

    public static final String RIVERSDK_GM99_PURCHASE_SP_STORAGE = "RIVERSDK_GM99_PURCHASE_SP_STORAGE";

    /**
     * Sent as the SECRETKEY extra when GM99FirebaseManager opens the Facebook social activity.
     */
    public static final String FB_SECRETKEY = "YOUR_FB_SECRET_KEY";

    /**
     * Evaluated once, at class initialization, from Environment.getExternalStorageDirectory().
     * ROOT_PATH is built on it at that point too.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String ROOT_PATH = SDCARD_PATH + "/Android/data/gm99";

}
