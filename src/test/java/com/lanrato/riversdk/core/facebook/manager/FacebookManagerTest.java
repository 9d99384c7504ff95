/*
 * Drives Facebook sharing through the SDK under Robolectric. The first test calls
 * sqSDKFacebookShare and waits for a screen started for result. It checks the feed dialog's action
 * and link, then answers with an OK result and expects the award callback. The second test
 * initialises FacebookManager directly with the wrong SECRETKEY and expects the share to end with
 * "0 sign error". It then expects init without any SECRETKEY to throw IllegalArgumentException.
 * Both tests put the per-instance roleId into the share.
 */
package com.lanrato.riversdk.core.facebook.manager;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookAnswer;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.NativeProtocol;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import demo.MainActivity;

/**
 * sqSDKFacebookShare: the social host's link shared on Facebook, then the award; and the host's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    /**
     * The nanoTime suffix gives each test instance its own role id, and the same value must come
     * back as the role parameter of the shared link.
     */
    private final String roleId = "role-" + System.nanoTime();

    @Test
    public void facebookShareOfTheHostsLinkGetsTheAward() throws Exception {
        final MainActivity game = ShareTestSupport.startGame();
        final Result result = new Result();
        game.sdk.sqSDKFacebookShare(game, "fb1", "s2", roleId, "Mage", null, result);
        // The wait also ends if the callback finishes before any screen is started, so an early
        // failure does not hold the loop until the screen appears.
        await(() -> result.done() || shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = facebookScreen(game);
        // The Facebook SDK packs the dialog's action and parameters into the started intent, and
        // NativeProtocol reads them back out.
        Bundle dialog = NativeProtocol.getMethodArgumentsFromIntent(screen.intent);
        assertEquals("feed", dialog.getString(NativeProtocol.WEB_DIALOG_ACTION));
        // The sid and role passed to sqSDKFacebookShare must appear as query parameters on the
        // host's share path.
        assertEquals("https://fbapps.gamehost.example/share/dldl?sid=s2&role=" + roleId,
                dialog.getBundle(NativeProtocol.WEB_DIALOG_PARAMS).getString("link"));

        // An OK result with an empty bundle, shaped by facebookAnswer for this screen, stands for
        // a completed post.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, new Bundle()));
        await(result::done);
        // The award comes back as code 1, with a message naming the award id and the role name
        // given to the share.
        assertEquals(1, (int) result.code);
        assertEquals("award fb1 sent to Mage", result.values.get("msg"));
    }

    @Test
    public void hostRefusalsEndTheShare() throws Exception {
        MainActivity game = ShareTestSupport.startGame();
        Bundle params = new Bundle();
        params.putString("FBSOCIAL_APP_HOST", "https://fbapps.gamehost.example/");
        params.putString("SECRETKEY", "not-the-key");
        // Re-initialises the shared FacebookManager singleton with a key other than the one the
        // host accepts, so the share below is refused.
        FacebookManager.getInstance().init(params);
        // A one-element array lets the lambda store its outcome, which is compared as a single
        // "code message" string.
        final String[] finished = new String[1];
        FacebookManager.getInstance().shareContent(game, new ShareAwardInfo("s2", roleId, "Mage", "fb1"), null,
                (code, message) -> finished[0] = code + " " + message);
        await(() -> finished[0] != null);
        assertEquals("0 sign error", finished[0]);

        // With SECRETKEY removed, init must throw IllegalArgumentException; reaching the empty
        // catch is how the test passes.
        params.remove("SECRETKEY");
        try {
            FacebookManager.getInstance().init(params);
            fail("init without a secret key");
        } catch (IllegalArgumentException expected) {
        }
    }
}
