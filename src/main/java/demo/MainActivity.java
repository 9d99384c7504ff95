package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.gm99.GM99SDKApi;

import java.util.Map;

/**
 * The game's launcher activity: starts the SDK, forwards its lifecycle to it and shows the splash,
 * which runs the permission check when it closes.
 */
public class MainActivity extends Activity {
    public static final String TAG = "MainActivity";

    // read by SplashDialog when the splash closes
    public static Activity ma;

    // the game's entry to the SDK
    public final GM99SDKApi sdk = new GM99SDKApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ma = this;
        // the SDK is initialised before any other call reaches it
        sdk.sqSDKInit(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                LogHelper.i(TAG, "sqSDKInit code = " + code + " result = " + result);
            }
        });
        // After sqSDKInit, so the SDK is initialised before it sees onCreate.
        sdk.onCreate(this);
        // Shown last, after the SDK has seen onCreate; the permission check runs when the splash
        // closes.
        new SplashDialog(this).showSplash(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls super first, then forwards to the SDK.
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google account chooser answers through here, which is how the tests feed it a
        // result.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }
}
