/*
 * Walks the Facebook social centre from start to end under Robolectric. One Facebook account signs
 * in and fetches its in-game friend info, keeping its fb_name, and then a second account signs in.
 * Opening the centre before any game login only shows a toast. After a guest login, the centre is
 * started for result and built from that intent. The test checks the three-entry menu, waits for
 * the first account's name in the friend list, and then uses the second and third entries. These
 * send an app request and a share, and each is answered with an OK Facebook result.
 */
package com.lanrato.riversdk.core.facebook.social;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookAnswer;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.internal.NativeProtocol;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemView;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;

/**
 * sqSDKPresentFacebookSocialCenter: the centre opens for a logged-in player, lists friends who play,
 * invites and shares for the award.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialActivityTest {

    /**
     * The nanoTime suffix keeps this run's Facebook user names and role id apart from those of
     * other runs.
     */
    private final String run = String.valueOf(System.nanoTime());

    @Test
    public void centreOpensForAPlayerAndListsFriendsInvitesAndShares() throws Exception {
        MainActivity game = ShareTestSupport.startGame();
        // The first account's friend info is fetched while it is signed in, so its fb_name can
        // later be found in the second account's friend list.
        ShareTestSupport.signInFacebook("friend-" + run);
        Result friend = new Result();
        game.sdk.sqSDKFBInGameFriendInfo(game, friend);
        await(friend::done);
        ShareTestSupport.signInFacebook("me-" + run);

        game.sdk.sqSDKPresentFacebookSocialCenter(game, "s3", "role-" + run, "Hero");
        // Before any game login, the centre call shows the login-info toast.
        assertEquals(ResourceUtils.getString(game, "a1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        Result login = new Result();
        game.sdk.sqSDKGuestLogin(game, login);
        await(login::done);
        game.sdk.sqSDKPresentFacebookSocialCenter(game, "s3", "role-" + run, "Hero");
        // Robolectric does not launch activities that are started, so the centre is built from the
        // intent the game started for result.
        final FacebookSocialActivity centre = Robolectric.buildActivity(FacebookSocialActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();

        ViewGroup menu = (ViewGroup) centre.findViewById(ResourceUtils.getResourceId(centre, "ll_social_menu"));
        // There are exactly three menu entries; index 1 is used for inviting and index 2 for
        // sharing.
        assertEquals(3, menu.getChildCount());
        assertTrue(menu.getChildAt(0) instanceof SocialItemView);
        final ListView list = (ListView) centre.findViewById(ResourceUtils.getResourceId(centre, "lv_social_friends"));
        // The friend list fills in asynchronously, so the test polls until an adapter item's
        // string equals the name from the friend info call.
        await(() -> names(list).contains(friend.values.get("fb_name")));

        // Choosing the second entry makes the shared action button open the apprequests dialog.
        menu.getChildAt(1).performClick();
        centre.findViewById(ResourceUtils.getResourceId(centre, "btn_social_action")).performClick();
        ShadowActivity.IntentForResult screen = facebookScreen(centre);
        assertEquals("apprequests", NativeProtocol.getMethodArgumentsFromIntent(screen.intent).getString(NativeProtocol.WEB_DIALOG_ACTION));
        Bundle sent = new Bundle();
        sent.putString("request", "req-1");
        sent.putString("to[0]", "100001");
        // A sent request answers with its request id and its recipients under keys to[0], to[1]
        // and so on; here there is one recipient.
        shadowOf(centre).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, sent));
        assertEquals(ResourceUtils.getString(centre, "i1_sdk_fb_social_invite_success"), ShadowToast.getTextOfLatestToast());

        menu.getChildAt(2).performClick();
        centre.findViewById(ResourceUtils.getResourceId(centre, "btn_social_action")).performClick();
        // The share screen appears only after asynchronous work, so the test waits for it, whereas
        // the invite screen was read right after the click.
        await(() -> shadowOf(centre).peekNextStartedActivityForResult() != null);
        screen = facebookScreen(centre);
        shadowOf(centre).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, new Bundle()));
        // The award toast appears only once the share result is handled, so the test polls for it
        // instead of asserting at once.
        await(() -> "award sent to Hero".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Collects the string form of each adapter item, which is what the friend's fb_name is
     * compared against.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }
}
