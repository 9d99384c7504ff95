/*
 * Channel constants: the log tag, fully qualified class names of views kept as strings, storage
 * file names, a secret key string, and paths under external storage.
 */
package com.lanrato.riversdk.gm99.constant;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.ChannelConstants;

/**
 * Tag: 常量
 */

public class GM99Constants extends ChannelConstants {

    /**
     * GM99Application.onCreate passes this tag to initDebug.
     */
    public static final String LOG_TAG = "RiverSDK_GM99";

    /**
     * 类名
     */
    public static final String PURCHASE_VIEW_CLASS = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";

    public static final String LOGIN_VIEW_CLASS = "com.lanrato.riversdk.gm99.login.view.GM99LoginView";

    public static final String WEBVIEW_CLASS = "com.lanrato.riversdk.gm99.webview.GM99SDKWebview";

    public static final String WEBVIEW_TOOLBAR_CLASS = "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar";

    public static final String JS_METHOD_CLASS = "com.lanrato.riversdk.gm99.webview.GM99JSMethod";

    public static final String WEBVIEW_PRESENTER_CLASS = "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter";

    /**
     * SP 文件
     */
    public static final String LOGIN_SP_STORAGE = "RIVERSDK_GM99_LOGIN_SP_STORAGE";

    public static final String PURCHASE_SP_STORAGE = "RIVERSDK_GM99_PURCHASE_SP_STORAGE";

    /**
     * 密钥
     */
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Unlike the literal constants, this is computed from Environment.getExternalStorageDirectory
     * when the class initializes. It is not updated later.
     */
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * "/Android/data/gm99" appended to the external storage root.
     */
    public static final String GM99_DATA_DIR = EXTERNAL_STORAGE_DIR + "/Android/data/gm99";

}
