package com.lanrato.riversdk.core.facebook.social;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookAnswer;
import static com.lanrato.riversdk.core.share.ShareTestSupport.facebookScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.internal.NativeProtocol;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemView;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * sqSDKPresentFacebookSocialCenter: the centre opens with the bundles the SDK gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FacebookSocialActivityTest {

    private final String run = String.valueOf(System.nanoTime());

    @Test
    public void centreListsFriendsAndOffersInviteAndShare() throws Exception {
        ShareTestSupport.prepareFacebook();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo.getInstance().init(game);
        UserInfo.getInstance().setAccountId("10088");
        final String friendName = signInAndGetName(game, "friend-" + run);
        ShareTestSupport.signInFacebook("me-" + run);

        Bundle params = new Bundle();
        params.putString("serverId", "s3");
        params.putString("roleId", "role-" + run);
        params.putString("roleName", "Hero");
        Bundle request = new Bundle();
        request.putString("FBSOCIAL_APP_HOST", "https://fbapps.gamehost.example/");
        request.putString("SECRETKEY", "YOUR_SECRET_KEY");
        Intent intent = new Intent(game, FacebookSocialActivity.class)
                .putExtra("PARAMS_BUNDLE", params).putExtra("REQUEST_BUNDLE", request);
        final FacebookSocialActivity centre = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();

        ViewGroup menu = (ViewGroup) centre.findViewById(ResourceUtils.getResourceId(centre, "ll_social_menu"));
        assertEquals(3, menu.getChildCount());
        assertTrue(menu.getChildAt(0) instanceof SocialItemView);

        final ListView list = (ListView) centre.findViewById(ResourceUtils.getResourceId(centre, "lv_social_friends"));
        await(() -> names(list).contains(friendName));

        menu.getChildAt(1).performClick();
        centre.findViewById(ResourceUtils.getResourceId(centre, "btn_social_action")).performClick();
        ShadowActivity.IntentForResult screen = facebookScreen(centre);
        assertEquals("apprequests", NativeProtocol.getMethodArgumentsFromIntent(screen.intent).getString(NativeProtocol.WEB_DIALOG_ACTION));
        Bundle sent = new Bundle();
        sent.putString("request", "req-1");
        sent.putString("to[0]", "100001");
        shadowOf(centre).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, sent));
        assertEquals(ResourceUtils.getString(centre, "i1_sdk_fb_social_invite_success"), ShadowToast.getTextOfLatestToast());

        menu.getChildAt(2).performClick();
        centre.findViewById(ResourceUtils.getResourceId(centre, "btn_social_action")).performClick();
        await(() -> shadowOf(centre).peekNextStartedActivityForResult() != null);
        screen = facebookScreen(centre);
        shadowOf(centre).receiveResult(screen.intent, Activity.RESULT_OK, facebookAnswer(screen, new Bundle()));
        await(() -> "award sent to Hero".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A player who signed in before, so that the others find them among their friends. */
    private String signInAndGetName(Activity activity, String token) throws Exception {
        ShareTestSupport.signInFacebook(token);
        final String[] name = new String[1];
        FacebookWrapper.getInstance().facebookLogin(activity, true, FacebookWrapper.LOGIN_REUSE_SESSION,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle user) {
                        name[0] = user.getString("name");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        name[0] = "failed: " + msg;
                    }

                    @Override
                    public void onCancel() {
                        name[0] = "cancel";
                    }
                });
        await(() -> name[0] != null);
        assertTrue(name[0], name[0].startsWith("Player "));
        return name[0];
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }
}
