/*
 * Starts the demo game, signs in a Facebook user whose token ends in a per-test suffix, calls the
 * game's social SDK methods and polls the Result callbacks until they are answered. Where a call
 * opens the Facebook screen, the test finds the started intent and returns a result intent built
 * from a Bundle of answer values, standing in for the screen's reply.
 */
package com.lanrato.riversdk.core.share;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookAnswer;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import demo.MainActivity;

/**
 * The social calls GM99SDKApi leaves to BaseSDKApi, answered through SocialShareManager: Facebook
 * friends and invites, deep link, share without award, Kakao share.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own suffix and its
     * tokens and Facebook ids differ from those of other tests.
     */
    private final String run = String.valueOf(System.nanoTime());

    @Test
    public void friendInfoListsOtherPlayers() throws Exception {
        MainActivity game = ShareTestSupport.startGame();
        ShareTestSupport.signInFacebook("other-" + run);
        Result other = new Result();
        // The first request, made as another user, yields that user's fb_name. The second
        // request's friend list is expected to contain it.
        game.sdk.sqSDKFBInGameFriendInfo(game, other);
        await(other::done);

        ShareTestSupport.signInFacebook("me-" + run);
        Result mine = new Result();
        game.sdk.sqSDKFBInGameFriendInfo(game, mine);
        await(mine::done);
        // The server's msg is passed as the assertion message, so a failing code shows why.
        assertEquals(mine.values.get("msg"), 1, (int) mine.code);
        assertEquals("fb-me-" + run, mine.values.get("fbid"));
        assertEquals("me-" + run, mine.values.get("accessToken"));
        assertTrue(mine.values.get("friendsInfo").contains("\"name\":\"" + other.values.get("fb_name") + "\""));
        // The caller's own name must not appear among its friends.
        assertFalse(mine.values.get("friendsInfo").contains(mine.values.get("fb_name")));
    }

    @Test
    public void inviteReturnsTheFriendsReached() throws Exception {
        MainActivity game = ShareTestSupport.startGame();
        ShareTestSupport.signInFacebook("inviter-" + run);
        Result result = new Result();
        game.sdk.sqSDKInviteFBFriends(game, "Come and play", "100001", result);
        // The invite opens FacebookActivity for a result. facebookScreen fails the test if
        // anything else was started.
        ShadowActivity.IntentForResult screen = facebookScreen(game);
        Bundle sent = new Bundle();
        // The answer carries the request id and the recipients as indexed to[n] keys. The game is
        // expected to report them as a JSON array in the same order.
        sent.putString("request", "req-2");
        sent.putString("to[0]", "100001");
        sent.putString("to[1]", "100002");
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, sent));
        await(result::done);
        assertEquals(1, (int) result.code);
        assertEquals("[\"100001\",\"100002\"]", result.values.get("friendsId"));
    }

    /** The link that opened the game is kept for it; a plain start has none. */
    @Test
    public void deepLinkOfTheLaunch() throws Exception {
        MainActivity game = ShareTestSupport.startGame();
        Result none = new Result();
        // A plain launch carries no link, so the call answers code 0 with the localized failure
        // text.
        game.sdk.sqSDKGetDeepLinkData(game, game.getIntent(), none);
        assertEquals(0, (int) none.code);
        assertEquals(ResourceUtils.getString(game, "r1_get_deeplink_fail"), none.values.get("msg"));

        Uri link = Uri.parse("https://dldl.example/team?id=7");
        // A second game is launched by an ACTION_VIEW intent with the link. The call below is
        // given an empty Intent, so the link it returns must be the one kept from the launch.
        game = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Result linked = new Result();
        game.sdk.sqSDKGetDeepLinkData(game, new Intent(), linked);
        assertEquals(1, (int) linked.code);
        assertEquals(link.toString(), linked.values.get("deeplink_url"));
    }

    /** Share without award (title, subtitle, image): a Facebook photo post; Kakao's content goes to KakaoTalk. */
    @Test
    public void shareWithoutAwardAndKakaoShare() throws Exception {
        MainActivity game = ShareTestSupport.startGame();
        ShareTestSupport.signInFacebook("photo-" + run);
        Result photo = new Result();
        // The image is an 8x8 PNG written to the game's cache directory.
        game.sdk.sqSDKShareToSocialAPP(game, SocialType.FACEBOOK_TYPE, "Title", "Sub",
                ShareTestSupport.writeImage(game, "p.png").getPath(), photo);
        ShadowActivity.IntentForResult screen = facebookScreen(game);
        Bundle posted = new Bundle();
        posted.putString("post_id", "post-9");
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, posted));
        await(photo::done);
        assertEquals(1, (int) photo.code);
        // The dialog's post_id is expected to come back under the key postId.
        assertEquals("post-9", photo.values.get("postId"));

        Result kakao = new Result();
        // Kakao share is answered at once, so the code is checked without await, and the KakaoTalk
        // intent is already started.
        game.sdk.sqSDKKakaoShare(game, "t1", "https://dldl.example/k", "https://dldl.example/i.png", "Title", "Desc", kakao);
        assertEquals(1, (int) kakao.code);
        Intent talk = shadowOf(game).getNextStartedActivity();
        assertEquals("com.kakao.talk", talk.getPackage());
        assertEquals("Title", talk.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description, a newline and then the link.
        assertEquals("Desc\nhttps://dldl.example/k", talk.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://dldl.example/i.png"), talk.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
