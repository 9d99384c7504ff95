/*
 * Tests LINE login. The game's sqSDKLineLogin opens the LINE app for a result, and the test
 * answers it with lineauth redirect intents through the shadow activity. The answers check that
 * the state echoed back must match the request, and they cover success and cancel. The second test
 * calls LineAuthHandler directly and records callback outcomes as text.
 */
package com.lanrato.riversdk.functions.line.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import demo.MainActivity;

/**
 * sqSDKLineLogin through AuthManager's "/line/auth" handler; then a handler of its own for the
 * browser login, with the game's LINE channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LineAuthHandlerTest {

    /**
     * Each callback appends its outcome, so one string shows which path ran and with what value.
     */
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

    /**
     * Builds a LINE answer: a lineauth Uri whose query carries the code and state.
     */
    private static Intent redirect(String query) {
        return new Intent().setData(Uri.parse("lineauth://com.gm99.dldl?" + query));
    }

    /** LINE opens with the configured channel; its answer comes back through MainActivity. */
    @Test
    public void lineLoginFromTheGameAnswersTheCodeOfItsOwnRequest() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Result forged = new Result();
        game.sdk.sqSDKLineLogin(game, forged);
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("jp.naver.line.android", opened.intent.getPackage());
        // The channel id from the game's configuration is sent as client_id.
        assertEquals("YOUR_LINE_CHANNEL_ID", opened.intent.getData().getQueryParameter("client_id"));
        // The state "forged" differs from the one this request sent, so the result is code 0 with
        // the mismatch message.
        shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, redirect("code=c1&state=forged"));
        assertEquals(0, (int) forged.code);
        assertEquals("LINE login result does not match the request", forged.values.get("msg"));

        Result answer = new Result();
        game.sdk.sqSDKLineLogin(game, answer);
        opened = shadowOf(game).getNextStartedActivityForResult();
        // Echoing the request's own state back makes the code c2 succeed with code 1.
        String state = opened.intent.getData().getQueryParameter("state");
        shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, redirect("code=c2&state=" + state));
        assertEquals(1, (int) answer.code);
        assertEquals("c2", answer.values.get("code"));

        Result cancel = new Result();
        game.sdk.sqSDKLineLogin(game, cancel);
        // A cancelled result with no data intent maps to code -1.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(-1, (int) cancel.code);
    }

    @Test
    public void browserLoginOpensTheLoginPage() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AuthHandler line = new LineAuthHandler();

        // Called with request code 1 and an empty Bundle.
        line.auth(activity, PlatformInfo.platformConfigs.get(PlatformInfo.Platform.LINE), 1, new Bundle(), callback);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("access.line.me", page.getData().getHost());
        // Success is reported as soon as the browser opens, with no code yet. Appending the null
        // string gives "success null".
        assertEquals("success null", result.toString());
    }
}
