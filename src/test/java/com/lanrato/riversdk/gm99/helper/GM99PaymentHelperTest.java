/*
 * Drives the game's web-page entry points through MainActivity's sdk and checks two things for
 * each one: the Intent it starts for WebViewActivity, and the URL that activity then loads. Most
 * tests first sign in as a guest and report server s3 with role r42, because the pages build their
 * query parameters from the account's server token and that server code. The signed-out test
 * expects every entry to be refused with a toast. The shared viewEvents buffer records
 * ShowViewCallback calls in order, so a page's lifecycle can be checked as one exact string.
 */
package com.lanrato.riversdk.gm99.helper;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewActivityTest;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImplTest;

import demo.MainActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The web pages the game opens through MainActivity's GM99SDKApi: each in WebViewActivity at the
 * URL built from the signed-in player, the page reachable on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GM99PaymentHelperTest {

    /**
     * Recreated in setUp by startGame, which also drops the UserInfo singleton, so no signed-in
     * user carries over from an earlier test.
     */
    private MainActivity game;
    /**
     * Server token read right after the guest login; the loginName and loginAccount parameters and
     * the start of "params" are compared against it.
     */
    private String account;
    /**
     * Each callback appends one word and a trailing space, so order and count show in a single
     * string: one show then one dismiss gives "show dismiss ".
     */
    private final StringBuilder viewEvents = new StringBuilder();
    /**
     * Handed to every entry that accepts a ShowViewCallback; the same instance is reused across
     * pages within a test, so the buffer keeps growing.
     */
    private final ShowViewCallback viewCallback = new ShowViewCallback() {
        @Override
        public void onViewShow() {
            viewEvents.append("show ");
        }

        @Override
        public void onViewDismiss() {
            viewEvents.append("dismiss ");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The System.nanoTime suffix gives each test its own device id, so the guest login creates
        // a new account instead of reusing one from another test.
        game = Gm99LoginManagerImplTest.startGame("dev" + System.nanoTime());
    }

    /** The player signs in as a guest. */
    private void signIn() throws Exception {
        // The guest login answers asynchronously; await polls done until the Result has been
        // filled.
        Result login = new Result();
        game.sdk.sqSDKGuestLogin(game, login);
        await(login::done);
        // Read only after await returns, so the token belongs to the account this login just
        // created.
        account = UserInfo.getInstance().getServerToken();
    }

    /** The player signs in and enters server s3 as r42. */
    private void enterServer() throws Exception {
        signIn();
        // The tests read the server code and role from the page URLs right after this call without
        // waiting; the float-view test waits separately for the float view URL.
        game.sdk.sqSDKReportServerCode(game, "s3", "r42", "Ann & Bob");
    }

    /** The web page the entry started, created as the system would. */
    private ActivityController<WebViewActivity> startedPage() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next page
        // started. With none started it returns null and the getComponent call fails the test.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent lets WebViewActivity read the extras the SDK put in
        // it. setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static Uri loadedUrl(ActivityController<WebViewActivity> page) {
        // findWebView locates the page's web view; the shadow's last loaded URL is parsed so path
        // and query parameters can be checked separately.
        return Uri.parse(shadowOf(WebViewActivityTest.findWebView(page.get())).getLastLoadedUrl());
    }

    @Test
    public void userCentre_signedInPageOnServer_showAndDismissTold() throws Exception {
        enterServer();
        game.sdk.sqSDKPresentUserCenterView(game, viewCallback);
        ActivityController<WebViewActivity> page = startedPage();

        // The page must host the SDK's own web view subclass, identified by its simple class name.
        assertEquals("GM99SDKWebview", WebViewActivityTest.findWebView(page.get()).getClass().getSimpleName());
        Uri url = loadedUrl(page);
        assertEquals("/login/dirLogin", url.getPath());
        assertEquals(account, url.getQueryParameter("loginName"));
        // forward carries a second, encoded URL; parsing it lets the user-centre path and its own
        // parameters be checked.
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("/center/mobile", forward.getPath());
        // params joins the token, 100 and the server code with asterisks; for a token "abc" on s3
        // it is "abc*100*s3".
        assertEquals(account + "*100*s3", forward.getQueryParameter("params"));
        assertEquals("r42", forward.getQueryParameter("roleId"));
        assertEquals("show ", viewEvents.toString());

        // The passport accepts the session token and forwards to the user centre.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            assertEquals("/center/mobile", response.request().url().encodedPath());
            assertTrue(response.body().string().contains(account + "*100*s3"));
        }

        // Taking the page through pause, stop and destroy must produce exactly one dismiss.
        // Afterwards the WEBVIEW callback slot must be empty, so the game's callback is not kept
        // past the page.
        page.pause().stop().destroy();
        assertEquals("show dismiss ", viewEvents.toString());
        assertNull(SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null));
    }

    @Test
    public void signedOut_pagesAskToSignInFirst() {
        // No sign-in happens in this test, so all six entries run with no account.
        game.sdk.sqSDKPresentUserCenterView(game, viewCallback);
        game.sdk.sqSDKPresentOnlineChatView(game);
        game.sdk.sqSDKPresentFAQView(game, viewCallback);
        game.sdk.sqSDKOpenWebFloatView(game, "s3", "r42", "Ann");
        game.sdk.sqSDKPresentUserBindCenter(game, viewCallback);
        game.sdk.sqSDKOpenGameHelper(game);

        // None of them starts an activity. Each one shows one toast, which gives the count of 6,
        // and the latest toast is the sign-in prompt.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals(ResourceUtils.getString(game, "a1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null));
    }

    @Test
    public void onlineChat_opensForThePlayersAccountAndServer() throws Exception {
        enterServer();
        game.sdk.sqSDKPresentOnlineChatView(game);

        Uri chat = loadedUrl(startedPage());
        // clearQuery strips the parameters so the base address can be compared as an exact string.
        assertEquals("https://mchatkf.gameportal.example/v2/", chat.buildUpon().clearQuery().build().toString());
        assertEquals(account, chat.getQueryParameter("loginAccount"));
        assertEquals("s3", chat.getQueryParameter("serverId"));
        // sdkTokenData starts with the game's package name, so the value depends on the app under
        // test.
        assertEquals(game.getPackageName() + "/http/www.gameportal.example/kfchat", chat.getQueryParameter("sdkTokenData"));
    }

    @Test
    public void faq_andLocalFaq_openTheSupportPage_showAndDismissTold() throws Exception {
        enterServer();
        game.sdk.sqSDKPresentFAQView(game, viewCallback);
        ActivityController<WebViewActivity> page = startedPage();
        Uri faq = loadedUrl(page);
        assertEquals("/SupportOrder/create", faq.getPath());
        assertEquals("s3", faq.getQueryParameter("serverId"));
        assertEquals(account, faq.getQueryParameter("loginAccount"));
        assertEquals("show ", viewEvents.toString());
        page.pause().stop().destroy();
        assertEquals("show dismiss ", viewEvents.toString());

        // The local FAQ entry must open the same support path as the regular FAQ entry.
        game.sdk.sqSDKPresentLocalFAQView(game, viewCallback);
        assertEquals(faq.getPath(), loadedUrl(startedPage()).getPath());
    }

    @Test
    public void gameHelper_opensTheVipChat() throws Exception {
        enterServer();
        game.sdk.sqSDKOpenGameHelper(game);

        Uri chat = loadedUrl(startedPage());
        assertEquals("mchatkf.gameportal.example", chat.getHost());
        assertEquals("4", chat.getQueryParameter("domain"));
        assertEquals(account, chat.getQueryParameter("loginAccount"));
    }

    @Test
    public void openLink_loadsTheGamesLinkAndTellsShow() throws Exception {
        // The link has surrounding spaces and no scheme; the loaded URL is expected trimmed and
        // with https added.
        game.sdk.sqSDKOpenLink(game, " events.gameportal.example/sdk?from=game ", viewCallback);
        // This entry starts its page asynchronously. peekNextStartedActivity waits without
        // removing the intent, leaving it for startedPage to take.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        assertEquals("https://events.gameportal.example/sdk?from=game", loadedUrl(startedPage()).toString());
        assertEquals("show ", viewEvents.toString());
    }

    @Test
    public void floatWebPage_opensTheMenuUrlWithTheRole_noneBeforeAServer() throws Exception {
        signIn();
        // Before any server report the float view URL is empty, so this call starts nothing.
        game.sdk.sqSDKOpenWebFloatView(game, "s3", "r42", "Ann & Bob");
        assertNull(shadowOf(game).getNextStartedActivity());

        game.sdk.sqSDKReportServerCode(game, "s3", "r42", "Ann & Bob");
        // The float view URL is stored only after the server report is answered, so the test waits
        // until the dao holds a non-empty value.
        await(() -> !Gm99LoginDao.getInstance().getFloatViewUrl(game).isEmpty());
        game.sdk.sqSDKOpenWebFloatView(game, "s3", "r42", "Ann & Bob");

        // The loaded page is a login link whose forward parameter carries the menu URL with role,
        // name and account appended. Getting the role name back intact shows that its ampersand
        // was encoded.
        Uri forward = Uri.parse(loadedUrl(startedPage()).getQueryParameter("forward"));
        assertEquals("https://events.gameportal.example/sdk", forward.buildUpon().clearQuery().build().toString());
        assertEquals("r42", forward.getQueryParameter("role_id"));
        assertEquals("Ann & Bob", forward.getQueryParameter("roleName"));
        assertEquals(account, forward.getQueryParameter("loginAccount"));
    }

    @Test
    public void notice_opensForTheRoleOnItsServer() throws Exception {
        enterServer();
        game.sdk.sqSDKPresentNoticeView(game, viewCallback);

        Uri notice = loadedUrl(startedPage());
        assertEquals("events.gameportal.example", notice.getHost());
        assertEquals("r42", notice.getQueryParameter("role_id"));
        // The notice page names the server sid, not serverId as the chat and FAQ pages do.
        assertEquals("s3", notice.getQueryParameter("sid"));
        assertEquals(account, notice.getQueryParameter("loginAccount"));
        assertEquals("show ", viewEvents.toString());
    }
}
