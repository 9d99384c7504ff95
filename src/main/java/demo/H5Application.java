/*
 * Passes each Application callback to a single RiverSDKApplicationProxy. In every callback except
 * attachBaseContext, the framework's super method runs before the proxy. In attachBaseContext the
 * proxy runs first, because the context it returns is what super receives.
 */
package demo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The game's Application: hands each application event to the SDK's proxy.
 */
public class H5Application extends Application {

    /**
     * Field initialisers run in the constructor, so the proxy already exists when the framework
     * calls attachBaseContext.
     */
    private final RiverSDKApplicationProxy sdkProxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // the proxy returns the base context with the SDK locale applied
        super.attachBaseContext(sdkProxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sdkProxy.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkProxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        sdkProxy.onTerminate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        sdkProxy.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        sdkProxy.onTrimMemory(this, level);
    }
}
