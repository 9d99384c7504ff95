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
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * sqSDKFacebookShare: init with the social host and key, then a link share with award.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FacebookManagerTest {

    private Activity activity;
    private final String roleId = "role-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.prepareFacebook();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo.getInstance().init(activity);
        UserInfo.getInstance().setAccountId("10087");
    }

    private Finished share(String secretKey) {
        Bundle params = new Bundle();
        params.putString("FBSOCIAL_APP_HOST", "https://fbapps.gamehost.example/");
        params.putString("SECRETKEY", secretKey);
        Finished finished = new Finished();
        FacebookManager.getInstance().init(params);
        FacebookManager.getInstance().shareContent(activity, new ShareAwardInfo("s2", roleId, "Mage", "fb1"), null, finished);
        return finished;
    }

    @Test
    public void linkShareFromTheHostGetsTheAward() throws Exception {
        final Finished finished = share("YOUR_SECRET_KEY");
        await(() -> finished.code != null || shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = facebookScreen(activity);
        Bundle dialog = NativeProtocol.getMethodArgumentsFromIntent(screen.intent);
        assertEquals("feed", dialog.getString(NativeProtocol.WEB_DIALOG_ACTION));
        assertEquals("https://fbapps.gamehost.example/share/dldl?sid=s2&role=" + roleId,
                dialog.getBundle(NativeProtocol.WEB_DIALOG_PARAMS).getString("link"));

        FacebookWrapper.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, facebookAnswer(screen, new Bundle()));
        await(() -> finished.code != null);
        assertEquals(1, (int) finished.code);
        assertEquals("award fb1 sent to Mage", finished.message);
    }

    @Test
    public void hostRefusalsEndTheShare() throws Exception {
        final Finished wrongKey = share("not-the-key");
        await(() -> wrongKey.code != null);
        assertEquals(0, (int) wrongKey.code);
        assertEquals("sign error", wrongKey.message);

        Bundle noKey = new Bundle();
        noKey.putString("FBSOCIAL_APP_HOST", "https://fbapps.gamehost.example/");
        try {
            FacebookManager.getInstance().init(noKey);
            fail("init without a secret key");
        } catch (IllegalArgumentException expected) {
        }
    }

    static class Finished implements ShareCallback {
        volatile Integer code;
        volatile String message;

        @Override
        public void onFinished(int resultCode, String message) {
            this.message = message;
            this.code = resultCode;
        }
    }
}
