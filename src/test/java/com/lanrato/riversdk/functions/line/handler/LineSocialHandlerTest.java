package com.lanrato.riversdk.functions.line.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.ResultCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.router.RiverRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * LINE share through the router's "/line/social" handler, which no SDK call of this build reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LineSocialHandlerTest {

    /**
     * Each callback appends its outcome and code, so assertions compare a single string.
     */
    private final StringBuilder result = new StringBuilder();
    private final ResultCallback<Bundle> callback = new ResultCallback<Bundle>() {
        @Override
        public void onSuccess(Bundle bundle) {
            result.append("success");
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            result.append("failure ").append(errorCode);
        }

        @Override
        public void onCancel() {
            result.append("cancel");
        }

        @Override
        public void onError(int errorCode, String errorMessage, Map<String, Object> extData) {
            result.append("error ").append(errorCode);
        }
    };

    /**
     * navigateTo is called with a null context, request code -1 and no callback. It returns the
     * handler registered for "/line/social".
     */
    private SocialHandler lineHandler() {
        RiverRouter router = RiverRouter.getInstance();
        return (SocialHandler) router.navigateTo(null, router.build("/line/social"), -1, null);
    }

    @Test
    public void shareOpensLineWithTheMessageOrImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialHandler line = lineHandler();
        assertTrue(line.supportsShare());

        ShareContent content = new ShareContent();
        content.text = "Come";
        content.link = "https://dldl.example/invite";
        line.shareContent(activity, null, content, callback);
        assertEquals("success", result.toString());
        // The text and link are joined with two spaces, then URL-encoded. "Come" + "  " + the link
        // becomes Come%20%20https%3A%2F%2Fdldl.example%2Finvite.
        assertEquals("line://msg/text/Come%20%20https%3A%2F%2Fdldl.example%2Finvite", shadowOf(activity).getNextStartedActivity().getDataString());

        result.setLength(0);
        line.share(activity, null, "/data/shot.png", "title", callback);
        assertEquals("success", result.toString());
        assertEquals("line://msg/image/data/shot.png", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareFailsWithoutLineAndUnsupportedCallsSaySo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities(true) makes startActivity fail when no activity resolves the intent,
        // which acts as LINE not being installed. The share then reports failure with code 0.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SocialHandler line = lineHandler();
        ShareContent content = new ShareContent();
        content.text = "Come";
        line.shareContent(activity, null, content, callback);
        assertEquals("failure 0", result.toString());

        result.setLength(0);
        line.logout(activity, null, callback);
        // logout is not supported by this handler, so it reports the NOT_SUPPORTED code.
        assertEquals("failure " + SocialHandler.NOT_SUPPORTED, result.toString());
    }
}
