/*
 * Drives the award-form social share end to end under Robolectric. Each test starts the game
 * activity and calls sqSDKShareToSocialAPP through the share helper with a fresh Result callback.
 * It then waits until that callback has an answer or a screen has been started for a result.
 * Facebook shares pause at that screen until the test answers it with receiveResult. KakaoTalk and
 * LINE shares finish on their own and leave a started intent for the test to inspect.
 */
package com.lanrato.riversdk.gm99.share;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookAnswer;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookScreen;
import static com.lanrato.riversdk.core.share.ShareTestSupport.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.core.share.SocialType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import demo.MainActivity;

/**
 * sqSDKShareToSocialAPP (award form): the share GM99SDKApi runs in the background through
 * ShareActionHandler; Facebook's answers come back through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionHandlerTest {

    private MainActivity activity;
    /**
     * The nanosecond suffix gives each test instance its own role id, which also goes into the
     * Facebook sign-in names and the expected Kakao share text.
     */
    private final String roleId = "role-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        activity = ShareTestSupport.startGame();
    }

    private Result share(SocialType type, String awardId, String imagePath) {
        Result result = new Result();
        // The call returns before the share finishes, so callers must wait on the Result; server
        // "s1" and role name "Hero" reappear in the expected award message and share text.
        activity.sdk.sqSDKShareToSocialAPP(activity, type, awardId, imagePath, "s1", roleId, "Hero", result);
        return result;
    }

    private ShadowActivity.IntentForResult awaitFacebookScreen(final Result result) throws Exception {
        // Waits for either outcome because a refused share ends without ever starting the Facebook
        // screen; the next line then fails with the refusal's code and message instead of looking
        // for a screen that never came.
        await(() -> result.done() || shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertNull(result.values == null ? null : result.values.get("msg"), result.code);
        return facebookScreen(activity);
    }

    @Test
    public void facebookImageShareGetsTheAwardOnce() throws Exception {
        // Each test signs in under a name built from its own role id.
        ShareTestSupport.signInFacebook("share-" + roleId);
        File image = writeImage(activity, "fb.png");

        Result first = share(SocialType.FACEBOOK_TYPE, "a7", image.getPath());
        ShadowActivity.IntentForResult screen = awaitFacebookScreen(first);
        Bundle posted = new Bundle();
        posted.putString("post_id", "post-1");
        // Answering with RESULT_OK and a post_id bundle stands for a completed post, which earns
        // award a7 with code 1.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, posted));
        await(first::done);
        assertEquals(1, (int) first.code);
        assertEquals("award a7 sent to Hero", first.values.get("msg"));

        // Repeats the same award id with the same post answer; this time the code is 0 and the
        // message says the award was already received.
        Result again = share(SocialType.FACEBOOK_TYPE, "a7", image.getPath());
        screen = awaitFacebookScreen(again);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, posted));
        await(again::done);
        assertEquals(0, (int) again.code);
        assertEquals("award already received", again.values.get("msg"));
    }

    @Test
    public void facebookCancelEndsWithoutAward() throws Exception {
        ShareTestSupport.signInFacebook("cancel-" + roleId);
        Result result = share(SocialType.FACEBOOK_TYPE, "a8", writeImage(activity, "fb.png").getPath());
        ShadowActivity.IntentForResult screen = awaitFacebookScreen(result);
        // A cancelled screen ends with code -1, unlike the 0 returned for refused shares.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, facebookAnswer(screen, null));
        await(result::done);
        assertEquals(-1, (int) result.code);
    }

    /** The Kakao handler hands the share to KakaoTalk, the image (own or the host's) with it. */
    @Test
    public void kakaoShareWithAndWithoutImageGetsTheAward() throws Exception {
        File image = writeImage(activity, "kakao.png");
        Result result = share(SocialType.KAKAO_TYPE, "k1", image.getPath());
        await(result::done);
        // The message is the assertion text, so a failure shows why the award was not given.
        assertEquals(result.values.get("msg"), 1, (int) result.code);
        Intent kakao = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", kakao.getPackage());
        // KakaoTalk may read the image through the app's file provider
        assertEquals(Uri.parse("content://com.gm99.dldl.fileprovider/cache/kakao.png"),
                kakao.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mask checks only the read-grant bit, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, kakao.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("image/*", kakao.getType());
        assertEquals("Join Hero on server s1\nhttps://mfbapps.gameportal.example/share/dldl?sid=s1&role=" + roleId,
                kakao.getStringExtra(Intent.EXTRA_TEXT));

        // With a null image path, the stream becomes the fixed remote image asserted below instead
        // of a file provider URI.
        Result noImage = share(SocialType.KAKAO_TYPE, "k2", null);
        await(noImage::done);
        assertEquals(noImage.values.get("msg"), 1, (int) noImage.code);
        assertEquals(Uri.parse("https://mfbapps.gameportal.example/share/dldl.png"),
                shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // no app takes the share: no award
        shadowOf(activity.getApplication()).checkActivities(true);
        Result noApp = share(SocialType.KAKAO_TYPE, "k3", null);
        await(noApp::done);
        assertEquals(0, (int) noApp.code);
    }

    @Test
    public void lineImageShareOpensLine() throws Exception {
        File image = writeImage(activity, "line.png");
        Result result = share(SocialType.LINE_TYPE, "l1", image.getPath());
        await(result::done);
        assertEquals(1, (int) result.code);
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals("line://msg/image" + image.getPath(), line.getDataString());
    }

    @Test
    public void refusedShares() throws Exception {
        // A path to a file that does not exist is refused with code 0 and the image-not-found
        // string before any screen opens.
        Result missingImage = share(SocialType.FACEBOOK_TYPE, "a9", "/no/such.png");
        await(missingImage::done);
        assertEquals(0, (int) missingImage.code);
        assertEquals(ResourceUtils.getString(activity, "r1_social_image_not_found"), missingImage.values.get("msg"));

        // Messenger is refused as an empty share link even when a real image file is given.
        Result messenger = share(SocialType.MESSENGER_TYPE, "m1", writeImage(activity, "m.png").getPath());
        await(messenger::done);
        assertEquals(0, (int) messenger.code);
        assertEquals(ResourceUtils.getString(activity, "r1_social_share_link_is_empty"), messenger.values.get("msg"));

        // With no type and a missing image, the invalid-type message comes back, so the type is
        // checked before the image.
        Result noType = share(null, "n1", "/no/such.png");
        await(noType::done);
        assertEquals(0, (int) noType.code);
        assertEquals(ResourceUtils.getString(activity, "r1_social_invalid_type"), noType.values.get("msg"));
    }
}
