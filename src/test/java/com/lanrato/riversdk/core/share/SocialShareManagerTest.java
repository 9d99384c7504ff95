package com.lanrato.riversdk.core.share;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookAnswer;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Facebook friends and invite calls the SDK answers through SocialShareManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SocialShareManagerTest {

    private Activity activity;
    private final String run = String.valueOf(System.nanoTime());

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.prepareFacebook();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo.getInstance().init(activity);
    }

    @Test
    public void friendInfoListsOtherPlayers() throws Exception {
        ShareTestSupport.signInFacebook("other-" + run);
        Result other = new Result();
        SocialShareManager.getInstance().getFBFriendInfo(activity, other);
        await(other::done);

        ShareTestSupport.signInFacebook("me-" + run);
        Result mine = new Result();
        SocialShareManager.getInstance().getFBFriendInfo(activity, mine);
        await(mine::done);
        assertEquals(mine.values.get("msg"), 1, (int) mine.code);
        assertEquals("fb-me-" + run, mine.values.get("fbid"));
        assertEquals("me-" + run, mine.values.get("accessToken"));
        assertTrue(mine.values.get("friendsInfo"), mine.values.get("friendsInfo").contains("\"name\":\"" + other.values.get("fb_name") + "\""));
        assertFalse(mine.values.get("friendsInfo").contains(mine.values.get("fb_name")));
    }

    @Test
    public void inviteReturnsTheFriendsReached() throws Exception {
        ShareTestSupport.signInFacebook("inviter-" + run);
        Result result = new Result();
        SocialShareManager.getInstance().inviteFBFriends(activity, "Join", "Come and play", result);
        ShadowActivity.IntentForResult screen = facebookScreen(activity);
        Bundle sent = new Bundle();
        sent.putString("request", "req-2");
        sent.putString("to[0]", "100001");
        sent.putString("to[1]", "100002");
        FacebookWrapper.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, facebookAnswer(screen, sent));
        await(result::done);
        assertEquals(1, (int) result.code);
        assertEquals("[\"100001\",\"100002\"]", result.values.get("friendsId"));
    }
}
