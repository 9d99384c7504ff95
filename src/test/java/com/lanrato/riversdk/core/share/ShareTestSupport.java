package com.lanrato.riversdk.core.share;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import demo.MainActivity;

/**
 * What the share tests share: waiting for callbacks, an image on disk, a signed-in Facebook user and
 * the answer of a Facebook screen.
 */
public class ShareTestSupport {

    /**
     * Runs the main looper until the condition holds; network callbacks come on other threads.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Idles before the time check, so work posted by the last round is run before a
            // timeout is declared.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
        // One more idle runs main-thread work posted together with the answer; TestStore.await
        // does not do this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File writeImage(Activity activity, String name) throws Exception {
        // Written to the activity's cache directory; the same name overwrites the earlier file.
        File image = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 image; the quality of 100 does not matter for lossless PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /**
     * Robolectric grants no permission by itself, and the Facebook SDK keeps the application of the
     * test that first started it: the SDK is started again on this test's application, whose Graph
     * calls go to the stand-in.
     */
    public static void prepareFacebook() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        // Clearing the SDK's private static flag lets init below start it again on this
        // application.
        initialized.set(null, false);
        FacebookWrapper.getInstance().init(application, SdkState.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
        // Graph calls then go to graph.gamehost.example, a host that GraphConnections wraps.
        FacebookSdk.setFacebookDomain("gamehost.example");
        // Does nothing after the first call in the JVM.
        GraphConnections.install();
    }

    /**
     * The game as its launcher starts it, on a new device, with Facebook ready for this test.
     */
    public static MainActivity startGame() throws Exception {
        // A new device id for each game, so state kept per device by earlier tests is not reused.
        MainActivity game = Gm99LoginManagerImplTest.startGame("dev" + System.nanoTime());
        prepareFacebook();
        return game;
    }

    /**
     * A Facebook user signed in earlier with the friends permission; Graph calls go to the stand-in.
     */
    public static AccessToken signInFacebook(String token) {
        // The user id is "fb-" plus the token. The token and its data access both expire an hour
        // after now (3600000 ms).
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                Arrays.asList("public_profile", "user_friends"), Collections.<String>emptyList(),
                Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), new Date(System.currentTimeMillis() + 3600000L));
        // Replaces any user signed in earlier in the JVM.
        AccessToken.setCurrentAccessToken(accessToken);
        return accessToken;
    }

    /**
     * The Facebook screen the activity opened; fails when none was.
     */
    public static ShadowActivity.IntentForResult facebookScreen(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A null result fails with "null" in the message; only the class name of the screen is
        // checked.
        if (started == null || !"com.facebook.FacebookActivity".equals(started.intent.getComponent().getClassName())) {
            fail("no Facebook screen opened: " + started);
        }
        return started;
    }

    /**
     * What the Facebook screen sends back: the result values, or a cancel when values is null.
     */
    public static Intent facebookAnswer(ShadowActivity.IntentForResult screen, Bundle values) {
        // Values present mean success with no error; null values mean a cancel.
        return NativeProtocol.createProtocolResultIntent(screen.intent, values,
                values == null ? new FacebookOperationCanceledException() : null);
    }

    /**
     * Keeps the result the game is given.
     */
    public static class Result extends SDKCallback {
        /**
         * Volatile because onResult may run on another thread while await polls.
         */
        public volatile Integer code;
        public volatile Map<String, String> values;

        @Override
        public void onResult(int statusCode, Map<String, String> result) {
            values = result;
            // Written after values, so once done() is true the values are visible.
            code = statusCode;
        }

        public boolean done() {
            return code != null;
        }
    }
}
