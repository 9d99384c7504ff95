package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.util.SdkLocaleUtil;

/**
 * Base of the SDK's own screens: they show in the SDK language, like the application context
 * that RiverSDKApplicationProxy sets up.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must wrap newBase before super runs; after that the base context is fixed and
        // resources keep the system language.
        super.attachBaseContext(SdkLocaleUtil.applySdkLocale(newBase));
    }
}
