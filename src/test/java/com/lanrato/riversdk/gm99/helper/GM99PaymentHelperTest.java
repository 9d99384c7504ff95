package com.lanrato.riversdk.gm99.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType;

import java.util.ArrayList;
import java.util.List;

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

/**
 * The web pages as GM99SDKApi opens them through GM99PaymentHelper, for a logged-in user: each one
 * in WebViewActivity at the URL built from the user, the page reachable on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GM99PaymentHelperTest {

    private Activity activity;
    private final List<String> viewEvents = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = UserInfo.getInstance();
        user.setLoggedIn(true);
        user.setServerToken("guest_7001");
        user.setAccountId("7001");
        user.setServerCode("s3");
        user.setRoleId("r42");
        SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
    }

    /** Registers a WEBVIEW callback the way GM99SDKApi does before opening a page. */
    private void registerViewCallback() {
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                viewEvents.add("show");
            }

            @Override
            public void onViewDismiss() {
                viewEvents.add("dismiss");
            }
        });
    }

    /** Starts the web page the helper asked for and returns it. */
    private ActivityController<WebViewActivity> startedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    static WebView webView(Activity page) {
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
        }
        throw new AssertionError("no web view");
    }

    private static Uri loadedUrl(ActivityController<WebViewActivity> page) {
        return Uri.parse(shadowOf(webView(page.get())).getLastLoadedUrl());
    }

    @Test
    public void userCentre_signedInPageOnServer_showAndDismissTold() throws Exception {
        registerViewCallback();
        GM99PaymentHelper.openWebView(activity, WebType.ACCOUNT, null);
        ActivityController<WebViewActivity> page = startedPage();

        assertEquals("com.lanrato.riversdk.gm99.webview.GM99SDKWebview", webView(page.get()).getClass().getName());
        Uri url = loadedUrl(page);
        assertEquals("/login/dirLogin", url.getPath());
        assertEquals("guest_7001", url.getQueryParameter("loginName"));
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("passport.gameportal.example", forward.getHost());
        assertEquals("/center/mobile", forward.getPath());
        assertEquals("guest_7001*100*s3", forward.getQueryParameter("params"));
        assertEquals("r42", forward.getQueryParameter("roleId"));
        assertEquals("[show]", viewEvents.toString());

        // The passport accepts the session token and forwards to the user centre.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("/center/mobile", response.request().url().encodedPath());
            assertTrue(response.body().string().contains("guest_7001*100*s3"));
        }

        page.pause().stop().destroy();
        assertEquals("[show, dismiss]", viewEvents.toString());
        assertNull(SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null));
    }

    @Test
    public void onlineChatAndFaq_openForTheUsersAccount() {
        GM99PaymentHelper.startWebActivity(activity, GM99PaymentHelper.buildWebIntent(activity, WebType.AUTOCHAT, null));
        Uri chat = loadedUrl(startedPage());
        assertEquals("http", chat.getScheme());
        assertEquals("mchatkf.gameportal.example", chat.getHost());
        assertEquals("guest_7001", chat.getQueryParameter("loginAccount"));
        assertEquals(activity.getPackageName() + "/http/www.gameportal.example/kfchat", chat.getQueryParameter("sdkTokenData"));

        GM99PaymentHelper.startWebActivity(activity, GM99PaymentHelper.buildWebIntent(activity, WebType.FAQ, null));
        Uri faq = loadedUrl(startedPage());
        assertEquals("/SupportOrder/create", faq.getPath());
        assertEquals("s3", faq.getQueryParameter("serverId"));
        assertEquals("sdk", faq.getQueryParameter("origin"));
    }

    @Test
    public void openLink_loadsTheGamesLinkAndTellsShow() {
        registerViewCallback();
        GM99PaymentHelper.openLink(activity, WebUrlBuilder.buildUrl(" events.gameportal.example/sdk?from=game "));

        assertEquals("https://events.gameportal.example/sdk?from=game", loadedUrl(startedPage()).toString());
        assertEquals("[show]", viewEvents.toString());
    }

    @Test
    public void floatMenuPage_forwardsToSavedUrlWithTheRole() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://events.gameportal.example/sdk");
        bundle.putString("roleId", "r42");
        bundle.putString("serverId", "s3");
        bundle.putString("roleName", "Ann & Bob");
        GM99PaymentHelper.openWebView(activity, WebType.FLOATVIEW_MENU, bundle);

        Uri forward = Uri.parse(loadedUrl(startedPage()).getQueryParameter("forward"));
        assertEquals("/sdk", forward.getPath());
        assertEquals("r42", forward.getQueryParameter("role_id"));
        assertEquals("Ann & Bob", forward.getQueryParameter("roleName"));
        assertEquals("guest_7001", forward.getQueryParameter("loginAccount"));
    }

    @Test
    public void reviewLink_opensCallersUrlWithRole_noUrlOpensNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://events.gameportal.example/sdk?review=1");
        bundle.putString("roleId", "r42");
        GM99PaymentHelper.startWebActivity(activity, GM99PaymentHelper.buildWebIntent(activity, WebType.CUSTOM, bundle));

        Uri url = loadedUrl(startedPage());
        assertEquals("1", url.getQueryParameter("review"));
        assertEquals("r42", url.getQueryParameter("roleId"));

        GM99PaymentHelper.startWebActivity(activity, GM99PaymentHelper.buildWebIntent(activity, WebType.CUSTOM, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
