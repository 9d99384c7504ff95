package com.lanrato.riversdk.functions.line.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.functions.line.LineApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;

import demo.MainActivity;

/**
 * sqSDKLineLogin through the router's "/line/auth" handler; then a handler of their own (the router
 * keeps one) with a LINE channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LineAuthHandlerTest {

    private final StringBuilder result = new StringBuilder();
    private final AuthCallback<Bundle> callback = new AuthCallback<Bundle>() {
        @Override
        public void onSuccess(Bundle bundle) {
            result.append("success ").append(bundle.getString("code"));
        }

        @Override
        public void onFailure(int code, String msg) {
            result.append("failure ").append(msg);
        }

        @Override
        public void onCancel() {
            result.append("cancel");
        }
    };

    /** The LINE channel as the platform config would hold it. */
    private static PlatformInfo.PlatformConfig lineChannel() throws Exception {
        Constructor<PlatformInfo.PlatformConfig> constructor =
                PlatformInfo.PlatformConfig.class.getDeclaredConstructor(String.class, String.class);
        constructor.setAccessible(true);
        return constructor.newInstance("1650000000", null);
    }

    private static Intent redirect(String query) {
        return new Intent().setData(Uri.parse("lineauth://com.gm99.dldl?" + query));
    }

    /** This build configures no LINE channel, so the game is told so and LINE is not opened. */
    @Test
    public void lineLoginFromTheGameNeedsALineChannel() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Result answer = new Result();
        game.sdk.sqSDKLineLogin(game, answer);
        assertEquals(0, (int) answer.code);
        assertEquals("LINE channel id is not set", answer.values.get("msg"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void lineAppLoginReturnsTheCodeOfItsOwnRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthHandler line = new LineAuthHandler();

        line.auth(activity, lineChannel(), 0, new Bundle(), callback);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("jp.naver.line.android", opened.intent.getPackage());
        Uri page = opened.intent.getData();
        assertEquals("1650000000", page.getQueryParameter("client_id"));

        line.onActivityResult(activity, opened.requestCode, Activity.RESULT_OK, redirect("code=c1&state=forged"));
        assertEquals("failure LINE login result does not match the request", result.toString());

        result.setLength(0);
        line.auth(activity, lineChannel(), 0, new Bundle(), callback);
        opened = shadowOf(activity).getNextStartedActivityForResult();
        String state = opened.intent.getData().getQueryParameter("state");
        line.onActivityResult(activity, LineApi.REQUEST_CODE_LOGIN, Activity.RESULT_OK, redirect("code=c2&state=" + state));
        assertEquals("success c2", result.toString());

        result.setLength(0);
        line.auth(activity, lineChannel(), 0, new Bundle(), callback);
        line.onActivityResult(activity, LineApi.REQUEST_CODE_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", result.toString());
    }

    @Test
    public void browserLoginOpensTheLoginPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthHandler line = new LineAuthHandler();

        line.auth(activity, lineChannel(), 1, new Bundle(), callback);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("access.line.me", page.getData().getHost());
        assertEquals("success null", result.toString());
    }
}
